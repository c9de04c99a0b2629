/*
 * Declares a single lookup from a string to a_2, whose four constants carry the ints 0 to 3.
 */
package com.google.firebase.j;

import androidx.annotation.NonNull;

public interface f_2 {

	@NonNull
	a_2 a(@NonNull String heartInfo);

	public enum a_2 {
		NONE(0),
		SDK(1),
		GLOBAL(2),
		COMBINED(3);

		private final int a;

		a_2(int value) {
			this.a = value;
		}

		public int a() {
			return this.a;
		}
	}
}
