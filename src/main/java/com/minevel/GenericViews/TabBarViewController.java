package com.minevel.GenericViews;

import android.app.TabActivity;
import android.widget.TabWidget;

import com.minevel.Utilities.DataSourceDelegate;

public class TabBarViewController extends TabActivity implements DataSourceDelegate {
	public TabWidget tabWidget;

	@Override
	public void dataLoaded(String XMLContents) {}

	@Override
	public void failed() {}
}
