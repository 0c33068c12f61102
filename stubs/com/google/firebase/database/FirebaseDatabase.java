/*
 * Stand-in for Firebase's Realtime Database client and server, which no registry here serves:
 * one in-memory tree per process, loaded at first use from the JSON file that the system property
 * "firebase.database.json" names (none: an empty database). Listeners are called on the main
 * thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    public static final String DATA_FILE_PROPERTY = "firebase.database.json";

    /** Firebase's key order: 32-bit integer keys by value first, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            boolean aInt = a.matches("-?(0|[1-9]\\d{0,8})"), bInt = b.matches("-?(0|[1-9]\\d{0,8})");
            if (aInt && bInt) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            return aInt != bInt ? (aInt ? -1 : 1) : a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;
    private Object root;
    private final List<Listening> listenings = new ArrayList<>();
    private long lastPushId;

    public static synchronized FirebaseDatabase getInstance() {
        // Unlike Firebase, whose getInstance needs an initialized default FirebaseApp and throws
        // without one, this stub builds its database with no app. When the property names a file,
        // it takes the tree from that JSON, not from a server.
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty(DATA_FILE_PROPERTY);
            if (file != null) {
                try {
                    String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                    instance.root = normalize(new JSONTokener(json).nextValue());
                } catch (Exception e) {
                    throw new DatabaseException("Can't load " + file + ": " + e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** A stored value: String, Long, Double, Boolean, or a key-ordered map; null for nothing. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof String || value instanceof Long || value instanceof Double || value instanceof Boolean) return value;
        Map<String, Object> node = new TreeMap<>(KEY_ORDER);
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(node, key, normalize(object.opt(key)));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) put(node, "" + i, normalize(((JSONArray) value).opt(i)));
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) put(node, e.getKey().toString(), normalize(e.getValue()));
        } else {
            throw new DatabaseException("Can't store a " + value.getClass().getName());
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        if (value != null) node.put(key, value);
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, String path) {
        for (String key : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    Object get(String path) {
        return normalize(get(root, path));
    }

    String pushId() {
        lastPushId = Math.max(System.currentTimeMillis() << 12, lastPushId + 1);
        // Push ids here are "-" plus 16 hex digits of the time in milliseconds shifted left 12
        // bits, or of the last id plus one. Firebase's own push ids are 20 characters from a
        // 64-character alphabet, with random characters after the time part.
        return String.format("-%016x", lastPushId);
    }

    /** Stores the value at the path, then tells every listener whose node it changed. */
    @SuppressWarnings("unchecked")
    void set(String path, Object value) {
        List<Object> before = new ArrayList<>();
        for (Listening l : listenings) before.add(get(l.path));
        String[] keys = segments(path);
        if (keys.length == 0) {
            root = normalize(value);
        } else {
            Map<String, Object> top = root instanceof Map ? (Map<String, Object>) root : new TreeMap<String, Object>(KEY_ORDER);
            Map<String, Object> node = top;
            List<Map<String, Object>> parents = new ArrayList<>();
            for (int i = 0; i < keys.length - 1; i++) {
                parents.add(node);
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) node.put(keys[i], next = new TreeMap<String, Object>(KEY_ORDER));
                node = (Map<String, Object>) next;
            }
            Object stored = normalize(value);
            if (stored == null) node.remove(keys[keys.length - 1]);
            else node.put(keys[keys.length - 1], stored);
            // Firebase keeps no empty node: drop the parents that the removal emptied.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(keys[i]);
                node = parents.get(i);
            }
            root = top.isEmpty() ? null : top;
        }
        for (int i = 0; i < before.size(); i++) {
            Listening l = listenings.get(i);
            Object now = get(l.path);
            if (before.get(i) == null ? now != null : !before.get(i).equals(now)) l.changed(before.get(i), now);
        }
    }

    /**
     * Listeners here never get onCancelled, since this stub checks no access; Firebase calls it
     * when the database rules deny the read.
     */
    void listen(Listening l) {
        listenings.add(l);
        l.changed(null, get(l.path));
    }

    void unlisten(Object listener, boolean children) {
        for (Iterator<Listening> it = listenings.iterator(); it.hasNext(); ) {
            Listening l = it.next();
            if (l.listener == listener && l.children == children) it.remove();
        }
    }

    /** One added listener at a path; it hears of changes on the main thread, while it stays. */
    static class Listening {
        final DatabaseReference ref;
        final String path;
        final Object listener;
        final boolean children;

        Listening(DatabaseReference ref, Object listener, boolean children) {
            this.ref = ref;
            this.path = ref.path;
            this.listener = listener;
            this.children = children;
        }

        @SuppressWarnings("unchecked")
        void changed(Object before, final Object now) {
            if (!children) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((ValueEventListener) listener).onDataChange(new DataSnapshot(ref, now));
                    }
                });
                return;
            }
            final ChildEventListener childListener = (ChildEventListener) listener;
            Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : new TreeMap<String, Object>();
            Map<String, Object> current = now instanceof Map ? (Map<String, Object>) now : new TreeMap<String, Object>();
            for (final Map.Entry<String, Object> e : old.entrySet()) {
                if (!current.containsKey(e.getKey())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
                        }
                    });
                }
            }
            String previous = null;
            for (final Map.Entry<String, Object> e : current.entrySet()) {
                final String previousKey = previous;
                final Object was = old.get(e.getKey());
                if (!e.getValue().equals(was)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            DataSnapshot child = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                            if (was == null) childListener.onChildAdded(child, previousKey);
                            else childListener.onChildChanged(child, previousKey);
                        }
                    });
                }
                previous = e.getKey();
            }
        }

        private void post(final Runnable call) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (ref.database.listenings.contains(Listening.this)) call.run();
                }
            });
        }
    }
}
