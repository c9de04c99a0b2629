/*
 * Grid adapter that shows a list of Photo items as image cells, each with a selection checkbox,
 * and records picks in the PhotoSelector taken from WebManager. getView inflates or reuses a cell,
 * and its PhotoItemHolder stores the photo in the checkbox and cover tags and the photo key in the
 * image view tag. The listeners and the load-failure fallback read those tags back later. Images
 * load through the ImageLoader held by GifCache: from file paths before Android Q, and from
 * MediaStore content URIs from Q on. The refresh listener is called before each data-set change.
 */
package com.renletra.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import app.gif.cache.GifCache;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.webres.image.WebManager;
import app.photo.Photo;
import app.storage.PhotoSelector;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.renletra.activity.BaseActivity;
import com.renletra.misc.DyLog2;
import com.renletra.misc.ObjectSet;
import com.renletra.widget.checkbox.CheckChangeListener;
import com.renletra.widget.checkbox.ImageCheckBox;
import com.renletra.widget.checkbox.PhotoSelectImageCheckBox;

import java.util.Hashtable;
import java.util.LinkedList;

public class ImageGridAdapter extends BaseAdapter {

    /**
     * Optional; while it is null, refresh and notifyDataSetChanged skip the callback.
     */
    private RefreshListener refreshListener;
    public interface RefreshListener {
        public void onRefresh();
    }

    public void setOnRefreshListener(RefreshListener refreshListener){
        this.refreshListener = refreshListener;
    }

    private Activity activity;
    private ObjectSet<View> recycledViews;
    private LinkedList<Photo> photoList;
    /**
     * Maps a photo key to its thumbnail path. It is filled only on the pre-Q thumbnail route, so
     * that a failed thumbnail load can be traced back to the original file.
     */
    private Hashtable<String, String> thumbPaths;

    ImageLoader imageLoader = null;
    private static DisplayImageOptions imageOptions;

    private PhotoSelector selectionManager = null;
    /**
     * Upper bound on selections, checked against the selector's count before each new pick;
     * defaults to 9 and is changed through setMaxSelectCount.
     */
    private int maxSelectCount = 9;

    private OnPhotoClickListener itemClickListener = null;
    public void refresh(){
        if(refreshListener!=null){
            refreshListener.onRefresh();
        }
    }
    /**
     * The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
     */
    public ImageGridAdapter(BaseActivity activity, LinkedList<Photo> photoList) {
        this.photoList = photoList;
        this.recycledViews = new ObjectSet<View>();
        this.thumbPaths = new Hashtable<String, String>();
        this.activity = activity;

        this.selectionManager = WebManager.getInstance().getPhotoSelector();

        // GifCache must be initialised with the application before its imageLoader field is read
        // on the next line.
        GifCache.getInstance().init(activity.getApplication());
        this.imageLoader = GifCache.getInstance().imageLoader;
    }


    /**
     * Calls the refresh listener first, then lets BaseAdapter notify its observers.
     */
    @Override
    public void notifyDataSetChanged() {
        if(refreshListener!=null){
            refreshListener.onRefresh();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid instead of failing in size().
        if (null == photoList) {
            return 0;
        }
        return photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * A recycled cell carries its holder in the tag, so the view lookups and listener setup in the
     * holder run once per inflated cell. bind then overwrites every tag and the check state, so
     * values from the cell's previous photo do not carry over.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoItemHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(this.activity, LayoutRes.sdk_photo_item, null);
            holder = new PhotoItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoItemHolder) convertView.getTag();
        }

        holder.bind(photoList.get(position));
        recycledViews.add(convertView);
        return convertView;
    }

    /**
     * Listeners are set once here and read the photo from a view tag when the event fires, so they
     * act on the photo most recently bound to this cell.
     */
    private class PhotoItemHolder {
        private ImageView photoView = null;
        private ImageView coverView = null;
        private PhotoSelectImageCheckBox checkBox = null;

        public PhotoItemHolder(View convertView) {
            this.photoView = (ImageView) convertView.findViewById(IdRes.imageView_photo);
            this.coverView = (ImageView) convertView.findViewById(IdRes.cover);
            this.checkBox = (PhotoSelectImageCheckBox) convertView.findViewById(IdRes.checkbox_select_item);
            this.checkBox.setVisibility(View.VISIBLE);

            this.checkBox.setOnCheckChangeListener(new CheckChangeListener() {
                @Override
                public void onCheckChanged(ImageCheckBox checkBox, boolean isChecked) {
                    // The photo comes from the tag rather than a captured variable because the
                    // cell may have been rebound since this listener was created.
                    Photo photo = (Photo) checkBox.getTag();

                    if(isChecked){
                        // At the limit, the tick is reverted and a toast shows the maximum. For
                        // example, with the default 9 and 9 already selected, a tenth tick is
                        // undone and nothing is added.
                        if (selectionManager.getSelectedCount() >= maxSelectCount) {
                            PhotoItemHolder.this.checkBox.setChecked(false);
                            Toast.makeText(activity, activity.getString(StringRes.web_sdk_mention_max_upload_size) + maxSelectCount + activity.getString(StringRes.web_sdk_photo_per), Toast.LENGTH_SHORT).show();
                        } else {
                            selectionManager.select(photo);
                        }
                    }else{
                        selectionManager.unselectSelected(photo);
                    }
                }
            });

            this.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Photo photo = (Photo) coverView.getTag();
                    // The index comes from the selector, not from the grid position; when the
                    // selector returns -1 the click is dropped and the listener is not called.
                    int index = selectionManager.indexOf(photo);
                    if (index == -1) {
                        return;
                    }
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(photo, index);
                }
            });

        }

        /**
         * The key goes into the image view tag because the pre-Q thumbnail failure handler reads
         * it back to find the original file.
         */
        public void bind(Photo photo) {
            this.checkBox.setTag(photo);
            this.coverView.setTag(photo);
            this.photoView.setTag(photo.getKey());

            // Both branches are needed: without setting false, a reused cell would keep the
            // previous photo's tick.
            if(photo.getSelected()){
                this.checkBox.setChecked(true);
            }else{
                this.checkBox.setChecked(false);
            }
            loadImage(photo);
        }

        /**
         * Chooses one of four load routes from the thumbnail path and the SDK level. A null or
         * empty thumbnail path loads the original directly. From Q on, the thumbnail path is
         * ignored and the MediaStore URI is used either way.
         */
        public void loadImage(final Photo photo) {
            final String path = photo.getKey();
            final String thumPath = photo.getPath();
            final String displayName = photo.getDisplayName();
            final Uri uri=photo.getUri();
            DyLog2.info("test", "ImageGridAdapter, loadImage, image="+path+", thum="+thumPath);


            if(thumPath==null||thumPath.length()==0) {
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
                    imageLoader.displayImage("file://" + path, this.photoView, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            DyLog2.info("test", "ImageLoader, onLoadStarted, url=" + imageUri);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            DyLog2.info("test", "ImageLoader, onLoadFailed, url=" + imageUri + ", failReason=" + failReason.getType());
                        }
                    });
                }else{
                    Uri destUri=uri;
                    // Without a stored Uri, one is built from the display name under the external
                    // images table, e.g. name a.jpg is appended to EXTERNAL_CONTENT_URI.
                    if(uri==null) {
                        destUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + displayName);
                    }
                    imageLoader.displayImage(destUri.toString(), this.photoView, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // On failure there is one retry under INTERNAL_CONTENT_URI with the
                            // same name; the retry has no listener, so a second failure goes no
                            // further.
                            Uri imageUri2 = Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "" + displayName);
                            imageLoader.displayImage(imageUri2.toString(), photoView, imageOptions);
                        }
                    });
                }
            } else{
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
                    // Recorded before loading so that the failure handler below can map the key
                    // back to this thumbnail.
                    thumbPaths.put(path, thumPath);
                    imageLoader.displayImage("file://" + thumPath, this.photoView, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            DyLog2.info("test", "ImageLoader, onLoadStarted, url=" + imageUri);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            DyLog2.info("test", "ImageLoader, onLoadComplete, url=" + imageUri);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            String reason = null;
                            // The text only feeds the log line; the fallback below runs for every
                            // failure type.
                            switch (failReason.getType()) {
                                case IO_ERROR:
                                    reason = "Input/Output error";
                                    break;
                                case DECODING_ERROR:
                                    reason = "Image can't be decoded";
                                    break;
                                case NETWORK_DENIED:
                                    reason = "Downloads are denied";
                                    break;
                                case OUT_OF_MEMORY:
                                    reason = "Out Of Memory error";
                                    break;
                                case UNKNOWN:
                                    reason = "Unknown error";
                                    break;
                            }
                            DyLog2.info("test", "ImageLoader, onLoadFailed, url=" + imageUri + ", failReason=" + reason);

                            // 缩略图加载失败时改用原图
                            String key = (String) view.getTag();
                            // The tag holds the key of whichever photo the cell shows now, which
                            // may differ from the photo this load started for.
                            if (key == null || key.length() == 0) {
                                return;
                            }
                            String thumPath = "file://" + thumbPaths.get(key);
                            // Matching the failed URI ensures the failure belongs to the thumbnail
                            // of the photo now bound. If the cell was rebound in the meantime, the
                            // URIs differ and nothing else is loaded. The original is loaded
                            // without a listener, so it gets no further fallback.
                            if (thumPath != null && thumPath.equals(imageUri)) {
                                imageLoader.displayImage("file://" + key, photoView, imageOptions);
                            }
                        }

                    });
                }else{
                    // Same MediaStore route and internal-table retry as in the no-thumbnail case.
                    Uri destUri=uri;
                    if(uri==null) {
                        destUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + displayName);
                    }

                    imageLoader.displayImage(destUri.toString(), photoView, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Uri imageUri2 = Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "" + displayName);
                            imageLoader.displayImage(imageUri2.toString(), photoView, imageOptions);
                        }
                    });
                }
            }
        }
    }

    /**
     * position is the selector's index of the photo, not its position in the grid.
     */
    public interface OnPhotoClickListener {
        public void onItemClick(Photo selectImage, int position);
    }

    /**
     * Affects later ticks only; photos selected before a lower limit is set stay selected.
     */
    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

}
