/*
 * A WebView with a thin horizontal ProgressBar added as a child view. The bar is fed by its own
 * WebChromeClient and shown only while the page is loading. onScrollChanged moves the bar to the
 * current scroll offset, so it stays at the top of what is visible instead of scrolling away with
 * the content.
 */
package com.belrero.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.belrero.lib.R;

/**
 * 顶部带加载进度条的WebView。
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
    /**
     * Child of this WebView, sized in the constructor and repositioned on scroll.
     */
    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView lays out children with AbsoluteLayout params, so x and y here place the bar in
        // content coordinates, starting at 0,0.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.libw_webview_progress_height), 0, 0));
        progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.libw_webview_progress));
        progressbar.setMax(100);
        // The bar stays hidden until the first progress report below 100.
        progressbar.setVisibility(View.GONE);
        addView(progressbar);
        // Progress only reaches the bar through this client; setting another WebChromeClient later
        // would stop the updates.
        setWebChromeClient(new ProgressChromeClient());
    }

    /**
     * 按加载进度更新进度条，加载完成后隐藏。
     */
    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 100 or more hides the bar; any lower value shows it with that value against the max
            // of 100.
            if (newProgress >= 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                progressbar.setVisibility(View.VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 进度条随页面滚动保持在可见区域顶部
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        // l and t are the new scroll offsets; placing the bar there keeps it pinned to the visible
        // top edge.
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
