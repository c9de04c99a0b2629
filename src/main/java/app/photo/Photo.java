/*
 * Describes one picker image by key, path, display name, count, sort key, selection flag and
 * content Uri, through plain getters and setters. PhotoAlbum orders photos by count, and
 * PhotoSelector keys its maps by getKey.
 */
package app.photo;

import android.net.Uri;

import java.io.Serializable;

/**
 * Serializable with a fixed version id. The uri field is an android Uri, which is not
 * serializable, so its string form is what gets serialized.
 */
public class Photo implements Serializable {
    private int count=0;;
    private String path;
    private String key;
    private transient Uri uri;
    private String uriString;
    private String displayName;
    private boolean selected=false;
    private String sortKey="0";

    public String getSortKey() {
        return sortKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getKey() {
        return key;
    }

    /**
     * After deserialization uri is null, so it is rebuilt from uriString on first access and
     * cached; it returns null when no Uri was ever set.
     */
    public Uri getUri() {
        if (uri == null && uriString != null) {
            uri = Uri.parse(uriString);
        }
        return uri;
    }

    public int getCount() {
        return count;
    }

    public String getPath() {
        return path;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Keeps uriString in step with uri so the value survives serialization; passing null clears
     * both.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
        this.uriString = uri == null ? null : uri.toString();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setPath(String path) {
        this.path = path;
    }

    private static final long serialVersionUID = 1L;

}
