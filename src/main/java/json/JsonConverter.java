package json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to objects and back, through Gson.
 */
public class JsonConverter {

    private final Gson gson = new Gson();

    /** The object the JSON text describes; null for null or empty text. */
    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /** As fromJson(String, Class) for a generic type (a TypeToken's type). */
    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
