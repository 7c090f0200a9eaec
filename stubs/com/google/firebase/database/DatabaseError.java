// Stand-in for the Firebase Realtime Database client: an in-memory tree in the app's process, no server.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
