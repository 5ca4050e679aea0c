// Stand-in for the esign.utils library, which can't be had: JSON helpers on Gson.
package esign.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * JSON to bean conversion with Gson.
 */
public class JsonHelper {

    private static final Gson GSON = new Gson();

    public static Object fromJson(JsonObject json, Class<?> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Gives null for null, empty or unparsable text.
     */
    public static Object fromJsonString(String text, Class<?> clazz) {
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        try {
            return GSON.fromJson(text, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
