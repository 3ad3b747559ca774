// Stand-in for Firebase Realtime Database: DatabaseError (not served by any reachable registry).
package com.google.firebase.database;

/** The in-process database never cancels a listener; the class is here for the listener's signature. */
public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public Exception toException() {
        return new RuntimeException(message);
    }
}
