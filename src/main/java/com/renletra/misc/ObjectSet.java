package com.renletra.misc;

import java.util.HashSet;

/**
 * A set of objects; its users only add to it.
 */
public class ObjectSet<T> extends HashSet<T> {
}
