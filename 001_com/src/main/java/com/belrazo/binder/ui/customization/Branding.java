package com.belrazo.binder.ui.customization;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.flaggr.Flaggr;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads feature switches from the server branding settings through one shared interactor. A tag
 * counts as enabled whenever its value is non-zero.
 */
public class Branding {
    private static Logger logger = LoggerFactory.getLogger(Branding.class);

    private static Branding instance;
    private BrandingInteractor interactor;

    /**
     * get instance of Branding
     * 
     * @return Branding
     */
    public static Branding getInstance() {
	// The unlocked check covers the common case. The second check inside the lock stops two racing
	// threads from each creating an instance.
	if (Branding.instance == null) {
	    synchronized (Branding.class) {
		if (Branding.instance == null) {
		    Branding.instance = new Branding();
		}
	    }
	}
	return Branding.instance;
    }

    private Branding() {
	interactor = new BrandingInteractorImpl();
    }

    /*
     * return true by default if no setting on web
     */
    public boolean hasAppReview() {
	// The SDK-side switch wins: when it forces review off, the server tag is not consulted.
	if (MXUICustomizer.isAppReviewForceInvisible()) {
	    return false;
	}
	return interactor.getTagValue("Show_App_Review", 1) != 0;
    }

    /*
     * return true by default if no setting on web
     */
    public boolean hasFeedBack() {
	return interactor.getTagValue("Show_Send_Feedback", 1) != 0;
    }

    public boolean hasBinderOption() {
	return interactor.getTagValue("Show_Binder_Options", 1) != 0;
    }

    public boolean hasBinderEmailAddress() {
	return interactor.getTagValue("Show_Binder_Email_Address", 1) != 0;
    }

    /**
     * @return if the branding setting enabled "Meet Now" function
     */
    public boolean hasMeetNow() {
	return interactor.getTagValue("Show_Meet_Now", 1) != 0;
    }

    /**
     * @return if the branding setting enabled "Schedule Meet" function
     */
    public boolean hasMeetSchedule() {
	return interactor.getTagValue("Show_Schedule_Meet", 1) != 0;
    }

    /**
     * @return if the branding setting enabled "Start Meet From Binder" function
     */
    public boolean hasStartMeetFromBinder() {
	return interactor.getTagValue("Start_Meet_From_Binder", 1) != 0;
    }

    /**
     * @return if the branding setting enabled "Todo" function
     */
    public boolean hasTodo() {
	return interactor.getTagValue("Show_Todo", 1) != 0;
    }

    /**
     * @return if the branding setting enabled "Start Binder" function
     */
    public boolean hasNewBinder() {
	return interactor.getTagValue("Show_New_Binder", 1) != 0;
    }

    /**
     * @return if the branding setting enabled "Add File" function
     */
    public boolean hasAddFile() {
	return interactor.getTagValue("Show_Add_File", 1) != 0;
    }

    public boolean isHideBelrazoLogo() {
	return interactor.isHideBelrazoLogo();
    }

    /*
     * return the add file feature mask taken from the server's branding
     * options; all options are enabled if no branding is specified
     */
    public int getAddFileFeatureMask() {
	// Starts with all 16 low bits set. Each option the server sets to 0 clears its bit, and
	// missing options stay on. Example: plusCamera 0 and plusBox 0 give 65535 & ~4 & ~0x100 =
	// 65275.
	int featureMask = 65535;
	// Without branding, the full mask is returned and the JSON tag is not read.
	if (interactor.hasBranding()) {
	    String json = interactor.getTagValue("JSON_Android_Add_File_Options", null);
	    logger.debug("getAddPageOptionMask(), json = {}", json);
	    if (!TextUtils.isEmpty(json)) {
		try {
		    // A parse failure or a non-numeric value stops the checks at that point. Bits cleared
		    // before it stay cleared, and later options stay on.
		    JSONObject obj = new JSONObject(json);

		    if (obj.has("plusNewPage")) {
			if (obj.getInt("plusNewPage") == 0)
			    featureMask &= ~1;
		    }

		    if (obj.has("plusBinderPage")) {
			if (obj.getInt("plusBinderPage") == 0)
			    featureMask &= ~0x20;
		    }

		    if (obj.has("plusDesktopRemote")) {
			if (obj.getInt("plusDesktopRemote") == 0)
			    featureMask &= ~0x10;
		    }

		    if (obj.has("plusGallery")) {
			if (obj.getInt("plusGallery") == 0)
			    featureMask &= ~2;
		    }

		    if (obj.has("plusCamera")) {
			if (obj.getInt("plusCamera") == 0)
			    featureMask &= ~4;
		    }

		    if (obj.has("plusWebClip")) {
			if (obj.getInt("plusWebClip") == 0)
			    featureMask &= ~0x2000;
		    }

		    if (obj.has("plusWebDoc")) {
			if (obj.getInt("plusWebDoc") == 0)
			    featureMask &= ~8;
		    }

		    if (obj.has("plusBox")) {
			if (obj.getInt("plusBox") == 0)
			    featureMask &= ~0x100;
		    }

		    if (obj.has("plusDropbox")) {
			if (obj.getInt("plusDropbox") == 0)
			    featureMask &= ~0x200;
		    }

		    if (obj.has("plusEvernote")) {
			if (obj.getInt("plusEvernote") == 0)
			    featureMask &= ~0x400;
		    }

		    if (obj.has("plusGoogleDrive")) {
			if (obj.getInt("plusGoogleDrive") == 0)
			    featureMask &= ~0x800;
		    }

		    if (obj.has("plusWebDAV")) {
			if (obj.getInt("plusWebDAV") == 0)
			    featureMask &= ~0x1000;
		    }

		    if (obj.has("plusLocation")) {
			if (obj.getInt("plusLocation") == 0)
			    featureMask &= ~0x4000;
		    }

		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	}
	return featureMask;
    }

    public boolean hasClipWatermark() {
	return interactor.getTagValue("Show_Note_Watermark", 1) != 0;
    }

    public boolean shouldHideBelrazoLogo() {
	return interactor.isHideBelrazoLogo();
    }

    /*
     * return true by default if no setting on web
     */
    public boolean hasMeetVideo() {
	return interactor.getTagValue("Show_Meet_Video", 1) != 0;
    }

    /*
     * return true by default if no setting on web
     */
    public boolean hasScreenShare() {
	return interactor.getTagValue("Show_Meet_Share_Screen", 1) != 0;
    }

    /*
     * return true by default if no setting on web
     */
    public boolean hasMeetTelephony() {
	return interactor.getTagValue("Enable_Meet_Telephony", 1) != 0;
    }

    public boolean hasClipWatermarkImage() {
	// Checks only that the tag has a value; the image path comes from getClipWatermarkImagePath().
	String value = interactor.getTagValue("Note_Watermark_Image", null);
	return !TextUtils.isEmpty(value);
    }

    public String getClipWatermarkImagePath() {
	return interactor.getBrandingClipWaterMarkPath();
    }

    public String getDefaultBrandingCoverPath() {
	return interactor.getBrandingBinderCoverPath();
    }

    public boolean hasMore() {
	// True only when the flag resource is on and the feature config also allows the add-file More
	// entry.
	boolean bEnabledByFlaggr = Flaggr.getInstance().isEnabled(R.bool.enable_more);
	if (bEnabledByFlaggr) {
	    boolean bHasAddFileMore = MXUIFeatureConfig.hasAddFileMore();
	    if (!bHasAddFileMore) {
		return false;
	    }
	} else {
	    return false;
	}
	return true;
    }

    public boolean hasOnLineIndicator() {
	return interactor.getTagValue("Show_Presence_Indicator", 1) != 0;
    }

    public boolean disableAutoJoinMeetAudio() {
	// Non-zero here means auto-join audio is disabled, so a set value turns the feature off rather
	// than on.
	return interactor.getTagValue("Disable_Auto_Join_Meet_Audio", 1) != 0;
    }
    
    public boolean hasShareOption() {
        return interactor.getTagValue("Show_Share", 1) != 0;
    }

    public boolean hasCopyMoveToAnotherBinder() {
        return interactor.getTagValue("Allow_CopyMove_AnotherBinder", 1) != 0;
    }
    
    public void cleanup() {
	// The singleton is not cleared, so getInstance() keeps returning this object afterwards.
	if (interactor != null) {
	    interactor.cleanup();
	}
    }
}
