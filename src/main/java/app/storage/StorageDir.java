/*
 * Chooses a base directory and makes sure its PTemp subfolder exists, exposing the result with a
 * trailing separator.
 */
package app.storage;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.renletra.misc.DyLog2;

import java.io.File;

public class StorageDir {
    private String path;
    public StorageDir(Context context){
        File file;
        // The external storage root is used when mounted, else the data directory. If either
        // storage permission is missing, the app's own external files directory replaces that
        // choice.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            file = Environment.getExternalStorageDirectory();
        else
            file = Environment.getDataDirectory();
        if(!com.renletra.misc.PermissionController.
                hasAllPermissions(context,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }))
        {
            file=context.getExternalFilesDir(null);

            DyLog2.info("test", "change external to internal");
        }

        file.getPath();

        // For example "/storage/emulated/0" becomes "/storage/emulated/0/PTemp/".
        this.path=file.getPath()+ File.separator+"PTemp"+ File.separator;
        createDirectory(path);
    }
    /**
     * Only the last path level is created, the mkdir result is not checked, and an existing path
     * of any kind is left as is.
     */
    public static void createDirectory(String path){
        File file=new File(path);
        if(file.exists())
            return;
        file.mkdir();
    }

    public String getPath() {
        return path;
    }
}
