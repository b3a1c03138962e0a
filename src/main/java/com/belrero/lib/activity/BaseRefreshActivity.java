/*
 * Base for list screens that drives one pull-to-refresh layout and one load-more list. onCreate
 * wires the swipe gesture to pullToLoadData and reaching the list end to loadMoreData, then calls
 * initViewData and loads the first page. Every request outcome stops both indicators. A good
 * status goes to handleJsonData, while a bad status, no network or a failure shows the no-data
 * view.
 */
package com.belrero.lib.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.belrero.lib.R;
import com.belrero.lib.json.FastJsonUtils;
import com.belrero.lib.widget.LoadMoreListView;

/**
 * 下拉刷新、上拉加载更多的列表页基类。
 */
public abstract class BaseRefreshActivity extends BaseBelreroActivity {

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected LoadMoreListView lv_load_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, so subclasses must not call setBaseContentLayout themselves, or
        // the list views found below would be replaced.
        setBaseContentLayout(R.layout.lib_activity_refresh);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.lib_refresh_layout);
        lv_load_more = (LoadMoreListView) findViewById(R.id.lib_lv_load_more);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullToLoadData();
            }
        });
        lv_load_more.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        // initViewData runs before the first pullToLoadData, so the list and adapter are set up
        // before the first request is sent.
        initViewData();
        pullToLoadData();
    }

    /** 初始化列表、适配器等 */
    protected abstract void initViewData();

    /** 加载下一页 */
    protected abstract void loadMoreData();

    /** 重新加载第一页 */
    public abstract void pullToLoadData();

    /** 处理成功（status 为 1）的返回 */
    protected abstract void handleJsonData(JSONObject jsonObject, String type);

    @Override
    protected void onBaseRefresh(View v) {
        super.onBaseRefresh(v);
        pullToLoadData();
    }

    @Override
    public void OnHttpTaskComplete(String body, String type) {
        super.OnHttpTaskComplete(body, type);
        // Both indicators are reset before parsing, so a refresh or load-more spinner ends
        // whatever the outcome.
        stopRefresh();
        JSONObject json = FastJsonUtils.jsonStr2JsonObject(body);
        if (FastJsonUtils.getJsonStatu(json)) {
            handleJsonData(json, type);
        } else {
            showShortToast(FastJsonUtils.getErrMsg(json));
            setPageLoadNodata();
        }
    }

    @Override
    public void OnHttpNetWork(String type) {
        super.OnHttpNetWork(type);
        stopRefresh();
        // super has already shown the toast; the no-data view then lets the user retry through
        // onBaseRefresh.
        setPageLoadNodata();
    }

    @Override
    public void OnHttpFailure(String type) {
        super.OnHttpFailure(type);
        stopRefresh();
        setPageLoadNodata();
    }

    private void stopRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        lv_load_more.setLoadComplete();
    }
}
