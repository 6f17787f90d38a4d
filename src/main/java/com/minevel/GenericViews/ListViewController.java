/*
 * Shows the elements in a ListView through the inner ElementAdapter, which fills each row from an
 * element's "n", "d" and "i" keys. configureChild creates the adapter once and afterwards only
 * notifies it that the data changed. Inside a widget screen it also measures every row after
 * layout and reports to widgetParent through viewLoaded, so the parent can size the list. Row taps
 * record selectedItem before the action runs.
 */
package com.minevel.GenericViews;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager.ImageRequest;
import com.minevel.Utilities.UtilitiesClass;

import java.util.HashMap;

/**
 * A list of the elements, one row each (R.layout.listitem): name "n", description "d" and image
 * "i". A tap selects the row and performs its own action, else the screen's generic action.
 */
public class ListViewController extends GenericViewController {
	// The height of all rows and dividers, for a widget screen that grows the list to its rows
	public int listHeight = 0;
	/**
	 * Created in initializeChild; configureChild and measureRows use it, so initializeChild must
	 * run first.
	 */
	ListView listView;
	ElementAdapter adapter;

	public ListViewController(Intent intent) {
		super(intent);
	}

	@Override
	public View initializeChild() {
		listView = new ListView(parentActivity);
		// A transparent cache hint keeps the list from painting a solid colour behind rows while
		// scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before performing so that code reading selectedItem, such as a navigation
				// taking getElement(selectedItem), sees the tapped row.
				ListViewController.this.selectedItem = position;
				ActionManager actionManager = new ActionManager();
				ActionManager.Action action = actionManager.actionFromDictionary(ListViewController.this.elements.get(position));
				// The row's own action wins; rows without one use the generic action
				if (action == null) action = ListViewController.this.genericAction;
				actionManager.performAction(action, ListViewController.this);
			}
		});
		return listView;
	}

	@Override
	public void configureChild() {
		if (adapter == null) {
			adapter = new ElementAdapter();
			listView.setAdapter(adapter);
		} else adapter.notifyDataSetChanged();

		// Inside a widget screen the parent sizes the list's frame once its rows are known
		if (widgetParent != null) {
			// Posted so the measuring runs after the list has been laid out and getWidth returns
			// its real width.
			listView.post(new Runnable() {
				public void run() {
					listHeight = measureRows();
					UtilitiesClass.DebugLog("List height: " + listHeight);
					widgetParent.viewLoaded(ListViewController.this);
				}
			});
		}
	}

	// Measures every row at the list's width (the list shows only some of them at a time)
	int measureRows() {
		// Rows are measured at exactly the list's width when it is known; before layout the width
		// is 0, and rows get an unspecified width instead, so wrapped text may measure shorter.
		int widthSpec = (listView.getWidth() > 0) ? MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = 0;
		// Stops getView from starting image requests for these throwaway rows; it is reset right
		// after the loop.
		adapter.measuring = true;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a new row each time, leaving the rows
			// on screen untouched.
			View row = adapter.getView(i, null, listView);
			row.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		adapter.measuring = false;
		// Dividers sit only between rows: 3 rows of 50 px with 2 px dividers give 150 + 2 × 2 =
		// 154.
		if (adapter.getCount() > 1) height += listView.getDividerHeight() * (adapter.getCount() - 1);
		return height;
	}

	@Override
	public String[] padSettings() {
		return new String[] {};
	}

	class ElementAdapter extends BaseAdapter {
		// Rows made only to be measured load no image
		boolean measuring = false;

		@Override
		public int getCount() {
			// A null element list shows as an empty list rather than failing.
			return (elements != null) ? elements.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return elements.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows come back with their old contents, so every field below is set or
			// cleared on each call.
			View row = (convertView != null) ? convertView : parentActivity.getLayoutInflater().inflate(R.layout.listitem, parent, false);
			HashMap<String, Object> element = elements.get(position);
			// The texts contrast with the screen's background colour
			int backgroundColor = UtilitiesClass.getColorFromString(getVarValueString(configs, configs, "bc", "ffffff"));
			int textColor = UtilitiesClass.ContrastColor(backgroundColor);

			TextView name = (TextView) row.findViewById(R.id.txtViewName);
			name.setText(UtilitiesClass.grabValue(element, "n"));
			name.setTextColor(textColor);

			TextView description = (TextView) row.findViewById(R.id.txtViewDescription);
			description.setText(UtilitiesClass.grabValue(element, "d"));
			description.setTextColor(textColor);
			// A description with no text is removed from the layout so the name alone fills the
			// row.
			description.setVisibility(description.getText().length() > 0 ? View.VISIBLE : View.GONE);

			ImageView image = (ImageView) row.findViewById(R.id.imgViewLogo);
			if (element.get("i") != null) {
				image.setVisibility(View.VISIBLE);
				if (!measuring) {
					ImageRequest imgreq = new ImageRequest();
					imgreq.url = getString(element, "i");
					imgreq.imageView = image;
					// The cast requires the root view of R.layout.listitem to be a RelativeLayout.
					imgreq.backgroundLayout = (RelativeLayout) row;
					imgreq.contentMode = imageContentMode;
					imgreq.activity = imageShowActivity;
					imgreq.fadein = imageFadeIn;
					imgreq.backgroundColor = backgroundColor;
					GlobalSettings.imageManager.getImage(parentActivity, imgreq, false);
				}
			} else {
				// Clearing the drawable matters for recycled rows, which may still hold an earlier
				// row's image.
				image.setImageDrawable(null);
				image.setVisibility(View.GONE);
			}
			return row;
		}
	}
}
