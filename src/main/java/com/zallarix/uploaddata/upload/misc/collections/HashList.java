/*
 * Keeps key-value pairs in a Hashtable for lookup by key and in a LinkedList of the same Entry
 * objects that fixes their order, by insertion or after sort. Every public method is synchronized
 * on the instance, so the two structures always change together. Re-putting a key removes its old
 * entry first, so the key moves to the end. Positions are indexes into the list.
 */
package com.zallarix.uploaddata.upload.misc.collections;

import app.sysutil.ApmLog;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * 同时实现 hashmap 与 linkedlist 的特性.
 * 容器中值的排序方式，有 HashList 自己维护！
 */
public class HashList<K, T> implements Serializable {
    /**
     * Maps each key to its Entry; Hashtable throws NullPointerException on a null key, so null
     * keys are rejected.
     */
    private Hashtable<K, Entry> keyMap = null;
    /**
     * Holds the same Entry objects as keyMap, in the container's order.
     */
    private LinkedList<Entry> orderedList = null;

    class Entry implements Serializable {
        private K key = null;
        private T value = null;

        public Entry(K key, T value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return key;
        }

        public T getValue() {
            return value;
        }
    }

    public HashList() {
        keyMap = new Hashtable<K, Entry>();
        orderedList = new LinkedList<Entry>();
    }


    /**
     * An out-of-range position is logged and returns null, which matches a stored null value, so
     * null alone does not mean out of range.
     */
    public synchronized T getByPosition(int position) {
        if (position < 0 || position >= orderedList.size()) {
            ApmLog.debug("HashList getByPosition pos= " + position + "/ size= "
                    + orderedList.size());
            return null;
        }

        return orderedList.get(position).getValue();
    }

    public synchronized K getKeyByPosition(int position) {
        if (position < 0 || position >= orderedList.size()) {
            ApmLog.debug("HashList getKeyByPosition pos= " + position + "/ size= "
                    + orderedList.size());
            return null;
        }

        return orderedList.get(position).getKey();
    }

    /**
     * Example: put a, put b, put a again gives order b, a with the new value for a.
     */
    public synchronized void put(K k, T t) {
        if (keyMap.containsKey(k)) {
            remove(k);
        }
        Entry entry = new Entry(k, t);
        keyMap.put(k, entry);
        orderedList.add(entry);
    }

    public synchronized T remove(K k) {
        Entry entry = keyMap.get(k);
        if (entry == null)
            return null;

        keyMap.remove(k);
        // Entry does not override equals, so this removes the exact entry found in keyMap, after a
        // linear scan.
        orderedList.remove(entry);

        return entry.getValue();
    }

    public synchronized void clear() {
        orderedList.clear();
        keyMap.clear();
    }

    public synchronized int size() {
        return orderedList.size();
    }


    /*
    * 容器中的值，需要根据键值进行排序时使用。
    */
    public synchronized void sort(final KeyComparator<K> keyComparator) {
        Comparator<Entry> hashListEntryComparator = new Comparator<Entry>() {

            @Override
            public int compare(Entry arg0, Entry arg1) {
                return keyComparator.compare(arg0.getKey(), arg1.getKey());
            }

        };

        // Only list order changes; keyMap keeps the same Entry objects. Later puts append to the
        // end, so the sorted order is not kept.
        Collections.sort(orderedList, hashListEntryComparator);
    }

}
