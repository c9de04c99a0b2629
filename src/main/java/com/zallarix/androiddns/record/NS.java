/*
 * Parses an NS record exactly as a CNAME, one domain name, and only reports NS as its type.
 */
package com.zallarix.androiddns.record;

import de.measite.minidns.Record;

import java.io.DataInputStream;
import java.io.IOException;

public class NS extends CNAME {
	public NS(DataInputStream is, byte[] resp, int len) throws IOException {
		super(is, resp, len);
	}

	public Record.TYPE getType() {
		return Record.TYPE.NS;
	}
}
