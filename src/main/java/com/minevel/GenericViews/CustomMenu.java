/*
 * Builds a popup menu band anchored at the bottom of the screen from a list of CustomMenuItem
 * objects and reports touched items to an OnMenuItemSelectedListener. The constructor inflates the
 * menu view once and picks an item height from the screen size. show lays the items into table
 * rows, wrapping each row by an estimated item width, and showWithDuration adds an optional
 * auto-hide timer. mPopupWindow and mIsShowing hold the open state shared by show, hide and
 * setMenuItems, and hide also cancels any pending timer.
 */
package com.minevel.GenericViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.minevel.Dolphin.R;
import com.minevel.Main.GlobalSettings;
import com.minevel.Utilities.UtilitiesClass;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CustomMenu {
    /**
     * Called from an item's touch listener on ACTION_UP with the touched item, and only when that
     * item is not disabled.
     */
    public interface OnMenuItemSelectedListener {
        public void MenuItemSelectedEvent(CustomMenuItem selection);
    }
    /**
     * Holds the pending auto-hide from showWithDuration; hide cancels it and sets it to null.
     */
    private Timer timer;
    private OnMenuItemSelectedListener mListener = null;
    private ArrayList<CustomMenuItem> mMenuItems;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * Non-null exactly while a popup is open: show creates it and returns early if it already
     * exists, and hide dismisses it and clears it.
     */
    private PopupWindow mPopupWindow = null;
    /**
     * Inflated once in the constructor and reused by every show, which empties its table before
     * adding items again.
     */
    private View mView;
    private boolean mIsShowing = false;
    private boolean mHideOnSelect = true;
    @SuppressWarnings("unused")
    private int mRows = 0;
    private int mItemsPerLineInPortraitOrientation = 3;
    private int mItemsPerLineInLandscapeOrientation = 6;
    private int backgroundColor;
    /**
     * Item and band height in pixels, chosen in the constructor; show also uses it to compute the
     * popup's vertical offset.
     */
    private int height;
    
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * The listener is called without a null check, so a selection on an enabled item needs a
     * non-null listener.
     */
    public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater li, int backgroundColor) {
        mListener = listener;
        mMenuItems = new ArrayList<CustomMenuItem>();
        mContext = context;
        mLayoutInflater = li;
        this.backgroundColor = backgroundColor;
        
        mView = mLayoutInflater.inflate(R.layout.custom_menu, null);
        // Either orientation counts, so 480x800 and 800x480 both give 60, 320x480 gives 55 and
        // 240x320 gives 50; a screen below all three checks leaves height at 0.
        if (GlobalSettings.mainWidth>=480 && GlobalSettings.mainHeight>=800
                || GlobalSettings.mainWidth>=800 && GlobalSettings.mainHeight>=480) {
            height = 60;
        }
        else if (GlobalSettings.mainWidth>=320 && GlobalSettings.mainHeight>=480
                || GlobalSettings.mainWidth>=480 && GlobalSettings.mainHeight>=320) {
            height = 55;
        }
        else if (GlobalSettings.mainWidth>=240 && GlobalSettings.mainHeight>=320
                || GlobalSettings.mainWidth>=320 && GlobalSettings.mainHeight>=240) {
            height = 50;
        }        
        
    }

    /**
     * When true, which is the default, a selected item closes the menu right after the listener
     * returns.
     */
    public void setHideOnSelect(boolean doHideOnSelect) {
        mHideOnSelect = doHideOnSelect;
    }

    public void setItemsPerLineInPortraitOrientation(int count) {
        mItemsPerLineInPortraitOrientation = count;
    }

    public void setItemsPerLineInLandscapeOrientation(int count) {
        mItemsPerLineInLandscapeOrientation = count;
    }

    /**
     * The list is stored as given, not copied. mIsShowing stays true from show() until hide().
     */
    public synchronized void setMenuItems(ArrayList<CustomMenuItem> menuItems) throws Exception {
        if (this.mIsShowing == true) {
            throw new Exception("Menu list may not be modified while menu is displayed.");
        }
        mMenuItems = menuItems;
    }

    /**
     * duration is in seconds, and 0 means no auto-hide. The TimerTask hands hide() to the UI
     * thread, which owns the popup's views.
     */
    public synchronized void showWithDuration(View view, final int duration, int adjustHeight) {
        show(view, adjustHeight);
        // A duration of 5 schedules hide after 5000 ms; cancelling the previous timer first means
        // only the latest timer can fire.
        if (duration!=0) {
            if (timer!=null) timer.cancel();
            timer=new Timer();
            timer.schedule(new TimerTask() {
              @Override
              public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                  public void run() { hide(); }
                });
              }
            }, (duration*1000));
        }
    }
    
    /**
     * An empty list shows nothing and does not count as showing; an already open popup stays as
     * it is.
     */
    public synchronized void show(View view, int adjustHeight) {
        int itemCount = mMenuItems.size();
        if (itemCount <= 0 || mPopupWindow != null)
            return;
        mIsShowing = true;

        Display display = ((WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display.getWidth() > display.getHeight()) {
        }
        
        // Colour, fixed band height and display width are applied again on each show, so changes
        // to the screen between shows are picked up.
        mView.setBackgroundColor(backgroundColor);
        mView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,height));
        mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.setWidth(display.getWidth());
        // anchor the window at the bottom of the screen
        if (view instanceof TabWidget) {
            // Above a TabWidget the band is raised by its own height: height 55 with adjustHeight
            // 10 gives an offset of 55 + 10 - 6 = 59.
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, (height+adjustHeight)-((height==55)?6:0));
        } else {
            // Elsewhere only adjustHeight counts: height 55 with adjustHeight 10 gives 2 + 6 = 8,
            // and height 60 gives 6.
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, (((height==55)?2:0)+(adjustHeight-4)));
        }

        // build the menu
        TableLayout table = (TableLayout) mView.findViewById(R.id.custom_menu_table);
        // Clears the rows left from the previous show, because mView is reused.
        table.removeAllViews();
        TableRow row = new TableRow(mContext);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

        int rowWidth = 0;
        for (int i = 0; i < itemCount; i++) {
            final CustomMenuItem cmi = mMenuItems.get(i);
            final View itemLayout = mLayoutInflater.inflate(R.layout.custom_menu_item, null);
            itemLayout.setMinimumHeight(height);
            // A lone item gets no padding so that it can fill the whole band.
            if (itemCount!=1) {
                itemLayout.setPadding(4, 4, 4, 4);
            }
            TextView tv = (TextView)itemLayout.findViewById(R.id.custom_menu_item_caption);
            ImageView iv = (ImageView)itemLayout.findViewById(R.id.custom_menu_item_icon);
            iv.setImageDrawable(cmi.getImageResource());
            // Each item shows either its icon or its caption: with no icon the caption is shown
            // and the icon view removed, otherwise the caption is hidden.
            if (cmi.getImageResource()==null) {
                tv.setText(cmi.getCaption());
                iv.setVisibility(View.GONE);
            }
            else {
                // A single icon stretches to fill the item; with several items the icon takes half
                // the item height, for example 30 px when height is 60.
                if (itemCount==1) {
                    iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    iv.setScaleType(ScaleType.FIT_XY);
                }
                else {
                    iv.getLayoutParams().height = height/2;
                    iv.setPadding(0,2,0,2);
                }
                tv.setVisibility(View.GONE);
            }
            // Disabled items get grey text, and the lighting filter multiplies each channel by 0
            // and adds 0x99, which turns the icon into flat grey.
            if (cmi.getDisableState()==true) {
                tv.setTextColor(Color.GRAY);
                iv.setColorFilter(null);
                iv.setColorFilter(new LightingColorFilter(0x00000000, 0x00999999));
            }
            else {
                tv.setTextColor(Color.WHITE);
                // The old filter is cleared first; a transparent SRC_ATOP filter leaves the icon's
                // colours as they are.
                iv.setColorFilter(null);
                iv.setColorFilter(Color.TRANSPARENT,Mode.SRC_ATOP);
            }
            
            itemLayout.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Press feedback: ACTION_DOWN paints a white-to-background gradient, and
                    // ACTION_UP restores the plain colour before the listener is notified.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (cmi.getDisableState()==false) {
                            GradientDrawable gradDraw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                    new int[] {Color.WHITE,backgroundColor});
                            itemLayout.setBackgroundDrawable(gradDraw);
                        }
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (cmi.getDisableState()==false) {
                            itemLayout.setBackgroundColor(backgroundColor);
                            mListener.MenuItemSelectedEvent(cmi);
                            if (mHideOnSelect) {
                                hide();
                            }
                        }
                    }
                    return false;
                }
            });
            
            // Estimate the item width from its icon or caption to decide row wrapping.
            int width = 0; 
            Rect bounds = new Rect(); 
            // The item was just inflated and not laid out, so the icon is measured here. A
            // caption 100 px wide gives width 114.
            tv.getPaint().getTextBounds(tv.getText().toString(), 0, tv.getText().length(), bounds);
            iv.measure(0, 0);
            // The wider of icon and caption wins: a 48 px icon with an empty caption gives 48 + 8
            // = 56.
            if (iv.getMeasuredWidth()>=bounds.width()) {
                width = iv.getMeasuredWidth()+8;
            } else {
                width = (bounds.width()+14);
            }
            bounds.setEmpty();
            
            if (GlobalSettings.isLandscape==false) {
                // The first item of a row is always added whatever its width; later ones fit only
                // while the sum stays under the screen width, so with mainWidth 480 and rowWidth
                // 400 an item of width 114 reaches 514 and opens a new row.
                if (row.getChildCount() == 0
                        || (rowWidth < GlobalSettings.mainWidth && (rowWidth+width) < GlobalSettings.mainWidth)) {
                    GradientDrawable gradDraw = new GradientDrawable();
                    gradDraw.setColor(backgroundColor);
                    gradDraw.setStroke(1,UtilitiesClass.getColorFromString("ffffff22"));
                    itemLayout.setBackgroundDrawable(gradDraw);
                    row.addView(itemLayout);
                    rowWidth += width;
                }
                else {
                    // The full row goes into the table before a new row is started, and rowWidth
                    // restarts from the new item's width.
                    table.addView(row);
                    row = new TableRow(mContext);
                    row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
                    GradientDrawable gradDraw = new GradientDrawable();
                    gradDraw.setColor(backgroundColor);
                    gradDraw.setStroke(1,UtilitiesClass.getColorFromString("ffffff22"));
                    itemLayout.setBackgroundDrawable(gradDraw);
                    row.addView(itemLayout);
                    rowWidth = 0;
                    rowWidth += width;
                }
            }
            else {
                // In landscape the row limit is mainHeight instead of mainWidth; the filling and
                // wrapping steps are otherwise the same.
                if (row.getChildCount() == 0
                        || (rowWidth < GlobalSettings.mainHeight && (rowWidth+width) < GlobalSettings.mainHeight)) {
                    GradientDrawable gradDraw = new GradientDrawable();
                    gradDraw.setColor(backgroundColor);
                    gradDraw.setStroke(1,UtilitiesClass.getColorFromString("ffffff22"));
                    itemLayout.setBackgroundDrawable(gradDraw);
                    row.addView(itemLayout);
                    rowWidth += width;
                }
                else {
                    table.addView(row);
                    row = new TableRow(mContext);
                    row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
                    GradientDrawable gradDraw = new GradientDrawable();
                    gradDraw.setColor(backgroundColor);
                    gradDraw.setStroke(1,UtilitiesClass.getColorFromString("ffffff22"));
                    itemLayout.setBackgroundDrawable(gradDraw);
                    row.addView(itemLayout);
                    rowWidth = 0;
                    rowWidth += width;
                }
            }
        }
        // The last row always holds at least one item, because itemCount is positive, and is added
        // here.
        table.addView(row);
    }

    /**
     * With nothing open this only clears the timer and the flag, so calling it repeatedly has no
     * further effect.
     */
    public synchronized void hide() {
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }
        mIsShowing = false;
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
}
