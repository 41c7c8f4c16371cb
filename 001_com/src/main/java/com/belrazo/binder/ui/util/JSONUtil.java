/*
 * Turns JSON text whose top-level value is an object into plain Java maps and lists. parse reads
 * the first value with JSONTokener and hands it to toMap, which copies each key and passes array
 * values to toList; toList in turn recurses into the objects and arrays among its elements.
 * Failures never reach the caller: parse answers null, and the helpers keep whatever they built
 * before the error.
 */
package com.belrazo.binder.ui.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONUtil {

    private static Logger logger = LoggerFactory.getLogger(JSONUtil.class);

    private JSONUtil() {
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parse(String str) {
        // A null input gives null rather than an empty map.
        if (str == null) {
            return null;
        }

        logger.debug("parse STR=" + str);
        JSONTokener jsonParser;
        try {
            jsonParser = new JSONTokener(str);
            // A top-level array such as "[1]" makes this cast throw, and the catch below turns
            // that, like any syntax error, into a null result.
            JSONObject nextObj = (JSONObject) jsonParser.nextValue();

            return toMap(nextObj);
        } catch (Exception e) {
            return null;
        }
    }

    private static List<Object> toList(JSONArray arr) {
        List<Object> lstArr = new ArrayList<Object>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                Object jSubArr = arr.get(i);
                // Objects become maps and nested arrays become lists; other values are kept as they are.
                if (jSubArr instanceof JSONObject) {
                    lstArr.add(toMap((JSONObject) jSubArr));
                } else if (jSubArr instanceof JSONArray) {
                    lstArr.add(toList((JSONArray) jSubArr));
                } else {
                    lstArr.add(jSubArr);
                }
            }
        } catch (Exception e) {
            // On an error the list built so far is returned, so it may hold fewer elements than
            // the array.
            logger.warn("toList failed", e);
        }
        return lstArr;
    }

    private static Map<String, Object> toMap(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject jsonObj = jsonObject;
        Iterator<?> itKey = jsonObj.keys();
        try {
            while (itKey.hasNext()) {
                String key = itKey.next().toString();
                Object subObj = jsonObj.get(key);
                if (subObj instanceof JSONArray) {
                    map.put(key, toList((JSONArray) subObj));
                } else {
                    map.put(key, subObj);
                }
            }
        } catch (Exception e) {
        }
        return map;
    }
}
