/*
 * Every getter goes through tags(), which queries the current org and reads its "tags" map. Each
 * getter call therefore costs one request, and two getters may see different states of the tags.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Requests;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.Collections;
import java.util.Map;

/**
 * Reads the tags from the org's "tags" field at each call, so changes made on the server show at once.
 * Tags named here: Hide_Belrazo_Logo (number, 0 shows the logo), Note_Watermark_Image and
 * Binder_Cover_Image (paths).
 */
public class BrandingInteractorImpl implements BrandingInteractor {

    @Override
    public String getTagValue(String name, String defaultValue) {
        Object value = tags().get(name);
        // Any value is read through toString, so a numeric tag 5 comes back as "5".
        return value == null ? defaultValue : value.toString();
    }

    @Override
    public int getTagValue(String name, int defaultValue) {
        Object value = tags().get(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Whitespace is trimmed first: " 1 " gives 1, while "1.5" or "yes" fall back to
            // defaultValue.
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public boolean hasBranding() {
        // An empty tags map, which tags() also returns when there is no org, gives false.
        return !tags().isEmpty();
    }

    @Override
    public boolean isHideBelrazoLogo() {
        return getTagValue("Hide_Belrazo_Logo", 0) != 0;
    }

    @Override
    public String getBrandingClipWaterMarkPath() {
        return getTagValue("Note_Watermark_Image", "");
    }

    @Override
    public String getBrandingBinderCoverPath() {
        return getTagValue("Binder_Cover_Image", "");
    }

    @Override
    public void cleanup() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> tags() {
        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        // With no org, no request is sent and every getter returns its default.
        if (orgId == null || orgId.isEmpty()) {
            return Collections.emptyMap();
        }
        JsonResponseData org = Requests.dataOf(Requests.send(Requests.request("ENTITY_QUERY", orgId, null)));
        Object tags = org.valueWithKey("tags");
        // A missing or non-map tags field counts as no tags; the map's values are not checked.
        return tags instanceof Map ? (Map<String, Object>) tags : Collections.<String, Object>emptyMap();
    }
}
