/*
 * Shows the signed-in user's replied feedback in a refreshable list. initViewData builds one
 * adapter over the shared datas list. pullToLoadData clears that list, resets page and requests
 * again, while loadMoreData advances page and requests with the full base URL; each response
 * reaches handleJsonData, which appends the parsed items. Rows with pictures get a nested grid
 * whose comma-separated URLs are stored in the grid's tag, so one shared click listener can open a
 * picture dialog for the tapped cell. With no logged-in user, both load paths open the login
 * screen instead of requesting.
 */
package com.belrero.guanshenguangle.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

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

public class MyFeedBack2Activity extends BaseRefreshActivity {

	/**
	 * Bound to datas; each change to datas is followed by notifyDataSetChanged so the list
	 * redraws.
	 */
	CommonAdapter adapter;
    List<FeedBackMDL> datas;
	
    /**
     * Page counter: reset to 1 on pull-to-refresh and incremented at the start of each load-more
     * call.
     */
    private int page=1;
    
	@Override
	protected void initViewData() {
		setPageLoading();
        setNoTitle();
        datas=new ArrayList<FeedBackMDL>();
        adapter=new CommonAdapter<FeedBackMDL>(this,R.layout.item_my_feedback,datas){

			@Override
			protected void convert(ViewHolder viewHolder, FeedBackMDL item, int position) {
				
                // Feedback type "12501" shows tv_type_1 and any other value shows tv_type_2. Both
                // branches set both views, so a reused row view keeps no state from a previous
                // item. A null type throws here.
                if(item.getFeedbacktype().equals("12501"))
				{
					viewHolder.setVisible(R.id.tv_type_2, false);
					viewHolder.setVisible(R.id.tv_type_1, true);
				}else {
					viewHolder.setVisible(R.id.tv_type_2, true);
					viewHolder.setVisible(R.id.tv_type_1, false);
				}
                viewHolder.setText(R.id.tv_date, item.getIntime());
                viewHolder.setText(R.id.tv_content, item.getContent());
                // Every row shows the reply block and the fixed replied label, with the reply
                // button hidden.
                viewHolder.setVisible(R.id.ll_reply, true);
                viewHolder.setText(R.id.tv_customer_service_name, item.getReplyer());
                viewHolder.setText(R.id.tv_customer_service_content, item.getReplycontent());
                viewHolder.setVisible(R.id.btn_reply, false);
                viewHolder.setText(R.id.tv_reply, "已回复");
                
                if(!TextUtils.isEmpty(item.getPicurl()))
                {
                	// Example: "a.jpg,b.jpg,c.jpg,d.jpg" splits into four URLs and so four grid
                	// cells; the grid position of a tap equals the index in this array.
                	String[] pic=item.getPicurl().split(",");
                	List<String> list =Arrays.asList(pic);
                	GridView gridview = (GridView) viewHolder.getView(R.id.gridview);
                	CommonAdapter<String> photoAdapter=new CommonAdapter<String>(MyFeedBack2Activity.this,R.layout.item_photo,list){

						@Override
						protected void convert(ViewHolder viewHolder, String item, int position) {
							viewHolder.setImageByUrl(R.id.iv_photo, item);
						}};
                	int w;
					// More than three pictures use the taller space_220 height (e.g. 4 URLs);
					// three or fewer use space_120. The height is applied to rl_photo with full
					// width.
					if (list.size() > 3)
                      w = (int) getResources().getDimension(R.dimen.space_220);
					else
                      w = (int) getResources().getDimension(R.dimen.space_120);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
					viewHolder.getView(R.id.rl_photo).setLayoutParams(layoutParams);
					viewHolder.setVisible(R.id.rl_photo, true);

                	gridview.setAdapter(photoAdapter);
                	// the picture urls are read back from the tag when a picture is clicked
                	gridview.setTag(item.getPicurl());
                	gridview.setOnItemClickListener(onItemClickListener);
                }else {
					// Hidden explicitly so a reused row does not show an earlier item's pictures.
					viewHolder.setVisible(R.id.rl_photo, false);
				}
			}};
		lv_load_more.setAdapter(adapter);
	}
    /**
     * One listener is shared by every row's grid, so it reads the URLs from the clicked grid's tag
     * rather than from a row item. It copies them into a new ArrayList for the dialog and passes
     * the tapped position along.
     */
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            ShowPicDialog dialog=new ShowPicDialog(MyFeedBack2Activity.this);
            String[] pic=((String)parent.getTag()).split(",");
    		ArrayList<String> list =new ArrayList<String>(Arrays.asList(pic));
    		dialog.setData(list, position);
			dialog.show();	
		}
    	
    };
    
	
	@Override
	protected void loadMoreData() {
		// page is incremented before the login check, so it advances even when no request is sent.
		page++;
        if(CurrApplication.userMDL==null)
		{
			openActivity(LoginActivity.class);
			showShortToast("请先登录");
		}else {
			String userid=CurrApplication.userMDL.getUserid();
			doAllUrlRequest(Constant.BASE_URL +FeedBackWs.getFeedbackList,
					FeedBackWs.getFeedbackListParams(userid,"1"),FeedBackWs.getFeedbackList);
		}
	}

	
	@Override
	public void pullToLoadData() {
		// Clearing and notifying first removes the old rows before handleJsonData appends the new
		// response.
		datas.clear();
		adapter.notifyDataSetChanged();
		page=1;
		if(CurrApplication.userMDL==null)
		{
			openActivity(LoginActivity.class);
			showShortToast("请先登录");
		}else {
			String userid=CurrApplication.userMDL.getUserid();
			doRequest(FeedBackWs.getFeedbackList,
					FeedBackWs.getFeedbackListParams(userid,"1"),FeedBackWs.getFeedbackList);
		}
	}
	
	@Override
	protected void handleJsonData(JSONObject json,String actionCode) {
		setPageEndLoading();
		List<FeedBackMDL> list=FastJsonUtils.parseDataArrayJSON(json, FeedBackMDL.class);
		// Load-more is turned off after every response, whatever the item count, and the loading
		// footer is marked complete.
		lv_load_more.setCanLoadMore(false);
	    lv_load_more.setLoadComplete();
		// An empty or missing list leaves datas and the adapter untouched.
		if(FastJsonUtils.listHasData(list))
		{
			datas.addAll(list);
			adapter.notifyDataSetChanged();
			if(page==1) {
			}
            if(list.size()<10) {
			}
		}
	}


}
