/*
 * Stand-in for Firebase's DataSnapshot: a view of one node of the in-memory tree.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DataSnapshot {

    private final DatabaseReference ref;

    DataSnapshot(DatabaseReference ref) {
        this.ref = ref;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (DatabaseReference child : ref.children.values()) {
            children.add(new DataSnapshot(child));
        }
        return children;
    }

    public String getKey() {
        return ref.key;
    }

    /**
     * Unlike Firebase, which only reads, this adds any missing child node to the tree.
     */
    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path));
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
