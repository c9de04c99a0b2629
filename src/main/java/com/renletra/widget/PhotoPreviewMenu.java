/*
 * Single-item menu that copies the image at filePath into the device gallery. create shows the
 * menu at once. Choosing the item checks that the file exists, derives a gallery file name, then
 * takes one of two paths by Android version. Before Q it copies into a storage directory and
 * registers the copy with MediaStore and the media scanner; from Q on it creates a gallery entry
 * and writes the file into it. Each outcome ends in a toast.
 */
package com.renletra.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import app.res.LayoutRes;
import app.res.StringRes;
import app.webres.image.WebManager;

import com.renletra.activity.BaseActivity;
import com.renletra.misc.DyLog2;
import com.renletra.misc.ImageFileUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class PhotoPreviewMenu extends ButtonMenu {
    private static final int[] SAVE_MENU_IDS = new int[]{
            0,
    };

    private BaseActivity activity = null;
    private String filePath = "";

    protected PhotoPreviewMenu(BaseActivity activity, String filePath, int layoutId) {
        super(activity, layoutId);
        this.activity = activity;
        this.filePath = filePath;

        int[] strIds = new int[]{StringRes.web_sdk_save_to_phone};
        setItems(SAVE_MENU_IDS, strIds);
    }

    public static PhotoPreviewMenu create(BaseActivity activity, View anchor, String filePath) {
        PhotoPreviewMenu menu = new PhotoPreviewMenu(activity, filePath, LayoutRes.sdk_base_buttons_menu_for_round_corner);
        menu.showMenu(anchor);

        DyLog2.info("PhotoPreviewMenu", "onCreate: PhotoAlbumForResultActivity");

        return menu;
    }

    @Override
    protected void onItemSelected(int menuId) {
        switch(menuId) {
            case 0:
                // A null path and a missing file both end with the file-not-exist toast.
                if(filePath == null) {
                    activity.showToast(activity.getResourceString(StringRes.web_sdk_file_not_exist));
                    return;
                }

                DyLog2.info("saveToPhone file is " + filePath);

                File srcfile = new File(filePath);
                if (!srcfile.exists()) {
                    activity.showToast(activity.getResourceString(StringRes.web_sdk_file_not_exist));
                    return;
                }

                // Keeps the text after the last slash, so /a/b/c.jpg gives c.jpg, before
                // ImageFileUtils.makeImageName adjusts it for the source file.
                String saveName = filePath.substring(filePath.lastIndexOf("/") + 1);
                saveName = ImageFileUtils.makeImageName(saveName, srcfile);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // The copy target is the WebManager storage directory path followed by
                    // saveName.
                    String resultFileFullPath = WebManager.getInstanceWith(activity).getStorageDir(activity).getPath() + saveName;

                    DyLog2.info("resultFileFullPath is " + resultFileFullPath);
                    if (ImageFileUtils.copyFile(filePath, resultFileFullPath)) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = null;
                        File file = new File(resultFileFullPath);
                        try {
                            // Adds a MediaStore entry for the copied file; a FileNotFoundException
                            // here is printed, and the scan broadcast is still sent.
                            String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), file.getName(), "");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Same N split as for camera capture: a FileProvider URI from N on, a file
                        // URI before.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String fullName = activity.getPackageName() + ".fileprovider";
                            uri = FileProvider.getUriForFile(activity, fullName, file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        intent.setData(uri);
                        activity.sendBroadcast(intent);//这个广播的目的就是更新图库
                        activity.showToast(activity.getResourceString(StringRes.web_sdk_copy_success));
                    } else {
                        activity.showToast(activity.getResourceString(StringRes.web_sdk_copy_failed));
                    }
                } else {
                    // From Q the image goes into a new gallery entry created by ImageFileUtils.
                    Uri picUriToSave = ImageFileUtils.insertImageIntoGallery(activity, srcfile, saveName);
                    DyLog2.info("picUriToSave " + picUriToSave.toString());
                    // The source bytes are written into that URI; on success the scanner broadcast
                    // is sent with the same URI, and on failure the file-not-exist toast appears.
                    if (ImageFileUtils.copyFileToUri(activity, srcfile, picUriToSave)) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(picUriToSave);
                        activity.sendBroadcast(intent);
                        activity.showToast(activity.getResourceString(StringRes.web_sdk_copy_success));
                    } else {
                        activity.showToast(activity.getResourceString(StringRes.web_sdk_file_not_exist));
                    }
                }
                break;
        }
    }
}
