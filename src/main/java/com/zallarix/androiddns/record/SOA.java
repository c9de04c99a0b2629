/*
 * Parses SOA record data in wire order: two domain names, then five 32-bit integers read one after
 * another, so the field reads must stay in this sequence.
 */
package com.zallarix.androiddns.record;

import de.measite.minidns.Record;
import de.measite.minidns.util.NameUtil;

import java.io.DataInputStream;
import java.io.IOException;

public class SOA implements Data {
	public final long minimum;
	public final String mname;
	public final String rname;
	public final long serial;
	public final int refresh;
	public final int retry;
	public final int expire;

	public SOA(DataInputStream is, byte[] resp, int len) throws IOException {
		this.mname = NameUtil.parse(is, resp);
		this.rname = NameUtil.parse(is, resp);
		// Masking with 0xFFFFFFFFL reads the serial as unsigned, so 0xFFFFFFFF becomes 4294967295,
		// not -1; minimum is read the same way, the three timers stay signed.
		this.serial = (0xFFFFFFFFL & is.readInt());
		this.refresh = is.readInt();
		this.retry = is.readInt();
		this.expire = is.readInt();
		this.minimum = (0xFFFFFFFFL & is.readInt());
	}

	public Record.TYPE getType() {
		return Record.TYPE.SOA;
	}

	public byte[] toByteArray() {
		throw new UnsupportedOperationException("Not implemented yet");
	}
}
