/*
 * Builds the tab bar from a downloaded screen list. onCreate registers the activity in
 * GlobalSettings and starts a DataSource for the intent's paramXml without a progress display.
 * dataLoaded turns each "e" element into a tab whose content is a separate MainActivity marked as
 * a menu bar child. tabsMade lets only the first usable response build tabs, and failed reports an
 * error only while no tabs exist.
 */
package com.minevel.GenericViews;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.DataSource.DataRequest;
import com.minevel.Main.GlobalSettings;
import com.minevel.Main.MainActivity;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.XMLGetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The tab bar: loads paramXml and makes one tab per element, titled by its "t", showing a
 * MainActivity with the element's view type "vt" and screen "px".
 */
public class TabBarViewController extends TabActivity implements DataSourceDelegate {
	public TabWidget tabWidget;
	boolean tabsMade = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		this.tabWidget = getTabWidget();
		// Cleared in onDestroy only while it still points at this instance, so a newer tab bar
		// stays registered.
		GlobalSettings.tabBarView = this;

		DataRequest dataRequest = new DataRequest();
		dataRequest.resource = getIntent().getStringExtra("paramXml");
		dataRequest.showHud = false;
		new DataSource(this, dataRequest);
	}

	@Override
	protected void onDestroy() {
		if (GlobalSettings.tabBarView == this) GlobalSettings.tabBarView = null;
		super.onDestroy();
	}

	@Override
	public void dataLoaded(String XMLContents) {
		HashMap<String, Object> parsed = new XMLGetter().XMLParse(XMLContents, new ArrayList<String>(Arrays.asList("e")));
		ArrayList<HashMap<String, Object>> tabs = (parsed != null) ? UtilitiesClass.getWrapper(parsed, "e") : null;
		// A cached copy and then the fresh one may both arrive: the tabs are made once
		if (tabs == null) UtilitiesClass.DebugLog("Tab bar without tabs: " + XMLContents);
		if (tabs == null || tabsMade) return;
		// Set before the tabs are added, so a second response never duplicates them.
		tabsMade = true;
		TabHost tabHost = getTabHost();
		for (int i = 0; i < tabs.size(); i++) {
			HashMap<String, Object> tab = tabs.get(i);
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("viewType", UtilitiesClass.grabValue(tab, "vt"));
			intent.putExtra("paramXml", UtilitiesClass.grabValue(tab, "px"));
			intent.putExtra("menuBarChild", true);
			// The "tab" + index tags stay unique, for example tab0 and tab1; the element's "t"
			// becomes the label.
			tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator(UtilitiesClass.grabValue(tab, "t")).setContent(intent));
		}
	}

	@Override
	public void failed() {
		// Once tabs exist, a failed refresh is silent.
		if (!tabsMade) Toast.makeText(this, "Network unavailable", Toast.LENGTH_LONG).show();
	}
}
