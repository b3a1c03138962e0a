/*
 * A ListView that listens to its own scrolling and asks a listener for more rows when the last row
 * comes into view. Two flags gate this. canLoadMore is set by the caller when no more data exists.
 * isLoading is set here on each trigger and cleared only by setLoadComplete, so each load must end
 * with that call.
 */
package com.belrero.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到最后一行时触发加载更多的 ListView。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Lets the caller turn loading off, for example once the last page has arrived.
     */
    private boolean canLoadMore = true;
    /**
     * True from a trigger until setLoadComplete; blocks repeat triggers while a load is running.
     */
    private boolean isLoading = false;

    public LoadMoreListView(Context context) {
        super(context);
        // The view registers itself as its own scroll listener; another setOnScrollListener call
        // would replace it and stop load-more.
        setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /** 本次加载结束，可再次触发加载更多 */
    public void setLoadComplete() {
        isLoading = false;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last item is visible. For example, with 20 items, first visible 12 and 8
        // visible, 12+8 >= 20 triggers. An empty list never triggers.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && canLoadMore && !isLoading && onLoadMoreListener != null) {
            // The flag is set before calling out, so the further onScroll calls that arrive during
            // the load do nothing.
            isLoading = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
