/*
 * Keeps a TXT record's data as raw bytes and splits it on demand into length-prefixed strings,
 * which getText joins with " / " for display.
 */
package com.zallarix.androiddns.record;

import de.measite.minidns.Record;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TXT implements Data {
	protected final byte[] blob;

	public TXT(DataInputStream is, byte[] resp, int len) throws IOException {
		this.blob = new byte[len];
		is.readFully(this.blob);
	}

	public byte[] getBlob() {
		return this.blob;
	}

	public List<byte[]> getExtents() {
		List<byte[]> extents = new ArrayList<byte[]>();
		int i = 0;
		while (i < this.blob.length) {
			// Each extent is one length byte, masked to 0-255, then that many bytes: bytes
			// 2,'h','i',1,'x' give "hi" and "x".
			int length = this.blob[i] & 0xFF;
			// If a length byte runs past the blob's end, copyOfRange pads that extent with zero
			// bytes.
			extents.add(Arrays.copyOfRange(this.blob, i + 1, i + 1 + length));
			i = i + 1 + length;
		}
		return extents;
	}

	public String getText() {
		List<byte[]> extents = getExtents();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < extents.size() - 1; i++) {
			// Bytes are decoded with the platform default charset.
			sb.append(new String(extents.get(i)));
			sb.append(" / ");
		}
		sb.append(new String(extents.get(extents.size() - 1)));
		return sb.toString();
	}

	public Record.TYPE getType() {
		return Record.TYPE.TXT;
	}

	public byte[] toByteArray() {
		return this.blob;
	}

	public String toString() {
		return "\"" + getText() + "\"";
	}
}
