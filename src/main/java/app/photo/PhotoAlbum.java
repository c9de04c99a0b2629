/*
 * Keeps an album's name, cover path and photos, with the photos in descending order of
 * Photo.getCount. An optional size limit drops the lowest-count photos from the tail, and count
 * tracks the list size after each add.
 */
package app.photo;

import java.util.LinkedList;

public class PhotoAlbum {
    private int count=0;
    private String name;
    private String coverPath;

    public String getCoverPath() {
        return coverPath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public LinkedList<Photo> getPhotos() {
        return photos;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotos(LinkedList<Photo> photos) {
        this.photos = photos;
    }

    private LinkedList<Photo> photos;
    /**
     * A negative value means no limit; 0 empties the list on the next add.
     */
    private int maxSize=-1;
    public PhotoAlbum(){

    }
    /**
     * Null photos are ignored; the list is created on the first add.
     */
    public void addPhoto(Photo photo){
        if(photo==null)
            return;
        if(photos==null)
            photos=new LinkedList<>();
        if(photos.size()==0){
            photos.add(photo);
        }
        else {
            // New photos go before the first entry with a smaller count, so equal counts stay in
            // arrival order. Counts [5,3] plus 4 gives [5,4,3]; adding another 3 appends it,
            // giving [5,4,3,3].
            if (photos.getLast().getCount() < photo.getCount()) {
                boolean pop=false;
                for(int i=0;i<photos.size();i++){
                    if((photos.get(i)).getCount()<photo.getCount()) {
                        photos.add(i, photo);
                        pop=true;
                        break;
                    }
                }
                if(pop==false)
                    photos.addLast(photo);
            }
            else
                photos.addLast(photo);
        }
        // With maxSize 2, [6,5,4] is trimmed to [6,5].
        if(maxSize>=0)
            while (photos.size()>maxSize){
                photos.removeLast();
            }
            // Runs after every add whether or not a limit is set; incrementCount and setPhotos
            // change count or the list without this resync.
            count=photos.size();

    }


    public void incrementCount() {
        this.count++;
    }
    public void setMaxSize(int max){
        this.maxSize=max;
    }
}
