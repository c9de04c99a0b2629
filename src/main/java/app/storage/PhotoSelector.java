/*
 * Holds the picker's photo list plus two key-ordered maps: selected, edited by select and
 * unselectSelected, and visible, which commitSelection fills from selected and restoreSelection
 * copies back. Changes to either map set the Photo's own flag and refresh the grid adapter when
 * one is attached. getPaths turns the visible photos into strings that other code can open.
 */
package app.storage;

import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import app.photo.Photo;

import com.renletra.adapter.ImageGridAdapter;
import com.renletra.misc.OrderedMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PhotoSelector {
    private String title="";
    private LinkedList<Photo> photos=null;
    private OrderedMap<String, Photo> selected=null;
    private OrderedMap<String, Photo> visible=null;
    private ImageGridAdapter adapter=null;
    private Photo defaultPhoto;
    public PhotoSelector(){
        photos=new LinkedList<>();
        selected=new OrderedMap<>();
        visible=new OrderedMap<>();
        initDefault();
    }

    /**
     * The placeholder has an empty Uri and empty strings, so it never matches a real photo's key;
     * getDefaultPhoto rebuilds it if it was cleared.
     */
    public void initDefault() {
        defaultPhoto=new Photo();
        defaultPhoto.setDisplayName("empty_id");
        defaultPhoto.setUri(Uri.EMPTY);
        defaultPhoto.setKey("");
        defaultPhoto.setSortKey("");
        defaultPhoto.setPath("");
        defaultPhoto.setCount(0);

    }

    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * Entries are keyed by getKey, so a photo with the same key replaces the earlier entry.
     */
    public void select(Photo photo){
        photo.setSelected(true);
        selected.put(photo.getKey(),photo);
        if(adapter!=null)
            adapter.refresh();
    }
    public void setAdapter(ImageGridAdapter adapter){
        this.adapter=adapter;
    }

    public Photo getDefaultPhoto() {
        if(defaultPhoto==null)
            initDefault();
        return defaultPhoto;
    }

    /**
     * Empties both maps but leaves each Photo's selected flag as it was and does not refresh the
     * adapter.
     */
    public void clearSelection(){
        selected.clear();
        visible.clear();
    }
    public void commitSelection(){
        visible=selected.copy();
    }
    public String getTitle() {
        return title;
    }

    public LinkedList<Photo> getPhotos() {
        return photos;
    }

    public OrderedMap<String, Photo> getVisible() {
        return visible;
    }
    public List<String> getPaths(){
        String f="";
        List<String> l=new ArrayList<>();
        for(int i=0;i<visible.size();i++){
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                f=visible.getByIndex(i).getKey();

            }
            else
            {
                // From Android 10 on, hand out content URIs instead of file paths
                f=visible.getByIndex(i).getDisplayName();
                Uri uri=visible.getByIndex(i).getUri();
                if(uri==null){
                   if( !f.contains("content://")) {
                       Uri data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                       f = Uri.withAppendedPath(data, "" + f).toString();
                   }
                }
                 else
                     f=uri.toString();
            }
            l.add(f);
        }
        return l;
    }

    public int getVisibleCount() {
        return visible.size();
    }

    public OrderedMap<String, Photo> getSelected() {
        return selected;
    }
    public int getSelectedCount(){
        return this.selected.size();
    }

    /**
     * Matches by reference, not equals, and returns -1 for null or a photo not in the list.
     */
    public int indexOf(Photo photo){
        if(photo==null||photos==null)
            return -1;
        for(int i=0;i<photos.size();i++)
            if(photos.get(i)==photo)
                return i;
        return -1;

    }

    public void restoreSelection() {
        this.selected=this.visible.copy();
    }
    /**
     * Only turns flags on; photos no longer in selected keep whatever flag they had.
     */
    public void syncSelected() {
        for(int i=0;i<photos.size();i++){
            Photo photo=photos.get(i);
            if(selected.containsKey(photo.getKey()))
                photo.setSelected(true);
        }
    }
    public void detachAdapter(){
        this.adapter=null;
    }
    public void unselectVisible(Photo photo) {
        photo.setSelected(false);
        visible.remove(photo.getKey());
        if(this.adapter!=null)
            this.adapter.refresh();
    }
    public void unselectSelected(Photo photo) {
        photo.setSelected(false);
        selected.remove(photo.getKey());
        if(this.adapter!=null)
            this.adapter.refresh();
    }

    /**
     * The argument must really be a LinkedList or the cast throws. Every flag is reset, but the
     * maps are left alone, so syncSelected can then reapply flags from selected.
     */
    public void setPhotos(List<Photo> pa) {
        this.photos= (LinkedList<Photo>) pa;
        Iterator<Photo> i=photos.iterator();
        for(;i.hasNext();){
            Photo p=i.next();
            p.setSelected(false);
        }
    }
}
