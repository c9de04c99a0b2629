/*
 * Holds one DNS question entry (name, type, class and the unicast-response flag) and encodes it in
 * wire format. Equality and hashing compare the encoded bytes, which are built once and cached, so
 * two questions match only when they encode identically.
 */
package com.zallarix.androiddns;

import com.zallarix.androiddns.util.NameUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The entry for "questions" section of DNSMessage.
 */
public class Question {

	public final String name;
	public final Record.CLASS clazz;
	public final Record.TYPE type;
	private final boolean unicastQuery;
	/**
	 * This is filled lazily by toByteArray(); because every field it is built from is final, the
	 * cached bytes never go stale.
	 */
	private byte[] byteArray;

	public Question(String name, Record.TYPE type, Record.CLASS clazz,
			boolean unicastQuery) {
		this.name = name;
		this.type = type;
		this.clazz = clazz;
		this.unicastQuery = unicastQuery;
	}

	public Question(String name, Record.TYPE type, Record.CLASS clazz) {
		this(name, type, clazz, false);
	}

	public Question(String name, Record.TYPE type) {
		this(name, type, Record.CLASS.IN);
	}

	/**
	 * Reads the name with NameUtil.parse, which receives the whole datagram as well as the stream,
	 * then reads the type and the class as unsigned 16-bit values, in that order.
	 */
	public Question(DataInputStream dis, byte[] datagram) throws IOException {
		this.name = NameUtil.parse(dis, datagram);
		this.type = Record.TYPE.getType(dis.readUnsignedShort());
		this.clazz = Record.CLASS.getClass(dis.readUnsignedShort());
		this.unicastQuery = false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof Question)) {
			return false;
		} else {
			// Comparing the encoded bytes means that name, type, class and the unicast flag must
			// all agree.
			return Arrays.equals(this.toByteArray(), ((Question) o).toByteArray());
		}
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(toByteArray());
	}

	public byte[] toByteArray() {
		if (byteArray == null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
			DataOutputStream dos = new DataOutputStream(baos);

			try {
				dos.write(NameUtil.toByteArray(name));
				dos.writeShort(type.getValue());
				// The unicast flag takes the top bit of the class field: a unicast query ORs 1 <<
				// 15 (0x8000) into the class value, and any other query writes the plain class
				// value.
				dos.writeShort((unicastQuery ? 1 << 15 : 0)
						| clazz.getValue());
				dos.flush();
			} catch (IOException e) {
				// Should never happen.
				throw new IllegalStateException(e);
			}

			this.byteArray = baos.toByteArray();
		}

		return this.byteArray;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Question/").append(clazz).append("/").append(type)
				.append(": ").append(name);
		return sb.toString();
	}

}
