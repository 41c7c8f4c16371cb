/*
 * Launches the system camera, the video recorder and a crop screen from an Activity or Fragment,
 * with results arriving in onActivityResult under the caller's request code. Each capture method
 * first checks the CAMERA permission. When it is denied, the method asks for CAMERA and
 * WRITE_EXTERNAL_STORAGE under a fixed permission request code and returns without launching
 * anything, so the caller has to start the capture again after the permission result. Photo
 * captures pass an output URI so the camera writes the full image to a file the app chose.
 */
package com.belrazo.binder.ui.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraUtil {
    private final static Logger logger = LoggerFactory.getLogger(CameraUtil.class);

	public final static String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
	/**
	 * Public DCIM folder plus Camera; the static block below creates it when the class first
	 * loads, and a failed mkdirs is ignored.
	 */
	public final static String DIRECTORY = DCIM + "/Camera";

	static {
		File dcim = new File(DIRECTORY);
		if (!dcim.exists()) {
			dcim.mkdirs();
		}
	}

    private CameraUtil() {
    }

	/**
	 * Take photo response is at onActivityResult(int, int , Intent)
	 * @param source request source
	 * @param  requestCode code result callback
	 */
	public static void takePhoto(Activity source, int requestCode) {
		if (AndroidUtils.isPermissionDenied(source, Manifest.permission.CAMERA)) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(source, Manifest.permission.CAMERA)) {
				logger.info("Request <CAMERA> permission");
			}
			// Activity.requestPermissions exists only from Android M, so on older versions a
			// denied permission just returns without any request.
			if (AndroidUtils.isAndroidM()) {
				// Just request it
				source.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
						AppDefs.REQUEST_CODE_TAKE_PHOTO_PERMISSION);
			}
			return;
		}
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File f = PageSourceHelper.createPhotoFile();
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		source.startActivityForResult(cameraIntent, requestCode);
	}
	/**
	 * Take photo response is at onActivityResult(int, int , Intent)
	 * @param fragment request source
	 * @param  requestCode code result callback
	 */
	public static void takePhoto(Fragment fragment, int requestCode) {
		File f = PageSourceHelper.createPhotoFile();
		// A null file ends the call silently, with no camera and no permission request.
		if (null != f) {
			takePhoto(fragment, requestCode, Uri.fromFile(f));
		}
	}

	/**
	 * Take photo response is at onActivityResult(int, int , Intent)
	 * @param fragment request source
	 * @param  requestCode code result callback
	 * @param  output file write to uri
	 */
	public static void takePhoto(Fragment fragment, int requestCode, Uri output) {
		if (null == fragment || null == output) {
			return;
		}
		// Unlike the Activity overloads, this path has no Android M check; it calls the support
		// Fragment's requestPermissions directly.
		if (AndroidUtils.isPermissionDenied(fragment.getActivity(), Manifest.permission.CAMERA)) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), Manifest.permission.CAMERA)) {
				logger.info("Request <CAMERA> permission");
			}
			// Just request it
			fragment.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					AppDefs.REQUEST_CODE_TAKE_PHOTO_PERMISSION);
			return;
		}
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		fragment.startActivityForResult(cameraIntent, requestCode);
	}

	/**
	 * Take video response is at onActivityResult(int, int , Intent)
	 * @param source request source
	 * @param  requestCode code result callback
	 */
	 public static void  takeVideo(Activity source, int requestCode) {
		// Checked before the permission, so a device with no video capture app never shows a
		// permission prompt.
		if (!isIntentAvailable(source, MediaStore.ACTION_VIDEO_CAPTURE)) {
			return;
		}

		if (AndroidUtils.isPermissionDenied(source, Manifest.permission.CAMERA)) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(source, Manifest.permission.CAMERA)) {
				logger.info("Request <CAMERA> permission");
			}
			if (AndroidUtils.isAndroidM()) {
				// Just request it
				source.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
						AppDefs.REQUEST_CODE_TAKE_VIDEO_PERMISSION);
			}

			return;
		}

		// No EXTRA_OUTPUT is given, so the recorder saves to its standard location and reports
		// that URI in the result Intent.
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		source.startActivityForResult(takeVideoIntent, requestCode);
	 }
	/**
	 * Take video response is at onActivityResult(int, int , Intent)
	 * @param fragment request source
	 * @param  requestCode code result callback
	 */
	public static void takeVideo(Fragment fragment, int requestCode) {
		if (null == fragment) {
			return;
		}
		// The lookup uses the application context rather than the fragment's activity; the
		// permission check below still goes through the activity.
		if (!isIntentAvailable(ApplicationDelegate.getContext(), MediaStore.ACTION_VIDEO_CAPTURE)) {
			return;
		}

		if (AndroidUtils.isPermissionDenied(fragment.getActivity(), Manifest.permission.CAMERA)) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), Manifest.permission.CAMERA)) {
				logger.info("Request <CAMERA> permission");
			}
			if (AndroidUtils.isAndroidM()) {
				// Just request it
				fragment.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
						AppDefs.REQUEST_CODE_TAKE_VIDEO_PERMISSION);
			}

			return;
		}

		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		fragment.startActivityForResult(takeVideoIntent, requestCode);
	}
	
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY keeps only activities in the default category, the ones this implicit
		// intent can actually start.
		List<ResolveInfo> list =
				packageManager.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}


	public static void cropImage(Context context, Fragment fragment, String path) {

		cropImage(context, fragment, Uri.fromFile(new File(path)));

	}

	public static void cropImage(Context context, Fragment fragment, Uri inputUri) {
		// Every crop writes to the same cache file named cropped, so a new crop overwrites the
		// previous one. The result is a square of at most 200x200.
		Uri outputUri = Uri.fromFile(new File(ApplicationDelegate.getInstance().getApplication().getCacheDir(), "cropped"));
		Crop.of(inputUri, outputUri).asSquare().withMaxSize(200, 200).start(context, fragment);
	}
}
