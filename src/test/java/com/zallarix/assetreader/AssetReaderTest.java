/*
 * Compares AssetInfo reads against the raw bytes of src/main/assets/emotion.zip read straight from
 * disk. The comparison covers position tracking, seeking from each origin, Reset and short reads,
 * plus the existence check and the null result for a missing asset. A UnityPlayerActivity is built
 * in setUp before any AssetReader call.
 */
package com.zallarix.assetreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AssetReaderTest {
    private byte[] zip;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        zip = Files.readAllBytes(Paths.get("src/main/assets/emotion.zip"));
    }

    /**
     * Expected bytes for the half-open range from inclusive to exclusive.
     */
    private byte[] bytes(int from, int to) {
        return Arrays.copyOfRange(zip, from, to);
    }

    @Test
    public void readAndSeekFromEachOrigin() {
        AssetInfo asset = AssetReader.CreateAsset("emotion.zip");
        assertEquals(zip.length, asset.GetLength());
        assertArrayEquals(bytes(0, 7), asset.Read(7));
        assertEquals(7, asset.GetPos());

        // Origin 1 seeks from the current position and returns the new one: 7 + 7 = 14.
        assertEquals(14, asset.Seek(7, 1));
        assertArrayEquals(bytes(14, 21), asset.Read(7));
        // Origin 0 is absolute. Origin 2, below, counts from the end, so -6 lands six bytes before
        // the end.
        assertEquals(2, asset.Seek(2, 0));
        assertArrayEquals(bytes(2, 7), asset.Read(5));
        assertEquals(zip.length - 6, asset.Seek(-6, 2));
        // Asking for 100 bytes with six left returns just those six and leaves the position at the
        // file length.
        assertArrayEquals(bytes(zip.length - 6, zip.length), asset.Read(100));
        assertEquals(zip.length, asset.GetPos());

        // Reset returns to position 0, so the first byte can be read again.
        asset.Reset();
        assertEquals(0, asset.GetPos());
        assertArrayEquals(bytes(0, 1), asset.Read(1));
        // A negative count returns null rather than an empty array.
        assertNull(asset.Read(-1));
        asset.Close();
    }

    @Test
    public void missingAssetGivesNoReader() {
        assertTrue(AssetReader.IsAssetExist("emotion.zip"));
        assertFalse(AssetReader.IsAssetExist("missing.txt"));
        assertNull(AssetReader.CreateAsset("missing.txt"));
    }
}
