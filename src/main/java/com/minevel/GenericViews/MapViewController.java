package com.minevel.GenericViews;

import android.content.Intent;
import android.view.View;

public class MapViewController extends GenericViewController {
	public void startRequestLocation() {}
	public void stopRequestLocation() {}

	public MapViewController(Intent intent) {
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
