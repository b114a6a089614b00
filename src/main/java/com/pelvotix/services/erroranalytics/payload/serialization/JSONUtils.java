/*
 * Converts lists and string maps into org.json structures, returning null for null input. List
 * items that implement IJSONSerializable are replaced by their own toJSON result, while other
 * items, nulls included, are put in as they are.
 */
package com.pelvotix.services.erroranalytics.payload.serialization;

import com.pelvotix.services.erroranalytics.tools.Tools;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    public static <T> JSONArray listToJSONArray(List<T> list) throws JSONException {
        if (list == null) {
            return null;
        }
        JSONArray ret = new JSONArray();
        for (T item : list) {
            try {
                if (item == null) {
                    ret.put(item);
                } else if (item instanceof IJSONSerializable) {
                    ret.put(((IJSONSerializable) item).toJSON());
                } else {
                    ret.put(item);
                }
            } catch (Exception e) {
                // A failing item is logged and dropped instead of aborting the loop, so the
                // returned array can be shorter than the input list.
                Tools.logException(e, "listToJSONArray/1");
            }
        }
        return ret;
    }
    public static JSONObject mapToJSONObject(Map<String, String> nativeMap) throws JSONException
    {
        JSONObject json = null;
        if(nativeMap != null) {
            json = new JSONObject();
            for (Map.Entry<String, String> entry : nativeMap.entrySet()) {
                try {
                    // org.json's put removes a key when given a null value, so entries with null
                    // values do not appear in the object; a null key throws, which is logged and
                    // skipped.
                    json.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    Tools.logException(e, "mapToJSONObject/1");
                }
            }
        }
        return json;
    }
}
