package com.renletra.misc;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a content Uri from a picker into a file Uri, for pages that upload a file.
 */
public class UriPathUtils {
    /**
     * A media document ("image:12") becomes its MediaStore row first; then the row's file path is
     * looked up. The Uri comes back unchanged when no path is found.
     */
    public static Uri getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
            if (typeAndId.length == 2 && "image".equals(typeAndId[0])) {
                Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(typeAndId[1]));
                Uri file = AlbumManager.getPath(context, row);
                return file == row ? uri : file;
            }
        }
        return AlbumManager.getPath(context, uri);
    }
}
