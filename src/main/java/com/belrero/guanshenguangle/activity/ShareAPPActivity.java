/*
 * Lets the user share the app to one of three targets, one per text view, using details fetched
 * from the server. onCreate finds the views, configures ShareHelper with QQ and WeChat credentials
 * from string resources, then requests the share info. The reply fills the title, text, link,
 * image and QR code fields and shows the QR code. Share clicks use those fields, so until a link
 * has arrived they only show a warning.
 */
package com.belrero.guanshenguangle.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.common.BaseActivity;
import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.guanshenguangle.webservice.UserWs;
import com.belrero.lib.json.FastJsonUtils;
import com.belrero.lib.widget.dialog.DialogHelper;
import com.belrero.sharelib.ShareHelper;
import com.belrero.sharelib.model.UrShareContent;

public class ShareAPPActivity extends BaseActivity {
    private ShareHelper shareHelper;
    private String qq_appid;
    private String qq_appkey;
    private String wechat_app_appid;
    private String wechat_app_appsecret;
    /**
     * Filled from the share-info reply, with logo taken from the "pic" key; they stay null until a
     * successful reply.
     */
    String content,title,url,logo,qrcode;
    TextView tvMonent,tvWechat,tvQQ;
    ImageView ivView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_shareapp);
        setTitle("APP分享");
        init();
        initShare();
        getAppShareInfo();
    }
    private void init()
    {
        tvMonent=(TextView)findViewById(R.id.tvMonent);
        tvWechat=(TextView)findViewById(R.id.tvWechat);
        tvQQ=(TextView)findViewById(R.id.tvQQ);
        ivView=(ImageView)findViewById(R.id.ivView);
        tvMonent.setOnClickListener(clickListener);
        tvWechat.setOnClickListener(clickListener);
        tvQQ.setOnClickListener(clickListener);
    }
    /**
     * clickListener uses shareHelper, so this must run before any share click can be handled.
     */
    private void initShare()
    {
        qq_appid=getResources().getString(R.string.qq_appid);
        qq_appkey=getResources().getString(R.string.qq_appkey);
        wechat_app_appid=getResources().getString(R.string.wechat_app_appid);
        wechat_app_appsecret=getResources().getString(R.string.wechat_app_appsecret);
        shareHelper =new ShareHelper(this);
        shareHelper.setQQZone(qq_appid, qq_appkey);
        shareHelper.setWeiXin(wechat_app_appid,wechat_app_appsecret);
    }
    private void getAppShareInfo()
    {
        DialogHelper.showLoading(ShareAPPActivity.this,"正在获取分享链接");
        // The reply is handled in OnHttpTaskComplete.
        doRequest(UserWs.getShareInfo,UserWs.getShareInfoParams(),UserWs.getShareInfo);
    }
    @Override
    public void OnHttpTaskComplete(String body, String type) {
        super.OnHttpTaskComplete(body, type);
        JSONObject jsonObject= JSON.parseObject(body);
        // On a failed status the fields keep their previous values (null at first) and the server
        // error is shown.
        if(FastJsonUtils.getJsonStatu(jsonObject))
        {
            content=FastJsonUtils.getDataString(jsonObject,"content");
            title=FastJsonUtils.getDataString(jsonObject,"title");
            url=FastJsonUtils.getDataString(jsonObject,"url");
            qrcode=FastJsonUtils.getDataString(jsonObject,"qrcode");
            logo=FastJsonUtils.getDataString(jsonObject,"pic");
            // The QR image is loaded only when the reply contains one.
            if(!TextUtils.isEmpty(qrcode)) {
                CurrApplication.imgHelper.loadImage(this, qrcode, ivView);
            }
        }else {
            showErrorToast(jsonObject);
        }
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // url doubles as the ready flag: empty or null means the share info has not loaded.
            if(TextUtils.isEmpty(url))
            {
                showShortToast("获取不到分享链接，请退出后重试...");
                return;
            }
            // The same content is set on shareHelper's content object before every share. It is
            // then shared with a first argument chosen by view id; the second argument is 4 for
            // all three.
            shareHelper.urShareContent.withTitle(title).withTargetUrl(url).withText(content).withImageUrl(logo);
            if (v.getId() == R.id.tvMonent) {
                shareHelper.urShareContent.share(6, 4, callback);

            } else if (v.getId() == R.id.tvWechat) {
                shareHelper.urShareContent.share(5, 4, callback);

            } else if (v.getId() == R.id.tvQQ) {
                shareHelper.urShareContent.share(4, 4, callback);
            }
        }
    };
    /**
     * Only failures are shown to the user; success and cancel are silent.
     */
    UrShareContent.UrShareCallback callback =new UrShareContent.UrShareCallback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(Throwable error) {
            showShortToast("分享失败");
        }
    };
}
