/*
 * Marks methods only. With no retention given, it is not readable at runtime.
 */
package com.zallarix.imchecker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface UnityCallable {

}
