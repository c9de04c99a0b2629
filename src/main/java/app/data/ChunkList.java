/*
 * Groups Chunk objects under a title with a capacity and a position; the current chunk is found by
 * mapping position through EmoticonTable.order.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

public class ChunkList {
    public String title;
    public List<Chunk> chunks;
    public int position;
    public int[] order;
    public int capacity;
    public ChunkList(int capacity,int position){
        this.capacity=capacity;
        this.chunks=new ArrayList<>();
        this.position=position;
    }
    /**
     * The value at EmoticonTable.order[position] is the index into chunks; either index being out
     * of range throws.
     */
    public Chunk currentChunk(){
        return this.chunks.get(EmoticonTable.order[position]);
    }
}
