package com.minevel.GenericViews;

import android.content.Intent;
import android.view.View;

public class ListViewController extends GenericViewController {
	public int listHeight = 0;

	public ListViewController(Intent intent) {
		super(intent);
	}

	@Override
	public void configureChild() {}

	@Override
	public View initializeChild() {
		return new View(parentActivity);
	}

	@Override
	public String[] padSettings() {
		return new String[] {};
	}
}
