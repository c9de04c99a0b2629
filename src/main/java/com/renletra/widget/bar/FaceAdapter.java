/*
 * Builds a paged emoticon picker on top of PagedPopup. The constructor reads every emoticon from
 * the shared EmoticonPool and lays them out as pages of 20 emojis, each followed by a delete cell.
 * It pads the last page with blank cells and a closing delete, then hands the list to the pager.
 * FaceViewHolder draws each cell by its FaceItem type, decoding and enlarging emoji images.
 * markUsed keeps a most-recent-first list of chosen emoticons.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.data.ChunkList;
import app.emoticon.EmoticonPool;
import com.renletra.widget.ItemViewHolder;
import com.renletra.widget.MenuItem;
import com.renletra.widget.OnItemClickListener;
import com.renletra.widget.PagedPopup;

import java.util.ArrayList;

public class FaceAdapter extends PagedPopup {

    EmoticonPool faceManager;

    /** Emoticons in the order last used, the latest first. */
    private final ArrayList<ChunkList> recentlyUsed = new ArrayList<ChunkList>();

    @Override
    public int getItemsPerPage() {
        return LayoutRes.sdk_face_item;
    }

    @Override
    public ItemViewHolder createViewHolder(View convertView) {
        return new FaceViewHolder(convertView);
    }

    /**
     * Removing before inserting keeps each emoticon in the list at most once and moves it to the
     * front; one not yet listed is simply inserted at index 0.
     */
    public void markUsed(FaceItem item) {
        recentlyUsed.remove(item.emoji);
        recentlyUsed.add(0, item.emoji);
    }

    public String getFaceName(FaceItem item) {
        return item.emoji.title;
    }

    public FaceAdapter(Context context) {
        super(context);

        faceManager = EmoticonPool.getInstance(context);
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        // cur counts emoji cells on the current page. When it reaches 20, the next emoji is
        // preceded by a delete cell and starts a new page with cur reset to 1. With 45 emoticons,
        // indexes 0 to 19 fill page one, 20 to 39 fill page two, and 40 to 44 leave cur at 5.
        int cur = 0;
        // every 20 emojis are followed by a delete button
        for (int i = 0; i < faceManager.getEmoticons().size(); i++) {
            if (cur == 20) {
                menuItems.add(new FaceItem(FaceItem.DEL, null));
                menuItems.add(new FaceItem(FaceItem.EMOJI, (ChunkList) faceManager.getEmoticons()
                        .getByIndex(i)));
                cur = 1;
            }
            else {
                menuItems.add(new FaceItem(FaceItem.EMOJI, (ChunkList) faceManager.getEmoticons()
                        .getByIndex(i)));
                cur++;
            }
        }

        // pad the last page with blanks and a closing delete button
        for (; cur < 21; cur++) {
            if (cur == 20) {
                menuItems.add(new FaceItem(FaceItem.DEL, null));
            }
            else {
                menuItems.add(new FaceItem(FaceItem.BLANK, null));
            }
        }

        // 7 by 3 gives 21 cells per page, matching the 20 emojis plus one delete built above.
        setupPager(7, 3, menuItems, 1);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem m) {
                ((FaceItem) m).getType();
            }
        });

    }

    class FaceViewHolder extends ItemViewHolder {

        private ImageView icon = null;

        public FaceViewHolder(View convertView) {
            super(convertView);
            this.icon = (ImageView) convertView.findViewById(IdRes.face);
        }

        @Override
        public void bind(MenuItem m) {
            FaceItem face = (FaceItem) m;

            Bitmap bitmap;
            switch (face.getType()) {
                case FaceItem.SEND_FACE:
                    this.icon.setImageResource(DrawableRes.sdk_send_face);
                    break;
                case FaceItem.EMOJI:
                    // If decoding returns null, the icon keeps whatever image it showed before.
                    bitmap = BitmapFactory.decodeByteArray(
                        face.emoji.currentChunk().data, 0, face.emoji.currentChunk().data.length);
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        // Doubles width and height; the true flag passed below filters while
                        // resampling.
                        matrix.postScale(2f, 2f);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                        if (bitmap != null)
                            this.icon.setImageBitmap(bitmap);
                    }
                    break;
                case FaceItem.DEL:
                    this.icon.setImageResource(DrawableRes.sdk_btn_del_face);
                    break;
                case FaceItem.BLANK:
                    this.icon.setImageResource(DrawableRes.sdk_blank_face);
                    break;
            }

        }

    }

    class FaceItem extends MenuItem {
        public static final int SEND_FACE = 2; // send current faces
        public static final int EMOJI = 0; // display an emoji
        public static final int DEL = 1; // del an emoji
        public static final int BLANK = 3; // blank one
        /**
         * Defaults to 0, which is EMOJI.
         */
        private int type = 0;
        /**
         * Only EMOJI cells carry one here; DEL and BLANK cells are built with null.
         */
        ChunkList emoji;

        public FaceItem(int type, ChunkList emoji) {
            super();
            this.type = type;
            this.emoji = emoji;
        }

        public ChunkList getEmoji() {
            return emoji;
        }

        public int getType() {
            return type;
        }

    }

}
