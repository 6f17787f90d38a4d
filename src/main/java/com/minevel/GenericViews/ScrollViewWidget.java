/*
 * A ScrollView that stretches its child to fill the viewport when the content is shorter, and
 * keeps the list of widget fragments it holds for its owner.
 */
package com.minevel.GenericViews;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * The scroller of a widget screen; views are the widgets placed in it, in order.
 */
public class ScrollViewWidget extends ScrollView {

	ArrayList<Fragment> views;

	public ScrollViewWidget(Context context, ArrayList<Fragment> views) {
		super(context);
		this.views = views;
		setFillViewport(true);
	}
}
