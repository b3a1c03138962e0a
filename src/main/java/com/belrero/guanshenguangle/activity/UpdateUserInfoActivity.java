/*
 * Edits the signed-in user's profile as held in the shared CurrApplication.userMDL: avatar,
 * nickname, phone and WeChat binding, with a link to password change. Simple server calls go
 * through doRequest, and the third argument comes back as the type that OnHttpTaskComplete uses to
 * pick the nickname, bind or unbind handling. The avatar follows its own path: camera or gallery,
 * then onActivityResult decodes and saves a bitmap, then uploadImg sends a multipart POST whose
 * reply lands in MyStringCallback. initDatas runs in every onResume, so changes made on other
 * screens or stored in the shared model show when the user returns.
 */
package com.belrero.guanshenguangle.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.common.BaseActivity;
import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.guanshenguangle.model.UserMDL;
import com.belrero.guanshenguangle.utils.PhotoUtils;
import com.belrero.guanshenguangle.webservice.UserWs;
import com.belrero.lib.data.Constant;
import com.belrero.lib.http.OkHttpUtils;
import com.belrero.lib.http.callback.StringCallback;
import com.belrero.lib.imageloader.ImageLoaderHelper;
import com.belrero.lib.json.FastJsonUtils;
import com.belrero.lib.util.file.SDUtil;
import com.belrero.lib.widget.dialog.ComfirmDialog;
import com.belrero.lib.widget.dialog.DialogHelper;
import com.belrero.sharelib.ShareHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;

public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llIcon;
    private ImageView mImgUserIcon;

    private LinearLayout llName;
    private TextView mTvNick;
    /**
     * Passed as both size arguments of PhotoUtils.createBitmap, for gallery and camera images
     * alike.
     */
    private final static int TAKE_PIC_MIN_PX = 1024;
    /**
     * Path returned by takePicture and read back when the REQUEST_TAKE_PICTURE result arrives. If
     * it is empty, no camera image is decoded.
     */
    private String mTakePicPath;
    private LinearLayout llPwd;
    private LinearLayout llWechat;
    private TextView tvWechatName;
    private LinearLayout llPhone;
    private TextView tvPhone;
    /**
     * Read from string resources in initShare and handed to ShareHelper for the WeChat login used
     * by the binding flow.
     */
    private String wechat_app_appid;
    private String wechat_app_appsecret;
    /**
     * Created in initShare during onCreate. The WeChat row's click handler relies on it being set
     * before any click can arrive.
     */
    ShareHelper shareHelper;
    private ImageView ivWechat;
    /**
     * Set to the file written by savePhotoToSDCard just before uploadImg runs. uploadImg reads it
     * to build the File it sends.
     */
    private String mUploadImgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may run while this activity is destroyed. Without restoring the path, the
        // REQUEST_TAKE_PICTURE result would find it empty and skip the photo.
        if (savedInstanceState != null) {
            mTakePicPath = savedInstanceState.getString("mTakePicPath");
        }
        setBaseContentLayout(R.layout.activity_update_user_info);
        setTitle("我的资料");
        // Views must be bound here before onResume calls initDatas, which writes to them.
        assignViews();
        initShare();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mTakePicPath", mTakePicPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a nickname, phone or binding changed elsewhere is
        // shown from the shared model.
        initDatas();
    }

    private void assignViews() {
        llIcon = (LinearLayout) findViewById(R.id.llIcon);
        mImgUserIcon = (ImageView) findViewById(R.id.ivIcon);
        llName = (LinearLayout) findViewById(R.id.llName);
        mTvNick = (TextView) findViewById(R.id.tvName);
        llPhone = (LinearLayout) findViewById(R.id.llPhone);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        llWechat = (LinearLayout) findViewById(R.id.llWechat);
        tvWechatName = (TextView) findViewById(R.id.tvWechatName);
        ivWechat = (ImageView) findViewById(R.id.ivWechat);
        llPwd = (LinearLayout) findViewById(R.id.llPwd);
        llIcon.setOnClickListener(this);
        llName.setOnClickListener(this);
        llPwd.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        llWechat.setOnClickListener(this);
    }

    private void initDatas() {
        // With no user model, the views keep their layout defaults.
        if (CurrApplication.userMDL != null) {
            if (!TextUtils.isEmpty(CurrApplication.userMDL.getPicurl())) {
                CurrApplication.imgHelper.loadCircleImage(this, CurrApplication.userMDL.getPicurl(), mImgUserIcon);
            }
            mTvNick.setText("" + CurrApplication.userMDL.getNickname());
            if (!TextUtils.isEmpty(CurrApplication.userMDL.getPhone())) {
                tvPhone.setText("" + CurrApplication.userMDL.getPhone());
            } else {
                tvPhone.setText("");
            }
            // A bound account changes only the icon. tvWechatName is cleared only in the unbound
            // branch and is never filled here.
            if (!TextUtils.isEmpty(CurrApplication.userMDL.getWechatcode())) {
                ivWechat.setImageResource(R.drawable.ic_webchat_bound);
            } else {
                tvWechatName.setText("");
                ivWechat.setImageResource(R.drawable.ic_wechat);
            }
        }
    }

    private void initShare() {
        wechat_app_appid = getResources().getString(R.string.wechat_app_appid);
        wechat_app_appsecret = getResources().getString(R.string.wechat_app_appsecret);
        shareHelper = new ShareHelper(this);
        shareHelper.setWeiXin(wechat_app_appid, wechat_app_appsecret);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llIcon:
                showPictureDialog();
                break;
            case R.id.llName:
                Intent intent = new Intent(this, ChangeTextInfoActivity.class);
                intent.putExtra(ChangeTextInfoActivity.EXTRA_TYPE, ChangeTextInfoActivity.EXTRA_NICK);
                startActivityForResult(intent, ChangeTextInfoActivity.REQ_NICK_INFO);
                break;
            case R.id.llPhone:
                // The phone row does something only when no phone is stored. It opens
                // RegistActivity with type "update". A user who already has a phone gets no
                // action.
                if (TextUtils.isEmpty(CurrApplication.userMDL.getPhone())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "update");
                    openActivity(RegistActivity.class, bundle);
                }
                break;
            case R.id.llWechat:
                // Both binding and unbinding send the stored phone, so the WeChat row does nothing
                // until a phone exists.
                if (!TextUtils.isEmpty(CurrApplication.userMDL.getPhone())) {
                    if (TextUtils.isEmpty(CurrApplication.userMDL.getWechatcode())) {
                        // OAuth success supplies screen_name and unionid. The unionid is kept in
                        // bindcode so the bind handling in OnHttpTaskComplete can store it once
                        // the server confirms.
                        shareHelper.doGetUserInfo(5, new ShareHelper.UrOauthCallback() {
                            @Override
                            public void onComplete(Map<String, String> data) {
                                try {
                                    nickname = data.get("screen_name");
                                    bindcode = data.get("unionid");
                                    DialogHelper.showLoading(UpdateUserInfoActivity.this, "正在绑定...");
                                    doRequest(UserWs.bindingWechat, UserWs.bindingWechatParams(CurrApplication.userMDL.getPhone(), bindcode), UserWs.bindingWechat);
                                } catch (Exception e) {
                                    showShortToast("获取用户信息失败，请重试...");
                                }
                            }

                            // Errors and cancels from the OAuth step are ignored. No loading
                            // dialog has been opened at that point, so none is left hanging.
                            @Override
                            public void onError(Throwable error) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        // The first callback only closes the dialog. The second starts the unbind
                        // request and then closes it.
                        DialogHelper.showComfirmDialog(this, "", "确定解绑微信吗？", "", "", new ComfirmDialog.DialogOnclick() {
                            @Override
                            public void PerDialogclick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        }, new ComfirmDialog.DialogOnclick() {
                            @Override
                            public void PerDialogclick(Dialog dialog) {
                                DialogHelper.showLoading(UpdateUserInfoActivity.this, "正在解绑...");
                                doRequest(UserWs.unbundlingWechat, UserWs.unbundlingWechatParams(CurrApplication.userMDL.getPhone()), UserWs.unbundlingWechat);
                                dialog.dismiss();
                            }
                        });

                    }
                }
                break;
            case R.id.llPwd:
                openActivity(UserChangePwdActivity.class);
                break;
        }
    }


    /**
     * 图片源选取对话框
     */
    private void showPictureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("头像");
        String[] items = {"拍照", "从手机相册选择"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 launches the camera and keeps the returned file path for
                // onActivityResult. Index 1 opens the gallery, whose image arrives as a Uri in the
                // result intent instead.
                switch (which) {
                    case 0:
                        mTakePicPath = PhotoUtils.takePicture(UpdateUserInfoActivity.this);
                        break;
                    case 1:
                        PhotoUtils.selectPhoto(UpdateUserInfoActivity.this);
                        break;
                }
            }
        });
        builder.setNegativeButton(
                "取消",
                null);
        builder.create().show();
    }

    /**
     * Written in the OAuth callback before the bind request is sent. bindcode is read back when
     * that request succeeds.
     */
    String bindcode;
    String nickname;

    @Override
    public void OnHttpTaskComplete(String body, String type) {
        super.OnHttpTaskComplete(body, type);
        // The loading dialog is closed before parsing, so it goes away whether the reply reports
        // success or failure.
        DialogHelper.endLoading();
        JSONObject json = JSON.parseObject(body);
        // A failed status shows the server's error message for every request type. A successful
        // reply of an unknown type does nothing.
        if (FastJsonUtils.getJsonStatu(json)) {
            if (UserWs.UPDATE_USER_INFO.equals(type)) {
                UserMDL userMDL = FastJsonUtils.parseDataObjectJSON(json, UserMDL.class);
                if (userMDL != null) {
                    CurrApplication.userMDL = userMDL;
                    mTvNick.setText(userMDL.getNickname());
                }
            } else if (UserWs.bindingWechat.equals(type)) {
                // The local model is updated in place with the unionid sent in the request, rather
                // than being re-read from the reply.
                CurrApplication.userMDL.setWechatcode(bindcode);
                ivWechat.setImageResource(R.drawable.ic_webchat_bound);
                showShortToast("绑定成功");
            } else if (UserWs.unbundlingWechat.equals(type)) {
                CurrApplication.userMDL.setWechatcode("");
                ivWechat.setImageResource(R.drawable.ic_wechat);
                showShortToast("解绑成功");
            }
        } else {
            showShortToast(FastJsonUtils.getErrMsg(json));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A nickname result needs RESULT_OK. The new nick is sent to the server, and the label
        // changes only when OnHttpTaskComplete receives the updated user.
        if (RESULT_OK == resultCode && requestCode == ChangeTextInfoActivity.REQ_NICK_INFO) {
            String nick = data.getStringExtra(ChangeTextInfoActivity.EXTRA_DATA);
            doRequest(UserWs.UPDATE_USER_INFO, UserWs.updateUserInfoParams(CurrApplication.userMDL.getUserid(), nick), UserWs.UPDATE_USER_INFO);
        }

        // Stays null when the result was cancelled or carried no image. In that case nothing is
        // saved or uploaded.
        Bitmap bmp = null;
        if (requestCode == PhotoUtils.REQUEST_SELECT_PHOTO || requestCode == PhotoUtils.REQUEST_TAKE_PICTURE) {
            switch (requestCode) {
                case PhotoUtils.REQUEST_SELECT_PHOTO:
                    if (data != null) {
                        if (resultCode == RESULT_OK) {
                            if (data.getData() != null) {
                                // Without external storage the method returns before decoding,
                                // because the decoded image must be saved there before upload.
                                if (!SDUtil.isExistSD()) {
                                    showShortToast(getResources().getString(R.string.sd_card_no_exists));
                                    return;
                                }
                                Uri uri = data.getData();
                                // Turns the gallery Uri into a file path for createBitmap.
                                String filepath = PhotoUtils.getPath(this, uri);
                                bmp = PhotoUtils.createBitmap(filepath, TAKE_PIC_MIN_PX, TAKE_PIC_MIN_PX);
                            }
                        }
                    }
                    break;
                case PhotoUtils.REQUEST_TAKE_PICTURE:
                    if (resultCode == RESULT_OK) {
                        if (!TextUtils.isEmpty(mTakePicPath)) {
                            bmp = PhotoUtils.createBitmap(mTakePicPath, TAKE_PIC_MIN_PX, TAKE_PIC_MIN_PX);
                        }
                    }
                    break;
            }
            if (null != bmp) {
                // Each upload writes a new file named by a random UUID, so successive avatars
                // never overwrite one another before upload.
                mUploadImgPath = PhotoUtils.savePhotoToSDCard(bmp, UUID.randomUUID().toString());
                uploadImg();
            }
        }
    }

    private void uploadImg() {
        DebugLog.e(TAG, "mUploadImgPath:" + mUploadImgPath);
        File image = new File(mUploadImgPath);
        // If saving failed to produce a file, an error toast is shown and no request is made.
        if (!image.exists()) {
            showShortToast("修改头像出错");
        } else {
            DialogHelper.showLoading(this, "正在上传");
            // Posts to the same UPDATE_USER_INFO endpoint as the nickname change, but sends the
            // image as the multipart field "f_file[]" together with the userid.
            String url = Constant.BASE_URL + UserWs.UPDATE_USER_INFO;
            Map<String, String> params = new HashMap<>();
            String userid = CurrApplication.userMDL.getUserid();
            params.put("userid", userid);
            OkHttpUtils.post()
                    .addFile("f_file[]", "update.jpg", image)
                    .url(url)
                    .params(params)
                    .build()
                    .execute(new MyStringCallback());
        }
    }

    /**
     * Receives the avatar upload result. Only onError and onResponse act; onBefore, onAfter and
     * inProgress are left empty.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onBefore(Request request, String id) {
        }

        @Override
        public void onAfter(String id) {
        }

        @Override
        public void onError(Call call, Exception e, String id) {
            e.printStackTrace();
            // Closes the loading dialog opened by uploadImg, so a network failure does not leave
            // it on screen.
            DialogHelper.endLoading();
            showShortToast("头像上传失败");
        }

        /**
         * A refusal, or a reply without the user, shows the failure toast. Otherwise the parsed user
         * replaces CurrApplication.userMDL entirely.
         */
        @Override
        public void onResponse(String response, String id) {
            DialogHelper.endLoading();
            JSONObject json = JSON.parseObject(response);
            UserMDL userMDL = FastJsonUtils.parseDataObjectJSON(json, UserMDL.class);
            if (!FastJsonUtils.getJsonStatu(json) || userMDL == null) {
                showShortToast("头像上传失败");
                return;
            }
            showShortToast("头像更新成功!");
            CurrApplication.userMDL = userMDL;
            String url = userMDL.getPicurl();
            // Shows the avatar from the URL in the new user record, not from the local file that
            // was sent.
            ImageLoaderHelper.getInstance().loadCircleImage(UpdateUserInfoActivity.this, url, mImgUserIcon);
        }

        @Override
        public void inProgress(float progress, long total, String id) {
        }
    }


}
