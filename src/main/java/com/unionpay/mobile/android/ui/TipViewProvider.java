/*
 * Builds the content view for a TipPopup from the owner's context, iconSize and createTextView. It
 * stores the new text view back on the owner so TipPopup.show can set its text. Each call to a
 * makes a fresh layout and replaces owner.textView.
 */
package com.unionpay.mobile.android.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

final class TipViewProvider implements d.a {
	TipViewProvider(TipPopup owner) {
		this.owner = owner;
	}

	// Builds the tip content: a close icon on the right and scrollable text to its left
	@Override
	public final View a() {
		RelativeLayout layout = new RelativeLayout(owner.context);
		layout.setBackgroundColor(-503584328);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Looks the icon up by iconId; when nothing is returned, the platform's ic_delete drawable
		// is used instead.
		Drawable drawable = com.unionpay.mobile.android.resource.c.a(owner.context).a(iconId);
		ImageView iconView = new ImageView(owner.context);
		// The icon needs an id for the LEFT_OF rule on the text below; its hash code serves as
		// that id.
		iconView.setId(iconView.hashCode());
		if (drawable != null) {
			iconView.setBackgroundDrawable(drawable);
		} else {
			iconView.setBackgroundResource(android.R.drawable.ic_delete);
		}
		iconView.setOnClickListener(new c(owner));
		// A square of owner.iconSize pixels, twice the measured text height, pinned to the right
		// edge and centred vertically.
		RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(owner.iconSize, owner.iconSize );
		paramsIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		paramsIcon.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(iconView, paramsIcon);
		owner.textView = owner.createTextView();
		ScrollView scrollView = new ScrollView(owner.context);
		scrollView.addView(owner.textView);
		RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Left of the icon, so the text never runs under it.
		paramsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		paramsText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		paramsText.addRule(RelativeLayout.LEFT_OF, iconView.getId());
		paramsText.leftMargin = com.unionpay.mobile.android.global.a.c_3;
		layout.addView(scrollView, paramsText);
		return layout;
	}

	final int iconId = 1000;
	final TipPopup owner;
}
