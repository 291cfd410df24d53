/*
 * Wraps an object together with the Field it was read from, so chained reflective reads can walk
 * private, inherited and static fields without throwing. getField and getFieldPath return a
 * wrapper whose value becomes null when a step fails. castTo and asString then turn the final
 * value into a typed result or null. loadClass probes for classes that may be absent.
 */
package com.calnetec.core.detail;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * 反射字段值
 */
public class ReflectiveValue {

    public Field field;
    public Object value;

    public ReflectiveValue(Field field, Object value) {
        this.field = field;
        this.value = value;
    }

    /**
     * Each name is read from the previous step's value. Once a value is null, getField returns
     * that same wrapper, so later names change nothing: for path [a, b] with a null, the result
     * holds a's field and a null value. The starting wrapper and the path must be non-null.
     */
    public static ReflectiveValue getFieldPath(ReflectiveValue value, List<String> path) {
        ReflectiveValue result = value;
        for (String s : path) {
            result = result.getField(s);
        }
        return result;
    }

    public static ReflectiveValue of(Object value) {
        return new ReflectiveValue(null, value);
    }

    /**
     * Only ClassNotFoundException is caught; other loading errors propagate to the caller.
     */
    public static Class<?> loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns null for a null value or an incompatible type; instances of subclasses of clazz pass
     * the cast.
     */
    public @Nullable
    Object castTo(Class clazz) {
        if (this.value == null) {
            return null;
        }
        try {
            return clazz.cast(this.value);
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Non-String values give null rather than their toString text.
     */
    public String asString() {
        try {
            return (String) castTo(String.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 获取指定类的字段
     * 可以获取静态字段
     * 可以获取父类字段
     *
     * @param fieldName 字段名称
     */
    public ReflectiveValue getField(String fieldName) {
        // Returning this on null is what lets getFieldPath pass over the remaining names.
        if (value == null) {
            return this;
        }
        Field f = null;
        Class<?> clazz = value.getClass();
        // getDeclaredField sees only fields declared by that exact class, so the loop climbs
        // superclasses until a class declares the name or none remain.
        while (f == null && clazz != null) {
            try {
                f = clazz.getDeclaredField(fieldName);
            } catch (Throwable e) {
                clazz = clazz.getSuperclass();
            }
        }
        // If no class declares the name, f stays null and the call below throws. The catch turns
        // that, like any access error, into an empty wrapper.
        try {
            f.setAccessible(true);
            // Static fields are read with a null receiver.
            if ((f.getModifiers() & Modifier.STATIC) != 0) {
                return new ReflectiveValue(f, f.get(null));
            }
            return new ReflectiveValue(f, f.get(value));
        } catch (Throwable e) {
            return new ReflectiveValue(null, null);
        }
    }

    /**
     * Scans only the runtime class's own declared fields, not inherited ones, and reads the first
     * whose type is assignable to fieldType. It returns null rather than an empty wrapper when
     * nothing matches or the value is null.
     */
    public ReflectiveValue getFieldOfType(Class fieldType) {
        if (value != null) {
            Class<?> clazz = value.getClass();
            Field[] fields = clazz.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                try {
                    Field f1 = fields[i];
                    if (fieldType.isAssignableFrom(f1.getType())) {
                        return getField(f1.getName());
                    }
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }


    /**
     * Resets the accessible flag on the stored field when the wrapper is collected.
     */
    @Override
    public void finalize() throws Throwable {
        if (field != null) {
            field.setAccessible(false);
        }
        super.finalize();
    }
}
