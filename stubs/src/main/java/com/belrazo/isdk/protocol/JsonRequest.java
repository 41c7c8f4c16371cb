// Stand-in for the maker's binder SDK request (com.belrazo.isdk.protocol.JsonRequest): a type, a request id,
// the object (container) id, the item id inside it and named data items. See MxBinderSdk for the types served.
package com.belrazo.isdk.protocol;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonRequest {
    private final String type;
    private String requestId;
    private String objectId;
    private String itemId;
    private final Map<String, Object> data = new LinkedHashMap<>();

    public JsonRequest(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void addDataItem(String key, Object value) {
        data.put(key, value);
    }

    public Object getDataItem(String key) {
        return data.get(key);
    }

    public Map<String, Object> getDataItems() {
        return Collections.unmodifiableMap(data);
    }

    @Override
    public String toString() {
        return "JsonRequest{type=" + type + ", requestId=" + requestId + ", objectId=" + objectId
                + ", itemId=" + itemId + ", data=" + data.keySet() + "}";
    }
}
