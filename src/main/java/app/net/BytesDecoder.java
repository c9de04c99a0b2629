/*
 * Turns a byte array into a string; the encoding is left to implementations.
 */
package app.net;

public interface BytesDecoder {
	
	public String decode(byte[] contents);
}
