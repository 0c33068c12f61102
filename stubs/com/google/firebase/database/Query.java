/*
 * Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): called members only.
 */
package com.google.firebase.database;

/** Listens to one node of the database. */
public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Called at once with the node's value, then after each change at or below it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(new FirebaseDatabase.Listening(new DatabaseReference(database, path), listener, false));
        return listener;
    }

    /** Tells of each child in key order, then of the children added, changed and removed later. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(new FirebaseDatabase.Listening(new DatabaseReference(database, path), listener, true));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener, true);
    }
}
