// Stand-in for the Firebase Realtime Database (not served by any registry). There is no database server
// here: the values live in memory, kept by path (e.g. "Android/emergency"), and a path holds null until
// a value is set on it (DatabaseReference.setValue, which a test calls to set the emergency entry).
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final Map<String, Object> values = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
