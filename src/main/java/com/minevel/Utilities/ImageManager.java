/*
 * Loads bitmaps for image views on one background thread and shows them on the UI thread,
 * optionally cutting an image into nine slices that fill a three-by-three table behind the view's
 * other content. getImage either shows a locally found bitmap at once or records the view's wanted
 * url in imageViews, adds a progress spinner and queues a PhotoToLoad. PhotosLoader takes requests
 * from the queue, loads or slices the bitmap, and posts a BitmapDisplayer only if the view still
 * wants that url. processImageRequest then applies rounding, reflection, content mode and
 * animations. Both threads share photosQueue and imageViews.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;

/**
 * Each instance owns its own queue and loader thread, so requests queued on different instances
 * are neither merged nor de-duplicated.
 */
public class ImageManager {
    /**
     * Maps each view to the url it last asked for; weak keys let entries drop once a view is no
     * longer referenced elsewhere, and the loader reads it to discard results that a newer request
     * has superseded.
     */
    private Map<ImageView, String> imageViews = 
        	Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    public PhotosQueue photosQueue = new PhotosQueue();
    /**
     * Created here but started only by the first queuePhoto call.
     */
    PhotosLoader photoLoaderThread = new PhotosLoader();
    /**
     * Holds the result of the local lookup in getImage(Activity, ImageRequest, boolean).
     */
    SoftReference<Bitmap> img;
    
    /**
     * Describes one image load; the loader thread reads and, for sliced images, rewrites its cap
     * fields.
     */
    public static class ImageRequest {
    	public String contentMode = "aft";
    	/**
    	 * Compared against the exclusive bounds given to PhotosQueue.Clean(int, int).
    	 */
    	public int position;
    	public RelativeLayout backgroundLayout;
    	public ImageView imageView;
    	/**
    	 * When true and the image is not found locally, a spinner is added to backgroundLayout, so
    	 * that layout must then be non-null.
    	 */
    	public boolean activity = true;
    	public boolean fadein = true;
    	public boolean reflection = false;
    	public boolean panzoom = false;
    	public String url;
    	/**
    	 * -1 means unset; processImageRequest replaces it with the loaded bitmap's width or
    	 * height.
    	 */
    	public int containerWidth = -1;
    	public int containerHeight = -1;
    	public int radius = 0;
    	/**
    	 * A non-zero leftCap selects the nine-slice path everywhere in this class; topCap of 0
    	 * drops the top and bottom rows.
    	 */
    	public int leftCap = 0;
    	public int topCap = 0;
    	public int backgroundColor;
    }
    
    public ImageManager(){
    	// One below normal priority, so the loader yields to threads at normal priority.
    	photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
    }
    
    public boolean checkIfImageLocal(String imageURL) {
    	return ImageUtilities.checkIfImageLocal(imageURL);
    }
    
    /**
     * With checkOnline false the local store is tried first and a hit is displayed synchronously;
     * with checkOnline true the lookup is skipped and the request is always queued.
     */
    public void getImage (Activity activity, ImageRequest currentRequest, boolean checkOnline) {
    	if (currentRequest.imageView != null) {
    		// Clears any bitmap left from an earlier request before the new one resolves.
    		currentRequest.imageView.setImageResource(android.R.color.transparent);
    	}
    	if (!checkOnline) {
    		img = null;
    		img = new SoftReference<Bitmap>(null);
	    	// For a sliced image the presence of the top-left slice stands for the whole set,
	    	// because the loader stores all slices together.
	    	if (currentRequest.leftCap != 0){
	    		img = ImageUtilities.imageNamedWithCheck(activity, currentRequest.url+"_slice_tl",false);
			} else {
				img = ImageUtilities.imageNamedWithCheck(activity, currentRequest.url,false);
			}
			if (img.get() != null) {
				// A bitmap that is already at hand needs neither spinner nor fade-in.
				currentRequest.activity = false;
        		currentRequest.fadein = false;
        		processImageRequest(currentRequest, img, activity);
        	} else {
        		if (currentRequest.activity){
        			// Searching by the fixed progress id keeps repeated requests on one layout
        			// from stacking spinners.
        			if (currentRequest.backgroundLayout.findViewById(android.R.id.progress) == null){
            			ProgressBar progressBar = new ProgressBar(activity); 
            			LightingColorFilter lcf = new LightingColorFilter(UtilitiesClass.ContrastColor(currentRequest.backgroundColor), 0xCCCCCCCC);
            			Drawable d = activity.getResources().getDrawable(R.drawable.my_progress_indeterminate);
            			d.setColorFilter(lcf);
            			progressBar.setIndeterminateDrawable(d);
            			// Spinner size scales with GlobalSettings.ratioForImages; for example a
            			// ratio of 1.5 gives 30 by 30 pixels.
            			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(20.0f*GlobalSettings.ratioForImages),(int)(20.0f*GlobalSettings.ratioForImages));
            			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            			progressBar.setId(android.R.id.progress);
            			progressBar.setLayoutParams(lp);
            			currentRequest.backgroundLayout.addView(progressBar);
            		}
        		}
        		// Recording the url before queueing lets the loader tell whether this is still the
        		// view's latest request.
        		imageViews.put(currentRequest.imageView, currentRequest.url);
        		queuePhoto(activity, currentRequest);  
        	}
    	}else {
    		if (currentRequest.activity){
    			if (currentRequest.backgroundLayout.findViewById(android.R.id.progress) == null){
        			ProgressBar progressBar = new ProgressBar(activity); 
        			LightingColorFilter lcf = new LightingColorFilter(UtilitiesClass.ContrastColor(currentRequest.backgroundColor), 0xCCCCCCCC);
        			Drawable d = activity.getResources().getDrawable(R.drawable.my_progress_indeterminate);
        			d.setColorFilter(lcf);
        			progressBar.setIndeterminateDrawable(d); 
        			RelativeLayout.LayoutParams lp;
        			// Unlike the local branch, the spinner here has a fixed pixel size chosen by
        			// hasRetina.
        			if (ImageUtilities.hasRetina()){
        				lp = new RelativeLayout.LayoutParams(32,32);
        			}else {
        				lp = new RelativeLayout.LayoutParams(20,20);
        			}
        			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        			progressBar.setId(android.R.id.progress);
        			progressBar.setLayoutParams(lp);
        			currentRequest.backgroundLayout.addView(progressBar);
        		}
    		}
    		imageViews.put(currentRequest.imageView, currentRequest.url);
    		queuePhoto(activity, currentRequest);  
    	}
    	
    }
    
    /**
     * Blocks the calling thread until the imageNamed task returns; on interruption or failure bmp
     * stays an empty reference and the view gets a null bitmap.
     */
    public void getImage (Activity activity, ImageRequest currentRequest) {
    	SoftReference<Bitmap> bmp = new SoftReference<Bitmap>(null);
		try {
			bmp = (new ImageUtilities()).new imageNamed().execute(activity, currentRequest.url).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// Rounding is skipped when the load gave no bitmap, so getRoundedCornerBitmap never
		// receives null here.
		if (currentRequest.radius != 0 && bmp.get() != null) {
			bmp = new SoftReference<Bitmap>(getRoundedCornerBitmap(bmp.get(), currentRequest.radius));
		}
		currentRequest.imageView.setImageBitmap(bmp.get());
		ImageUtilities.setContentMode(currentRequest);
    }

    /**
     * Called only from getImage after the view's url has been put in imageViews.
     */
    private void queuePhoto(Activity activity, ImageRequest currentRequest)
    {	
    	synchronized(photosQueue.photosToLoad){ 
	        // Drops pending requests for the same view, so only its latest request is loaded. j
	        // advances only when nothing is removed, so consecutive matches are all caught. The
	        // scan and the add below hold the queue lock, so the loader's remove(0) never finds the
	        // queue emptied.
	        photosQueue.Clean(currentRequest.imageView);
	        PhotoToLoad p = new PhotoToLoad(activity, currentRequest);
	        // Adding at the end while the loader removes index 0 makes the Stack behave as a
	        // first-in, first-out queue.
	        photosQueue.photosToLoad.add(photosQueue.photosToLoad.size(),p);
	        // Wakes the loader if it is waiting on an empty queue.
	        photosQueue.photosToLoad.notifyAll();
	    }
	 
	    // start thread if it's not started yet
	    if(photoLoaderThread.getState() == Thread.State.NEW){
	        photoLoaderThread.start();
	    }
    }
   
    public class PhotosQueue
    {
       	/**
       	 * Used as a list and as the lock and wait/notify monitor shared by queuePhoto, Clean and
       	 * PhotosLoader.
       	 */
       	private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();
	        	
	    /**
	     * Holds no lock itself; queuePhoto calls it while already holding photosToLoad.
	     */
	    public void Clean(ImageView image) {
	    	for(int j=0 ;j < photosToLoad.size();){
	            if (photosToLoad.size() != 0 && photosToLoad.get(j).currentRequest.imageView == image)
	                photosToLoad.remove(j);
	            else
	                ++j;
	            // Stops the scan once the index runs past the end after a removal shrinks the
	            // queue.
	            if(j >= photosToLoad.size())break;
	        }
		}
	    
	    /**
	     * Drops queued requests whose position lies strictly between first and last; with first 3
	     * and last 7, positions 4, 5 and 6 are removed and 3 and 7 stay.
	     */
	    public void Clean(int first, int last){
	            synchronized (photosToLoad) { 
	               for(int j=0 ;j < photosToLoad.size();){
	            	   if (photosToLoad.size() != 0 && photosToLoad.get(j).currentRequest.position > first && photosToLoad.get(j).currentRequest.position<last)
	            		   photosToLoad.remove(j);   
	            	   else
	            		   ++j;
	                }
	            }
	    }
    }
    
    /**
     * Pairs a request with the activity used later to load, slice and display it.
     */
    private class PhotoToLoad
	{
		public ImageRequest currentRequest ;
		public Activity activity;
	    public PhotoToLoad(Activity activity, ImageRequest currentRequest)
    	{
	        this.activity=activity; 
	        this.currentRequest=currentRequest;
	    }
	}
	
	/**
	 * Runs forever, handling one request per pass, until interrupted.
	 */
	class PhotosLoader extends Thread {
	    public void run() {
	        try {
	            while(true){
	            	//thread waits until there are images in the 
	                //queue to be retrieved
	                synchronized(photosQueue.photosToLoad){
	                	// Waits only when the queue is empty, releasing the lock so queuePhoto can
	                	// add work.
	                	if(photosQueue.photosToLoad.size()==0){
	                	   photosQueue.photosToLoad.wait();
	                	}
	                }
	                // Re-checks after the wait because a Clean call may have emptied the queue
	                // before this thread ran.
	                if(photosQueue.photosToLoad.size()!=0){             
		                PhotoToLoad photoToLoad;
		                Bitmap img;
		                synchronized(photosQueue.photosToLoad){
			                // Taking the oldest entry under the lock keeps it from racing with
			                // queuePhoto and Clean.
			                photoToLoad = photosQueue.photosToLoad.remove(0);
		                }
		             		                	
						if (photoToLoad.currentRequest.leftCap != 0) { // we are creating a sliced image
							
							// Slices already stored mean nothing is decoded; the displayer gets a
							// null image since the sliced display path reads slices by name.
							if (ImageUtilities.checkIfImageLocal(photoToLoad.currentRequest.url+"_slice_tl")){
								// A mismatch means a newer request for this view replaced this
								// url, so the stale result is not shown.
								String tag=imageViews.get(photoToLoad.currentRequest.imageView);
						        if (tag!= null && tag.equals(photoToLoad.currentRequest.url)){
						        	BitmapDisplayer bd = new BitmapDisplayer(photoToLoad.currentRequest,null, photoToLoad.activity); 	
						        	Activity a = (Activity)photoToLoad.currentRequest.imageView.getContext();
						            a.runOnUiThread(bd);
						        }
							}else {
						    	// Caps are doubled in place on the shared request, so
						    	// processImageRequest later sizes the middle row with the doubled
						    	// topCap.
						    	if (ImageUtilities.hasRetina()) {
									photoToLoad.currentRequest.leftCap = photoToLoad.currentRequest.leftCap*2;
									photoToLoad.currentRequest.topCap  = photoToLoad.currentRequest.topCap*2;
								}
						 
								img = ImageUtilities.imageNamed(photoToLoad.activity,photoToLoad.currentRequest.url).get();
								// An image that failed to load leaves nothing to slice, so the loader
								// goes on to the next request.
								if (img == null) continue;
								// Example: a 100 by 60 image with leftCap 20 and topCap 10 gives a
								// 60 by 40 centre; the corners are 20 by 10, the top and bottom
								// edges 60 by 10 and the side edges 20 by 40.
								int resizedH = img.getWidth()-photoToLoad.currentRequest.leftCap*2;
								int resizedV = img.getHeight()-photoToLoad.currentRequest.topCap*2;
								// If the caps exceed half the image, only one cap is subtracted;
								// with width 30 and leftCap 20, resizedH becomes 10 instead of
								// -10.
								if (resizedH < 0) resizedH = img.getWidth()-photoToLoad.currentRequest.leftCap;
								if (resizedV < 0) resizedV = img.getHeight()-photoToLoad.currentRequest.topCap;
								
								// TOP
								if (photoToLoad.currentRequest.topCap > 0)
									ImageUtilities.insertImage(photoToLoad.currentRequest.url+"_slice_tl", Bitmap.createBitmap(img,0,0,photoToLoad.currentRequest.leftCap,photoToLoad.currentRequest.topCap));
								if (photoToLoad.currentRequest.topCap > 0)
									ImageUtilities.insertImage(photoToLoad.currentRequest.url+"_slice_tc", Bitmap.createBitmap(img,photoToLoad.currentRequest.leftCap,0,resizedH,photoToLoad.currentRequest.topCap));
								if (photoToLoad.currentRequest.topCap > 0)
									ImageUtilities.insertImage(photoToLoad.currentRequest.url+"_slice_tr", Bitmap.createBitmap(img,img.getWidth()-photoToLoad.currentRequest.leftCap,0,photoToLoad.currentRequest.leftCap,photoToLoad.currentRequest.topCap));
								
								//MIDDLE
								ImageUtilities.insertImage(photoToLoad.currentRequest.url+"_slice_cl", Bitmap.createBitmap(img,0,photoToLoad.currentRequest.topCap,photoToLoad.currentRequest.leftCap,resizedV));
								ImageUtilities.insertImage(photoToLoad.currentRequest.url+"_slice_cc", Bitmap.createBitmap(img,photoToLoad.currentRequest.leftCap,photoToLoad.currentRequest.topCap,resizedH,resizedV));
								ImageUtilities.insertImage(photoToLoad.currentRequest.url+"_slice_cr", Bitmap.createBitmap(img,img.getWidth()-photoToLoad.currentRequest.leftCap,photoToLoad.currentRequest.topCap,photoToLoad.currentRequest.leftCap,resizedV));
											
								//BOTTOM
								if (photoToLoad.currentRequest.topCap > 0)
									ImageUtilities.insertImage(photoToLoad.currentRequest.url+"_slice_bl", Bitmap.createBitmap(img,0,img.getHeight()-photoToLoad.currentRequest.topCap,photoToLoad.currentRequest.leftCap,photoToLoad.currentRequest.topCap));
								if (photoToLoad.currentRequest.topCap > 0)
									ImageUtilities.insertImage(photoToLoad.currentRequest.url+"_slice_bc", Bitmap.createBitmap(img,photoToLoad.currentRequest.leftCap,img.getHeight()-photoToLoad.currentRequest.topCap,resizedH,photoToLoad.currentRequest.topCap));
								if (photoToLoad.currentRequest.topCap > 0)
									ImageUtilities.insertImage(photoToLoad.currentRequest.url+"_slice_br", Bitmap.createBitmap(img,img.getWidth()-photoToLoad.currentRequest.leftCap,img.getHeight()-photoToLoad.currentRequest.topCap,photoToLoad.currentRequest.leftCap,photoToLoad.currentRequest.topCap));
											
								// Passes the full source bitmap, although the sliced display path
								// draws only the stored slices.
								String tag=imageViews.get(photoToLoad.currentRequest.imageView);
						        if (tag!= null && tag.equals(photoToLoad.currentRequest.url)){
						        	BitmapDisplayer bd = new BitmapDisplayer(photoToLoad.currentRequest, new SoftReference<Bitmap>(img), photoToLoad.activity); 	
						        	Activity a = (Activity)photoToLoad.currentRequest.imageView.getContext();
						            a.runOnUiThread(bd);
						        }
							} 
						}else { 
							SoftReference<Bitmap> bmp;
							// A bitmap that failed to load still reaches the displayer, which then
							// clears the view to transparent.
							bmp = ImageUtilities.imageNamed(photoToLoad.activity,photoToLoad.currentRequest.url);
							String tag=imageViews.get(photoToLoad.currentRequest.imageView);
							if (tag!= null && tag.equals(photoToLoad.currentRequest.url)){
						    	BitmapDisplayer bd = new BitmapDisplayer(photoToLoad.currentRequest, bmp, photoToLoad.activity); 	
						    	// Views whose context is not an Activity are posted through the
						    	// parent activity of GlobalSettings.currentView.
						    	if (photoToLoad.currentRequest.imageView.getContext() instanceof Activity){
						    		Activity a = (Activity)photoToLoad.currentRequest.imageView.getContext();
						    		a.runOnUiThread(bd);
						    	}else{
						    		((GenericViewController)GlobalSettings.currentView).parentActivity.runOnUiThread(bd);
						    	}
							}
						}
	                }
	                // Clears the interrupt flag while checking it; an interrupt during wait ends
	                // the thread through the empty catch below.
	                if(Thread.interrupted()) break;
	            }
	        } catch (InterruptedException e) {
	        }
	    }
	}
	
	  //Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable
	{
		ImageRequest currentRequest;
	    /**
	     * May be null for sliced requests whose slices were already stored.
	     */
	    SoftReference<Bitmap> image;
	    Activity activity;
	    public BitmapDisplayer(ImageRequest currentRequest, SoftReference<Bitmap> image,Activity activity){this.currentRequest = currentRequest;this.image=image; this.activity=activity;}
	    public void run()
	    {
	        processImageRequest(currentRequest, image, activity);
	    }
	}
	
	/**
	 * Must run on the UI thread because it changes views; the loader reaches it only through
	 * BitmapDisplayer posted with runOnUiThread.
	 */
	public void processImageRequest(ImageRequest request, SoftReference<Bitmap> originalImage, Activity activity){
		// Sliced requests ignore originalImage and read all nine slices from the store by url
		// suffix.
		if (request.leftCap != 0) {
    		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent so it can be inserted into backgroundLayout later.
			final View convertView = inflater.inflate(R.layout.tablelayout, null);
			((ImageView)convertView.findViewById(R.id.tlimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url+"_slice_tl").get());
			((ImageView)convertView.findViewById(R.id.tcimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url+"_slice_tc").get());
			((ImageView)convertView.findViewById(R.id.trimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url+"_slice_tr").get());
			((ImageView)convertView.findViewById(R.id.climg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url+"_slice_cl").get());
			((ImageView)convertView.findViewById(R.id.ccimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url+"_slice_cc").get());
			((ImageView)convertView.findViewById(R.id.crimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url+"_slice_cr").get());
			((ImageView)convertView.findViewById(R.id.blimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url+"_slice_bl").get());
			((ImageView)convertView.findViewById(R.id.bcimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url+"_slice_bc").get());
			((ImageView)convertView.findViewById(R.id.brimg)).setImageBitmap(ImageUtilities.imageNamed(activity, request.url+"_slice_br").get());
			request.backgroundLayout.removeView(request.backgroundLayout.findViewById(android.R.id.progress));
			// Posting with zero delay defers the work to a later pass of the UI message loop,
			// where backgroundLayout's height is read.
			request.backgroundLayout.postDelayed(new Runnable() {
				public void run() {
					if (request.backgroundLayout.getChildAt(0) instanceof TableLayout)request.backgroundLayout.removeViewAt(0); // Removing previous Table Layout Image
					((ImageView)convertView.findViewById(R.id.climg)).getLayoutParams().height = request.backgroundLayout.getHeight()-(request.topCap*2);
					((ImageView)convertView.findViewById(R.id.ccimg)).getLayoutParams().height = request.backgroundLayout.getHeight()-(request.topCap*2);
					((ImageView)convertView.findViewById(R.id.crimg)).getLayoutParams().height = request.backgroundLayout.getHeight()-(request.topCap*2);
					// Inserted at index 0 so it lies behind the layout's other children and is
					// found by the removal check on the next request.
					request.backgroundLayout.addView(convertView,0);
		        }
			}, 0);
			
		}else{
			// Rounding is applied here for queued loads; the blocking getImage rounds separately.
			SoftReference<Bitmap> img;
			if (request.radius != 0) {
				if (originalImage.get() != null){
					img = new SoftReference<Bitmap>(getRoundedCornerBitmap(originalImage.get(), request.radius));
				}else{ 
					img = originalImage;
				}
			} else {
				img = originalImage;
			}
			
			if (request.backgroundLayout != null) {
				// Only the first ProgressBar child is removed, which is the single spinner
				// getImage adds.
				for (int i = 0; i < request.backgroundLayout.getChildCount(); i++) {
					if (request.backgroundLayout.getChildAt(i) instanceof ProgressBar) {
						request.backgroundLayout.removeViewAt(i);
						break;
					}
				}
			}
			// A failed load leaves the view transparent rather than keeping an earlier bitmap.
			if (img.get() == null) {
				request.imageView.setImageResource(android.R.color.transparent);
			
			}else{
				if (request.reflection) {
					request.imageView.setImageBitmap(getRefelection(img.get()));
				} else {
					request.imageView.setImageBitmap(img.get());
				}
				// Unset container sizes default to the bitmap's own size before the content mode
				// is applied.
				if (request.containerHeight == -1)request.containerHeight = img.get().getHeight();
				if (request.containerWidth == -1)request.containerWidth = img.get().getWidth();
				ImageUtilities.setContentMode(request);
			}
			// Fade-in and pan-zoom together use one combined animation instead of two started in a
			// row.
			if (request.fadein && request.panzoom) {
				Animation imageViewAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeinpanzoom);
				request.imageView.startAnimation(imageViewAnimation);
			} else if (request.fadein) {
				Animation imageViewAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeinanimation);
				request.imageView.startAnimation(imageViewAnimation);
			} else if (request.panzoom) {
				Animation imageViewAnimation = AnimationUtils.loadAnimation(activity, R.anim.panzoom);
				request.imageView.startAnimation(imageViewAnimation);
			}
		}
	}
	
	/**
	 * Returns a new ARGB_8888 bitmap the size of the input; pixels outside a rounded rectangle
	 * with corner radius pixels become transparent.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap temp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
	
		// With SRC_IN only the rounded shape's alpha masks the source, so this colour does not
		// appear in the result.
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;
	
		paint.setAntiAlias(true);
		// Starts from a fully transparent canvas so the corners stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
	
		return temp;
	}
	
	/**
	 * Returns a bitmap 1.3 times the source height: the source on top, then its lower half flipped
	 * vertically and faded out, cut off by the bitmap's bottom edge.
	 */
	public static Bitmap getRefelection(Bitmap originalImage) {
		final int reflectionGap = 0;
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
	
		Matrix matrix = new Matrix();
		// A vertical scale of -1 flips the extracted half upside down.
		matrix.preScale(1, -1);
	
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, (int) (0.5 * height), width, (int) (0.5 * height), matrix, false);
	
		// Example: a 200 by 100 image gives a 200 by 130 result, so 30 of the 50 reflected rows
		// are visible.
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (int) (.3 * height) + height, Bitmap.Config.ARGB_8888);
	
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
	
		Paint deafaultPaint = new Paint();
		// With reflectionGap 0 this rectangle has no height and draws nothing.
		canvas.drawRect(0, height, width, height + reflectionGap, deafaultPaint);
	
		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
	
		Paint paint = new Paint();
		// Alpha falls from 0x70 at the source's bottom edge to 0 at the result's bottom edge.
		LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, bitmapWithReflection.getHeight() + reflectionGap,0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	
		// DST_IN multiplies the reflection's existing alpha by the gradient's alpha, fading it
		// toward the bottom.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap, paint);
	
		return bitmapWithReflection;
	}
}
