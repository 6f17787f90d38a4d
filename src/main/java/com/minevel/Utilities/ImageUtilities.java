/*
 * Loads bitmaps by name through three tiers: app assets, then an image store reached through
 * GlobalSettings.myDbHelper, then an HTTP download whose result is written back into that store.
 * Each tier first tries a screen-specific variant of the name, "@2x" when hasRetina reports a
 * large screen or "@ipad" on tablets, and then falls back to the plain name. A missing image comes
 * back as a SoftReference holding null. setContentMode maps a request's short mode code to an
 * ImageView scale type and RelativeLayout placement. The screen-size fields, tablet flag and
 * database helper in GlobalSettings must be set before any lookup runs.
 */
package com.minevel.Utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minevel.Main.GlobalSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtilities {
	
	public static boolean checkIfImageLocal(String iUrl) {
		boolean checkImg = true;
		if (iUrl.startsWith("http") || iUrl.endsWith("_slice_tl")) {
			if (hasRetina()) {
				checkImg = GlobalSettings.myDbHelper.check_image(iUrl+"@2x");
			} else if (GlobalSettings.deviceIsTablet) {
				checkImg = GlobalSettings.myDbHelper.check_image(iUrl+"@ipad");
			} else {
				checkImg = GlobalSettings.myDbHelper.check_image(iUrl);
			}	
			if (!checkImg) {
				checkImg = GlobalSettings.myDbHelper.check_image(iUrl);
			}		
		}
		return checkImg;
	}
	
	/**
	 * Runs assets, then store, then network on the calling thread, so the network step can block
	 * it for up to the connection and read timeouts in getBitmap. Each later tier is tried only
	 * when the earlier one yields an empty reference.
	 */
	public static SoftReference<Bitmap> imageNamed(Context activity, String iUrl) {
		SoftReference<Bitmap> image;
		image = getLocal(activity, iUrl);
	    UtilitiesClass.DebugLog("URL: " + iUrl);
		 
		if (image.get() == null) {
			image = getCache(iUrl);
			if (image.get() == null) {
				image = getOnline(iUrl);
			}
		} 
		return image;
	}	
	
	/**
	 * Runs the same assets, store and network chain as the static method, but inside AsyncTask's
	 * background thread. params[0] must be a Context and params[1] the image name. Being a
	 * non-static inner class, it needs an enclosing ImageUtilities instance to be created.
	 */
	public class imageNamed extends AsyncTask<Object, Void, SoftReference<Bitmap>> {
	    @Override
	    protected SoftReference<Bitmap> doInBackground(Object... params) {
			SoftReference<Bitmap> image;
			image = getLocal((Context)params[0], (String)params[1]);
			 
			if (image.get() == null) {
				image = getCache((String)params[1]);
				if (image.get() == null) {
					image = getOnline((String)params[1]);
				}
			}	    	
	    	return image;
	    }		
	}
	
	/**
	 * With checkOnline true, only the network is used and assets and store are skipped. With
	 * false, the network is never touched, so an image absent locally yields an empty reference.
	 */
	public static SoftReference<Bitmap> imageNamedWithCheck(final Activity activity, final String iUrl, boolean checkOnline) {
		SoftReference<Bitmap> image = new SoftReference<Bitmap>(null);
		if (!checkOnline) {
			image = getLocal(activity, iUrl);
			if (image.get() == null) {
				image = getCache(iUrl);
			}
		} else {
			image = getOnline(iUrl);
		}	
		return image;
	}	
	
	public static SoftReference<Bitmap> getCache(String iUrl) {
		SoftReference<Bitmap> image = new SoftReference<Bitmap>(null);
		if (hasRetina()) {
			image = GlobalSettings.myDbHelper.select_image(iUrl+"@2x");
		} else if (GlobalSettings.deviceIsTablet) {
			image = GlobalSettings.myDbHelper.select_image(iUrl+"@ipad");
		}
		if (image.get() == null) {
			image = GlobalSettings.myDbHelper.select_image(iUrl);
		}
		return image;
	}
	
	public static SoftReference<Bitmap> getOnline(String iUrl) {
		SoftReference<Bitmap> image = new SoftReference<Bitmap>(null);
		
		if (hasRetina() && !GlobalSettings.deviceIsTablet) {
			image = getBitmap(iUrl+"@2x");
			if (image.get() != null) {
				byte[] img = convertBitmaptoBlob(image.get());
				if (img != null) { 
					GlobalSettings.myDbHelper.insert_image(iUrl+"@2x", img);
				}
			}
		} else if (GlobalSettings.deviceIsTablet) {
			image = getBitmap(iUrl+"@ipad");
			if (image.get() != null) {
				byte[] img = convertBitmaptoBlob(image.get());
				if (img != null) {
					GlobalSettings.myDbHelper.insert_image(iUrl+"@ipad", img);
				}
			}
		}	
		if (image.get() == null) {
			image = getBitmap(iUrl);				
			if (image.get() != null) {
				byte[] img = convertBitmaptoBlob(image.get());

				if (img != null) {
					GlobalSettings.myDbHelper.insert_image(iUrl, img);
					img = null;
				}
			} else {
				image = new SoftReference<Bitmap>(null);
			}
		}
		
		return image;
	}
	
	public static SoftReference<Bitmap> getLocal(Context activity,  String iUrl) {
		SoftReference<Bitmap> image = new SoftReference<Bitmap>(null);
		if (hasRetina()) {
			image = getBitmapFromAssets(activity, iUrl+"@2x");
		} else if (GlobalSettings.deviceIsTablet){
			image = getBitmapFromAssets(activity, iUrl+"@ipad");
		}
		if (image.get() == null) {
			image = getBitmapFromAssets(activity, iUrl);
		}
		return image;
	}
	
	/**
	 * Compression must happen before recycle, because a recycled bitmap's pixels can no longer be
	 * read. The caller must not use the bitmap after this call.
	 */
	public static void insertImage(String url, Bitmap bitmap) {
		byte[] img = convertBitmaptoBlob(bitmap);
		bitmap.recycle();
		GlobalSettings.myDbHelper.insert_image(url, img);
		img = null;
	}
	
	/**
	 * Any exception, such as a malformed URL, a timeout or an HTTP error surfacing from
	 * getInputStream, yields an empty reference. Data that BitmapFactory cannot decode also gives
	 * an empty reference, because decodeStream returns null.
	 */
	public static SoftReference<Bitmap> getBitmap(String url) {
		SoftReference<Bitmap> output;
		InputStream inputStream;
		HttpURLConnection conn = null;
		try {
			URL imageUrl = new URL(url);
			conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setDoInput(true);
		    // Both the connect and read phases are capped at 30 seconds.
		    conn.setConnectTimeout(30000);
		    conn.setReadTimeout(30000);
		    conn.connect();
			inputStream = conn.getInputStream();
		    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		    bfOptions.inDither = false; 
		    // Purgeable decoding lets the system reclaim pixel memory under pressure and re-decode
		    // from the shared input later. inTempStorage gives the decoder a 1 KB scratch buffer.
		    bfOptions.inPurgeable = true;    
		    bfOptions.inInputShareable = true;
		    bfOptions.inTempStorage = new byte[1024];
			output = new SoftReference<Bitmap>(BitmapFactory.decodeStream(inputStream, null, bfOptions));
			bfOptions = null; 
			conn.disconnect();
			inputStream.close();
		} catch (Exception e) {
			if (conn != null) conn.disconnect();
			output = new SoftReference<Bitmap>(null);
		}
		return output;
	}

	/**
	 * A missing asset throws FileNotFoundException, which is an IOException. It is caught and
	 * turned into an empty reference, and getLocal relies on that to move on to the plain name.
	 */
	public static SoftReference<Bitmap> getBitmapFromAssets(Context activity, String strName) {
		SoftReference<Bitmap> output;
		InputStream istr;
		try {
			 istr = activity.getAssets().open(strName);
			 BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			 bfOptions.inDither = false; 
			 bfOptions.inPurgeable = true;    
			 bfOptions.inInputShareable = true;
			 bfOptions.inTempStorage = new byte[1024];
			 output = new SoftReference<Bitmap>(BitmapFactory.decodeStream(istr, null, bfOptions));
			 bfOptions = null; 
			 istr.close();
		} catch (IOException e) {
			output = new SoftReference<Bitmap>(null);
		}
		return output;
	}
	
	/**
	 * A null bitmap gives a null array, and callers then skip the insert. PNG is lossless, so the
	 * quality value 90 has no effect.
	 */
	public static byte[] convertBitmaptoBlob(Bitmap bmp) {
		byte[] data = null;
		if (bmp != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
		    data = bos.toByteArray();
		}
	    return data;
	}	
	
	/**
	 * Because && binds tighter than ||, this is true when the screen is at least 480x800 in either
	 * orientation. For example, 720x1280 and 800x480 give true, and 320x480 gives false.
	 */
	public static boolean hasRetina() {
	  if ((GlobalSettings.mainWidth >= 480 && GlobalSettings.mainHeight >= 800) 
	      || GlobalSettings.mainWidth >= 800 && GlobalSettings.mainHeight >= 480) {
	    return true;
	  }
	  return false; 
	}
	
	/**
	 * "stf", "aft" and "afl" only pick a stretching or scaling ScaleType. All other known codes
	 * draw the image unscaled and instead size the view to the container and anchor it in its
	 * RelativeLayout parent. An unknown code leaves the view unchanged.
	 */
	public static void setContentMode(ImageManager.ImageRequest request) {
  	  if (request.contentMode.equals("stf")) {
  		  request.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
  	  } else if (request.contentMode.equals("aft")) {
  		  request.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
  	  } else if (request.contentMode.equals("afl")) {
  		  request.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
  	  } else if (request.contentMode.equals("t")) {
		  request.imageView.setScaleType(ImageView.ScaleType.MATRIX);
 		  // With MATRIX scale type, a scale of 1 draws the bitmap at its native pixel size from
 		  // the view's top-left corner.
 		  Matrix matrix = new Matrix(); 
 		  matrix.setScale(1, 1); 
		  request.imageView.setImageMatrix(matrix);
 		  // The new LayoutParams replace the view's current ones, sizing it to the container. The
 		  // rules below then decide where it sits in the parent.
 		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(request.containerWidth,
 				  request.containerHeight);
 		  params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
 		  params.addRule(RelativeLayout.CENTER_HORIZONTAL);
  		  request.imageView.setLayoutParams(params);
  	  } else if (request.contentMode.equals("b")) {
  		  request.imageView.setScaleType(ImageView.ScaleType.MATRIX);
  		  Matrix matrix = new Matrix(); 
  		  matrix.setScale(1, 1); 
  		  request.imageView.setImageMatrix(matrix);
  		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(request.containerWidth,
  				  request.containerHeight);
  		  params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
  		  params.addRule(RelativeLayout.CENTER_HORIZONTAL);
  		  request.imageView.setLayoutParams(params);
  	  } else if (request.contentMode.equals("l")) {
  		  request.imageView.setScaleType(ImageView.ScaleType.MATRIX);
  		  Matrix matrix = new Matrix(); 
  		  matrix.setScale(1, 1); 
  		  request.imageView.setImageMatrix(matrix);
  		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(request.containerWidth,
  				  request.containerHeight);
  		  params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
  		  params.addRule(RelativeLayout.CENTER_VERTICAL);
  		  request.imageView.setLayoutParams(params);
  	  } else if (request.contentMode.equals("r")) {
  		  request.imageView.setScaleType(ImageView.ScaleType.MATRIX);
  		  Matrix matrix = new Matrix(); 
  		  matrix.setScale(1, 1); 
  		  request.imageView.setImageMatrix(matrix);
  		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(request.containerWidth,
  				  request.containerHeight);
  		  params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
  		  params.addRule(RelativeLayout.CENTER_VERTICAL);
  		  request.imageView.setLayoutParams(params);
  	  } else if (request.contentMode.equals("tl")) {
  		  request.imageView.setScaleType(ImageView.ScaleType.MATRIX);
  		  Matrix matrix = new Matrix(); 
  		  matrix.setScale(1, 1); 
  		  request.imageView.setImageMatrix(matrix);
  		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(request.containerWidth,
  				  request.containerHeight);
  		  params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
  		  params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
  		  request.imageView.setLayoutParams(params);
  	  } else if (request.contentMode.equals("tr")) {
  		  request.imageView.setScaleType(ImageView.ScaleType.MATRIX);
  		  Matrix matrix = new Matrix(); 
  		  matrix.setScale(1, 1); 
  		  request.imageView.setImageMatrix(matrix);
  		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(request.containerWidth,
  				  request.containerHeight);
  		  params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
  		  params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
  		  request.imageView.setLayoutParams(params);
  	  } else if (request.contentMode.equals("bl")) {
  		  request.imageView.setScaleType(ImageView.ScaleType.MATRIX);
  		  Matrix matrix = new Matrix(); 
  		  matrix.setScale(1, 1); 
  		  request.imageView.setImageMatrix(matrix);
  		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(request.containerWidth,
  				  request.containerHeight);
  		  params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
  		  params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
  		  request.imageView.setLayoutParams(params);
  	  } else if (request.contentMode.equals("br")) {
  		  request.imageView.setScaleType(ImageView.ScaleType.MATRIX);
  		  Matrix matrix = new Matrix(); 
  		  matrix.setScale(1, 1); 
  		  request.imageView.setImageMatrix(matrix);
  		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(request.containerWidth,
  				  request.containerHeight);
  		  params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
  		  params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
  		  request.imageView.setLayoutParams(params);
  	  } else if (request.contentMode.equals("c")) {
  		  request.imageView.setScaleType(ImageView.ScaleType.MATRIX);
  		  Matrix matrix = new Matrix(); 
  		  matrix.setScale(1, 1); 
  		  request.imageView.setImageMatrix(matrix);
  		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(request.containerWidth,
  				  request.containerHeight);
  		  params.addRule(RelativeLayout.CENTER_HORIZONTAL);
  		  params.addRule(RelativeLayout.CENTER_VERTICAL);
  		  request.imageView.setLayoutParams(params);
  	  }
	}
}
