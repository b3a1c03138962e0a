/*
 * Lets a signed-in user submit either general feedback or a facility-fault report, with text,
 * picked photos and, for faults, the current city and coordinates. The radio group sets
 * ActionManager.type. The post button runs ActionManager.post, which validates input, shrinks
 * large photos into a cache folder and sends a multipart POST to the endpoint for that type.
 * MyStringCallback carries the endpoint key back into OnHttpTaskComplete, where success on either
 * feedback endpoint shows a thank-you toast and closes the screen. onDestroy deletes the cache
 * folder's files and then the folder.
 */
package com.belrero.guanshenguangle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.common.BaseActivity;
import com.belrero.guanshenguangle.common.CurrApplication;
import com.belrero.guanshenguangle.utils.FileUtil;
import com.belrero.guanshenguangle.webservice.FeedBackWs;
import com.belrero.guanshenguangle.webservice.UploadWs;
import com.belrero.lib.data.Constant;
import com.belrero.lib.http.OkHttpUtils;
import com.belrero.lib.http.callback.StringCallback;
import com.belrero.lib.json.FastJsonUtils;
import com.belrero.lib.util.data.DateTimeUtil;
import com.belrero.lib.util.image.ImageUtil;
import com.belrero.lib.util.string.StringUtils;
import com.belrero.lib.widget.dialog.DialogHelper;
import com.belrero.lib.widget.photopicker.widget.MultiPickResultView;
import com.belrero.locmap.model.LocationMDL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class CustomerServiceActivity extends BaseActivity {
	private RadioGroup rgType;
	private RadioButton rbFeedback;
	private RadioButton rbFacilityFault;
	private EditText etContent;
	private ImageView ivAddPhoto;
	private Button btnPost;
	MultiPickResultView recyclerView;
	private TextView tvMyFeedback;
	private TextView tvLocation;

	@SuppressWarnings("deprecation")
	private void assignViews() {
		rgType = (RadioGroup) findViewById(R.id.rg_type);
		rbFeedback = (RadioButton) findViewById(R.id.rb_feedback);
		rbFacilityFault = (RadioButton) findViewById(R.id.rb_facility_fault);
		etContent = (EditText) findViewById(R.id.et_content);
		btnPost = (Button) findViewById(R.id.btn_post);
		tvMyFeedback = (TextView) findViewById(R.id.tv_my_feedback);
		tvLocation = (TextView) findViewById(R.id.tv_location);
	}

	private void initView() {
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_feedback:
					actionManager.changeType(ActionManager.TYPE_FEEDBACK);
					break;
				case R.id.rb_facility_fault:
					actionManager.changeType(ActionManager.TYPE_FACILITY_FAULT);
					break;

				default:
					showShortToast("该按钮未添加点击事件");
					break;
				}
			}
		});
		btnPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionManager.post();
			}
		});
		tvMyFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionManager.myFeedBack();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_customer_service);
		setTitle("客服");
		// Created before initLocation can run, since that method writes straight into
		// actionManager's fields.
		actionManager = new ActionManager();
		assignViews();

		recyclerView = (MultiPickResultView) findViewById(R.id.recycler_view);
		// Must be set up before post reads photos from it and before onActivityResult forwards
		// results to it.
		recyclerView.init(this, MultiPickResultView.ACTION_SELECT, null, 5);

		initView();

		// With a cached location the fields are filled now. Otherwise they stay null until
		// afterLocation runs, and a facility-fault post is refused in the meantime.
		if (CurrApplication.mlocation != null) {
			initLocation();
		} else {
			openLocation(null);
		}
	}

	@Override
	public void afterLocation(LocationMDL location) {
		super.afterLocation(location);
		closeLocation();
		// initLocation reads CurrApplication.mlocation rather than the location argument, so it
		// depends on that static being set by the time this runs.
		initLocation();
	}

	private void initLocation() {
		actionManager.place=CurrApplication.mlocation.getCity();
		// Coordinates are kept as strings because they are sent as form parameters.
		actionManager.lat=StringUtils.Double2String(CurrApplication.mlocation.getLatitude());
		actionManager.lon=StringUtils.Double2String(CurrApplication.mlocation.getLongitude());
	}

	@Override
	public void OnHttpTaskComplete(String body, final String type) {
		super.OnHttpTaskComplete(body, type);
		JSONObject jsonObject = FastJsonUtils.jsonStr2JsonObject(body);
		// Closes the loading dialog that post opened before sending, whatever the result.
		DialogHelper.endLoading();
		if (FastJsonUtils.getJsonStatu(jsonObject)) {
			// type is the endpoint key given to MyStringCallback; it tells the two feedback
			// endpoints apart from the upload one.
			if (type.equals(FeedBackWs.opinion)
					|| type.equals(FeedBackWs.facilityComplaint)) {
				actionManager.postSuccess();
			} else if (type.equals(UploadWs.do_upload)) {
				showShortToast("上传成功" + "\n" + body);
			}
		} else {
			showShortToast(FastJsonUtils.getErrMsg(jsonObject));
		}
	}

	// 将网络请求的回调转交给页面统一处理
	public class MyStringCallback extends StringCallback {
		/**
		 * The endpoint key this request was sent to, passed unchanged to OnHttpFailure or
		 * OnHttpTaskComplete.
		 */
		String type;

		public MyStringCallback(String type) {
			this.type = type;
		}

		@Override
		public void onBefore(Request request, String id) {
		}

		@Override
		public void onAfter(String id) {
		}

		@Override
		public void onError(Call call, Exception e, String id) {
			e.printStackTrace();
			OnHttpFailure(type);
		}

		@Override
		public void onResponse(String response, String id) {
			OnHttpTaskComplete(response, type);
		}

		@Override
		public void inProgress(float progress, long total, String id) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		recyclerView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		File file = new File(
				Environment.getExternalStorageDirectory()
						+ "/GuangshenHighWayCache");
		// Files are deleted before the folder because File.delete fails on a non-empty directory;
		// the folder holds photos compressed by post.
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
				file.delete();
			}
		}

		super.onDestroy();
	}

	private ActionManager actionManager;

	private class ActionManager {
		public final static int TYPE_FEEDBACK = 1;
		public final static int TYPE_FACILITY_FAULT = 2;
		/**
		 * Stays general feedback until the radio group reports a change.
		 */
		public int type = TYPE_FEEDBACK;
		public ArrayList<String> picPaths = new ArrayList<String>();
		public String picurl = "";
		/**
		 * Null until initLocation copies the city and coordinates from CurrApplication.mlocation.
		 */
		public String place, lon, lat;

		public void changeType(int t) {
			type = t;
			if (t == TYPE_FACILITY_FAULT) {
				tvLocation.setVisibility(View.VISIBLE);
				// place may still be null here if no location has arrived yet.
				tvLocation.setText(place);
			} else {
				tvLocation.setVisibility(View.GONE);
			}
		}

		public void post() {
			// A missing user opens the login screen. A user without an id is cleared, so the next
			// attempt takes that login path.
			if (CurrApplication.userMDL == null) {
				openActivity(LoginActivity.class);
				showShortToast("请先登录");
				return;
			}
			String userId = CurrApplication.userMDL.getUserid();
			if (TextUtils.isEmpty(userId)) {
				CurrApplication.userMDL = null;
				showShortToast("用户信息异常");
				return;
			}
			String content = etContent.getText().toString();
			if (TextUtils.isEmpty(content)) {
				showShortToast("请填写反馈意见");
				return;
			}

			picPaths = recyclerView.getPhotos();

			int i = 0;
			Map<String, File> files = new HashMap<String, File>();
			for (String p : picPaths) {
				// i counts from 1 and is appended to a second-resolution timestamp, so photos in
				// one post get distinct names and no map entry is overwritten.
				i++;
				String suffix = "jpg";
				try {
					// Takes the text after the last dot: "a/b/photo.png" gives "png". A path
					// ending in a dot gives an empty suffix, which falls back to "jpg".
					suffix = p.substring(p.lastIndexOf(".") + 1);
					if (TextUtils.isEmpty(suffix)) {
						suffix = "jpg";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String fileName = DateTimeUtil.getCurrTime("yyyyMMddHHmmss")
						+ i + "." + suffix;
				File file = new File(p);
				// 超过2MB的图片先压缩到缓存目录再上传
				if (file.length() > 2 * 1024 * 1024) {
					File temp = new File(
							Environment.getExternalStorageDirectory()
									+ "/GuangshenHighWayCache");
					if (!temp.exists()) {
						temp.mkdir();
					}
					String folder = Environment.getExternalStorageDirectory()
							+ "/GuangshenHighWayCache";
					byte[] datas = new byte[] {};
					try {
						// Re-encodes as JPEG, from quality 80 down by 10 each pass, while the result is larger than 2 MB.
						int quality = 80;
						// Quality runs 80, 70, down to 10, so there are at most eight passes. If
						// the image is still over 2 MB after the pass at 10, that last result is
						// written anyway.
						do {
							Bitmap bm = ImageUtil.revitionImageSize(p);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
							datas = baos.toByteArray();
							quality -= 10;
						}while(datas.length > 2 * 1024 * 1024 && quality > 0);
						FileUtil.byte2File(datas, folder, fileName);
						// The upload now points at the compressed copy. If compression throws,
						// file still refers to the original photo, and that is sent instead.
						file = new File(folder + "/" + fileName);
					} catch (Exception e) {
						showShortToast("图片压缩异常");
					}
				}
				files.put(fileName, file);
			}
			Map<String, String> params;
			String url;
			// Both types send userid and content, with the photos under the field "f_file[]". The
			// loading dialog is shown only when a request is actually sent.
			if (type == TYPE_FEEDBACK) {
				DialogHelper.showLoading(CustomerServiceActivity.this, "提交反馈");
				params = new HashMap<String, String>();
				params.put("userid", userId);
				params.put("content", content);
				url = Constant.BASE_URL + FeedBackWs.opinion;
				OkHttpUtils.post().files("f_file[]", files).url(url)
						.params(params).build()
						.execute(new MyStringCallback(FeedBackWs.opinion));
			} else if (type == TYPE_FACILITY_FAULT) {
				// A fault report needs the city and both coordinates; without them nothing is
				// sent.
				if(!TextUtils.isEmpty(place)&&!TextUtils.isEmpty(lon)&&!TextUtils.isEmpty(lat)){
					DialogHelper.showLoading(CustomerServiceActivity.this, "提交反馈");
					params = new HashMap<String, String>();
					params.put("userid", userId);
					params.put("content", content);
					params.put("place", place);
					params.put("longitude", lon);
					params.put("latitude", lat);
					url = Constant.BASE_URL + FeedBackWs.facilityComplaint;
					OkHttpUtils.post().files("f_file[]", files).url(url)
							.params(params).build()
							.execute(new MyStringCallback(FeedBackWs.facilityComplaint));
				}else{
					showShortToast("无法获取到定位信息");
				}
			} else {
				showShortToast("上传类型异常");
				return;
			}
		}

		public void postSuccess() {
			showShortToast("提交成功，感谢您的反馈！");
			// Closing the screen after success also leads to onDestroy, which removes the
			// compressed copies.
			finish();
		}
		public void myFeedBack(){
			openActivity(MyFeedBackTabActivity.class);
		}

	}

}
