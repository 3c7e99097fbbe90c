/*
 * Fills model objects from org.json values by reflection. getData(Class, JSONObject) makes the
 * model with its no-argument constructor and hands each key to setValue. setValue tries a public
 * non-static, non-final field of that name, then a public one-argument setter named set plus the
 * key with its first letter in uppercase. convert adapts each value to the target type. An array
 * that no field or setter takes is kept on an AbsApiData model for getArrayData to parse later.
 */
package com.dalvetia.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the API models from JSON: each key goes to the public field of that name, or else to its
 * one-argument setter (Room's title). A value that does not fit the field's type is skipped.
 */
public class JsonDataFactory {

    /**
     * Wraps a whole JSON object answer.
     */
    public static RootData getData(JSONObject json) {
        RootData data = new RootData();
        data.setJson(json);
        return data;
    }

    public static <T> T getData(Class<T> clazz, JSONObject json) {
        T data;
        try {
            // Needs an accessible no-argument constructor; any failure to create the model becomes
            // an IllegalArgumentException.
            data = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't create " + clazz, e);
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Only the first untaken array met in key order is kept; later ones are dropped.
            if (!setValue(data, key, value) && value instanceof JSONArray
                    && data instanceof AbsApiData && ((AbsApiData) data).arrayJson == null) {
                ((AbsApiData) data).arrayJson = (JSONArray) value;
            }
        }
        return data;
    }

    /**
     * The objects of the array as models; a null array gives an empty list.
     */
    public static <T> List<T> getDataArray(Class<T> clazz, JSONArray array) {
        List<T> list = new ArrayList<T>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Elements that aren't objects, such as numbers or nulls, are skipped, so the list
                // can be shorter than the array.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(getData(clazz, item));
                }
            }
        }
        return list;
    }

    private static boolean setValue(Object data, String key, Object value) {
        if (key.length() == 0) {
            return false;
        }
        try {
            Field field = data.getClass().getField(key);
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                Object v = convert(value, field.getType());
                if (v != null) {
                    field.set(data, v);
                }
                // Returns true even when convert gave null: the key counts as taken and the field
                // keeps its value. For example, "count":"abc" for an int field leaves 0.
                return true;
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : data.getClass().getMethods()) {
            // The first matching setter in getMethods order wins. Exceptions from invoke are
            // swallowed, and the key still counts as taken.
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                Object v = convert(value, method.getParameterTypes()[0]);
                try {
                    if (v != null) {
                        method.invoke(data, v);
                    }
                } catch (Exception e) {
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Null when the value is JSON null or does not fit the type.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // Any value becomes text: the number 12 gives "12", and an array gives its JSON text.
            return String.valueOf(value);
        }
        if (type.isInstance(value)) {
            return value;
        }
        String s = String.valueOf(value).trim();
        try {
            if (type == int.class || type == Integer.class) {
                // Numbers are truncated, so 3.7 gives 3. Text is trimmed and parsed, so " 42 "
                // gives 42, while "4.5" fails and gives null.
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(s);
            } else if (type == long.class || type == Long.class) {
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(s);
            } else if (type == double.class || type == Double.class) {
                return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(s);
            } else if (type == float.class || type == Float.class) {
                return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(s);
            } else if (type == boolean.class || type == Boolean.class) {
                // Only "1" or "true" in any case give true; anything else, "yes" included, gives
                // false rather than null.
                return "1".equals(s) || "true".equalsIgnoreCase(s);
            }
        } catch (NumberFormatException e) {
        }
        return null;
    }
}
