/*
 * Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): called members only.
 */
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    /** A new child whose key sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(database.pushId());
    }

    /** Stores the value (null removes the node) and tells the listeners at this node and above. */
    public void setValue(Object value) {
        database.set(path, value);
    }

    /** null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The whole tree is kept here already. */
    public void keepSynced(boolean keepSynced) {
    }
}
