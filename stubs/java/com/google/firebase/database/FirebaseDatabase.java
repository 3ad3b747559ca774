// Stand-in for Firebase Realtime Database: FirebaseDatabase (not served by any reachable registry); one in-process store.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Values and listeners by path, kept in this process. Listeners are called on the main thread. */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** A value equal to the stored one changes nothing and notifies nobody. */
    synchronized void setValue(String path, Object value) {
        Object old = values.get(path);
        if (old == null ? value == null : old.equals(value)) return;
        if (value == null) values.remove(path); else values.put(path, value);
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) for (ValueEventListener l : new ArrayList<>(list)) post(path, l, value);
    }

    /** The new listener gets the current value (null when nothing is stored) at once, as a first change. */
    synchronized void addListener(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list == null) listeners.put(path, list = new ArrayList<>());
        list.add(listener);
        post(path, listener, values.get(path));
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) list.remove(listener);
    }

    private synchronized boolean isListening(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        return list != null && list.contains(listener);
    }

    private void post(final String path, final ValueEventListener listener, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A listener removed before delivery hears nothing more.
                if (isListening(path, listener)) listener.onDataChange(new DataSnapshot(value));
            }
        });
    }
}
