// Stand-in for Firebase Realtime Database: DataSnapshot (not served by any reachable registry).
package com.google.firebase.database;

/** The value at a path when it changed: what was set there, or null when nothing is. */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
