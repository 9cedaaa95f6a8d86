package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database, the game server of online rooms, which is not rebuilt
 * here: one in-memory tree per process. Values are set at paths, and null removes one; a value
 * listener hears the value at its path when it is added and after every change at or below that
 * path, on the main thread.
 * Push keys sort in the order they were made.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance = null;
    private final SortedMap<String, Object> values = new TreeMap<String, Object>();
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<ValueEventListener, String>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private long pushes = 0;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized String nextPushKey() {
        return String.format("-%015d", ++pushes);
    }

    synchronized void set(String path, Object value) {
        // Setting null removes the location and everything below it.
        if (value == null) {
            values.remove(path);
            values.subMap(path + "/", path + "/" + Character.MAX_VALUE).clear();
        } else {
            values.put(path, value);
        }
        for (Map.Entry<ValueEventListener, String> listening : new ArrayList<Map.Entry<ValueEventListener, String>>(listeners.entrySet())) {
            String at = listening.getValue();
            if (path.equals(at) || path.startsWith(at + "/") || at.startsWith(path + "/"))
                deliver(listening.getKey(), at);
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.put(listener, path);
        deliver(listener, path);
    }

    synchronized void stopListening(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void deliver(final ValueEventListener listener, String path) {
        final DataSnapshot snapshot = snapshot(path);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                boolean stillListening;
                synchronized (FirebaseDatabase.this) {
                    stillListening = listeners.containsKey(listener);
                }
                if (stillListening)
                    listener.onDataChange(snapshot);
            }
        });
    }

    private DataSnapshot snapshot(String path) {
        SortedMap<String, Object> below = new TreeMap<String, Object>();
        for (Map.Entry<String, Object> value : values.subMap(path, path + Character.MAX_VALUE).entrySet()) {
            String key = value.getKey();
            if (key.equals(path))
                below.put("", value.getValue());
            else if (key.startsWith(path + "/"))
                below.put(key.substring(path.length() + 1), value.getValue());
        }
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), below);
    }
}
