// Stand-in for the Firebase Realtime Database client: an in-memory tree in the app's process, no server.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value; // a deep copy: String, Long, Double, Boolean, a map of these, or null

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return children;
    }

    /** A leaf of the given type as it is, or a bean filled through its setters. */
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (type.isInstance(value) || !(value instanceof Map)) return type.cast(value);
        try {
            T bean = type.getConstructor().newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                String name = (String) e.getKey();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method m : type.getMethods()) {
                    if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                        Object arg = convert(e.getValue(), m.getParameterTypes()[0]);
                        if (arg != null) m.invoke(bean, arg);
                        break;
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object convert(Object v, Class<?> p) {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (p == long.class || p == Long.class) return n.longValue();
            if (p == int.class || p == Integer.class) return n.intValue();
            if (p == double.class || p == Double.class) return n.doubleValue();
        }
        if (p.isInstance(v) || (p == boolean.class && v instanceof Boolean)) return v;
        return null;
    }
}
