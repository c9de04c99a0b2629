package com.zallarix.assetreader;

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

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AssetReaderTest {
    // sample.txt: "A small asset shipped for the example scripts: AssetReader and NativeHelp read it.\n", 83 bytes.

    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void readAndSeekFromEachOrigin() {
        AssetInfo asset = AssetReader.CreateAsset("sample.txt");
        assertEquals(83, asset.GetLength());
        assertEquals("A small", text(asset.Read(7)));
        assertEquals(7, asset.GetPos());

        assertEquals(14, asset.Seek(7, 1));
        assertEquals("shipped", text(asset.Read(7)));
        assertEquals(2, asset.Seek(2, 0));
        assertEquals("small", text(asset.Read(5)));
        assertEquals(77, asset.Seek(-6, 2));
        assertEquals("d it.\n", text(asset.Read(100)));
        assertEquals(83, asset.GetPos());

        asset.Reset();
        assertEquals(0, asset.GetPos());
        assertEquals("A", text(asset.Read(1)));
        assertNull(asset.Read(-1));
        asset.Close();
    }

    @Test
    public void missingAssetGivesNoReader() {
        assertTrue(AssetReader.IsAssetExist("sample.txt"));
        assertFalse(AssetReader.IsAssetExist("missing.txt"));
        assertNull(AssetReader.CreateAsset("missing.txt"));
    }
}
