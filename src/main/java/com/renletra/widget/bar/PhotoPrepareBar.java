/*
 * Shows the photos currently selected in the shared PhotoSelector as a horizontal strip, plus an
 * add tile while fewer than nine are shown. PhotoAdapter maps each position to a selected photo or
 * to the selector's default photo, and PhotoItemHolder binds a cell. Binding loads the image
 * through GifCache's image loader, picking the source by thumbnail presence and SDK level, and
 * wires a delete button that unselects the photo. Tapping the add tile, marked by the display name
 * empty_id, opens the photo channel menu, while tapping a photo opens the preview activity at that
 * position. Callers call refresh after the selection changes elsewhere.
 */
package com.renletra.widget.bar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.gif.cache.GifCache;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.webres.image.WebManager;
import app.photo.Photo;
import app.storage.PhotoSelector;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.renletra.activity.ActivitySwitcher;
import com.renletra.misc.DyLog2;
import com.renletra.widget.HorizontalListView;
import com.renletra.widget.PhotoChannelMenu;

import java.util.Hashtable;

public class PhotoPrepareBar {

    /**
     * Shared selector instance from WebManager, so changes made elsewhere appear here after
     * refresh.
     */
    private PhotoSelector picker;
    private View rootView;
    private HorizontalListView listView;
    private PhotoAdapter adapter;
    private Activity activity;
    private ImageLoader imageLoader;
    /**
     * Maps a photo key to its thumbnail path. It is filled only below Q and read by the
     * load-failure fallback.
     */
    private Hashtable<String, String> pathMap;
    private PhotoChannelMenu.OnPhotoChosenListener callback;


    // static

    private static DisplayImageOptions imageLoaderConfig = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * context is cast to Activity, so anything else throws ClassCastException here.
     */
    public PhotoPrepareBar(Context context, PhotoChannelMenu.OnPhotoChosenListener listener) {
        activity = (Activity) context;
        callback = listener;

        rootView = View.inflate(activity, LayoutRes.sdk_photo_prepare_view, null);
        listView = (HorizontalListView) rootView.findViewById(IdRes.content);

        adapter = new PhotoAdapter();
        listView.setAdapter(adapter);
        picker = WebManager.getInstance().getPhotoSelector();
        pathMap = new Hashtable<String, String>();

        // GifCache is initialised before its imageLoader field is read.
        GifCache.getInstance().init(activity.getApplication());
        imageLoader = GifCache.getInstance().imageLoader;


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
                try {
                    Photo photo = (Photo)adapter.getItem(position);
                    // The sentinel display name marks the add tile rather than a real photo.
                    if ("empty_id".equals(photo.getDisplayName())) {
                        PhotoChannelMenu.create(activity, activity.getWindow().getDecorView(), callback);
                    } else {
                        // The add tile is always last, so position equals the photo's index in the
                        // visible list.
                        ActivitySwitcher.switchToPhotoPreviewActivity(activity, position, 2, false);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Counts visible photos only, without the add tile.
     */
    public int getPhotoCount() {
        return picker.getVisibleCount();
    }


    public View getRootView() {
        return rootView;
    }

    public void refresh() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds one cell for the add tile while under nine photos. For example, 3 photos give 4
            // cells, 9 give 9, and 12 give 12.
            return picker.getVisibleCount() >= 9 ? picker.getVisibleCount() : picker.getVisibleCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            //position还没超出图片个数
            if (position + 1 <= picker.getVisibleCount()) {
                // Positions below the visible count map straight to selected photos. Any later
                // position gets the default photo.
                return picker.getVisible().getByIndex(position);
            }
            //position+1 > 图片个数(相等意味着是读取“加号”图片)
            return picker.getDefaultPhoto();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in a recycled view's tag, so findViewById runs only when a
            // cell is inflated.
            PhotoItemHolder viewHolder = null;
            if (convertView != null) {
                viewHolder = (PhotoItemHolder) convertView.getTag();
            } else {
                convertView = View.inflate(activity, LayoutRes.sdk_photo_prepare_item, null);
                viewHolder = new PhotoItemHolder(convertView);
                convertView.setTag(viewHolder);
            }

            // The last cell may be the default photo, and bindImage recognises it by display name.
            Photo photo = (Photo) getItem(position);
            viewHolder.bindImage(photo);
            viewHolder.bindDelete(photo, position);
            return convertView;
        }


    }


    private class PhotoItemHolder {
        private ImageView imageView;
        private ImageView deleteView;

        public PhotoItemHolder(View view) {
            imageView = (ImageView) view.findViewById(IdRes.imageView_photo);
            deleteView = (ImageView) view.findViewById(IdRes.imageView_delete);
        }


        /**
         * A null photo leaves the cell as it was, including any recycled content.
         */
        public void bindImage(final Photo photo) {
            if (photo == null)
                return;

            String key = photo.getKey();
            final String thumPath = photo.getPath();

            DyLog2.info("test", "HorizontalListViewAdapter, loadImage, image=" + key + ", thum=" + thumPath);

            String imageUrl = null;
            boolean defaultIcon = "empty_id".equals(photo.getDisplayName());


            deleteView.setVisibility(defaultIcon ? View.GONE : View.VISIBLE);
            if (defaultIcon) {
                // Cancels any pending load so a recycled cell cannot have a late photo drawn over
                // the add icon, then clears the bitmap.
                imageLoader.cancelDisplayTask(imageView);
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(DrawableRes.sdk_add_icon);
            } else {
                // Removes the add icon background a recycled cell may still carry.
                imageView.setBackgroundResource(0);
                // 有thumbnail缓存图片,优先选择ImageLoader加载缓存图片
                if (thumPath != null && thumPath.length() != 0) {
                    // sdk版本小于29
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        pathMap.put(key, thumPath);// 此处是原图的路径键值对
                        // Below Q the thumbnail is loaded as a file URL.
                        imageUrl = "file://" + thumPath;
                        imageLoader.displayImage(imageUrl, imageView, imageLoaderConfig, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                                DyLog2.info("test", "ImageLoader, onLoadComplete, url=" + url);
                            }

                            @Override
                            public void onLoadingStarted(String url, View view) {
                                DyLog2.info("test", "ImageLoader, onLoadStarted, url=" + url);
                            }

                            @Override
                            public void onLoadingFailed(String url, View view,
                                          FailReason failReason) {
                                String message = null;
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        message = "Input/Output error";
                                        break;
                                    case DECODING_ERROR:
                                        message = "Image can't be decoded";
                                        break;
                                    case NETWORK_DENIED:
                                        message = "Downloads are denied";
                                        break;
                                    case OUT_OF_MEMORY:
                                        message = "Out Of Memory error";
                                        break;
                                    case UNKNOWN:
                                        message = "Unknown error";
                                        break;
                                }
                                DyLog2.info("test", "ImageLoader, onLoadFailed, url=" + url + ", failReason=" + message);

                                // Retries only if the view carries a string tag whose mapped path,
                                // as a file URL, equals the failed URL. In that case it loads the
                                // tag itself as a file path.
                                String _thumPath = (String) view.getTag();
                                if (_thumPath != null && _thumPath.length() != 0) {
                                    String thumUrl = "file://" + pathMap.get(_thumPath);
                                    if (thumUrl != null && thumUrl.equals(url)) {
                                        imageLoader.displayImage("file://" + _thumPath, imageView, imageLoaderConfig);
                                    }
                                }
                            }
                        });
                    } else {
                        // sdk版本大于等于29
                        String _file = photo.getDisplayName();
                        Uri uri = photo.getUri();
                        if (uri == null) {
                            if (_file.contains("content://")) {
                                imageUrl = _file;
                            } else {
                                imageUrl = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + _file).toString();
                            }
                        } else {
                            imageUrl = uri.toString();
                        }
                        imageLoader.displayImage(imageUrl, imageView, imageLoaderConfig, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                                DyLog2.info("test", "ImageLoader, onLoadComplete, url=" + url);
                            }

                            @Override
                            public void onLoadingStarted(String url, View view) {
                                DyLog2.info("test", "ImageLoader, onLoadStarted, url=" + url);
                            }

                            @Override
                            public void onLoadingFailed(String url, View view,
                                          FailReason failReason) {
                                String message = null;
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        message = "Input/Output error";
                                        break;
                                    case DECODING_ERROR:
                                        message = "Image can't be decoded";
                                        break;
                                    case NETWORK_DENIED:
                                        message = "Downloads are denied";
                                        break;
                                    case OUT_OF_MEMORY:
                                        message = "Out Of Memory error";
                                        break;
                                    case UNKNOWN:
                                        message = "Unknown error";
                                        break;
                                }
                                DyLog2.info("test", "ImageLoader, onLoadFailed, url=" + url + ", failReason=" + message);
                            }
                        });
                    }
                } else {
                    // 每一个key实际上都是具体的存在手机上的原图物理地址
                    // sdk版本小于29
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // 直接读原始图像做显示
                        imageUrl = "file://" + key;
                    } else {
                        // sdk版本大于等于29
                        String _file = photo.getDisplayName();
                        Uri uri = photo.getUri();
                        if (uri == null) {
                            if (_file.contains("content://")) {
                                imageUrl = _file;
                            } else {
                                imageUrl = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + _file).toString();
                            }
                        } else {
                            imageUrl = uri.toString();
                        }
                    }
                    // One load call serves both SDK branches that have no thumbnail. Failures are
                    // only logged, with no retry.
                    imageLoader.displayImage(imageUrl, imageView, imageLoaderConfig, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String url, View view) {
                            DyLog2.info("test", "ImageLoader, onLoadStarted, url=" + url);
                        }

                        @Override
                        public void onLoadingFailed(String url, View view,
                                      FailReason failReason) {
                            DyLog2.info("test", "ImageLoader, onLoadFailed, url=" + url + ", failReason=" + failReason.getType());
                        }
                    });
                }
            }
        }


        /**
         * The listener is rebound on every getView, so it always captures the photo shown in the
         * cell now. Unselecting and then notifying shrinks the strip: deleting one of 9 leaves 8
         * photos plus the add tile, which is 9 cells.
         */
        public void bindDelete(final Photo photo, int position) {
            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    picker.unselectVisible(photo);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
