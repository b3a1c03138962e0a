/*
 * Shows the signed-in user's avatar and nickname from CurrApplication.userMDL and links to profile
 * editing, feedback, about and app-sharing screens. onCreate binds the views and attaches the
 * click handlers, and every onResume refreshes the header from the shared model. Tapping the
 * avatar previews the picture when a URL exists and otherwise opens the profile editor. Logout
 * asks for confirmation, clears the shared user and the login preferences, and closes the screen.
 * The header code and the avatar click read userMDL without a null check, so this screen expects a
 * user to be signed in.
 */
package com.belrero.guanshenguangle.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.common.BaseActivity;
import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.guanshenguangle.constant.GlobalData;
import com.belrero.lib.imageloader.ImageLoaderHelper;
import com.belrero.lib.widget.dialog.ComfirmDialog;
import com.belrero.lib.widget.dialog.DialogHelper;
import com.belrero.lib.widget.dialog.ShowPicDialog;

import java.util.ArrayList;

public class UserCenterActivity extends BaseActivity {

    private ImageView ivUserIcon;
    private TextView tvUserName;
    private TextView tvChangeInfo;
    private TextView tvMyFeedback;
    private TextView tvAboutUs;
    private TextView tvShare;
    private TextView tvLogout;

    /**
     * Must run before initView, which attaches listeners to the views found here.
     */
    private void assignViews() {
        ivUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvChangeInfo = (TextView) findViewById(R.id.tv_change_info);
        tvMyFeedback = (TextView) findViewById(R.id.tv_my_feedback);
        tvAboutUs = (TextView) findViewById(R.id.tv_about_us);
        tvShare = (TextView) findViewById(R.id.tv_share);
        tvLogout = (TextView) findViewById(R.id.tv_logout);
    }

    private void initView() {
        ivUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a picture URL the avatar opens a viewer over a one-item list. Without one
                // the user is sent to the editor to set an avatar.
                if (!TextUtils.isEmpty(CurrApplication.userMDL.getPicurl())){
                    ShowPicDialog showPicDialog = new ShowPicDialog(UserCenterActivity.this);
                    ArrayList<String> imgList = new ArrayList<>();
                    imgList.add(CurrApplication.userMDL.getPicurl());
                    showPicDialog.setData(imgList,0);
                    showPicDialog.show();
                }else {
                    openActivity(UpdateUserInfoActivity.class);
                }
            }
        });
        tvChangeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeInfo();
            }
        });

        tvAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutUs();
            }
        });
        tvMyFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myFeedBack();
            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.activity_user_center);
        setTitle("个人中心");
        assignViews();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here shows changes made in UpdateUserInfoActivity as soon as the user
        // returns.
        initDatas();
    }

    private void initDatas() {
        String url = CurrApplication.userMDL.getPicurl();
        // An empty URL or nickname leaves whatever the view already shows.
        if (!TextUtils.isEmpty(url)) {
            ImageLoaderHelper.getInstance().loadCircleImage(this, url, ivUserIcon);
        }
        String nick = CurrApplication.userMDL.getNickname();
        if (!TextUtils.isEmpty(nick)) {
            tvUserName.setText(nick);
        }

    }

    public void changeInfo() {
        openActivity(UpdateUserInfoActivity.class);
    }

    public void myFeedBack() {
        openActivity(MyFeedBackTabActivity.class);
    }

    public void aboutUs() {
        openActivity(AboutActivity.class);
    }

    public void share() {
        openActivity(ShareAPPActivity.class);
    }

    public void logout() {
        // The first callback closes the dialog without logging out. The second performs the
        // logout.
        DialogHelper.showComfirmDialog(this, "温馨提示", "确定退出登录吗？", "取消", "确定", new ComfirmDialog.DialogOnclick() {
            @Override
            public void PerDialogclick(Dialog dialog) {
                dialog.cancel();
            }
        }, new ComfirmDialog.DialogOnclick() {
            @Override
            public void PerDialogclick(Dialog dialog) {
                logoutSuccess();
            }
        });

    }

    public void logoutSuccess() {
        showShortToast("已退出登录");
        // Clearing the shared user first means other screens reading CurrApplication.userMDL see
        // no user. clear() wipes every key in the login preferences file, and commit() writes the
        // change synchronously before finish() closes this screen.
        CurrApplication.userMDL = null;
        SharedPreferences sp = getSharedPreferences(GlobalData.SP_LOGIN, MODE_PRIVATE);
        sp.edit().clear().commit();
        finish();
    }
}
