// Stand-in for the Firebase Realtime Database client: an in-memory tree in the app's process, no server.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes into the shared in-memory tree, then queues a fresh read for each registered listener
 * whose path equals, contains or lies under the written path.
 */
public class DatabaseReference extends Query {
    private static long pushCount;

    DatabaseReference(String path) {
        super(path, null, null);
    }

    public DatabaseReference child(String childPath) {
        // The real client throws on '.', '#', '$', '[' or ']' in a path; this accepts any path,
        // only collapsing repeated slashes and trimming end slashes.
        return new DatabaseReference((path + "/" + childPath).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /** Keys sort in push order: '-', 13-digit time, 9-digit counter. */
    public DatabaseReference push() {
        return child(String.format(Locale.ROOT, "-%013d%09d", System.currentTimeMillis(), pushCount++));
    }

    public String getKey() {
        return key();
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        Object node = toTree(value);
        if (path.isEmpty()) {
            FirebaseDatabase.root.clear();
            if (node != null) FirebaseDatabase.root.putAll((Map<String, Object>) node);
        } else {
            String[] segments = path.split("/");
            Map<String, Object> parent = FirebaseDatabase.root;
            for (int i = 0; i < segments.length - 1; i++) {
                if (!(parent.get(segments[i]) instanceof Map)) parent.put(segments[i], new TreeMap<String, Object>());
                parent = (Map<String, Object>) parent.get(segments[i]);
            }
            if (node == null) parent.remove(segments[segments.length - 1]);
            else parent.put(segments[segments.length - 1], node);
        }
        for (Map.Entry<Query, ValueEventListener> e : FirebaseDatabase.listeners) {
            String p = e.getKey().path;
            if (p.isEmpty() || path.isEmpty() || p.equals(path) || p.startsWith(path + "/") || path.startsWith(p + "/")) {
                e.getKey().addListenerForSingleValueEvent(e.getValue());
            }
        }
    }

    /** The value in the tree's form; null (or an empty map) means nothing. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) return (long) d;
            return d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();
        Map<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) put(map, String.valueOf(e.getKey()), e.getValue());
            } else {
                for (Method m : value.getClass().getMethods()) {
                    String n = m.getName();
                    if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || n.equals("getClass")) continue;
                    if (n.startsWith("get") && n.length() > 3) put(map, decapitalize(n.substring(3)), m.invoke(value));
                    else if (n.startsWith("is") && n.length() > 2 && m.getReturnType() == boolean.class) put(map, decapitalize(n.substring(2)), m.invoke(value));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object node = toTree(value);
        if (node != null) map.put(key, node);
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
