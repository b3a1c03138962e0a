/*
 * Posts a payment order's number, system code, amount and description as a form to the static
 * PayUrl. Returns the reply as JSON, or null when SyncHttpClient's request or parsing fails.
 */
package com.belrero.sharelib.webservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belrero.upay.net.RequestParams;
import com.belrero.upay.net.SyncHttpClient;
import com.belrero.upay.util.DebugLog;
import com.belrero.upay.webservice.BaseWS;

import org.json.JSONObject;

/**
 * 微信支付下单（取prepayid）
 */
public class PayWS extends BaseWS {

	/**
	 * Static, so one URL serves every instance; it must be set before fetchPrepayid is called.
	 */
	public static String PayUrl;

	public PayWS(Context context) {
		super(context);
	}

	public JSONObject fetchPrepayid(String payno, String systemcode, String paymoney, String paydesc) {
		DebugLog.LOGI("PAY URL:" + PayUrl);
		// An empty URL is only logged; the post is still attempted.
		if (TextUtils.isEmpty(PayUrl))
			Log.e("UPay", "没有设置pay url");

		SyncHttpClient client = getSyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("payno", payno);
		params.put("systemcode", systemcode);
		params.put("paymoney", paymoney);
		params.put("paydesc", paydesc);
		return client.postToJson(PayUrl, params);
	}
}
