package com.renletra.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.gif.cache.GifCache;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.photo.Photo;
import app.photo.PhotoAlbum;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.renletra.activity.BaseActivity;
import com.renletra.misc.BitmapCacheActivity;
import com.renletra.misc.DyLog2;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    private BaseActivity activity;
    List<PhotoAlbum> folders;
    ImageLoader imageLoader = null;
    private static DisplayImageOptions thumbOptions;
    private OnAlbumClickListener clickListener = null;
    /**
     * Maps a photo key to the file path its cover was requested from, so a failed load can be
     * matched against the row that started it.
     */
    Hashtable<String, String> coverPaths;
    BitmapCacheActivity fileHelper;

    /**
     * Receives the row position, which is also the index into the sorted list, so getFolder(index)
     * returns the tapped album.
     */
    public interface OnAlbumClickListener {
        void onFolderClick(int index);
    }


    /**
     * Collections.sort reorders the caller's list itself, and folders keeps that same reference,
     * so the caller sees the new order too.
     */
    public AlbumAdapter(final BaseActivity activity, List<PhotoAlbum> list) {
        this.activity = activity;
        this.folders = list;
        coverPaths = new Hashtable<String, String>();

        Collections.sort(list, new Comparator<PhotoAlbum>() {
            // Gives 0 when the cover path is the marker "-1", 1 for an album named Camera, and
            // 1000 for all others or when the name or cover is null.
            private int rank(String cover, String name) {
                if (null == name || null == cover) {
                    return 1000;
                }
                if (cover.equals("-1")) return 0;
                else if (name.equals("Camera")) return 1;
                else return 1000;
            }

            @Override
            public int compare(PhotoAlbum lhs, PhotoAlbum rhs) {
                int r1 = rank(lhs.getCoverPath(), lhs.getName());
                int r2 = rank(rhs.getCoverPath(), rhs.getName());
                // Names decide only when both albums rank 1000, and null names go last. Otherwise
                // the rank difference decides: cover "-1" (0) against Camera (1) gives -1, so the
                // "-1" album goes first, and two Camera albums compare equal.
                if (r1 == 1000 && r2 == 1000) {
                    if (lhs == null && rhs == null) return 0;
                    else if (lhs == null) return 1;
                    else if (rhs == null) return -1;
                    else if (lhs.getName() == null && rhs.getName() == null) return 0;
                    else if (lhs.getName() == null) return 1;
                    else if (rhs.getName() == null) return -1;
                    else return lhs.getName().compareTo(rhs.getName());
                } else return r1 - r2;
            }
        });
        fileHelper = new BitmapCacheActivity();
        fileHelper.clearCache();

        // GifCache is initialised with the application context before its loader is read, so
        // thumbnails go through the loader it holds.
        GifCache.getInstance().init(activity.getApplication());
        imageLoader = GifCache.getInstance().imageLoader;
    }

    public PhotoAlbum getFolder(int position) {
        return folders.get(position);
    }

    public void setOnFolderClickListener(OnAlbumClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getCount() {

        // A null album list reports zero rows.
        return folders != null ? folders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and wired only here, while recycled rows reuse the holder kept in
        // their tag, so each container gets exactly one click listener.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, LayoutRes.sdk_photo_folder_item, null);
            holder.cover = (ImageView) convertView.findViewById(IdRes.imageView_folder);
            holder.nameView = (TextView) convertView.findViewById(IdRes.textView_folder_name);
            holder.countView = (TextView) convertView.findViewById(IdRes.textView_folder_count);
            holder.container = (RelativeLayout) convertView.findViewById(IdRes.cover);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the tag at click time rather than captured here,
                    // because the same container is rebound to other positions as rows recycle.
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof Integer) {
                        int index = (Integer) tag;
                        if (clickListener != null) {
                            clickListener.onFolderClick(index);
                        }
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag is set again on every bind, so a recycled row reports the position it currently
        // shows.
        holder.container.setTag(position);

        PhotoAlbum folder = folders.get(position);
        // The count is joined directly with a string resource suffix, with no separator added.
        holder.countView.setText(folder.getCount() + activity.getResources().getString(StringRes.web_sdk_zhang));
        holder.nameView.setText(folder.getName());

        if (folder.getPhotos() != null && folder.getPhotos().size() > 0) {
            List<Photo> photos = folder.getPhotos();
            // The album's own photo list is sorted in place, by descending sort key, on each bind.
            // Index 0 is then the photo with the largest key, and it becomes the cover.
            Collections.sort(photos, new Comparator<Photo>() {
                @Override
                public int compare(Photo lhs, Photo rhs) {
                    return -lhs.getSortKey().compareTo(rhs.getSortKey());
                }
            });

            String path = photos.get(0).getPath();
            final String urlTag = photos.get(0).getKey();
            final String displayName = photos.get(0).getDisplayName();
            Uri tmpUri = photos.get(0).getUri();

            // The key stored here is what the failure listener further down reads back to check
            // that the view still shows this album.
            holder.cover.setTag(urlTag);

            // With no file path, Android below Q loads the photo key as a file path. From Q on,
            // the photo's Uri is used, or one built from the display name under the external
            // MediaStore images collection.
            if (path == null || path.length() == 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    imageLoader.displayImage("file://" + urlTag, holder.cover, thumbOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }
                    });
                } else {
                    if(tmpUri == null)tmpUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + displayName);
                    Log.i("Uri", "thumb uri " + tmpUri.toString());
                    final ViewHolder holder1 = holder;
                    // If the external Uri fails, one retry goes to the internal images collection
                    // with the same display name. That retry has no listener, so it is not retried
                    // again.
                    imageLoader.displayImage(tmpUri.toString(), holder.cover, thumbOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            final ViewHolder h = holder1;
                            Uri targetUri = Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ""+displayName);
                            imageLoader.displayImage(targetUri.toString(), h.cover, thumbOptions);
                        }



                    });
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Records the path this key is loaded from, for the comparison in
                    // onLoadingFailed.
                    coverPaths.put(urlTag, path);
                    final ViewHolder h = holder;
                    imageLoader.displayImage("file://" + path, holder.cover, thumbOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                case DECODING_ERROR:
                                case NETWORK_DENIED:
                                case OUT_OF_MEMORY:
                                case UNKNOWN:
                                    break;
                            }
                            String tag = (String) view.getTag();
                            if (tag == null || tag.length() == 0) return;
                            String path = "file://" + coverPaths.get(tag);
                            if (path != null && path.equals(s)) {
                                imageLoader.displayImage("file://" + tag, h.cover, thumbOptions);
                            }
                        }
                    });
                } else {
                    // Same route from Q on as the branch above: the photo Uri or a display-name
                    // Uri in the external collection first, then the internal collection if that
                    // fails.
                    if(tmpUri == null)tmpUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + displayName);
                    Log.i("Uri", "thumb uri " + tmpUri.toString());
                    final ViewHolder holder2 = holder;
                    imageLoader.displayImage(tmpUri.toString(), holder.cover, thumbOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            Uri targetUri = Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ""+displayName);
                            imageLoader.displayImage(targetUri.toString(), holder2.cover, thumbOptions);
                        }
                    });
                }
            }
        } else {
            // An album without photos clears any cover left from a recycled row and logs the album
            // name.
            holder.cover.setImageBitmap(null);
            DyLog2.error("no images in bucket " + folder.getName());
        }

        return convertView;
    }

    /**
     * Caches a row's child views; container is the clickable area whose tag holds the row
     * position.
     */
    class ViewHolder {
        private ImageView cover;
        private TextView nameView;
        private TextView countView;
        private RelativeLayout container = null;
    }
}
