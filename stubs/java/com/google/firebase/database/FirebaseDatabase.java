/*
 * Stand-in for the Firebase Realtime Database client, which is not served from the registries this
 * project builds from: the members the app calls, over a small in-memory tree.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private final DatabaseReference root = new DatabaseReference(null);

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return root;
    }
}
