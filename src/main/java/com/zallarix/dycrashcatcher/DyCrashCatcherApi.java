/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.zallarix.dycrashcatcher;

public class DyCrashCatcherApi {
}
