/*
 * Result of asking for a public view: three URLs on success, or an error code and message on
 * failure.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.*;
import java.util.List;

public interface OnRequestPublicViewUrlCallback {
    void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl);
    void onRequestPublicViewUrlFailed(int errorCode, String message);
}
