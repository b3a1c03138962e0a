/*
 * Builds a tip popup whose icon is sized from the tip text: the text is measured with a 14sp
 * TextView paint, and the icon gets twice that height. TipViewProvider reads context, iconSize and
 * createTextView to build the content. show sets the text and passes the view to popup.a.
 */
package com.unionpay.mobile.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

public final class TipPopup {
	public TipPopup(Context context, String info) {
		// Must be assigned before measureTextHeight runs, because createTextView builds its
		// TextView from this context.
		this.context = context;
		this.iconSize = (measureTextHeight(info) * 2);
		TipViewProvider viewProvider = new TipViewProvider(this);
		TextPaint textPaint = createTextView().getPaint();
		if (textPaint != null) {
			if (info != null) {
				Rect rect = new Rect();
				textPaint.getTextBounds(info, 0, info.length(), rect);
				rect.width();
			}
		}
		int popupHeight=measureTextHeight(info);
		this.popup = new d(popupHeight, viewProvider);
	}

	private int measureTextHeight(String info) {
		int h = 0;
		TextPaint textPaint = createTextView().getPaint();
		if (textPaint != null) {
			if (info != null) {
				Rect rect = new Rect();
				textPaint.getTextBounds(info, 0, info.length(), rect);
				h = rect.height();
			}
		}
		return h;
	}

	public final boolean isShowing() {
		boolean result = false;
		if (popup != null && popup.a() != null) {
			result = popup.a().isShowing();
		}
		return result;
	}

	final TextView createTextView() {
		TextView view = new TextView(this.context);
		view.setTextColor(-10466801);
		view.setTextSize(14.0F);
		return view;
	}

	Context context = null;

	public final void show(View view, String info) {
		// textView stays null until TipViewProvider.a builds the content, so text passed before
		// then is not applied.
		if (info != null && this.textView != null) {
			this.textView.setText(info);
		}
		this.popup.a(view);
	}

	d popup = null;
	int iconSize;
	TextView textView = null;

}
