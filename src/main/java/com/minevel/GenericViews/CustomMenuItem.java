/*
 * Plain holder for one toolbar menu item; the disabled and swapped flags change only through their
 * add and remove calls, and repeating either call has no further effect.
 */
package com.minevel.GenericViews;

import android.graphics.drawable.Drawable;

/**
 * One item of the toolbar menu: caption, image, id, and its disabled and swapped states.
 */
public class CustomMenuItem {
	private String mCaption = null;
	private Drawable mImage = null;
	/**
	 * Stays -1 until setId is called.
	 */
	private int mId = -1;
	private boolean mDisabled = false;
	private boolean mSwapped = false;

	public String getCaption() { return mCaption; }
	public void setCaption(String caption) { mCaption = caption; }
	public Drawable getImageResource() { return mImage; }
	public void setImageResource(Drawable image) { mImage = image; }
	public int getId() { return mId; }
	public void setId(int id) { mId = id; }

	public boolean getDisableState() { return mDisabled; }
	public void addDisable() { mDisabled = true; }
	public void removeDisable() { mDisabled = false; }

	public boolean getSwapState() { return mSwapped; }
	public void addSwap() { mSwapped = true; }
	public void removeSwap() { mSwapped = false; }
}
