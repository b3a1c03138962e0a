/*
 * Dialog that offers WeChat, WeChat moments, QQ and SMS as share targets. The constructor inflates
 * the layout, attaches one listener to every button and builds a ShareHelper with app keys read
 * from string resources. A share overload loads content into the helper's UrShareContent, records
 * the content type and shows the dialog. A click then sends that content to the chosen platform
 * with the stored callback and closes the dialog.
 */
package com.belrero.sharelib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.sharelib.model.UrShareContent;

public class ShareDialog extends Dialog{

	Context mContext;
	private String qq_appid;
	private String qq_appkey;
	private String wechat_app_appid;
	private String wechat_app_appsecret;
	private ShareHelper shareHelper;
	private TextView tvWechat;
	private TextView tvWechatCircle;
	private TextView tvQq;
	private TextView tvMessage;
	private ImageView ivClose;
	/**
	 * Content type code passed to UrShareContent.share: 4 after the web-page overload and 0 after
	 * the text overload.
	 */
	private int shareType;
	/**
	 * Body for the SMS option: the URL for web-page shares, or the text itself for text shares.
	 */
	String msgText;
	private UrShareContent.UrShareCallback callback;

	private void assignViews(View view) {
		tvWechat = (TextView) view.findViewById(R.id.tv_wechat);
		tvWechatCircle = (TextView) view.findViewById(R.id.tv_wechat_circle);
		tvQq = (TextView) view.findViewById(R.id.tv_qq);
		tvMessage = (TextView) view.findViewById(R.id.tv_message);
		ivClose = (ImageView) view.findViewById(R.id.iv_close);
		tvWechat.setOnClickListener(onClickListener);
		tvWechatCircle.setOnClickListener(onClickListener);
		tvQq.setOnClickListener(onClickListener);
		tvMessage.setOnClickListener(onClickListener);
		ivClose.setOnClickListener(onClickListener);
	}

	/**
	 * Reads the QQ and WeChat credentials from resources and passes them through ShareHelper's
	 * setters to Umeng's static PlatformConfig.
	 */
	private void initShare() {
		qq_appid = mContext.getResources()
				.getString(R.string.qq_appid);
		qq_appkey = mContext.getResources()
				.getString(R.string.qq_appkey);
		wechat_app_appid = mContext.getResources()
				.getString(R.string.wechat_app_appid);
		wechat_app_appsecret = mContext.getResources()
				.getString(R.string.wechat_app_appsecret);
		shareHelper = new ShareHelper(mContext);
		shareHelper.setQQZone(qq_appid, qq_appkey);
		shareHelper.setWeiXin(wechat_app_appid, wechat_app_appsecret);
	}

	@SuppressWarnings("deprecation")
	public ShareDialog(Context context, UrShareContent.UrShareCallback callback) {
		super(context, R.style.baseCustomDialog);
		mContext = context;
		this.callback = callback;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_share, null);
		assignViews(view);
		initShare();
		// Touches outside the dialog do not dismiss it.
		this.setCanceledOnTouchOutside(false);
		this.setContentView(view);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// platform codes: 6 = WeChat moments, 5 = WeChat, 4 = QQ
			if (v.getId() == R.id.tv_wechat_circle) {
				shareHelper.urShareContent.share(6,
						shareType, callback);
			} else if (v.getId() == R.id.tv_wechat) {
				shareHelper.urShareContent.share(5, shareType,
						callback);
			} else if (v.getId() == R.id.tv_qq) {
				shareHelper.urShareContent.share(4, shareType,
						callback);
			} else if (v.getId() == R.id.tv_message) {
				// SMS goes through the system messaging app rather than the share SDK, so the
				// callback is not invoked for this option.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", msgText);
				sendIntent.setType("vnd.android-dir/mms-sms");
				mContext.startActivity(sendIntent);
			} else if (v.getId() == R.id.iv_close) {

			}
			// Runs after every branch, so the close icon's empty branch still dismisses the
			// dialog.
			ShareDialog.this.dismiss();
		}
	};

	// 网页分享
	public void share(String title, String url, String content, String logo) {
		shareType = 4;
		// Writes title, URL, text and image into the helper's single content object, which is
		// reused on every call.
		shareHelper.urShareContent.withTitle(title).withTargetUrl(url)
				.withText(content).withImageUrl(logo);
		msgText = url;
		// Calling share again while the dialog is visible only updates the content.
		if (!this.isShowing()) {
			this.show();
		}
	}

	// 文本分享
	public void share(String content) {

		shareType = 0;
		shareHelper.urShareContent.withText(content);
		msgText = content;
		if (!this.isShowing()) {
			this.show();
		}
	}
}
