// Stand-in for the Firebase Realtime Database client: an in-memory tree in the app's process, no server.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    /** The whole tree: maps of String to String, Long, Double, Boolean or another such map. */
    static final Map<String, Object> root = new TreeMap<>();
    static final List<Map.Entry<Query, ValueEventListener>> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
