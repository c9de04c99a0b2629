/*
 * Loads the emoticon table through EmoticonPool and checks its size, its keys against its
 * positions, and the frames of the first and last faces.
 */
package app.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.data.ChunkList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmoticonPoolTest {
    @Before
    public void freshPool() {
        // The pool is a singleton; clearing it makes getInstance load the table afresh.
        EmoticonPool.instance = null;
    }

    @Test
    public void loadsOneFramedEmoticonPerFaceInTableOrder() {
        EmoticonPool pool = EmoticonPool.getInstance(RuntimeEnvironment.getApplication());

        // 126 faces are numbered from 1 to 130: get takes the number and getByIndex the position,
        // so four numbers in that range have no face.
        assertEquals(126, pool.getEmoticons().size());
        ChunkList first = pool.getEmoticons().getByIndex(0);
        assertEquals("face01", first.title);
        assertEquals(1, first.chunks.size());
        assertEquals(first, pool.getEmoticons().get(1));
        ChunkList last = pool.getEmoticons().getByIndex(125);
        assertEquals("face130", last.title);
        assertEquals(last, pool.getEmoticons().get(130));
        // The current frame's bytes must decode as an image, and order must have one entry per
        // frame.
        Bitmap frame = BitmapFactory.decodeByteArray(last.currentChunk().data, 0, last.currentChunk().data.length);
        assertNotNull(frame);
        assertEquals(last.chunks.size(), last.order.length);
    }
}
