/*
 * Each parser reads only the first JSON value of its text through one private parse(), which turns
 * null or unparsable text into null. The public methods keep only an object or an array and return
 * an empty collection otherwise, never null. The list parsers call the map parser again for each
 * element.
 */
package com.by.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Flattens reply JSON into string maps: numbers become their plain text, nested objects and
 * arrays stay JSON text for a later parse. Text that is not the expected JSON gives an empty result.
 */
public class JSONUtils {

    public static HashMap<String, String> parseKeyAndValueToMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        Object value = parse(json);
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values become text through String.valueOf: 12 gives "12", true gives "true", a
                // JSON null gives "null", and a nested {"a":1} gives its JSON text.
                map.put(key, String.valueOf(object.opt(key)));
            }
        }
        return map;
    }

    public static ArrayList<Map<String, String>> parseKeyAndValueToMapList(String json) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        Object value = parse(json);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                // Each element is parsed again from its text. An element that is not an object
                // becomes an empty map, so the list keeps the array's length.
                list.add(parseKeyAndValueToMap(String.valueOf(array.opt(i))));
            }
        }
        return list;
    }

    public static ArrayList<String> parseKeyAndValueToListString(String json) {
        ArrayList<String> list = new ArrayList<>();
        Object value = parse(json);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                list.add(String.valueOf(array.opt(i)));
            }
        }
        return list;
    }

    /** The plain `data` object of a reply. */
    public static HashMap<String, String> parseDataToMap(String json) {
        // With no data key, or with data that is a string rather than an object, the result is an
        // empty map.
        return parseKeyAndValueToMap(parseKeyAndValueToMap(json).get("data"));
    }

    private static Object parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            // nextValue() reads one value and ignores any text after it.
            return new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }
}
