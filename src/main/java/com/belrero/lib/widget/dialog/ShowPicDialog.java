/*
 * Full-screen dialog that pages through images given by path with a ViewPager and shows a
 * "current/total" index above them; tapping an image closes it. The constructor builds the views,
 * and setData then supplies the paths and the starting page.
 */
package com.belrero.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrero.lib.R;
import com.belrero.lib.widget.photopicker.adapter.PhotoPagerAdapter;

import java.util.ArrayList;

public class ShowPicDialog extends Dialog {
    Context mContext;
    private TextView tvIndex;
    private PhotoPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private ArrayList<String> paths;
    private int currentItem=0;
    public ShowPicDialog(Context context) {
        super(context,R.style.baseCustomDialog);
        mContext=context;
        View viewDialog= LayoutInflater.from(mContext).inflate(R.layout.dialog_showpic,null);
        mViewPager=(ViewPager)viewDialog.findViewById(R.id.vp_photos);
        tvIndex=(TextView)viewDialog.findViewById(R.id.tvIndex);

        this.setCanceledOnTouchOutside(false);
        this.setContentView(viewDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window to fill the whole screen at the point the dialog is created.
        getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setData(ArrayList<String> paths, int currentItem){
        this.paths=paths;
        this.currentItem=currentItem;

        // Images load through Glide bound to the dialog's Context; a click on any image closes the
        // dialog.
        mPagerAdapter=new PhotoPagerAdapter(Glide.with(mContext), this.paths);
        mPagerAdapter.setOnImageViewClick(new PhotoPagerAdapter.OnImageViewClick() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(currentItem);
        // With one image the index view is hidden, though its text is still set on the next line.
        if(paths.size()==1){
            tvIndex.setVisibility(View.GONE);
        }
        // The index is one-based: a currentItem of 2 with 5 paths shows "3/5".
        tvIndex.setText((currentItem+1)+"/"+paths.size());

        //手动设置ViewPager页面滑动监听器
        mViewPager.setOffscreenPageLimit(5);//预加载5页
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {//手动设置页面滑动监听器
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {//页面选择响应函数
                // Updates the index on each page change using the same one-based format.
                tvIndex.setText((position+1)+"/"+paths.size());
            }
            @Override
            public void onPageScrollStateChanged(int state) {//页面滚动状态改变响应函数
            }
        });
    }

    public void hideDialog() {
        this.dismiss();
    }
}
