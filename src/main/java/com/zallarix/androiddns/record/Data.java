/*
 * Contract for parsed record data: report its record type and serialize to bytes.
 */
package com.zallarix.androiddns.record;

import de.measite.minidns.Record;

public abstract interface Data {
	Record.TYPE getType();

	byte[] toByteArray();
}
