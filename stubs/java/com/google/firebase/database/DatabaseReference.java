/*
 * Stand-in for Firebase's DatabaseReference: one node of the in-memory tree.
 */
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {

    final String key;
    final Map<String, DatabaseReference> children = new LinkedHashMap<>();
    Object value;

    DatabaseReference(String key) {
        this.key = key;
    }

    DatabaseReference child(String name) {
        DatabaseReference child = children.get(name);
        if (child == null) {
            child = new DatabaseReference(name);
            children.put(name, child);
        }
        return child;
    }

    /** Sets this node's value; null removes its children too. */
    public void setValue(Object value) {
        this.value = value;
        if (value == null) {
            children.clear();
        }
    }

    /** Answers at once with the node as it is now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(this));
    }
}
