package com.minevel.GenericViews;

import android.content.Intent;
import android.view.View;

public class CodescanViewController extends GenericViewController {

	public CodescanViewController(Intent intent) {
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
