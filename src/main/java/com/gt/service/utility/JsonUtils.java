/*
 * Gson-based helpers that turn JSON text into model objects and back, logging failures instead of
 * throwing. getFromJsonList parses the text as an array and converts each element on its own
 * through addJsonElementToList, so one bad element is skipped without losing the others.
 * getFromJson and convertModelToJson return null when conversion fails.
 */
package com.gt.service.utility;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.gt.common.utility.GFYLogger;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    /**
     * Private constructor keeps the class usable only through its static methods.
     */
    private JsonUtils() {
    }


    public static <T> List<T> getFromJsonList(String modelJson, Class<T> type) {
        JsonParser jsonParser = new JsonParser();
        Gson gson = new Gson();
        List<T> modelList = new ArrayList<>();

        try {
            // A top-level value that is not an array throws here, before any element is added, so
            // the caller gets an empty list rather than null.
            JsonArray jsonArray = jsonParser.parse(modelJson).getAsJsonArray();
            for (JsonElement element : jsonArray) {
                addJsonElementToList(type, gson, modelList, element);
            }
        } catch (Exception e) {
            GFYLogger.error("Exception", "model list json parse exception");

        }

        return modelList;
    }

    private static <T> void addJsonElementToList(Class<T> type, Gson gson, List<T> modelList, JsonElement element) {
        try {
            // A failed element is logged and dropped; for example, an array of three whose middle
            // element cannot map to the type yields a two-item list.
            modelList.add(gson.fromJson(element, type));
        } catch (Exception e) {
            GFYLogger.error("Exception", e.getMessage());
        }
    }


    public static <T> T getFromJson(String modelJson, Class<T> type) {
        Gson gson = new Gson();
        T model = null;
        try {
            // Any parse or mapping failure leaves model as null, which is what the caller
            // receives.
            model = gson.fromJson(modelJson, type);

        } catch (Exception e) {
            GFYLogger.error("Exception", "model json parse exception");

        }

        return model;
    }

    public static String convertModelToJson(Object model) {
        Gson gson = new Gson();
        String responseModelJson = null;
        try {
            responseModelJson = gson.toJson(model);
        } catch (Exception e) {
            GFYLogger.error("Exception", "convert model to json  exception");
        }

        return responseModelJson;
    }

}
