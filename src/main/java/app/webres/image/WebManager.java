/*
 * A process-wide singleton holding the activity stack, photo selector, handler map, listener list
 * and a lazily built StorageDir, plus static bitmap-select and close callbacks.
 * ActivityStack.finishAll reads and clears the close callback. reset clears both callbacks and
 * drops the instance, so the next getInstance builds fresh state while older references keep the
 * old object.
 */
package app.webres.image;

import android.content.Context;

import app.storage.ActivityStack;
import app.storage.PhotoSelector;
import app.storage.StorageDir;

import com.renletra.activity.BaseActivity;
import com.renletra.misc.DataHolder;
import com.renletra.misc.OnWebCallBack;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.misc.OnWebViewSelectBitmapCallBack;
import com.renletra.misc.WVJBWebViewClient;
import com.renletra.misc.OrderedMap;

import java.util.ArrayList;

public class WebManager {
    private ActivityStack activityStack;
    public  static OnWebViewSelectBitmapCallBack selectBitmapCallBack;
    public static OnWebViewCloseCallBack closeCallBack;
    private StorageDir storageDir;
    public WebManager(){
        activityStack=new ActivityStack();
        photoSelector=new PhotoSelector();
        handlers=new OrderedMap<>();
        listeners=new ArrayList<>();
    }
    public static OnWebViewSelectBitmapCallBack getSelectBitmapCallBack() {
        return selectBitmapCallBack;
    }
    private static WebManager instance=null;

    /**
     * Creates the instance on the first call and returns the same one until reset.
     */
    public static WebManager getInstance(){
        if(instance==null)
            instance=new WebManager();
        return instance;
    }

    /**
     * Returns the same shared instance that getInstance does.
     */
    public static WebManager getInstanceWith(BaseActivity activity){
        if(instance==null)
            instance=new WebManager();
        return instance;
    }




    private PhotoSelector photoSelector;

    public static OnWebViewCloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public static void setCloseCallBack(OnWebViewCloseCallBack closeCallBack) {
        WebManager.closeCallBack = closeCallBack;
    }

    private OrderedMap<String, WVJBWebViewClient.WVJBHandler> handlers;
    private ArrayList<DataHolder> listeners;
    public boolean ready= false;
    public static void setSelectBitmapCallBack(OnWebViewSelectBitmapCallBack selectBitmapCallBack) {
        WebManager.selectBitmapCallBack = selectBitmapCallBack;
    }
    public static void setWebCallBack(final OnWebCallBack onWebCallBack) {

    }
    /**
     * Only the static fields change; this object's stack, selector and maps stay as they were for
     * anyone still holding it.
     */
    public void reset(){
        WebManager.selectBitmapCallBack=null;
        WebManager.closeCallBack=null;
        instance=null;
    }
    public ActivityStack getActivityStack() {
        return activityStack;
    }
    /**
     * The context matters only on the first call, which builds and caches the directory.
     */
    public StorageDir getStorageDir(Context context) {
        if(storageDir==null)
            storageDir = new StorageDir(context);
        return storageDir;
    }
    public OrderedMap<String, WVJBWebViewClient.WVJBHandler> getHandlers() {
        return handlers;
    }
    public PhotoSelector getPhotoSelector() {
        return photoSelector;
    }

    public ArrayList<DataHolder> getListeners() {
        return listeners;
    }
}
