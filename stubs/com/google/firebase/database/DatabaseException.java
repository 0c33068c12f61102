/*
 * Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): called members only.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
