/*
 * Compares two HashList keys; negative places key1 before key2.
 */
package com.zallarix.uploaddata.upload.misc.collections;

public interface KeyComparator<K> {
    public int compare(K key1, K key2);
}
