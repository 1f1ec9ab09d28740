/*
 * Static helpers over one private SharedPreferences file named "share_data". put and get choose
 * the typed accessor from the runtime type of the value or default passed in, and every write goes
 * through SharedPreferencesCompat, which calls apply through reflection when the method is found
 * and falls back to commit otherwise.
 */
package com.zalvitec.xzn2;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtil {

    //! 文件名
    public static final String FILE_NAME = "share_data";

    //! 存放数据
    public static void put(Context context,String key,Object obj)
    {
        // Stores String, Integer, Boolean, Float and Long natively; any other non-null object is
        // stored as its toString text, and null writes nothing but the edit is still submitted.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if(obj instanceof String)
        {
            editor.putString(key,(String)obj);
        }
        else if(obj instanceof Integer)
        {
            editor.putInt(key,(Integer) obj);
        }
        else if(obj instanceof Boolean)
        {
            editor.putBoolean(key,(Boolean) obj);
        }
        else if(obj instanceof Float)
        {
            editor.putFloat(key,(Float) obj);
        }
        else if(obj instanceof Long)
        {
            editor.putLong(key,(Long) obj);
        }
        else if(obj != null)
        {
            editor.putString(key,obj.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }

    //! 获取数据
    public static Object get(Context context,String key,Object val)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);

        // The default's type picks both the getter and the return type, e.g. get(ctx, "k", 0)
        // returns an Integer; a null or unsupported default returns null without reading.
        if (val instanceof String)
        {
            return sp.getString(key,(String) val);
        }
        else if(val instanceof Integer)
        {
            return sp.getInt(key,(Integer) val);
        }
        else if(val instanceof  Boolean)
        {
            return sp.getBoolean(key,(Boolean) val);
        }
        else if(val instanceof Float)
        {
            return sp.getFloat(key,(Float) val);
        }
        else if(val instanceof Long)
        {
            return sp.getLong(key,(Long) val);
        }
        return null;
    }

    //! 删除对应数据
    public static void remove(Context context,String key)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes only this key; a missing key is a no-op.
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    //! 清空所有数据
    public static void clear(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Empties only the "share_data" file, not other preference files.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    //! 查询数据是否存在
    public static boolean contains(Context context,String key)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    //! 返回所有数据
    public static Map<String,?> getAll(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        // Returns every entry in the file, of all stored types.
        return sp.getAll();
    }

    /**
     * 存在apply方法时用apply方法提交，否则用commit方法。
     *
     * */
    private static class SharedPreferencesCompat
    {
        /**
         * Looked up once when the class is loaded; null means commit is always used.
         */
        private static final Method sApplyMethod = findApplyMethod();

        //! 反射查找apply方法
        private static Method findApplyMethod()
        {
            try
            {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            }
            catch (NoSuchMethodException e)
            {
            }
            return null;
        }

        /**
         * Reflection errors are swallowed and fall through to commit, so a write is submitted
         * either way; commit writes to disk synchronously.
         */
        public static void apply(SharedPreferences.Editor editor)
        {
            try
            {
                if(sApplyMethod != null)
                {
                    sApplyMethod.invoke(editor);
                    return;
                }
            }
            catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException e)
            {

            }
            editor.commit();
        }
    }
}
