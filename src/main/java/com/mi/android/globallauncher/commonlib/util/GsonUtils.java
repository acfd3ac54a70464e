/*
 * Converts objects to JSON and back with one shared Gson instance, parsing into a class, a generic
 * Type, or a list. Lists are built either by parsing into a typed array and wrapping it, or by
 * walking a JSON array one element at a time.
 */
package com.mi.android.globallauncher.commonlib.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GsonUtils {
    private static Gson gson = new Gson();

    /**
     * 将对象转换为json格式
     * @param object
     * @return String
     */
    public static String toJson(Object object){
        if (gson != null){
            return gson.toJson(object);
        }
        return null;
    }

    /**
     * 将json转为指定的对象
     * @param gsonString
     * @param cls
     * @return <T>
     */
    public static <T> T fromJson(String gsonString, Class<T> cls){
        T t = null;
        if (gson != null){
            t = gson.fromJson(gsonString, cls);
        }
        return t;
    }

    /**
     * json转为指定的对象
     */
    public static <T> T fromJson(String gsonString, Type type){
        T t = null;
        if (gson != null){
            t = gson.fromJson(gsonString, type);
        }
        return t;
    }

    /** 将json转为对象集合 */
    public static <T> List<T> fromJsonToList(String gsonString, Class<T[]> cls){
        T[] array ;
        if(gson!=null){
            array = gson.fromJson(gsonString, cls);
        }else{
            array = null;
        }
        // A null parse result, as for null input, becomes an empty mutable list; otherwise
        // Arrays.asList gives a fixed-size list backed by the parsed array, so add and remove
        // throw.
        return array == null ? new ArrayList<T>() : Arrays.asList(array);
    }

    /** 将JSON数组解析成指定对象的List */
    public static <T> List<T> parseJsonArray(String json, Class<T> cls) {
        Gson gson = new Gson();
        List<T> list = new ArrayList<T>();
        // Each element is converted on its own to cls; input whose top level is not a JSON array
        // makes getAsJsonArray throw.
        for (JsonElement type : new JsonParser().parse(json).getAsJsonArray()) {
            list.add(gson.fromJson(type, cls));
        }
        return list;
    }
}
