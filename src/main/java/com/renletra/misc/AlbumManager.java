package com.renletra.misc;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.photo.Photo;
import app.photo.PhotoAlbum;
import app.res.StringRes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reads the pictures of the MediaStore into albums, one per folder (bucket).
 */
public class AlbumManager {
    /** The cover path that marks the album of all pictures; the album list shows it first. */
    public static final String ALL_PHOTOS_COVER = "-1";

    private static AlbumManager instance;
    private Context context;

    public static AlbumManager getInstance() {
        if (instance == null) {
            instance = new AlbumManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Each picture becomes a Photo keyed by its file path, with its MediaStore id as display name,
     * its content Uri, and its modification time as sort key. With withAll an album of all
     * pictures comes first.
     */
    public List<PhotoAlbum> getAlbums(boolean withAll) {
        Map<String, PhotoAlbum> albums = new LinkedHashMap<>();
        PhotoAlbum all = new PhotoAlbum();
        all.setName(context.getString(StringRes.web_sdk_album));
        all.setCoverPath(ALL_PHOTOS_COVER);
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Photo photo = new Photo();
                photo.setKey(cursor.getString(1));
                photo.setPath("");
                photo.setDisplayName(String.valueOf(id));
                photo.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                photo.setSortKey(String.format("%015d", cursor.getLong(3)));
                String bucket = cursor.getString(2);
                PhotoAlbum album = albums.get(bucket);
                if (album == null) {
                    album = new PhotoAlbum();
                    album.setName(bucket);
                    album.setCoverPath(photo.getKey());
                    albums.put(bucket, album);
                }
                album.addPhoto(photo);
                all.addPhoto(photo);
            }
        }
        List<PhotoAlbum> list = new ArrayList<>();
        if (withAll) {
            if (all.getPhotos() == null) {
                all.setPhotos(new LinkedList<Photo>());
            }
            list.add(all);
        }
        list.addAll(albums.values());
        return list;
    }

    /** The file Uri of a MediaStore row; the Uri itself when the row has no file path. */
    public static Uri getPath(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return Uri.parse("file://" + cursor.getString(0));
            }
        } catch (Exception e) {
            DyLog2.error("AlbumManager", "no path for " + uri + ": " + e);
        }
        return uri;
    }
}
