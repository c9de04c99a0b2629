/*
 * Checks that OrderedMap keeps entries in insertion order through replacement, removal and clear,
 * and that a copy taken before a removal does not change when the original does.
 */
package com.renletra.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OrderedMapTest {
    @Test
    public void keepsInsertionOrderThroughReplaceRemoveAndCopy() {
        OrderedMap<String, Integer> map = new OrderedMap<>();
        map.put("b", 1);
        map.put("a", 2);
        map.put("c", 3);
        // Putting "b" again replaces its value but keeps its first slot, so the size stays 3 and
        // index 0 now reads 4.
        map.put("b", 4);
        assertEquals(3, map.size());
        assertEquals(Integer.valueOf(4), map.getByIndex(0));
        assertEquals(Integer.valueOf(2), map.get("a"));

        OrderedMap<String, Integer> copy = map.copy();
        map.remove("a");
        assertFalse(map.containsKey("a"));
        assertEquals(Integer.valueOf(3), map.getByIndex(1));
        assertEquals(3, copy.size());
        assertEquals(Integer.valueOf(2), copy.getByIndex(1));

        map.clear();
        assertEquals(0, map.size());
        assertNull(map.get("b"));
    }
}
