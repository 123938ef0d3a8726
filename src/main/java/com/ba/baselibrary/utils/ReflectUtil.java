/*
 * Walks an object's non-static fields by reflection, either pushing each supported value out to a
 * format listener or pulling a value for every field from a parse listener. formatObj picks one of
 * the five onResult overloads from the field's declared type, so only String, int/Integer,
 * float/Float, long/Long and boolean/Boolean fields reach the listener, and fields of other types
 * are passed over without notice. parseObj instead sets every field to whatever getValue returns,
 * so matching the type is the listener's job. getDeclaredFields only covers fields declared on the
 * runtime class itself, so inherited fields are never visited.
 */
package com.ba.baselibrary.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectUtil {

    /**
     * 将对象属性逐个交给监听器处理
     * @param obj
     * @param listener
     * @param ignoreTags 不需要转换的属性名
     * @return 是否成功转换
     */
    public static boolean formatObj(Object obj, OnReflectFormatListener listener, String... ignoreTags) {
        if (listener == null) {
            return false;
        }
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            boolean isIgnore = false;
            // Names must match exactly, including case; an empty ignoreTags array lets every
            // non-static field through.
            for (int i = 0; i < ignoreTags.length; i++) {
                if (field.getName().equals(ignoreTags[i])) {
                    isIgnore = true;
                }
            }
            if (isIgnore) {
                continue;
            }
            try {
                // Needed so private fields can be read; without it get throws
                // IllegalAccessException.
                field.setAccessible(true);
                if (field.getType() == String.class) {
                    listener.onResult(field.getName(), (String) field.get(obj));
                } else if (field.getType() == Integer.class || field.getType() == int.class) {
                    listener.onResult(field.getName(), ((Integer) field.get(obj)).intValue());
                } else if (field.getType() == Float.class || field.getType() == float.class) {
                    listener.onResult(field.getName(), ((Float) field.get(obj)).floatValue());
                } else if (field.getType() == Long.class || field.getType() == long.class) {
                    listener.onResult(field.getName(), ((Long) field.get(obj)).longValue());
                } else if (field.getType() == Boolean.class || field.getType() == boolean.class) {
                    listener.onResult(field.getName(), ((Boolean) field.get(obj)).booleanValue());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                // The first access failure stops the whole walk, so the listener may already have
                // received earlier fields before false comes back.
                return false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 用监听器提供的值填充对象属性
     * @param obj
     * @param listener
     * @return 填充后的对象,监听器为空时返回false
     */
    public static Object parseObj(Object obj, OnReflectParseListener listener) {
        if (listener == null) {
            return false;
        }
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                // Unlike formatObj, a failure here only skips this field: if getValue returns a
                // value whose type does not fit the field, set throws IllegalArgumentException,
                // and the field keeps its old value while the loop goes on.
                field.set(obj, listener.getValue(field.getName()));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public interface OnReflectFormatListener {
        void onResult(String fieldName, String value);
        void onResult(String fieldName, int value);
        void onResult(String fieldName, float value);
        void onResult(String fieldName, long value);
        void onResult(String fieldName, boolean value);
    }

    public interface OnReflectParseListener {
        Object getValue(String fieldName);
    }
}
