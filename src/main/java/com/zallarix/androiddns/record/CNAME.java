/*
 * Holds the target domain name of a DNS record, read from the stream with NameUtil.parse, which
 * also gets the full response buffer to follow name pointers into it.
 */
package com.zallarix.androiddns.record;

import de.measite.minidns.Record;
import de.measite.minidns.util.NameUtil;

import java.io.DataInputStream;
import java.io.IOException;

public class CNAME implements Data {
	public final String name;

	/**
	 * The len argument goes unused; the encoded name itself decides how many bytes are read.
	 */
	public CNAME(DataInputStream is, byte[] resp, int len) throws IOException {
		this.name = NameUtil.parse(is, resp);
	}

	public Record.TYPE getType() {
		return Record.TYPE.CNAME;
	}

	public byte[] toByteArray() {
		throw new UnsupportedOperationException("Not implemented yet");
	}

	public String toString() {
		return "to \"" + this.name + "\"";
	}
}
