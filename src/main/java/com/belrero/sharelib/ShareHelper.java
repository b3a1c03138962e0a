/*
 * Wraps the Umeng social SDK for an Activity: static platform key setup, OAuth login, user-info
 * lookup, forwarding of activity results and a lazily created ShareDialog. The login calls map
 * this library's integer platform codes to SHARE_MEDIA values. They route every SDK listener event
 * to one stored UrOauthCallback. onShareResult hands activity results to the SDK so that flows it
 * launched can finish.
 */
package com.belrero.sharelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.belrero.sharelib.model.UrShareContent;

import java.util.Map;

public class ShareHelper {
	private UMShareAPI mShareAPI = null;
	Context mContext;
	/**
	 * Content object shared with ShareDialog, which fills it and sends it.
	 */
	public UrShareContent urShareContent;

	public ShareHelper(Context context) {
		mShareAPI = UMShareAPI.get(context);
		mContext = context;
		urShareContent = new UrShareContent(context);
	}

	public void setWeiXin(String appId, String appSecret) {
		PlatformConfig.setWeixin(appId, appSecret);
	}

	public void setSinaWeibo(String appKey, String secret) {
		PlatformConfig.setSinaWeibo(appKey, secret);
	}

	public void setQQZone(String id, String key) {
		PlatformConfig.setQQZone(id, key);
	}

	public void setAliPay(String id) {
		PlatformConfig.setAlipay(id);
	}

	/**
	 * Holds the callback from the latest doOauthVerify or doGetUserInfo call, and is null before
	 * either runs. Every listener here reports to it, including onQQOauthVerify's, so a new
	 * request redirects the results of an earlier one.
	 */
	UrOauthCallback urOauthCallback;

	/**
	 * Maps the code to a platform: 3 or 4 become QQ, and 5 or 6 become WeChat. Any unlisted code,
	 * such as 8, leaves platform null, and null is still passed to the SDK.
	 */
	public void doOauthVerify(int platformCode, UrOauthCallback oauthCallback) {
		SHARE_MEDIA platform = null;
		this.urOauthCallback = oauthCallback;
		// platform codes: 4/3 = QQ, 7 = Alipay, 1 = e-mail, 2 = Weibo, 0 = SMS, 5/6 = WeChat
		if (platformCode == 4
				|| platformCode == 3) {
			platform = SHARE_MEDIA.QQ;
		} else if (platformCode == 7) {
			platform = SHARE_MEDIA.ALIPAY;
		} else if (platformCode == 1) {
			platform = SHARE_MEDIA.EMAIL;
		} else if (platformCode == 2) {
			platform = SHARE_MEDIA.SINA;
		} else if (platformCode == 0) {
			platform = SHARE_MEDIA.SMS;
		} else if (platformCode == 5
				|| platformCode == 6) {
			platform = SHARE_MEDIA.WEIXIN;
		}
		// The context given to the constructor must be an Activity, or this cast throws
		// ClassCastException.
		mShareAPI.doOauthVerify((Activity) mContext, platform,
				new UMAuthListener() {
					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> data) {
						urOauthCallback.onComplete(data);
					}

					@Override
					public void onError(SHARE_MEDIA platform, int action,
							Throwable t) {
						urOauthCallback.onError(t);
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
						urOauthCallback.onCancel();
					}
				});
	}

	/**
	 * Uses the same code mapping and callback routing as doOauthVerify, but asks the SDK for the
	 * platform's user profile.
	 */
	public void doGetUserInfo(int platformCode, UrOauthCallback oauthCallback) {

		SHARE_MEDIA platform = null;
		this.urOauthCallback = oauthCallback;
		if (platformCode == 4
				|| platformCode == 3) {
			platform = SHARE_MEDIA.QQ;
		} else if (platformCode == 7) {
			platform = SHARE_MEDIA.ALIPAY;
		} else if (platformCode == 1) {
			platform = SHARE_MEDIA.EMAIL;
		} else if (platformCode == 2) {
			platform = SHARE_MEDIA.SINA;
		} else if (platformCode == 0) {
			platform = SHARE_MEDIA.SMS;
		} else if (platformCode == 5
				|| platformCode == 6) {
			platform = SHARE_MEDIA.WEIXIN;
		}
		mShareAPI.getPlatformInfo((Activity) mContext, platform,
				new UMAuthListener() {
					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> data) {
						urOauthCallback.onComplete(data);
					}

					@Override
					public void onError(SHARE_MEDIA platform, int action,
							Throwable t) {
						urOauthCallback.onError(t);
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
						urOauthCallback.onCancel();
					}
				});
	}

	/**
	 * Call this from the hosting Activity's onActivityResult so the SDK can deliver the results of
	 * flows it started.
	 */
	public void onShareResult(int requestCode, int resultCode, Intent data) {
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Passes a request code to the SDK's QQ error handler. The outcomes go to the urOauthCallback
	 * stored by the last login call.
	 */
	public void onQQOauthVerify(int requestCode) {
		mShareAPI.HandleQQError((Activity) mContext, requestCode,
				new UMAuthListener() {
					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> data) {
						urOauthCallback.onComplete(data);
					}

					@Override
					public void onError(SHARE_MEDIA platform, int action,
							Throwable t) {
						urOauthCallback.onError(t);
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
						urOauthCallback.onCancel();
					}
				});
	}

	/**
	 * No-op callback used when a share overload receives a null callback.
	 */
	UrShareContent.UrShareCallback callback = new UrShareContent.UrShareCallback() {

		@Override
		public void onSuccess() {

		}

		@Override
		public void onError(Throwable t) {

		}

		@Override
		public void onCancel() {

		}
	};
	/**
	 * Created on the first share call and reused afterwards, so the callback given on that first
	 * call stays in effect and later callbacks are ignored.
	 */
	ShareDialog shareDialog;

	public void share(String content, UrShareContent.UrShareCallback callback) {

		if (shareDialog == null) {
			if (callback == null) {
				callback = this.callback;
				shareDialog = new ShareDialog(mContext, callback);
			} else {
				shareDialog = new ShareDialog(mContext, callback);
			}

		}
		shareDialog.share(content);
	}

	public void share(String title, String url, String content, String logo,
			UrShareContent.UrShareCallback callback) {

		if (shareDialog == null) {
			if (callback == null) {
				callback = this.callback;
				shareDialog = new ShareDialog(mContext, callback);
			} else {
				shareDialog = new ShareDialog(mContext, callback);
			}

		}
		shareDialog.share(title, url, content, logo);
	}

	public interface UrOauthCallback {
		void onCancel();

		void onComplete(Map<String, String> data);

		void onError(Throwable t);
	}
}
