/*
 * Builds a full-size ImageView inside a RelativeLayout and, when an image URL is given, asks the
 * shared image manager to load it into that view. The parent WidgetViewController supplies the
 * element data, the display activity and the fade-in setting. The view id encodes which element of
 * the parent the widget shows.
 */
package com.minevel.GenericViews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.ActionManager;
import com.minevel.Utilities.ImageManager.ImageRequest;
import com.minevel.Utilities.UtilitiesClass;

import java.util.HashMap;

/**
 * An image widget of a widget screen: the image in content mode icm over the background colour
 * bc; tapping it performs touchAction.
 */
public class ImagePrimitive extends Fragment {

	String avi, image, bc, icm;
	int id;
	WidgetViewController widgetParent;
	/**
	 * Set by the caller after construction; while it is null, taps on the widget do nothing.
	 */
	public ActionManager.Action touchAction = null;

	public ImagePrimitive(String avi, String image, String bc, String icm, int id, WidgetViewController widgetParent) {
		this.avi = avi;
		this.image = image;
		this.bc = bc;
		this.icm = icm;
		this.id = id;
		this.widgetParent = widgetParent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout layout = new RelativeLayout(getActivity());
		if (bc != null) layout.setBackgroundColor(UtilitiesClass.getColorFromString(bc));
		ImageView imageView = new ImageView(getActivity());
		imageView.setId(id);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(imageView);
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The action runs against its own target, not against the widget's parent
				// controller.
				if (touchAction != null) new ActionManager().performAction(touchAction, touchAction.target);
			}
		});

		if (image != null) {
			// The view id is R.id.widgetID plus the element index, so the subtraction recovers the
			// index; for example id R.id.widgetID + 2 reads element 2.
			HashMap<String, Object> element = widgetParent.getElement(id - R.id.widgetID);
			ImageRequest imgreq = new ImageRequest();
			imgreq.url = image;
			imgreq.contentMode = icm;
			imgreq.imageView = imageView;
			imgreq.backgroundLayout = layout;
			imgreq.activity = widgetParent.imageShowActivity;
			imgreq.fadein = widgetParent.imageFadeIn;
			// White is used for the request when no bc is given, while the layout keeps its
			// default background in that case.
			imgreq.backgroundColor = UtilitiesClass.getColorFromString(bc != null ? bc : "ffffff");
			// Corner radius comes from the element's "radius", 0 when the key is absent; without
			// an element the radius is not set here.
			if (element != null) imgreq.radius = GenericViewController.getVarValueInteger(element, element, "radius", 0);
			GlobalSettings.imageManager.getImage(getActivity(), imgreq, false);
		}
		return layout;
	}
}
