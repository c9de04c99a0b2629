/*
 * Checks how AlbumManager groups MediaStore pictures into albums. Three JPEGs in two folders,
 * modified at 100, 300 and 200, give the all-pictures album plus one album for each first path
 * segment, each newest first.
 */
package com.renletra.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.net.Uri;

import app.photo.Photo;
import app.photo.PhotoAlbum;

import com.renletra.activity.Pictures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumManagerTest {
    @Test
    public void picturesGroupByFolderAfterTheAlbumOfAllNewestFirst() throws Exception {
        Uri a = Pictures.put("DCIM/Camera", "a.jpg", 100, Color.RED);
        Uri b = Pictures.put("Pictures/Shots", "b.jpg", 300, Color.GREEN);
        Uri c = Pictures.put("DCIM/Camera", "c.jpg", 200, Color.BLUE);
        AlbumManager manager = AlbumManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());

        // true includes the all-pictures album; false, checked at the end, leaves only the 2
        // folder albums.
        List<PhotoAlbum> albums = manager.getAlbums(true);
        assertEquals(3, albums.size());
        // Newest first across folders: b (300), c (200), a (100).
        assertAlbum(albums.get(0), "相册", b, c, a);
        assertEquals(AlbumManager.ALL_PHOTOS_COVER, albums.get(0).getCoverPath());
        assertAlbum(albums.get(1), "Pictures", b);
        // DCIM/Camera is grouped under its first path segment, DCIM, newest first: c (200) before
        // a (100).
        assertAlbum(albums.get(2), "DCIM", c, a);
        Photo newest = albums.get(2).getPhotos().get(0);
        // A folder album's cover is its newest photo's key, and that key is the path of an
        // existing file.
        assertEquals(newest.getKey(), albums.get(2).getCoverPath());
        assertTrue(new File(newest.getKey()).isFile());
        // The display name matches the last path segment of the photo's URI.
        assertEquals(c.getLastPathSegment(), newest.getDisplayName());
        // Sort keys order the same way as the list: the newer photo compares greater.
        assertTrue(newest.getSortKey().compareTo(albums.get(2).getPhotos().get(1).getSortKey()) > 0);

        assertEquals(2, manager.getAlbums(false).size());
    }

    /**
     * Checks an album's name and count, and its photo URIs in order.
     */
    private static void assertAlbum(PhotoAlbum album, String name, Uri... photos) {
        assertEquals(name, album.getName());
        assertEquals(photos.length, album.getCount());
        for (int i = 0; i < photos.length; i++) {
            assertEquals(photos[i], album.getPhotos().get(i).getUri());
        }
    }
}
