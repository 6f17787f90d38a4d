package com.minevel.GenericViews;

import com.minevel.GenericViews.DataSource.DataRequest;
import com.minevel.Utilities.DataSourceDelegate;

public class NavigatorController implements DataSourceDelegate {
	public String animation;
	public DataRequest request;
	public GenericViewController delegate;

	public void navigate() {}
	public void modal() {}
	public void replace() {}

	@Override
	public void dataLoaded(String XMLContents) {}

	@Override
	public void failed() {}
}
