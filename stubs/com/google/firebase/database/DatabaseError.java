/*
 * Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): called members only.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
