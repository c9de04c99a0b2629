/*
 * Splits a flat list of MenuItems into pages of columns times rows items and shows each page as a
 * GridView inside a ViewPager. Page views are built on first request in instantiateItem and kept
 * in pages; destroyItem removes nothing. A tap on a cell goes to PagedPopup.notifyItemClick. A
 * long press starts a drag, and during the drag each change of cell under the finger reports that
 * cell and window coordinates through notifyItemAction. Lifting or cancelling hides it with a
 * false flag, and InputFootBar.setAnimating is switched on at the long press and off when the drag
 * ends. pagerMode 1 adds a page at each end holding items wrapped from the other end.
 */
package com.renletra.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.IdRes;
import app.res.LayoutRes;

import com.renletra.widget.MenuItem;
import com.renletra.widget.PagedPopup;
import com.renletra.widget.bar.InputFootBar;

import java.util.ArrayList;

public class CCGridPagerAdapter extends PagerAdapter {
    private int itemsPerPage = 0;
    private int columns = 0;
    private PagedPopup popup = null;
    private Context context = null;
    private int pageCount = 0;
    /**
     * Filled lazily by instantiateItem, while pageData is fully built in the constructor.
     */
    private GridPage [] pages = null;
    private PageData [] pageData = null;

    /**
     * Holds one page's grid and its drag state: pressedPosition is the cell last reported to the
     * popup, and touchPosition is the cell under the finger.
     */
    class GridPage {
        private View view = null;
        private GridView gridView = null;

        public int pressedPosition = -1;
        public int touchPosition = -1;

        private boolean dragging = false;

        public GridPage(final GridItemAdapter adapter) {
            view = View.inflate(context, LayoutRes.sdk_function_view_item, null);
            gridView = (GridView) view.findViewById(IdRes.grid);
            gridView.setNumColumns(columns);
            gridView.setAdapter(adapter);
            /*创建长按点击相应*/
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popup.notifyItemClick(position);
                    adapter.notifyDataSetChanged();
                }
            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // This also stops the ViewPager from turning the drag into a page swipe.
                    gridView.getParent().requestDisallowInterceptTouchEvent(true);//通知父控件不拦截触摸事件
                    dragging = true;
                    pressedPosition = i;
                    InputFootBar.setAnimating(true);

                    /**显示被拖动图层*/
                    int []location = new int[2];
                    // Window coordinates of the pressed cell. The popup is placed two cell heights
                    // above it, so a cell at y=500 with height 80 gives y=340.
                    gridView.getChildAt(i).getLocationInWindow(location);
                    /**位置为7的倍数时不做水平偏移*/
                    if (i % 7 == 0){
                        popup.notifyItemAction(i,location[0],location[1] - gridView.getChildAt(pressedPosition).getHeight()*2,true);
                    }else {
                        popup.notifyItemAction(i,location[0]-gridView.getChildAt(pressedPosition).getWidth()/4,location[1]-gridView.getChildAt(pressedPosition).getHeight()*2,true);
                    }
                    // Returning true consumes the long press, so no item click fires when the
                    // finger lifts.
                    return true;
                }
            });
            gridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        // Cancel hides the popup and clears the animating flag.
                        case MotionEvent.ACTION_CANCEL:
                            InputFootBar.setAnimating(false);
                            popup.notifyItemAction(0,0,0,false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // pointToPosition gives -1 off any cell, which the range check
                            // rejects; the upper bound also leaves out the page's last cell, index
                            // itemsPerPage-1. The popup moves only when the finger enters a
                            // different cell.
                            touchPosition = gridView.pointToPosition((int)event.getX(), (int)event.getY());
                            if(dragging && touchPosition >= 0 && touchPosition < getOuter().itemsPerPage-1) {
                                if(touchPosition != pressedPosition) {
                                    pressedPosition = touchPosition;

                                    int []location = new int[2];
                                    gridView.getChildAt(pressedPosition).getLocationInWindow(location);

                                    if (touchPosition % 7 == 0){
                                        popup.notifyItemAction(touchPosition,location[0],location[1] - gridView.getChildAt(pressedPosition).getHeight()*2,true);
                                    }else {
                                        popup.notifyItemAction(touchPosition,location[0]-gridView.getChildAt(pressedPosition).getWidth()/4,location[1]-gridView.getChildAt(pressedPosition).getHeight()*2,true);
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Only a drag started by a long press is ended here, so plain taps
                            // pass through.
                            if(dragging) {
                                dragging = false;
                                InputFootBar.setAnimating(false);
                                popup.notifyItemAction(0,0,0,false);
                            }
                            break;
                    }
                    // Returning false lets the GridView still process the events and detect clicks
                    // and long presses.
                    return false;
                }
            });

        }

        public View getView() {
            return view;
        }
        final CCGridPagerAdapter getOuter() {
            return CCGridPagerAdapter.this;
        }
    }

    /**
     * Indexes pageData directly, matching the split each grid displays.
     */
    public MenuItem getMenuItem(int page,int position){
        return pageData[page].getItems().get(position);
    }
    class PageData {
        private ArrayList<MenuItem> items = null;

        public PageData() {
            items = new ArrayList<>();
        }

        public ArrayList<MenuItem> getItems() {
            return items;
        }
    }

    /**
     * pageCount rounds up. For example, 10 items in 3 columns by 2 rows gives 10/6 = 1, plus 1 for
     * the remainder, so 2 pages; pagerMode 1 adds 2 more, making 4.
     */
    public CCGridPagerAdapter(PagedPopup popup, int columns, int rows, ArrayList<MenuItem> items, int pagerMode) {
        this.popup = popup;
        context = popup.getContext();

        int n = items.size();

        itemsPerPage = columns*rows;
        this.columns = columns;

        pageCount = n/itemsPerPage+((n%itemsPerPage)==0?0:1);
        if(pagerMode == 1) {
            pageCount += 2;
        }
        pages = new GridPage[pageCount];
        pageData = new PageData[pageCount];


        int j = -1;

        switch (pagerMode) {
            case 0:
                for(int i = 0;i < n;i ++) {
                    if((i % itemsPerPage) == 0) {
                        pageData[++j] = new PageData();
                    }
                    pageData[j].getItems().add(items.get(i));
                }

                break;
            case 1:
                // i runs from -itemsPerPage to n+itemsPerPage-1, and a new page starts at each
                // multiple of itemsPerPage. With n=10 and 6 per page, page 0 gets items 4-9, page
                // 1 items 0-5, page 2 items 6-9 then 0-1, and page 3 items 2-5.
                int begin = -itemsPerPage;
                int end = n+itemsPerPage;

                for(int i = begin;i < end;i ++) {
                    if((Math.abs(i) % itemsPerPage) == 0) {
                        pageData[++j] = new PageData();
                    }

                    if(i < 0) {
                        pageData[j].getItems().add(items.get(i+n));
                    } else {
                        if(i >= items.size()) {
                            pageData[j].getItems().add(items.get(i-items.size()));
                        } else {
                            pageData[j].getItems().add(items.get(i));
                        }
                    }
                }
                break;
        }
    }


    @Override
    public void startUpdate(View container) {
    }

    @Override
    public Object instantiateItem(View container, int position) {
        GridPage page = pages[position];
        // A page is created and added to the ViewPager only on its first request; later calls
        // return the cached view.
        if(page == null) {
            page = new GridPage(new GridItemAdapter(popup,pageData[position].getItems()));
            pages[position] = page;
            ((ViewPager)container).addView(page.getView(), 0);
        }

        return page.getView();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, and restoreState reads nothing.
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so the check is by identity.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void finishUpdate(View container) {
    }
}
