/*
 * Shows the signed-in user's feedback entries in the load-more list provided by
 * BaseRefreshActivity. pullToLoadData clears the list and requests feedback for the current
 * userid. loadMoreData sends the same request by full URL. Both open the login screen instead when
 * no user is stored. handleJsonData appends the returned entries and turns off further loading
 * after every reply. Each row shows a type label, the date, the content, a fixed unreplied label
 * and an optional photo grid. Tapping a photo opens ShowPicDialog at that index.
 */
package com.belrero.guanshenguangle.activity;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.guanshenguangle.model.FeedBackMDL;
import com.belrero.guanshenguangle.webservice.FeedBackWs;
import com.belrero.lib.activity.BaseRefreshActivity;
import com.belrero.lib.adapter.lv.CommonAdapter;
import com.belrero.lib.adapter.lv.ViewHolder;
import com.belrero.lib.data.Constant;
import com.belrero.lib.json.FastJsonUtils;
import com.belrero.lib.widget.dialog.ShowPicDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyFeedBack1Activity extends BaseRefreshActivity {

    /**
     * The adapter's backing list; every change to it must be followed by notifyDataSetChanged.
     */
    List<FeedBackMDL> datas;
    CommonAdapter adapter;
    private int page = 1;

    @Override
    protected void initViewData() {
        setPageLoading();
        setNoTitle();
        datas = new ArrayList<>();
        adapter = new CommonAdapter<FeedBackMDL>(this, R.layout.item_my_feedback, datas) {
            @Override
            protected void convert(ViewHolder viewHolder, FeedBackMDL item, int position) {
                // The value "12501" shows tv_type_1 and any other value shows tv_type_2. Both
                // views are set on every call, so a row never keeps the previous item's label.
                if (item.getFeedbacktype().equals("12501")) {
                    viewHolder.setVisible(R.id.tv_type_2, false);
                    viewHolder.setVisible(R.id.tv_type_1, true);
                } else {
                    viewHolder.setVisible(R.id.tv_type_2, true);
                    viewHolder.setVisible(R.id.tv_type_1, false);
                }
                viewHolder.setText(R.id.tv_date, item.getIntime());
                viewHolder.setText(R.id.tv_content, item.getContent());

                TextView tv = (TextView) viewHolder.getView(R.id.tv_reply);
                // Context.getColor exists only from API 23, so on older devices the text keeps its
                // colour from the layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv.setTextColor(getColor(R.color.red));
                }
                // Every row shows the same unreplied text, whatever the item contains.
                viewHolder.setText(R.id.tv_reply, "未回复");

                if (!TextUtils.isEmpty(item.getPicurl())) {
                    // picurl is a comma-separated list of URLs; for example, "a.jpg,b.jpg" gives
                    // two grid cells.
                    String[] pic = item.getPicurl().split(",");
                    List<String> list = Arrays.asList(pic);
                    GridView gridview = (GridView) viewHolder.getView(R.id.gridview);
                    CommonAdapter<String> photoAdapter = new CommonAdapter<String>(MyFeedBack1Activity.this, R.layout.item_photo, list) {
                        @Override
                        protected void convert(ViewHolder viewHolder, String item, int position) {
                            viewHolder.setImageByUrl(R.id.iv_photo, item);
                        }
                    };
                    int w;
                    // More than three photos uses the space_220 height and three or fewer uses
                    // space_120; for example, four photos get the taller area.
                    if (list.size() > 3) {
                        w = (int) MyFeedBack1Activity.this.getResources().getDimension(R.dimen.space_220);
                    } else {
                        w = (int) MyFeedBack1Activity.this.getResources().getDimension(R.dimen.space_120);
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, w);
                    viewHolder.getView(R.id.rl_photo).setLayoutParams(layoutParams);
                    viewHolder.setVisible(R.id.rl_photo, true);
                    gridview.setAdapter(photoAdapter);
                    // The raw comma string is stored as a tag, so the shared click listener can
                    // rebuild the URL list from the grid it receives.
                    gridview.setTag(item.getPicurl());
                    gridview.setOnItemClickListener(onItemClickListener);

                } else {
                    // The photo area is hidden explicitly for items without pictures, so it never
                    // stays visible from an earlier item.
                    viewHolder.setVisible(R.id.rl_photo, false);
                }
            }
        };
        lv_load_more.setAdapter(adapter);
    }


    @Override
    protected void loadMoreData() {
        // Incremented on every call, even when the user is not signed in.
        page++;
        if (CurrApplication.userMDL == null) {
            openActivity(LoginActivity.class);
            showShortToast("请先登录");
        } else {
            String userid = CurrApplication.userMDL.getUserid();
            doAllUrlRequest(Constant.BASE_URL + FeedBackWs.getFeedbackList, FeedBackWs.getFeedbackListParams(userid, "2"), FeedBackWs.getFeedbackList);
        }
    }

    @Override
    public void pullToLoadData() {
        // Clearing and notifying before the request removes the old rows right away, before the
        // new data arrives.
        datas.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        if (CurrApplication.userMDL == null) {
            openActivity(LoginActivity.class);
            showShortToast("请先登录");
        } else {
            String userid = CurrApplication.userMDL.getUserid();
            doRequest(FeedBackWs.getFeedbackList, FeedBackWs.getFeedbackListParams(userid, "2"), FeedBackWs.getFeedbackList);
        }
    }

    @Override
    public void OnHttpTaskComplete(String json, String type) {
        // Only delegates to the base class, which leads to handleJsonData.
        super.OnHttpTaskComplete(json, type);
    }

    @Override
    protected void handleJsonData(JSONObject jsonObject, String type) {

        setPageEndLoading();
        List list = FastJsonUtils.parseDataArrayJSON(jsonObject, FeedBackMDL.class);
        lv_load_more.setLoadComplete();
        // Loading more is turned off after every reply, so the list only ever holds the batch
        // fetched by the pull.
        lv_load_more.setCanLoadMore(false);
        // A null or empty result leaves datas and the screen unchanged.
        if (FastJsonUtils.listHasData(list)) {
            datas.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ShowPicDialog dialog = new ShowPicDialog(MyFeedBack1Activity.this);
            // The clicked position is also the index into this list, because the grid adapter was
            // built from the same comma split.
            String[] pic = ((String) parent.getTag()).split(",");
            ArrayList<String> list = new ArrayList<>(Arrays.asList(pic));
            dialog.setData(list, position);
            dialog.show();
        }
    };
}
