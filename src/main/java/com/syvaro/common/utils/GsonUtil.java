/*
 * Static helpers around one shared Gson instance, created when the class loads, that turn JSON
 * text or an already parsed JsonElement into one object of a given class or into a list of them.
 * The list helpers need a JSON array at the top level and convert each element separately, keeping
 * array order.
 */
package com.syvaro.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GsonUtil {

    private static Gson gson = null;
    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    private GsonUtil() {
    }

    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        T t = null;
        // Gson returns null for null input, so a null string gives a null result instead of an
        // exception.
        if (gson != null) {
            t = gson.fromJson(gsonString, cls);
        }
        return t;
    }

    public static <T> T GsonToBean(JsonElement jsonElement, Class<T> cls) {
        T t = null;
        if (gson != null) {
            t = gson.fromJson(jsonElement, cls);
        }
        return t;
    }

    public static <T> List<T> GsonToList(String gsonString, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        JsonParser parser = new JsonParser();
        // getAsJsonArray throws IllegalStateException when the top level is not an array, for
        // example "{}". The input "[]" gives an empty list.
        JsonArray array = parser.parse(gsonString).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, cls));
        }
        return list;
    }

    /**
     * Same as the string version, but it skips parsing and needs the element itself to be a
     * JsonArray.
     */
    public static <T> List<T> GsonToList(JsonElement jsonElement, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        JsonArray array = jsonElement.getAsJsonArray();
        for (JsonElement element : array)
            list.add(gson.fromJson(element, cls));
        return list;
    }

}
