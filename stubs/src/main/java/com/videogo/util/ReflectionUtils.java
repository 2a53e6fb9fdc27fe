// Stand-in for the platform SDK: copies between JSON, @HttpParam fields and objects by reflection.
package com.videogo.util;

import com.videogo.openapi.annotation.HttpParam;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReflectionUtils {

    /** Sets each field of obj (and its superclasses) from the JSON value of the same name. */
    public static void convJSONToObject(JSONObject json, Object obj) {
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                String name = f.getName();
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || !json.has(name)) {
                    continue;
                }
                Class<?> t = f.getType();
                try {
                    f.setAccessible(true);
                    if (t == int.class || t == Integer.class) {
                        f.set(obj, json.optInt(name));
                    } else if (t == long.class || t == Long.class) {
                        f.set(obj, json.optLong(name));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(obj, json.optBoolean(name));
                    } else if (t == double.class || t == Double.class) {
                        f.set(obj, json.optDouble(name));
                    } else if (t == float.class || t == Float.class) {
                        f.set(obj, (float) json.optDouble(name));
                    } else if (t == String.class) {
                        f.set(obj, json.isNull(name) ? null : json.optString(name));
                    }
                } catch (IllegalAccessException e) {
                    LogUtil.w("ReflectionUtils", "cannot set " + name + ": " + e);
                }
            }
        }
    }

    /** The @HttpParam fields of obj and its superclasses that are not null, by parameter name. */
    public static Map<String, String> httpParams(Object obj) {
        Map<String, String> params = new LinkedHashMap<>();
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                HttpParam p = f.getAnnotation(HttpParam.class);
                if (p == null) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(obj);
                    if (v != null && !params.containsKey(p.name())) {
                        params.put(p.name(), String.valueOf(v));
                    }
                } catch (IllegalAccessException e) {
                    LogUtil.w("ReflectionUtils", "cannot read " + f.getName() + ": " + e);
                }
            }
        }
        return params;
    }
}
