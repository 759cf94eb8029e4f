/*
 * Wraps one private SharedPreferences file and a single editor created with it. Each write method
 * commits synchronously on that shared editor before returning, while reads go to the preferences
 * directly. The stored or read type is chosen by the runtime class of the value or default passed
 * in.
 */
package yang.edward.bluetoothleex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesHelper {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;


    public SharedPreferencesHelper(Context context, String fileName){

        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        editor = sharedPreferences.edit();
    }

    /**
     * Values of other types are stored as their toString() text, so value must be non-null; for
     * example, a Double 3.5 is saved as the string "3.5".
     */
    public void put(String key, Object value){
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }else {
            editor.putString(key, value.toString());
        }

        editor.commit();
    }

    /**
     * The default's class picks the getter, so it must match the stored type. A Double or null
     * default falls through to getString with a null default, which reads back the "3.5" string
     * saved above.
     */
    public Object getSharedPreference(String key, Object defaultObj){
        if (defaultObj instanceof String) {
            return sharedPreferences.getString(key, (String) defaultObj);
        } else if (defaultObj instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObj);
        } else if (defaultObj instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObj);
        } else if (defaultObj instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObj);
        } else if (defaultObj instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObj);
        } else {
            return sharedPreferences.getString(key, null);
        }
    }

    /**
     * 移除某个key值已经对应的值
     * @param key
     */
    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清除所有数据
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    /**
     * 查询某个key是否存在
     * @param key
     * @return
     */
    public Boolean contain(String key) {
        return sharedPreferences.contains(key);
    }

    /**
     * 返回所有的键值对
     * @return
     */
    public Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }

}
