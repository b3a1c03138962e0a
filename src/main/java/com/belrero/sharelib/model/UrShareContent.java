/*
 * Collects share fields through chained with-setters and hands them to the Umeng ShareAction in a
 * single share call. An integer platform code picks the target media, and the share type decides
 * whether title, link, text and image are sent or the text alone. The outcome comes back through
 * UrShareCallback, with one method for each result the share library reports.
 */
package com.belrero.sharelib.model;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享内容；share(...)交给友盟分享。context须是Activity。
 */
public class UrShareContent {

	/** 分享类型：网页 */
	private static final int SHARE_TYPE_WEB = 4;

	private Context mContext;
	private String title;
	private String targetUrl;
	private String text;
	private String imageUrl;

	public UrShareContent(Context context) {
		this.mContext = context;
	}

	public UrShareContent withTitle(String title) {
		this.title = title;
		return this;
	}

	public UrShareContent withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public UrShareContent withText(String text) {
		this.text = text;
		return this;
	}

	public UrShareContent withImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	/**
	 * @param platform  6 微信朋友圈，5 微信，4 QQ
	 * @param shareType 4 网页，0 文本
	 */
	public void share(int platform, int shareType, final UrShareCallback callback) {
		// Codes other than 6, 5 and 4 leave media null.
		SHARE_MEDIA media = null;
		if (platform == 6) {
			media = SHARE_MEDIA.WEIXIN_CIRCLE;
		} else if (platform == 5) {
			media = SHARE_MEDIA.WEIXIN;
		} else if (platform == 4) {
			media = SHARE_MEDIA.QQ;
		}
		// The cast throws ClassCastException when the stored context is not an Activity.
		ShareAction action = new ShareAction((Activity) mContext).setPlatform(media);
		// Only type 4 sends the web fields; every other value, not just 0, sends the text alone.
		if (shareType == SHARE_TYPE_WEB) {
			action = action.withTitle(title).withText(text).withTargetUrl(targetUrl).withImageUrl(imageUrl);
		} else {
			action = action.withText(text);
		}
		// callback is used without a null check, so a non-null callback is needed once the share
		// library reports a result.
		action.setCallback(new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				callback.onSuccess();
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				callback.onError(t);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				callback.onCancel();
			}
		}).share();
	}

	public interface UrShareCallback {
		void onSuccess();

		void onError(Throwable t);

		void onCancel();
	}
}
