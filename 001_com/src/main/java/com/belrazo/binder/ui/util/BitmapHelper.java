/*
 * Turns Android bitmaps into image files on disk and decodes image files back into bitmaps. The
 * thumbnail and avatar paths first make a resized copy, pass it to saveImage, and then recycle
 * that copy unless it is the caller's own bitmap. Each save method compresses to a file and
 * returns its absolute path. It returns null when the bitmap is null or recycled, the file is
 * null, or writing fails. The remaining methods read image files, either only their bounds or
 * their full pixels.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapHelper {

	/**
	 * Fits the image inside a 380x336 box and writes it as a JPEG at quality 90 to outFile,
	 * returning that path or null. Any nFlag other than 2 leaves the source bitmap alive for the
	 * caller.
	 */
	public static String createThumbnailImage(Bitmap imgSrc , int nFlag , File outFile){

		String res = null;
		if(imgSrc == null || imgSrc.isRecycled()){
			return res;
		}

		//scale the image according the width or hight
		Bitmap b2 = null;
		b2 = scaleBitmap(imgSrc, 380, 336);
		
		String fileName = saveImage(b2, true, CompressFormat.JPEG,outFile);
		if(b2!=null && b2 != imgSrc && !b2.isRecycled()){ //If b2 didn't scale,it equal imgSrc ,do not delete it.
			b2.recycle();
		}

		if(nFlag == 2 && null!=imgSrc && !imgSrc.isRecycled()) //Flag 2: the source bitmap is recycled as well.
				imgSrc.recycle();
		
		res = fileName;
		
		return res;
		
	}
	
	public static String createThumbnailImage(Bitmap imgSrc){
		// Passes flag 0, so the caller keeps ownership of imgSrc; the target is a fresh temporary
		// file from ImageUtil.
		return BitmapHelper.createThumbnailImage(imgSrc, 0, ImageUtil.createTempImageFile());
	}

	public static String createAvatar(Bitmap bimg, int width, int height) {

		// Stretches to exactly width by height without keeping the aspect ratio and without
		// filtering, so a 300x200 source becomes a distorted square at the 50, 100 or 200 pixel
		// avatar sizes.
		Bitmap b2 = Bitmap.createScaledBitmap(bimg, width, height, false);
		String fileName = saveImage(b2, true);
		
		if(b2!=null && !b2.isRecycled() && b2 != bimg){ //If b2 didn't scale,it equal imgSrc ,do not delete it.
			b2.recycle();
		}
		
		return fileName;
	}

	public static String create1xAvatar(Bitmap bimg) {
		return BitmapHelper.createAvatar(bimg, 50, 50);
	}

	public static String create2xAvatar(Bitmap bimg) {
		return BitmapHelper.createAvatar(bimg, 100, 100);
	}

	public static String create4xAvatar(Bitmap bimg) {
		return BitmapHelper.createAvatar(bimg, 200, 200);
	}
	
	public static String saveImage(Bitmap bmp, boolean bThumbnail) {
		return BitmapHelper.saveImage(bmp, bThumbnail, CompressFormat.JPEG, ImageUtil.createTempImageFile());
	}

	public static String saveImage(Bitmap bmp, boolean bThumbnail, CompressFormat fmt, File savedFile) {
		String strRet = null;
		if (null == bmp || bmp.isRecycled()) {
			return strRet;
		}
		if(null == savedFile)
			return strRet;
		OutputStream fs = null;
		try {
			fs = new FileOutputStream(savedFile);
			int targetQuality;
			// Thumbnails are stored at quality 90 and other images at 85; FileOutputStream
			// truncates any existing file first.
			if (bThumbnail) {
				targetQuality = 90;
			} else {
				targetQuality = 85;
			}

			boolean bRet = bmp.compress(fmt, targetQuality, fs);
			fs.close();
			// The path is returned only when compress reports success; a failed compression still
			// leaves the opened file on disk but yields null.
			if (bRet)
				strRet = savedFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return strRet;
	}

	public static String saveImage(Bitmap bmp, File f){
		return saveImage(bmp, f, CompressFormat.JPEG);
	}
	public static String saveImage(Bitmap bmp, File f, CompressFormat format){
		
		String strRet = null;
		
		if(null == bmp || bmp.isRecycled()) {
			return strRet;
		}
		
		if(null == f)
			return strRet;
		OutputStream fs = null;
		try {
			fs = new FileOutputStream(f);
			// Unlike the other saveImage overload, this one always uses quality 100, which PNG
			// ignores because it is lossless.
			boolean bRet = bmp.compress(format, 100, fs);
			fs.close();
			if (bRet) {
				strRet = f.getAbsolutePath();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return strRet;
	}

	/**
	 * 
	 * To tell whether or not the size of image file is exceed the width or height required.
	 *  
	 * @param srcFile
	 *            The source image file.
	 * @param reqWidth
	 *            The required image width. 
	 * @param reqHeight
	 *            The required image height.
	 * @return true if the image file exceed the required size.
	 * 
	 */
	public static boolean isExceedImageRequiredSize(String srcFile, int reqWidth, int reqHeight) {
		
		if (TextUtils.isEmpty(srcFile)) return false;
		
		boolean res = false;
		
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true; // Just decode the image bounds, and not alloc the pixel memory at all. 
	
		BitmapFactory.decodeFile(srcFile, bmOptions); // bitmap is null
		
		// Returns true if either side is larger. For example, a 400x300 file checked against
		// 380x336 exceeds by width alone.
		if(bmOptions.outWidth > reqWidth || bmOptions.outHeight > reqHeight) res = true;
		
		return res;
	
	}
	
	public static Bitmap decodeFile (String pathname) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		try {
			// Sets the inNativeAlloc option by reflection so the code still runs where that field
			// is absent; any failure is only printed and decoding continues with the other
			// options.
			BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		if (pathname != null) {
			bitmap = BitmapFactory.decodeFile(pathname, options);
		}
		
		return bitmap;
	}
	
	public static Bitmap decodeFile(String pathname, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		// Modifies the caller's options object. Decoding errors are swallowed and reported as a
		// null bitmap, the same result as a null path.
		opts.inPurgeable = true;
		if (pathname == null) {
			return bitmap;
		}
		try {
			bitmap = BitmapFactory.decodeFile(pathname, opts);			
		} catch (Exception e ){
			bitmap = null;
		}
		return bitmap;
	}
	
	private static Bitmap scaleBitmap(Bitmap imgSrc, int widthMax, int heightMax) {
		
		if(imgSrc == null)
			return null;
		
		float scale;

		float scaleWidth = (float) widthMax / imgSrc.getWidth();
		float scaleHeight = (float) heightMax / imgSrc.getHeight();
		
		// The smaller ratio wins so both sides fit inside the box with the aspect ratio kept. For
		// 1000x500, 0.38 beats 0.672, giving 380x190. Smaller images are enlarged, so 190x168
		// doubles to 380x336.
		if (scaleWidth < scaleHeight) {
			scale = scaleWidth;
		} else {
			scale = scaleHeight;
		}

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);

		// The matrix scales the whole bitmap with filtering. When the scale is exactly 1 the
		// platform can return the source itself, which is why callers compare before recycling.
		Bitmap thumbnail = Bitmap.createBitmap(imgSrc, 0, 0, imgSrc.getWidth(),imgSrc.getHeight(), matrix, true);
			
		return thumbnail;
		
	}
}
