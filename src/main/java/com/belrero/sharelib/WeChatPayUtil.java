/*
 * Starts WeChat Pay through static state. initWeChatPay stores the app id, system code and prepay
 * service URL. pay then checks these values, registers the app with the WeChat API and, if WeChat
 * is installed, runs GetPrepayIdTask. The task shows a loading dialog and fetches prepay
 * parameters from the server on a background thread. It then either sends a PayReq built from the
 * returned data to WeChat or reports the server's message to the callback.
 */
package com.belrero.sharelib;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.utils.DeviceConfig;
import com.belrero.sharelib.webservice.PayWS;
import com.belrero.upay.IUPayTransferCallbackInterface;
import com.belrero.upay.util.DebugLog;
import com.belrero.lib.widget.dialog.DialogHelper;
import com.belrero.upay.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPayUtil {

	public static final String TAG = "PayUtil";
	// 订单号
	public static String orderNum = null;

	/**
	 * Created on each pay call and reused by the task to send the request.
	 */
	private static IWXAPI api;
	public static String s_appid;
	public static String sys_code;
	/**
	 * Replaced by every pay call that passes the config check, so an older pending task reports to
	 * the newest callback.
	 */
	public static IUPayTransferCallbackInterface callback;

	public static void initWeChatPay(String appId, String syscode,
			String wechatPayUrl) {
		s_appid = appId;
		sys_code = syscode;
		PayWS.PayUrl = wechatPayUrl;
	}

	public static void pay(Context context, String payno, String paymoney,
			String paydesc, IUPayTransferCallbackInterface callback) {

		// The Umeng DeviceConfig context also serves as the context for toasts, the loading dialog
		// and PayWS, including inside the task.
		DeviceConfig.context = context;
		// If initWeChatPay has not run, this check fails and only a toast is shown; the callback
		// is neither stored nor called.
		if (TextUtils.isEmpty(s_appid) || TextUtils.isEmpty(PayWS.PayUrl)) {
			DialogHelper.showShortTost(DeviceConfig.context, "没有设置pay url或appid");
			return;
		}
		WeChatPayUtil.callback = callback;

		api = WXAPIFactory.createWXAPI(DeviceConfig.context, s_appid);

		api.registerApp(s_appid);

		if (!api.isWXAppInstalled()) {
			DialogHelper.showShortTost(DeviceConfig.context, "未安装微信!");
		} else {
			// Order matters, because doInBackground passes these to fetchPrepayid positionally as
			// payno, sys_code, paymoney and paydesc.
			new GetPrepayIdTask().execute(payno, sys_code, paymoney, paydesc);
		}
	}

	static class GetPrepayIdTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... strings) {
			PayWS payWS = new PayWS(DeviceConfig.context);
			return payWS.fetchPrepayid(strings[0],
					strings[1], strings[2], strings[3]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Runs before either branch, so the loading dialog ends on both success and failure.
			DialogHelper.endLoading();
			// On success, the data object supplies the prepayid, partnerid, sign, timestamp,
			// noncestr and package values copied into the PayReq.
			if (JsonUtil.GetJsonStatu(result)) {
				String prepayid = "", partnerid = "", sign = "";
				String timestamp = "";
				String noncestr = "";
				String packagevalue = "";

				try {
					JSONObject data = result.getJSONObject("data");
					prepayid = JsonUtil.GetString(data, "prepayid");
					partnerid = JsonUtil.GetString(data, "partnerid");
					sign = JsonUtil.GetString(data, "sign");
					timestamp = JsonUtil.GetString(data, "timestamp");
					noncestr = JsonUtil.GetString(data, "noncestr");
					packagevalue = JsonUtil.GetString(data, "package");

					// Stored statically so the order number outlives the task.
					orderNum = JsonUtil.GetString(data, "ordernum");
					DebugLog.LOGI("订单号 ordernum:" + orderNum);
				} catch (JSONException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFail(e.getMessage());
					}
					// When the data object is missing or unreadable, the task stops here without
					// sending any request.
					return;
				}

				PayReq request = new PayReq();
				request.appId = s_appid;
				request.partnerId = partnerid;
				request.prepayId = prepayid;
				request.nonceStr = noncestr;
				request.timeStamp = timestamp;
				request.packageValue = packagevalue;
				request.sign = sign;

				api.registerApp(s_appid);

				api.sendReq(request);
			} else {
				// The server's msg goes to the callback and to a toast; if showing the toast
				// throws, the callback is called a second time.
				if (callback != null) {
					callback.onFail(JsonUtil.GetString(result, "msg"));
				}

				try {
					DialogHelper.showShortTost(DeviceConfig.context,
							JsonUtil.GetString(result, "msg"));
				} catch (Exception ex) {

					if (callback != null) {
						callback.onFail(ex.getMessage());
					}
				}

			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				DialogHelper.showLoading(DeviceConfig.context,
						"正在调用微信支付...");

			} catch (Exception ex) {

				if (callback != null) {
					callback.onFail(ex.getMessage());
				}
			}

		}
	}
}
