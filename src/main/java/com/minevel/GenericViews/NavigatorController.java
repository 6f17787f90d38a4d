/*
 * Fetches a screen description through DataSource and turns it into a new GenericViewController. A
 * caller sets request and delegate, then calls navigate, modal or replace; the type is stored and
 * the DataSource answers with dataLoaded or failed. dataLoaded parses the XML and picks the
 * controller from the "vt" config, or "padvt" on tablets. It packs the parsed lists and the
 * delegate's context into the fragment's arguments and asks the delegate's activity to show the
 * fragment. Each error ends with a toast instead of a navigation.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.minevel.GenericViews.DataSource.DataRequest;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.DataSourceDelegate;
import com.minevel.Utilities.ObjectSerializer;
import com.minevel.Utilities.UtilitiesClass;
import com.minevel.Utilities.XMLGetter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Loads the screen that "request" names and shows it over the delegate's screen: pushed
 * (navigate), as a modal (modal) or in place of the top screen (replace). The animation name is
 * only kept; BaseActivity's push, modal and replace set their own animations.
 */
public class NavigatorController implements DataSourceDelegate {
	public String animation;
	/**
	 * Must be set before loading; its resource is also passed to push, modal or replace along with
	 * the new screen.
	 */
	public DataRequest request;
	/**
	 * Supplies the activity, the selected element and the passed data; must be set before loading.
	 */
	public GenericViewController delegate;
	// 1 push, 2 modal, 3 replace
	int navigationType = 1;

	public void navigate() { load(1); }
	public void modal() { load(2); }
	public void replace() { load(3); }

	private void load(int type) {
		this.navigationType = type;
		// The DataSource answers through this object's dataLoaded or failed; nothing else is
		// called to start the request.
		new DataSource(this, this.request);
	}

	@Override
	public void dataLoaded(String XMLContents) {
		// The same tag names are read back below with getWrapper.
		HashMap<String, Object> parsedFullData = new XMLGetter().XMLParse(XMLContents, new ArrayList<String>(Arrays.asList("e", "b", "cfg", "la", "ga", "s", "et")));
		ArrayList<HashMap<String,Object>> parsedConfigs = (parsedFullData != null) ? UtilitiesClass.getWrapper(parsedFullData, "cfg") : null;
		// A response without a "cfg" block cannot name a view type, so it counts as unparsable.
		if (parsedConfigs == null || parsedConfigs.size() == 0) {
			UtilitiesClass.DebugLog("Navigation: unparsable screen " + this.request.resource);
			this.tellUser("Error parsing server response!");
			return;
		}
		HashMap<String,Object> configs = parsedConfigs.get(0);

		// The screen names its own type; tablets take "padvt" when given
		String viewType = GenericViewController.getVarValueString(configs, configs, "vt", "");
		// For example, vt "list" with padvt "map" gives a map on tablets and a list on phones; a
		// missing padvt keeps vt.
		if (GlobalSettings.deviceIsTablet) viewType = GenericViewController.getVarValueString(configs, configs, "padvt", viewType);
		// An unknown or empty type gives null here and ends with a toast.
		GenericViewController next = UtilitiesClass.getViewControllerOfType(viewType, new Intent());
		if (next == null) {
			this.tellUser("Cannot show this screen");
			return;
		}

		// Hand the parsed data over under the keys that onActivityCreated reads
		Bundle bundle = new Bundle();
		bundle.putSerializable("configs", configs);
		if (configs.get("lcst") != null) bundle.putString("lcst", configs.get("lcst").toString());
		bundle.putSerializable("elements", UtilitiesClass.getWrapper(parsedFullData, "e"));
		bundle.putSerializable("buttons", UtilitiesClass.getWrapper(parsedFullData, "b"));
		bundle.putSerializable("actions", UtilitiesClass.getWrapper(parsedFullData, "la"));
		bundle.putSerializable("sections", UtilitiesClass.getWrapper(parsedFullData, "s"));
		ArrayList<HashMap<String,Object>> template = UtilitiesClass.getWrapper(parsedFullData, "et");
		if (template != null && template.size() > 0) bundle.putSerializable("elementTemplate", template.get(0));
		bundle.putString("paramXml", this.request.resource);
		// Only the modal type marks the new screen as modal; push and replace pass false.
		bundle.putBoolean("isModal", this.navigationType == 2);
		bundle.putString("parentAvi", this.delegate.avi);
		bundle.putSerializable("attachedRequestData", this.request.data);
		bundle.putBoolean("locationRequestData", this.request.sendLocation);
		bundle.putInt("locationRequestAccuracy", this.request.accuracy);
		// The parent element is the delegate's selected row, for example the list row just tapped.
		if (this.delegate.elements != null) bundle.putSerializable("parentElement", this.delegate.getElement(this.delegate.selectedItem));
		bundle.putSerializable("passedData", this.delegate.passData());
		ArrayList<HashMap<String,Object>> genericAction = UtilitiesClass.getWrapper(parsedFullData, "ga");
		if (genericAction != null && genericAction.size() > 0) {
			try {
				// The generic action travels as a serialized string; if serializing fails, the
				// screen opens without one.
				bundle.putString("genericAction", ObjectSerializer.serialize(new ActionManager().actionFromDictionary(genericAction.get(0))));
			} catch (IOException e) {
				UtilitiesClass.DebugLog("Navigation: generic action not passed: " + e);
			}
		}
		next.setArguments(bundle);

		// Only 1 to 3 are set through the public methods; any other value would show nothing.
		switch (this.navigationType) {
			case 1:
				this.delegate.parentActivity.push(next, this.request.resource);
				break;
			case 2:
				this.delegate.parentActivity.modal(next, this.request.resource);
				break;
			case 3:
				this.delegate.parentActivity.replace(next, this.request.resource);
				break;
		}
	}

	@Override
	public void failed() {
		UtilitiesClass.DebugLog("Navigation: could not load " + this.request.resource);
		this.tellUser("Could not load the page, please check your connection");
	}

	private void tellUser(String message) {
		if (this.delegate.parentActivity != null) Toast.makeText(this.delegate.parentActivity, message, Toast.LENGTH_LONG).show();
	}
}
