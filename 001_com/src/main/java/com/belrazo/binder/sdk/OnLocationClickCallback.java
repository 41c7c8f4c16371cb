package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * boardId identifies the board that holds the location; extra carries data attached to it.
 */
public interface OnLocationClickCallback {

    /**
     * Callback when a location is clicked.
     * @param boardId the board id of the location.
     * @param extra the extra data for this location.
     */
    public void onLocationClicked(String boardId, Bundle extra);
}
