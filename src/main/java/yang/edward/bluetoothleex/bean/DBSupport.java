/*
 * Base for LitePal records whose save first looks for a stored row keyed on the subclass's first
 * declared field. getGenericType reads the type argument T from the subclass's generic superclass.
 * find queries rows where that field equals this object's value, deletes every match after the
 * first, and returns the first. save copies that row's id onto this object before delegating to
 * DataSupport.save. Subclasses must extend DBSupport with their own class as the type argument and
 * declare the key field first.
 */
package yang.edward.bluetoothleex.bean;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.litepal.crud.DataSupport;

public abstract class DBSupport<T extends DBSupport> extends DataSupport {
    /**
     * Overwritten by save with the id of a matching stored row, when one exists.
     */
    protected long id;

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    protected T find() {
        try {
            Class tClass = getGenericType();
            // The lookup key is the first field that reflection returns for T.
            Field field = tClass.getDeclaredFields()[0];
            field.setAccessible(true);
            // Concatenation turns the value into text, with null becoming "null"; only empty text
            // returns null without a query.
            String key = field.get(this) + "";
            if (key.isEmpty()) {
                return null;
            }
            List<T> list = where(field.getName() + " = ?", key).find(tClass);
            if (list != null && list.size() != 0) {
                // Every match after the first is deleted, so one row per key remains.
                if (list.size() > 1) {
                    for (int i = 1; i < list.size(); i++) {
                        list.get(i).delete();
                    }
                }
                return list.get(0);

            } else {
                return null;
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Synchronized on this instance, so concurrent saves of the same object run one at a time.
     */
    public synchronized boolean save() {
        T existing = find();
        // A stored row with a nonzero id lends its id to this object; both paths then call
        // super.save.
        if (null != existing && existing.id != 0) {
            this.id = existing.id;
            return super.save();
        }
        return super.save();
    }

    private Class getGenericType() {
        // For Foo extends DBSupport<Foo> this returns Foo.class; a raw or non-class type argument
        // yields Object.class.
        Type type = this.getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            return Object.class;
        } else {
            Type t = ((ParameterizedType) type).getActualTypeArguments()[0];
            return !(t instanceof Class) ? Object.class : (Class) t;
        }
    }
}
