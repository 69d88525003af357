/*
 * Turns a JSON array string into a list of objects of the given class, parsing each element with
 * Gson.
 */
package com.taldetra.ar.fancytrip.view.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Json工具
 */
public class JsonUtils {

    /**
     * Json数组转成对象列表
     */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        Gson gson = new Gson();
        // getAsJsonArray throws if the root is not an array; an empty array gives an empty list.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }
}
