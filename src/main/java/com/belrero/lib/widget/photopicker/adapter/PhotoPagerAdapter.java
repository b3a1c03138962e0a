/*
 * A ViewPager adapter that builds one full-size ImageView per path on demand and loads it with the
 * supplied Glide RequestManager. destroyItem removes the page and clears its pending Glide load. A
 * tap on any page goes to the optional OnImageViewClick.
 */
package com.belrero.lib.widget.photopicker.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

/**
 * 图片浏览的分页适配器，每页一张图片。
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private RequestManager mGlide;
    private List<String> paths;
    /**
     * Optional; it is read at tap time, so setting it later also affects pages already created.
     */
    private OnImageViewClick onImageViewClick;

    public PhotoPagerAdapter(RequestManager mGlide, List<String> paths) {
        this.mGlide = mGlide;
        this.paths = paths;
    }

    public void setOnImageViewClick(OnImageViewClick onImageViewClick) {
        this.onImageViewClick = onImageViewClick;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is made for each page and views are not reused; FIT_CENTER shows the whole
        // image within the page.
        ImageView imageView = new ImageView(container.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onImageViewClick != null) {
                    onImageViewClick.onClick(view);
                }
            }
        });
        // The path at this position is loaded into the new view, so the list's order sets the page
        // order.
        mGlide.load(paths.get(position)).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's view is removed, and Glide.clear cancels its load, so a late result does not
        // land in a detached view.
        container.removeView((View) object);
        Glide.clear((View) object);
    }

    @Override
    public int getCount() {
        // Page count follows the list; after changing it, notifyDataSetChanged must be called.
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself.
        return view == object;
    }

    public interface OnImageViewClick {
        void onClick(View view);
    }
}
