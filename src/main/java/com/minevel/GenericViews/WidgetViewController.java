/*
 * Lays out child view controllers and image primitives as absolutely positioned widgets inside a
 * scroll view, on a FrameLayout called bucket. configureChild rebuilds every widget from elements,
 * and addWidget creates each fragment. addWidget then sizes the fragment's container through
 * getFrameForElement and getSize and grows viewWidth and viewHeight to the furthest edge, so the
 * bucket can be sized to hold all widgets. Each container's id is R.id.widgetID plus its element's
 * index, which is how the touch listener and viewLoaded map a view back to its slot. When an
 * auto-height list child reports its height, viewLoaded resizes its container and extends the
 * bucket.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetViewController extends GenericViewController {
	ScrollViewWidget scrollView;
	FrameLayout bucket;
	ArrayList<Fragment> views;
	/**
	 * When true, getSize and getAlphaForElement first look for an "o"-prefixed variant of each
	 * key.
	 */
	boolean initialPlace = false;
	/**
	 * Running maximum of right and bottom widget edges, reset on each rebuild and used to size the
	 * bucket.
	 */
	int viewWidth = 0;
	int viewHeight = 0;
	
	public WidgetViewController(Intent activityIntent) {
		super(activityIntent);
	}

	/**
	 * Prefers the "o"-prefixed key while initialPlace is set, otherwise reads key with default
	 * "0". A "%" value is a share of baseSize, so "50%" with baseSize 600 gives 300. Any other
	 * number is in a 320x480 reference space scaled to the display: horizontally, 160 on a
	 * 640-wide display gives 160*640/320 = 320. The multiplication comes before the integer
	 * division so fractions are not lost early.
	 */
	public int getSize(String key, HashMap<String, Object> element, float baseSize, boolean isHorizontal) {
		String varString = null;
		if (initialPlace) varString = getVarValueString(element, element, "o"+key, null);
		if (varString == null) varString = getVarValueString(element, element, key, "0");
		
		if (varString.contains("%")) return (int)(Integer.parseInt(varString.replace("%", "")) / 100.0 * baseSize);
		else {
			if (isHorizontal) return Integer.parseInt(varString) * display.getWidth() / 320;
			else return Integer.parseInt(varString) * display.getHeight() / 480;
		}
	}

    @Override
    public String [] padSettings() {
        return new String[] {};
    }
	
	/**
	 * Pixel rectangle of a widget; x and y are applied as translations inside the bucket.
	 */
	public static class FrameElement {
		int x;
		int y;
		int width;
		int height;
		
		public FrameElement(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}

	public FrameElement getFrameForElement(HashMap<String, Object> element) {
		// The key prefix is "" for a phone in portrait, "l" for a phone in landscape, "pad" for a
		// tablet in portrait and "padl" for a tablet in landscape, giving keys such as "padlx".
		// Percentages scale against the bucket's current size, or the display's until the bucket
		// has been laid out.
		String phoneStr = "";
		if (GlobalSettings.deviceIsTablet) phoneStr = "pad";
		if (GlobalSettings.currentOrientationIsLandscape) phoneStr += "l";
		int baseWidth = bucket.getWidth() > 0 ? bucket.getWidth() : display.getWidth();
		int baseHeight = bucket.getHeight() > 0 ? bucket.getHeight() : display.getHeight();
		int frameX = getSize(phoneStr+"x",element, baseWidth, true);
		int frameY = getSize(phoneStr+"y",element, baseHeight, false);
		int frameW = getSize(phoneStr+"w",element, baseWidth, true);
		int frameH = getSize(phoneStr+"h",element, baseHeight, false);
		return new FrameElement(frameX, frameY, frameW, frameH);
	}
	
	/**
	 * Alpha is stored as a fraction and scaled to 0–255, so "0.5" gives Math.round(127.5) = 128;
	 * with no alpha key the widget stays fully opaque at 255.
	 */
	public int getAlphaForElement(HashMap<String, Object> element) {
		String phoneStr = "";
		if (GlobalSettings.deviceIsTablet) phoneStr = "pad";
		if (GlobalSettings.currentOrientationIsLandscape) phoneStr += "l";
		int ret = 255;
		if (initialPlace && element.get("o"+phoneStr+"alpha") != null) ret = Math.round(255 * Float.parseFloat(getString(element, "o"+phoneStr+"alpha")));
		else if (element.get(phoneStr+"alpha") != null) ret = Math.round(255 * Float.parseFloat(getString(element, phoneStr+"alpha")));
		return ret;
	}
	
	@Override
	public View initializeChild() {
		views = new ArrayList<Fragment>();
		scrollView = new ScrollViewWidget(parentActivity, views);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The view id minus R.id.widgetID is the widget index; a negative result means the
				// view is not a widget container and is skipped.
				UtilitiesClass.DebugLog("id: "+(v.getId() - R.id.widgetID));
				if (v.getId() - R.id.widgetID >= 0) {
					Fragment f = views.get(v.getId() - R.id.widgetID);
					if (f instanceof GenericViewController) {
						((GenericViewController)f).childView.onTouchEvent(event);
					}
				}
				// Returning false leaves the event unconsumed, so the scroll view still scrolls.
				return false;
			}
		});
		bucket = new FrameLayout(parentActivity);
		scrollView.addView(bucket);
		return scrollView;
	}

	@Override
	public void configureChild() {
		// Widgets are rebuilt only on the first run or when the "rpl" config is anything but "no".
		if (firstRun || !getVarValueString(configs, configs, "rpl", "no").equals("no")) {
			bucket.removeAllViews();
			FragmentTransaction fragmentTransaction = parentActivity.getSupportFragmentManager().beginTransaction();
			// Old fragments are removed in one transaction before the list is cleared, so none
			// stay attached to the activity.
			for (Fragment view : views) fragmentTransaction.remove(view);
			fragmentTransaction.commit();
			views.clear();
			// Extents restart at zero so the bucket is sized only to the new widgets.
			viewWidth = 0;
			viewHeight = 0;
			for (HashMap<String, Object> element : elements) {
				addWidget(element);
			}
			// Both minimum size and layout params are set; this relies on the bucket already
			// having layout params from being added to the scroll view.
			bucket.setMinimumWidth(viewWidth);
			bucket.getLayoutParams().width = viewWidth;
			bucket.setMinimumHeight(viewHeight);
			bucket.getLayoutParams().height = viewHeight;
		}
	}

	public void addWidget(HashMap<String,Object> element) {
		
		Fragment widget = null;

		// A nested view controller needs both "vt" (its type) and "px", which is passed on as the
		// "paramXml" extra.
		if (element.get("vt") != null && element.get("px") != null) {
			Intent activityIntent = new Intent();
			activityIntent.putExtra("paramXml", getString(element,"px"));
			GenericViewController newViewController = UtilitiesClass.getViewControllerOfType(getString(element,"vt"), activityIntent);
			newViewController.ignoreNavigationConfigs = true;		
			newViewController.widgetParent = this;
			// Element "data" takes precedence; only without it does "master" set to "yes" share
			// this controller's own request data.
			if (element.get("data") != null) {
				newViewController.attachedRequestData = new HashMap<String,Object>();
				newViewController.attachedRequestData.put("data", element.get("data"));
			} else if (getVarValueString(element, element, "master", "no").equals("yes")) newViewController.attachedRequestData = attachedRequestData;
			if (getVarValueString(element, element, "loc", "no").equals("yes")) newViewController.locationRequestData = true;
			String accuracyCheck = getVarValueString(element, element, "loca", null);
			if (accuracyCheck != null) newViewController.locationRequestAccuracy = UtilitiesClass.getAccuracy(accuracyCheck);
			widget = newViewController;
		} else if (getVarValueString(element, element, "type", "empty").equals("image")) {
			ImagePrimitive primitive = new ImagePrimitive( getVarValueString(element, element, "avi",null), getVarValueString(element, element, "i",null), getVarValueString(element, element, "bc", null), getVarValueString(element, element, "icm","aft"), R.id.widgetID+elements.indexOf(element), this );
			ActionManager actionManager = new ActionManager();
			ActionManager.Action action = actionManager.actionFromDictionary(element);
			if (action != null) {
				action.target = this;
				primitive.touchAction = action;
			}
			widget = primitive;
		}
		
		if (widget != null) {
			FrameElement newViewRect = getFrameForElement(element);
			FrameLayout container = new FrameLayout(parentActivity);
			// With "ah" set, the height wraps content until viewLoaded sets the real list height.
			if (getVarValueString(element, element, "ah", "no").equals("yes")) container.setLayoutParams(new ViewGroup.LayoutParams(newViewRect.width, ViewGroup.LayoutParams.WRAP_CONTENT));
			else container.setLayoutParams(new ViewGroup.LayoutParams(newViewRect.width, newViewRect.height));
			container.setId(R.id.widgetID+elements.indexOf(element));
			container.setTranslationX(newViewRect.x);
			container.setTranslationY(newViewRect.y);
			// Extends the running extents when this widget reaches past them.
			if (newViewRect.x + newViewRect.width > viewWidth) viewWidth = newViewRect.x + newViewRect.width;
			if (newViewRect.y + newViewRect.height > viewHeight) viewHeight = newViewRect.y + newViewRect.height;
			// The computed frame is written back into the element so viewLoaded can read "y" and
			// "w" later.
			element.put("x", newViewRect.x);
			element.put("y", newViewRect.y);
			element.put("w", newViewRect.width);
			element.put("h", newViewRect.height);
			FragmentTransaction fragmentTransaction = parentActivity.getSupportFragmentManager().beginTransaction();
			// The fragment is placed into the container by the container's id; commit only
			// schedules the transaction, so the container added to the bucket below is in place
			// when it runs.
			fragmentTransaction.add(R.id.widgetID+elements.indexOf(element), widget, "widgetID"+elements.indexOf(element));
			fragmentTransaction.commit();
			bucket.addView(container);
			views.add(widget);
		}
	}

	/**
	 * For an "ah" list child, the new height is listHeight plus "ahe": 400 + 20 gives 420. With y
	 * = 100 the bottom edge is 520, and the bucket grows only if that exceeds viewHeight; it never
	 * shrinks here.
	 */
	public void viewLoaded(GenericViewController newView) {
		HashMap<String,Object> element = elements.get(newView.getId() - R.id.widgetID);
		if (getVarValueString(element, element, "ah", "no").equals("yes") && newView instanceof ListViewController) {
			int newHeight = ((ListViewController)newView).listHeight + getVarValueInteger(element, element, "ahe", 0);
			int y = getInteger(element, "y") + newHeight;
			FrameLayout frameLayout = (FrameLayout)bucket.findViewById(R.id.widgetID+elements.indexOf(element));
			frameLayout.setLayoutParams(new FrameLayout.LayoutParams(getInteger(element, "w"), newHeight));
			frameLayout.setMinimumHeight(newHeight);
			if (y > viewHeight) {
				viewHeight = y;
				bucket.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight));
				bucket.setMinimumHeight(viewHeight);
			}
		}
	}
}
