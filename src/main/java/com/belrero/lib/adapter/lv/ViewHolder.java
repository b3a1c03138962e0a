/*
 * Caches the views of a ListView row. The row layout is inflated once and the holder is stored in
 * its tag, so recycled rows return the same holder. Its SparseArray keeps each child found by
 * getView, so findViewById runs once per id. The setters chain by returning this.
 */
package com.belrero.lib.adapter.lv;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrero.lib.imageloader.ImageLoaderHelper;

/**
 * 列表行的控件缓存，按id查找一次后复用。
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private Context mContext;
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mContext = context;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // A recycled row must have been created by this class, because its tag is cast back to
        // ViewHolder.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id is looked up again on every call, because the stored null reads as absent.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setImageByUrl(int viewId, String url) {
        ImageLoaderHelper.getInstance().loadImage(mContext, url, (ImageView) getView(viewId));
        return this;
    }
}
