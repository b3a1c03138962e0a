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
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height follows the content.
		layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		Drawable drawable = com.unionpay.mobile.android.resource.c.a(owner.context).a(iconId);
		ImageView iconView = new ImageView(owner.context);
		// The icon needs an id so the text can be laid out to its left.
		iconView.setId(iconView.hashCode());
		if (drawable != null) {
			iconView.setBackgroundDrawable(drawable);
		} else {
			// Falls back to a platform icon when the resource lookup returns null.
			iconView.setBackgroundResource(android.R.drawable.ic_delete);
		}
		iconView.setOnClickListener(new c(owner));
		RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(owner.iconSize, owner.iconSize );
		// 11 and 15 are ALIGN_PARENT_RIGHT and CENTER_VERTICAL; -1 is TRUE.
		paramsIcon.addRule(11, -1);
		paramsIcon.addRule(15, -1);
		layout.addView(iconView, paramsIcon);
		// TipPopup.show writes its text through this reference.
		owner.textView = owner.createTextView();
		ScrollView scrollView = new ScrollView(owner.context);
		scrollView.addView(owner.textView);
		RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(-2,-2 );
		// 9 is ALIGN_PARENT_LEFT and 0 is LEFT_OF, so the text never runs under the icon.
		paramsText.addRule(9, -1);
		paramsText.addRule(15, -1);
		paramsText.addRule(0, iconView.getId());
		paramsText.leftMargin = com.unionpay.mobile.android.global.a.c_3;
		layout.addView(scrollView, paramsText);
		return layout;
	}

	final int iconId = 1000;
	final TipPopup owner;
}
