/*
 * Holds one raw byte array, the element type ChunkList collects.
 */
package app.data;

public class Chunk {
    public byte[] data;
}
