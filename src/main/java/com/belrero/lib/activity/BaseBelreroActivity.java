/*
 * Base Activity for every screen. setBaseContentLayout inflates a shared shell with a title bar, a
 * content area, a loading view and a no-data view, and the page-state methods switch those two
 * overlays. doRequest and doAllUrlRequest post form or multipart requests and route the outcome to
 * three hooks that subclasses override: OnHttpTaskComplete, OnHttpNetWork and OnHttpFailure. A tap
 * on the no-data view calls onBaseRefresh so a subclass can reload.
 */
package com.belrero.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belrero.lib.R;
import com.belrero.lib.data.Constant;
import com.belrero.lib.http.OkHttpUtils;
import com.belrero.lib.http.builder.PostFormBuilder;
import com.belrero.lib.http.callback.StringCallback;
import com.belrero.lib.json.FastJsonUtils;
import com.belrero.lib.util.net.NetWorkUtil;
import com.belrero.lib.widget.dialog.DialogHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 所有页面的基类：标题栏、页面状态（加载中/无数据）、提示和网络请求。
 */
public class BaseBelreroActivity extends Activity {

    /**
     * These views stay null until setBaseContentLayout runs, so setTitle, setNoTitle and the
     * page-state methods must only be called after it.
     */
    private View titleBar;
    private TextView tvBaseTitle;
    private FrameLayout flBaseContent;
    private View vBaseLoading;
    private View vBaseNodata;

    /**
     * 带标题栏的页面：把布局放到标题栏下的内容区。
     */
    public void setBaseContentLayout(int layoutResID) {
        // The shell layout replaces any earlier content view. The given layout is then inflated
        // into lib_base_content and attached right away, so its views can be found with
        // findViewById once this returns.
        setContentView(R.layout.lib_activity_base);
        titleBar = findViewById(R.id.lib_base_titlebar);
        tvBaseTitle = (TextView) findViewById(R.id.lib_base_title);
        flBaseContent = (FrameLayout) findViewById(R.id.lib_base_content);
        vBaseLoading = findViewById(R.id.lib_base_loading);
        vBaseNodata = findViewById(R.id.lib_base_nodata);
        findViewById(R.id.llBaseLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Back();
            }
        });
        vBaseNodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBaseRefresh(v);
            }
        });
        LayoutInflater.from(this).inflate(layoutResID, flBaseContent, true);
    }

    /**
     * 不带标题栏的页面。
     */
    public void setBaseContentLayoutWithoutTitle(int layoutResID) {
        setBaseContentLayout(layoutResID);
        setNoTitle();
    }

    public void setTitle(String title) {
        tvBaseTitle.setText(title);
    }

    public void setNoTitle() {
        titleBar.setVisibility(View.GONE);
    }

    /** 显示加载中 */
    public void setPageLoading() {
        // Loading and no-data are exclusive: each state method hides the other overlay, and
        // setPageEndLoading hides both to uncover the content.
        vBaseNodata.setVisibility(View.GONE);
        vBaseLoading.setVisibility(View.VISIBLE);
    }

    /** 结束加载，显示内容 */
    public void setPageEndLoading() {
        vBaseLoading.setVisibility(View.GONE);
        vBaseNodata.setVisibility(View.GONE);
    }

    /** 显示无数据，点击后调用 onBaseRefresh */
    public void setPageLoadNodata() {
        vBaseLoading.setVisibility(View.GONE);
        vBaseNodata.setVisibility(View.VISIBLE);
    }

    /**
     * 无数据页被点击：回到加载中，子类在此重新加载。
     */
    protected void onBaseRefresh(View v) {
        // Subclasses call super first, so the loading view replaces the no-data view before their
        // reload starts.
        setPageLoading();
    }

    public void Back() {
        finish();
    }

    public void openActivity(Class<?> activityClass) {
        openActivity(activityClass, null);
    }

    public void openActivity(Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void showShortToast(String msg) {
        DialogHelper.showShortTost(this, msg);
    }

    public void showLongToast(String msg) {
        DialogHelper.showLongTost(this, msg);
    }

    public void showMsgToast(JSONObject object) {
        showShortToast(FastJsonUtils.getErrMsg(object));
    }

    public void showErrorToast(JSONObject object) {
        showShortToast(FastJsonUtils.getErrMsg(object));
    }

    /**
     * 以表单提交到 Constant.BASE_URL + path，结果交给 OnHttpTaskComplete(body, type)。
     */
    public void doRequest(String path, HashMap params, String type) {
        // path is joined to Constant.BASE_URL by plain concatenation with no separator added, so
        // any slash between them has to be in one of the two strings.
        doAllUrlRequest(Constant.BASE_URL + path, params, type);
    }

    /**
     * 以表单提交到完整地址 url；参数里有 File 时按 multipart 上传。
     */
    public void doAllUrlRequest(String url, HashMap params, final String type) {
        // When offline, no call is made and only OnHttpNetWork(type) runs, synchronously on the
        // calling thread.
        if (!NetWorkUtil.checkNet(this)) {
            OnHttpNetWork(type);
            return;
        }
        // type doubles as the request id, and the callbacks below use the captured type, so
        // subclasses can tell concurrent requests apart by it.
        PostFormBuilder builder = OkHttpUtils.post().url(url).id(type);
        Map<String, String> fields = new HashMap<String, String>();
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                Object value = entry.getValue();
                // Null values are dropped rather than sent. File values become multipart parts
                // named after the file, and anything else goes through String.valueOf, so an
                // Integer 5 is sent as 5.
                if (value == null) {
                    continue;
                }
                String key = String.valueOf(entry.getKey());
                if (value instanceof File) {
                    File file = (File) value;
                    builder.addFile(key, file.getName(), file);
                } else {
                    fields.put(key, String.valueOf(value));
                }
            }
        }
        builder.params(fields).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, String id) {
                // The response may arrive after the user has left the screen. A finishing or
                // destroyed Activity gets no callback, so the hooks do not run against torn-down
                // views.
                if (isGone()) {
                    return;
                }
                OnHttpFailure(type);
            }

            @Override
            public void onResponse(String response, String id) {
                if (isGone()) {
                    return;
                }
                OnHttpTaskComplete(response, type);
            }
        });
    }

    private boolean isGone() {
        return isFinishing() || isDestroyed();
    }

    public void OnHttpTaskComplete(String body, String type) {
    }

    /**
     * The default reactions only show a toast; subclasses that override them call super to keep
     * the message.
     */
    public void OnHttpNetWork(String type) {
        showShortToast("网络不可用，请检查网络设置");
    }

    public void OnHttpFailure(String type) {
        showShortToast("请求失败，请稍后重试");
    }
}
