/*
 * Two-item bottom menu that either captures a new photo with the camera or opens an album picker,
 * each started for a result on the hosting Activity. create builds the menu, shows it and then
 * attaches the OnPhotoChosenListener. That listener learns the capture destination before the
 * camera starts. The take-photo item may first request the CAMERA permission, and takePhoto runs
 * only once it is granted.
 */
package com.renletra.widget;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.res.LayoutRes;
import app.res.StringRes;
import app.webres.image.WebManager;

import com.renletra.activity.ActivitySwitcher;
import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.misc.DyLog2;
import com.renletra.misc.PermissionController;

import java.io.File;

public class PhotoChannelMenu extends ButtonMenu {
    /**
     * Menu ids passed to setItems: 0 pairs with the take-photo title and 1 with the pick-photo
     * title, and onItemSelected switches on the same values.
     */
    private static final int[] PHOTO_MENU_IDS = new int[]{
            0,
            1,
    };

    public interface OnPhotoChosenListener
    {
        void onPhotoChosen(String path);
    }

    private OnPhotoChosenListener photoListener = null;

    private Activity activity = null;

    /**
     * Adds an empty MediaStore image row, on external storage when it is mounted and on internal
     * storage otherwise, and returns its content URI for the camera to write into.
     */
    private Uri createImageUri() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    protected PhotoChannelMenu(Context context, int layoutId) {
        super(context, layoutId);

        // The context must be an Activity, because results and permission requests go through it;
        // any other context fails this cast.
        activity = (Activity) context;

        int[] strIds = new int[]{StringRes.web_sdk_take_photo, StringRes.web_sdk_pick_photo };
        setItems(PHOTO_MENU_IDS, strIds);

    }

    public static PhotoChannelMenu create(Activity activity, View anchor, OnPhotoChosenListener listener) {
        PhotoChannelMenu menu = new PhotoChannelMenu(activity, LayoutRes.sdk_base_buttons_menu_for_round_corner);
        menu.showMenu(anchor);
        menu.setPhotoListener(listener);
        return menu;
    }

    private void takePhoto()
    {
        String sdStatus = Environment.getExternalStorageState();
        // Without mounted external storage the capture is abandoned with a toast.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(activity, activity.getString(StringRes.web_sdk_sdcard_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // sdcard-ext
            String extPath = Environment.getExternalStorageDirectory().getPath();

            if (!PermissionController
                    .hasAllPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                //for those couldn't get sdcard permission, try internal dir.
                extPath = activity.getExternalFilesDir(null).getPath();
                DyLog2.info("PhotoChannelmenu", "change external to internal");
            }

            DyLog2.info("path is", extPath);
            // Photos go into a cache subdirectory of the chosen base and are named p, then the
            // current time in milliseconds, then .jpg.
            String savePath = extPath + File.separator + "cache" + File.separator;

            File dirs = new File(savePath);
            if (!dirs.exists()) {
                dirs.mkdirs();
            }

            Intent cameraAction = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            String filename = "p" + System.currentTimeMillis() + ".jpg";

            Uri imageUri = null;
            File file = new File(dirs, filename);
            // From Android Q the camera writes into a new MediaStore entry and the listener gets
            // its URI string; earlier versions report the plain file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imageUri = createImageUri();
                if (photoListener != null) {
                    photoListener.onPhotoChosen(imageUri.toString());
                }
            } else {
                if (photoListener != null) {
                    photoListener.onPhotoChosen(file.getAbsolutePath());
                }

                // From Android N, a file URI handed to another app raises FileUriExposedException,
                // so the file is shared through the app's FileProvider authority instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String fullName = activity.getPackageName() + ".fileprovider";
                    imageUri = FileProvider.getUriForFile(activity, fullName, file);
				} else {
					imageUri = Uri.fromFile(file);
                }
            }
            cameraAction.putExtra("orientation", 0);
            cameraAction.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            // Request code 1 is what the Activity receives back when the camera finishes.
            activity.startActivityForResult(cameraAction, 1);
        } catch (Exception e) {
            DyLog2.error("PhotoChannelMenu", "catch exception: " + e.getMessage().toString());
            Toast.makeText(activity, activity.getString(StringRes.web_sdk_save_path_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onItemSelected(int menuId) {
        switch(menuId) {
            case 0:
                WebManager.getInstance().getPhotoSelector().restoreSelection();

                // When CAMERA is missing, the permission is requested and takePhoto runs from
                // onGranted; a denial does nothing further.
                if(!PermissionController.hasAllPermissions(activity, new String[]{Manifest.permission.CAMERA})) {
                    (new PermissionController()).requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA},
                            new PermissionController.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    DyLog2.info("WebBrowser", "request Camera Permission allow222");
                                    takePhoto();
                                }

                                @Override
                                public void onDenied() {
                                }
                            });
                    return;
                }
                takePhoto();
                break;
            case 1:
                // When WebManager is ready, the album opens for a result with up to 9 photos and
                // request code 3; otherwise ActivitySwitcher opens it with the same limit.
                if (WebManager.getInstance().ready) {
                    Intent intent = new Intent(activity, PhotoAlbumForResultActivity.class);
                    intent.putExtra("max_num", 9);
                    intent.putExtra("from", false);
                    intent.putExtra("code", 3);

                    activity.startActivityForResult(intent, 3);
                } else {
                    ActivitySwitcher.switchToPhotoAlbumActivity(activity, 9, false);
                }
                break;
        }
    }

    public void setPhotoListener(OnPhotoChosenListener listener) {
        photoListener = listener;
    }
}
