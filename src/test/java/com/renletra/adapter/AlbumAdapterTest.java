/*
 * Checks the order AlbumAdapter shows albums in: the album with the ALL_PHOTOS_COVER cover first,
 * then Camera, then the rest by name, with a null name shown last as an empty label.
 */
package com.renletra.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import app.photo.PhotoAlbum;
import app.res.IdRes;

import com.renletra.activity.BaseActivity;
import com.renletra.misc.AlbumManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumAdapterTest {
    @Test
    public void allPicturesComeFirstThenCameraThenTheRestByName() {
        List<PhotoAlbum> albums = new ArrayList<>();
        for (String name : new String[]{"Screenshots", "Camera", "相册", "Downloads", null}) {
            PhotoAlbum album = new PhotoAlbum();
            album.setName(name);
            // Only the album named 相册 gets the ALL_PHOTOS_COVER cover; the others get ordinary
            // file paths.
            album.setCoverPath("相册".equals(name) ? AlbumManager.ALL_PHOTOS_COVER : "/sdcard/" + name + "/1.jpg");
            albums.add(album);
        }
        AlbumAdapter adapter = new AlbumAdapter(Robolectric.buildActivity(BaseActivity.class).setup().get(), albums);

        // The albums are given in mixed order, and the null-named one comes back last with an
        // empty label.
        String[] order = {"相册", "Camera", "Downloads", "Screenshots", ""};
        for (int i = 0; i < order.length; i++) {
            TextView name = adapter.getView(i, null, null).findViewById(IdRes.textView_folder_name);
            assertEquals(order[i], name.getText().toString());
        }
    }
}
