/*
 * Shows a fixed list of prepared Views as ViewPager pages, one View per position. The View itself
 * is the page key object, so instantiateItem, isViewFromObject and destroyItem all compare or
 * remove that same instance.
 */
package com.belrero.guanshenguangle.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 卡片翻页适配器，每页一个View
 */
public class GuideAdapter extends PagerAdapter {

    private Context mContext;
    private List<View> views;

    public GuideAdapter(Context context, List<View> views) {
        this.mContext = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A View can have only one parent, so it is detached from any earlier container first;
        // otherwise addView would throw.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
