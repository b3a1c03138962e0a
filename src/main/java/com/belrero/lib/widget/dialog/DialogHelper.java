/*
 * Static entry points for showing the library's dialogs, toasts and a bottom choice list from any
 * screen. Loading state lives in one shared LoadingDialog that showLoading reuses and endLoading
 * clears, so the two are meant to be called as a pair. The confirm, tip, time and date helpers
 * each build a fresh dialog and keep only the latest one in a static field. showChooseWindow fills
 * a shared string list behind a list adapter, shows a full-screen popup, and reports the tapped
 * row's position to the caller before closing.
 */
package com.belrero.lib.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrero.lib.R;
import com.belrero.lib.adapter.lv.CommonAdapter;
import com.belrero.lib.adapter.lv.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DialogHelper {
    /**
     * Shared across all callers: only showLoading assigns it and only endLoading sets it back to
     * null.
     */
    private static LoadingDialog loadingDialog;
    /**
     * Holds the most recent confirm or tip dialog; every helper below replaces it with a new
     * instance rather than reusing it.
     */
    private static ComfirmDialog comfirmDialog;
    private static TimeDialog timeDialog;
    private static DateDialog dateDialog;
    private static CommonAdapter<String> adapter;
    /**
     * Backing list of the choice popup's adapter; the same list object serves every popup, so
     * showChooseWindow clears and refills it rather than replacing it.
     */
    private static List<String> msgs=new ArrayList<String>();
    private static ListView lv_pop;
    private static PopupWindow popupWindow;
    private static LinearLayout ll_popup;
    private static RelativeLayout rl_pop_parent;
    /**
     * Set by showChooseWindow and used there as the Context for the adapter and the entry
     * animation.
     */
    private static Activity activity;

    /**
     * Reuses a single loading dialog while it shows: it is built on the first call or once it no
     * longer shows, and later calls only change its text. Any exception is swallowed, so callers
     * get no error.
     */
    public static void showLoading(Context context, String msg) {
        try {
            // The dialog keeps the Context it was built with, so one that no longer shows (ended,
            // or dismissed with the back key) is built again with the caller's Context.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = new LoadingDialog(context,
                        R.style.baseCustomDialog);
                loadingDialog.initLoading();
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.setMsg(msg);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {

        }
    }

    public static void endLoading() {
        try {
            // The reference is cleared only when the dialog is showing. If it was dismissed some
            // other way, the next showLoading builds a new one.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {

        }
    }

    public static void showComfirmDialog(Context context, String content) {
        comfirmDialog = new ComfirmDialog(context);
        comfirmDialog.showDialog("", content);
    }

    public static void showComfirmDialog(Context context, String title,
                                         String content) {
        comfirmDialog = new ComfirmDialog(context);
        comfirmDialog.showDialog(title, content);
    }

    public static void showComfirmDialog(Context context, String title,
                                         String content, String cancelText, String okText) {
        comfirmDialog = new ComfirmDialog(context);
        comfirmDialog.setButtonText(cancelText, okText);
        comfirmDialog.showDialog(title, content);
    }

    public static void showComfirmDialog(Context context, String title,
                                         String content, String cancelText, String okText,
                                         final ComfirmDialog.DialogOnclick cancelListener,
                                         final ComfirmDialog.DialogOnclick okListener) {
        comfirmDialog = new ComfirmDialog(context);
        comfirmDialog.setButtonText(cancelText, okText);
        // setperClick takes the ok listener first and the cancel listener second, the reverse of
        // this method's parameter order, so the arguments are passed swapped to match.
        comfirmDialog.setperClick(okListener, cancelListener);
        comfirmDialog.showDialog(title, content);
    }

    public static void showTipsDialog(Context context, String title,
                                      String content, final ComfirmDialog.DialogOnclick okListener) {
        comfirmDialog = new ComfirmDialog(context);
        // Only an ok listener is set; null goes in the cancel slot.
        comfirmDialog.setperClick(okListener, null);
        comfirmDialog.showDialog(title, content);
    }

    /**
     * 显示自定义Toast提示
     */
    public static void showLongTost(Context context, String mess) {
        // Inflates the shared toast layout and puts the text into its tvMsg view; any exception on
        // the way is swallowed and no toast appears.
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.view_toast, null);
            TextView textView = (TextView) view.findViewById(R.id.tvMsg);
            textView.setText(mess);
            Toast toast = new Toast(context);
            // The long duration is the only difference from showShortTost.
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(view);
            toast.show();
        } catch (Exception e) {

        }
    }

    public static void showShortTost(Context context, String mess) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.view_toast, null);
            TextView textView = (TextView) view.findViewById(R.id.tvMsg);
            textView.setText(mess);
            Toast toast = new Toast(context);
            // Same steps as showLongTost except for the short duration.
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
        } catch (Exception e) {

        }
    }

    public static void showTimeDialog(Context context,
                                      final TimeDialog.DialogOnclick dialogOkClick) {
        // A new dialog is built on each call; the callback receives the picked time as text.
        timeDialog = new TimeDialog(context, dialogOkClick);
        timeDialog.show();

    }

    public static void showDateDialog(Context context,
                                      final DateDialog.DialogOnclick dialogOkClick) {
        // A new date dialog is built on each call; the static field keeps only the latest.
        dateDialog = new DateDialog(context, dialogOkClick);
        dateDialog.show();

    }

    public static void initPopupWindow(Activity c,String title,final Itemclick listener) {

    }

    /**
     * 控制弹窗的显示
     */
    public static void showChooseWindow(Activity c,String title,List<String> list,final Itemclick listener){
        // Stored statically so the adapter and animation below use this Activity as their Context.
        activity=c;
        popupWindow = new PopupWindow(c);
        final View popView = c.getLayoutInflater().inflate(
                R.layout.pop_common, null);
        // Full width and height plus focus make the popup cover the screen and receive key events.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setFocusable(true);

        // Touches outside the popup's window are not treated as a reason to dismiss it.
        popupWindow.setOutsideTouchable(false);
        // 设置布局的内容
        popupWindow.setContentView(popView);
        // 实例化各个控件
        ll_popup = (LinearLayout) popView.findViewById(R.id.ll_popup);
        rl_pop_parent = (RelativeLayout) popView
                .findViewById(R.id.rl_pop_parent);
        TextView tv_title=(TextView)popView.findViewById(R.id.tv_title);
        // An empty or null title hides the title view entirely instead of showing blank text.
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }else{
            tv_title.setVisibility(View.GONE);
        }
        lv_pop = (ListView)popView.findViewById(R.id.listview);
        // The adapter is created over the shared msgs list, so filling msgs below is what supplies
        // its rows; each row's tvContent shows one string.
        adapter=new CommonAdapter<String>(activity, R.layout.view_item_pop_common,msgs) {
            @Override
            protected void convert(ViewHolder viewHolder, String item, int position) {
                viewHolder.setText(R.id.tvContent,item);
            }
        };
        lv_pop.setAdapter(adapter);
        lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The caller is told the row index first, then the popup closes; tapping the third
                // row, for example, reports 2.
                listener.OnItemClickListener(position);
                popupWindow.dismiss();
            }
        });

        // Clearing first drops rows left from an earlier popup; list must not be null, since
        // addAll would throw on it and nothing here catches that.
        msgs.clear();
        msgs.addAll(list);
        adapter.notifyDataSetChanged();

        // 在底部显示弹窗
        popupWindow.showAtLocation(rl_pop_parent, Gravity.BOTTOM,
                0, 0);
        // 设置动画效果
        ll_popup.startAnimation(AnimationUtils.loadAnimation(activity,
                R.anim.base_push_bottom_in));
    }

    /**
     * Callback for showChooseWindow, given the zero-based position of the tapped row.
     */
    public interface Itemclick {
        void OnItemClickListener(int position);
    }

}
