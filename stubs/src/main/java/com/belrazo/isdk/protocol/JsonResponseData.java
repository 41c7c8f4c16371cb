// Stand-in for the maker's binder SDK response payload (com.belrazo.isdk.protocol.JsonResponseData):
// named values; a list value holds nested JsonResponseData or strings.
package com.belrazo.isdk.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonResponseData {
    private final Map<String, Object> values;

    public JsonResponseData(Map<String, Object> values) {
        this.values = values == null ? new LinkedHashMap<String, Object>() : values;
    }

    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    public Object valueWithKey(String key) {
        return values.get(key);
    }

    public String stringValueWithKey(String key) {
        Object v = values.get(key);
        return v == null ? null : v.toString();
    }

    public long longValueWithKey(String key) {
        Object v = values.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try {
                return Long.parseLong((String) v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public int intValueWithKey(String key) {
        return (int) longValueWithKey(key);
    }

    public boolean booleanValueWithKey(String key) {
        Object v = values.get(key);
        if (v instanceof Boolean) return (Boolean) v;
        return v != null && Boolean.parseBoolean(v.toString());
    }

    @SuppressWarnings("unchecked")
    public List<JsonResponseData> datasWithKey(String key) {
        Object v = values.get(key);
        List<JsonResponseData> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object o : (List<Object>) v) {
                if (o instanceof JsonResponseData) out.add((JsonResponseData) o);
                else if (o instanceof Map) out.add(new JsonResponseData((Map<String, Object>) o));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public List<String> stringsWithKey(String key) {
        Object v = values.get(key);
        List<String> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object o : (List<Object>) v) out.add(String.valueOf(o));
        }
        return out;
    }

    public Map<String, Object> asMap() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
