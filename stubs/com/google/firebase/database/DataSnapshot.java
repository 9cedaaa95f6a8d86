package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Stand-in for the value at one location of the in-memory database, with its children in key
 * order.
 */
public class DataSnapshot {
    private final String key;
    // Values below this location by their path from it; "" is this location's own value.
    private final SortedMap<String, Object> values;

    DataSnapshot(String key, SortedMap<String, Object> values) {
        this.key = key;
        this.values = values;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return values.get("");
    }

    public long getChildrenCount() {
        return children().size();
    }

    public Iterable<DataSnapshot> getChildren() {
        return children();
    }

    private List<DataSnapshot> children() {
        SortedMap<String, SortedMap<String, Object>> byChild = new TreeMap<String, SortedMap<String, Object>>();
        for (String path : values.keySet()) {
            if (path.isEmpty())
                continue;
            String child = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
            if (!byChild.containsKey(child))
                byChild.put(child, new TreeMap<String, Object>());
            byChild.get(child).put(path.equals(child) ? "" : path.substring(child.length() + 1), values.get(path));
        }
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        for (String child : byChild.keySet())
            children.add(new DataSnapshot(child, byChild.get(child)));
        return children;
    }
}
