/*
 * Wraps Android SharedPreferences so callers can read and write single values or whole objects in
 * a preference file chosen by name; a null or empty name falls back to the package name. Object
 * storage mirrors ReflectUtil's field walk. putObject writes each non-static String, int, float,
 * long or boolean field under the key "<class name>@#<field name>". getObject reads back only the
 * keys that exist under that scheme, so a save and a load must use the same file name and the same
 * concrete class. Every write ends with commit, which writes to disk before it returns. The
 * constants at the end are fixed keys for the plain single-value calls.
 */
package com.ba.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class SharedPreferencesUtil {
    public static final String TAG = "SharedPreferencesUtil";
    /**
     * Separator between class name and field name in object keys; for example a field id on
     * com.example.User is stored under com.example.User@#id.
     */
    public static final String MID_STR = "@#";

    public static void clear(Context context, String name) {
        // Opening the file as MODE_PRIVATE, with the package name as the default file, is common
        // to every method here except the putString overload that takes an explicit mode.
        SharedPreferences.Editor editor = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    public static Boolean getBoolean(Context context, String name, String param, Boolean def) {
        SharedPreferences preferences = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE);
        // def must not be null, because it is unboxed to a primitive for getBoolean.
        return preferences.getBoolean(param, def);
    }

    public static int getInt(Context context, String name, String param, int def) {
        SharedPreferences preferences = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE);
        return preferences.getInt(param, def);
    }

    public static Long getLong(Context context, String name, String param, long def) {
        SharedPreferences preferences = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE);
        return preferences.getLong(param, def);
    }

    public static Object getObject(Context context, String name, Object obj) {
        SharedPreferences preferences = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE);
        // The key prefix comes from the runtime class of obj, so an instance of a subclass reads
        // different keys than an instance of its parent.
        String className = obj.getClass().getName();
        LogUtils.i(TAG, ">>>>>>>>className:" + className);
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String tag = className + MID_STR + field.getName();
            // Fields with no stored key keep whatever value obj already holds, so the object
            // passed in supplies the defaults.
            if (preferences.contains(tag)) {
                try {
                    field.setAccessible(true);
                    // Each branch must use the same getter type that putObject used to store the
                    // key; reading a key stored as another type makes SharedPreferences throw
                    // ClassCastException.
                    if (field.getType() == String.class) {
                        field.set(obj, preferences.getString(tag, ""));
                    } else if (field.getType() == Integer.class || field.getType() == int.class) {
                        field.set(obj, preferences.getInt(tag, 0));
                    } else if (field.getType() == Float.class || field.getType() == float.class) {
                        field.set(obj, preferences.getFloat(tag, 0));
                    } else if (field.getType() == Long.class || field.getType() == long.class) {
                        field.set(obj, preferences.getLong(tag, 0));
                    } else if (field.getType() == Boolean.class || field.getType() == boolean.class) {
                        // The key is known to exist, so the default is only a formality.
                        field.set(obj, preferences.getBoolean(tag, false));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtils.i(TAG, ">>>>>>>>obj:" + obj.toString());
        return obj;
    }

    public static String getString(Context context, String name, String param, String def) {
        SharedPreferences preferences = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE);
        return preferences.getString(param, def);
    }

    public static void putBoolean(Context context, String name, String param, Boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE).edit();
        editor.putBoolean(param, value);
        editor.commit();
    }

    public static void putInt(Context context, String name, String param, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE).edit();
        editor.putInt(param, value);
        editor.commit();
    }

    public static void putLong(Context context, String name, String param, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE).edit();
        editor.putLong(param, value);
        editor.commit();
    }

    /**
     * All field writes go into one editor and are committed once at the end, so an object is saved
     * as a single batch.
     */
    public static void putObject(Context context, String name, Object obj, String... ignoreTags) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE).edit();
        String className = obj.getClass().getName();
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            boolean isIgnore = false;
            // Skipped fields are not removed from the file, so a value stored earlier under their
            // key stays there and getObject will still load it.
            for (int i = 0; i < ignoreTags.length; i++) {
                if (field.getName().equals(ignoreTags[i])) {
                    isIgnore = true;
                }
            }
            if (isIgnore) {
                continue;
            }
            String tag = className + MID_STR + field.getName();
            try {
                field.setAccessible(true);
                if (field.getType() == String.class) {
                    // A null String field stores null, which SharedPreferences treats as removing
                    // that key.
                    editor.putString(tag, (String) field.get(obj));
                } else if (field.getType() == Integer.class || field.getType() == int.class) {
                    // Boxed number and boolean fields must be non-null: the cast unboxes them, and
                    // a NullPointerException is not among the caught exceptions, so it leaves the
                    // method before commit and none of this object's writes are saved.
                    editor.putInt(tag, (Integer) field.get(obj));
                } else if (field.getType() == Float.class || field.getType() == float.class) {
                    editor.putFloat(tag, (Float) field.get(obj));
                } else if (field.getType() == Long.class || field.getType() == long.class) {
                    editor.putLong(tag, (Long) field.get(obj));
                } else if (field.getType() == Boolean.class || field.getType() == boolean.class) {
                    editor.putBoolean(tag, (Boolean) field.get(obj));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        editor.commit();
    }

    /**
     * Writes one value under the same key scheme putObject uses, with clz giving the class-name
     * prefix. Only String, Integer and Boolean values are written; for any other type the file is
     * left unchanged, although commit still runs.
     */
    public static void putObjectProperty(Context context, String name, String tag, Object value, Class clz) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE).edit();
        String className = clz.getName();
        LogUtils.i(TAG, ">>>>>>>>className:" + className);
        if (value instanceof String) {
            editor.putString(className + MID_STR + tag, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(className + MID_STR + tag, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(className + MID_STR + tag, (Boolean) value);
        }
        editor.commit();
    }

    public static void putString(Context context, String name, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The prefix comes from clz.getClass(), so this call expects an instance of the target class,
     * unlike putObjectProperty, which takes the Class itself.
     */
    public static void putStringInObject(Context context, String name, Object clz, String tag, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE).edit();
        String className = clz.getClass().getName();
        LogUtils.i(TAG, ">>>>>>>>className:" + className);
        editor.putString(className + MID_STR + tag, value);
        editor.commit();
    }

    /**
     * key must be the full stored key; for an object field that is the class name, then @#, then
     * the field name.
     */
    public static void remove(Context context, String name, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Unlike every other writer here, this one opens the file with the caller's mode instead of
     * MODE_PRIVATE.
     */
    public static void putString(Context context, String name, int mode, String tag, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TextUtils.isEmpty(name) ? context.getPackageName() : name, mode).edit();
        editor.putString(tag, value);
        editor.commit();
    }

    //**************************************************存储值的key**************************************************************

    /**
     * 运行GPS配置文件
     */
    public final static String key_gps_running_progresses = "key_gps_running_progresses";
    /**
     * These keys carry no class-name prefix, so they reach entries through the single-value get
     * and put methods rather than the object key scheme.
     */
    public final static String key_gps_latitude = "key_gps_latitude";//纬度
    public final static String key_gps_gpsTime = "key_gps_gpsTime";//定位时间
    public final static String key_gps_sysTime = "key_gps_sysTime";
    public final static String key_gps_longitude = "key_gps_longitude";//经度
    public final static String key_gps_speed = "key_gps_speed";//速度

    /**
     * SD卡文件信息配置文件
     */
    public final static String key_tfcard_ser_num = "key_tfcard_ser_num";//sd卡流水号

    /**
     * 版本更新信息
     */
    public final static String key_version_update_time = "key_version_update_time";//版本升级时间
    public final static String key_app_manager_update_time = "key_app_manager_update_time";//APP列表升级时间
}
