// Stand-in for the Firebase Realtime Database client: an in-memory tree in the app's process, no server.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.util.AbstractMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads a deep copy of the tree at a path and posts it to the main looper, so callbacks wait until
 * queued tasks run.
 */
public class Query {
    final String path; // "" at the root, else e.g. "Users/abc"
    final String orderBy;
    final String equalTo;

    Query(String path, String orderBy, String equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, null);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listeners.add(new AbstractMap.SimpleEntry<>(this, listener));
        addListenerForSingleValueEvent(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.listeners.removeIf(e -> e.getValue() == listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = snapshot();
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A deep copy of the data here, filtered if orderByChild and equalTo are set. */
    DataSnapshot snapshot() {
        Object node = FirebaseDatabase.root;
        for (String segment : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        node = copy(node);
        // Matches keep key order; unlike the real client, orderByChild alone does not sort
        // children by that child.
        if (orderBy != null && equalTo != null && node instanceof Map) {
            ((Map<?, ?>) node).values().removeIf(child -> !(child instanceof Map)
                    || !equalTo.equals(String.valueOf(((Map<?, ?>) child).get(orderBy))));
            if (((Map<?, ?>) node).isEmpty()) node = null;
        }
        return new DataSnapshot(key(), node);
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> result = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) result.put((String) e.getKey(), copy(e.getValue()));
        return result;
    }
}
