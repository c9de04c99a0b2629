package com.renletra.misc;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A map that keeps its keys in insertion order, so entries can also be read by position. Putting
 * an existing key replaces its value and keeps its place.
 */
public class OrderedMap<K, V> {
    private final ArrayList<K> order = new ArrayList<>();
    private final HashMap<K, V> entries = new HashMap<>();

    public V put(K key, V value) {
        if (!entries.containsKey(key)) {
            order.add(key);
        }
        return entries.put(key, value);
    }

    public V get(Object key) {
        return entries.get(key);
    }

    public V getByIndex(int index) {
        return entries.get(order.get(index));
    }

    public boolean containsKey(Object key) {
        return entries.containsKey(key);
    }

    public V remove(Object key) {
        order.remove(key);
        return entries.remove(key);
    }

    public int size() {
        return order.size();
    }

    public void clear() {
        order.clear();
        entries.clear();
    }

    /** A shallow copy: the same values, in the same order, in a new map. */
    public OrderedMap<K, V> copy() {
        OrderedMap<K, V> copy = new OrderedMap<>();
        copy.order.addAll(order);
        copy.entries.putAll(entries);
        return copy;
    }
}
