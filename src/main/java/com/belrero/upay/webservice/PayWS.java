/*
 * Requests a WeChat Pay prepay id by posting app and order identifiers to the URL held in
 * PayUtil.weChatPayUrl, using the HTTP client supplied by BaseWS and returning its JSON reply.
 */
package com.belrero.upay.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belrero.upay.net.RequestParams;
import com.belrero.upay.net.SyncHttpClient;
import com.belrero.upay.util.DebugLog;
import com.belrero.upay.util.PayUtil;

import org.json.JSONObject;

public class PayWS extends BaseWS {
	public PayWS(Context context) {
		super(context);
	}

	public JSONObject fetchWechatpayPrepayid(String appid, String payno, String appuuid, String syscode, String appcode, String sdkversion) {
		String url = null;
		// An empty configured URL is treated like an unset one, leaving url null.
		if (!TextUtils.isEmpty(PayUtil.weChatPayUrl)) {
			url = PayUtil.weChatPayUrl;
		}

		DebugLog.LOGI("PAY URL:" + url);
		if (TextUtils.isEmpty(url))
			Log.e("UPay", "没有设置pay url");

		SyncHttpClient client = getSyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("appid", appid);
		params.put("payno", payno);
		params.put("appuuid", appuuid);
		// The syscode argument goes out under the key "systemcode".
		params.put("systemcode", syscode);
		params.put("appcode", appcode);
		params.put("sdkversion", sdkversion);

		return client.postToJson(url, params);
	}
	
}
