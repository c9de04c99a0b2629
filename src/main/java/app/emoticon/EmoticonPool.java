/*
 * Loads emoticon images into an in-memory map keyed by numeric id, with one ChunkList per id. The
 * constructor calls loadZip, which first rebuilds the map from the parallel arrays in
 * EmoticonTable and then streams the bundled asset archive. Each entry's bytes are appended to the
 * list whose id is the entry name's prefix. getInstance lazily creates and keeps a shared instance
 * in the static field. An IOException is printed, which can leave the map only partly filled.
 */
package app.emoticon;

import android.content.Context;

import app.data.Chunk;
import app.data.ChunkList;
import app.data.EmoticonTable;

import com.renletra.misc.DyLog2;
import com.renletra.misc.ImageCompressor;
import com.renletra.misc.OrderedMap;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EmoticonPool {
    public static EmoticonPool instance;
    private static String emotionZipName = "emotion.zip";
    /**
     * Each value carries order and title from EmoticonTable plus the image chunks read from the
     * archive, in entry order.
     */
    private OrderedMap<Integer, ChunkList> emoticons;

    public EmoticonPool(Context context) {
        final long startTime = System.currentTimeMillis();
        try {
            loadZip(context);
        } catch (IOException e) {
            e.printStackTrace();
        }

        final long endTime = System.currentTimeMillis();
        // Logs how many milliseconds loading took.
        DyLog2.error("EmoPool", "time cost:" + (endTime - startTime));
    }

    public static EmoticonPool getInstance(Context context) {
        if (instance == null) {
            instance = new EmoticonPool(context);
        }
        return instance;
    }

    private void loadTable() {
        emoticons = new OrderedMap<>();
        // ids, orders and titles are parallel arrays read at the same index i, and i is also
        // passed to the ChunkList; a non-numeric id makes parseInt throw.
        for (int i = 0; i < EmoticonTable.ids.length; i++) {
            final int id = Integer.parseInt(EmoticonTable.ids[i]);
            ChunkList chunkList = new ChunkList(id, i);
            chunkList.order = EmoticonTable.orders[i];
            chunkList.title = EmoticonTable.titles[i];
            emoticons.put(id, chunkList);
        }
    }

    public OrderedMap<Integer, ChunkList> getEmoticons() {
        return emoticons;
    }

    public void loadZip(Context context) throws IOException {
        // Must run first, because every archive entry is added to a list that this table has
        // already put in the map.
        loadTable();
        final ZipInputStream zipInputStream = new ZipInputStream(context.getAssets().open(emotionZipName));

        ZipEntry entry = zipInputStream.getNextEntry();
        while (entry != null) {
            // entry names look like "<id>_<suffix>"
            String[] parts = entry.getName().split("_");
            // For example "12_a.png" splits into "12" and "a.png"; names with no underscore or
            // with extra underscores are skipped.
            if (parts.length == 2) {
                final byte[] bytes = ImageCompressor.readStreamBytes(zipInputStream);
                int emotionId = Integer.parseInt(parts[0]);
                Chunk chunk = new Chunk();
                chunk.data = bytes;
                // The id prefix must exist in EmoticonTable.ids, otherwise get returns null here.
                emoticons.get(emotionId).chunks.add(chunk);
            }
            entry = zipInputStream.getNextEntry();
        }
    }
}
