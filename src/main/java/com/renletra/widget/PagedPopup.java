/*
 * Shows a grid of MenuItems in a ViewPager with one dot indicator per page, and routes item clicks
 * and actions from the adapter back to listeners. setupPager must run first: it builds the
 * adapter, registers the page listener and creates the dots. After that, updateIndicator keeps
 * currentPage and the focused dot in step with the pager. In loop mode the adapter's first and
 * last pages are wrap-around copies. The pager starts on page 1 and jumps back to the matching
 * real page once scrolling stops on a copy.
 */
package com.renletra.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;

import com.renletra.adapter.CCGridPagerAdapter;
import com.renletra.misc.ScreenUtil;

import java.util.ArrayList;

public abstract class PagedPopup {
    private Context context;
    private View rootView = null;
    private ViewPager viewPager = null;
    private LinearLayout indicatorLayout = null;
    private CCGridPagerAdapter adapter = null;
    /**
     * Pager position of the focused page; it is -1 until setupPager runs, and the notify methods
     * use it as the page index.
     */
    private int currentPage = -1;
    private ImageView[] indicators = null;
    private OnItemClickListener itemClickListener = null;
    private OnItemActionListener itemActionListener = null;
    private int pageCount = 0;
    // 0: plain pages, 1: looping pages with a wrap-around copy at each end
    private int loopMode = -1;

    public PagedPopup(Context context) {
        this.context = context;

        rootView = View.inflate(context, LayoutRes.sdk_function_view, null);

        viewPager = (ViewPager) rootView.findViewById(IdRes.content);
        indicatorLayout = (LinearLayout) rootView.findViewById(IdRes.point_list);
    }

    public Context getContext() {
        return context;
    }

    public View getRootView() {
        return rootView;
    }

    protected void setupPager(int rows, int columns, ArrayList<MenuItem> items, int loopMode) {
        adapter = new CCGridPagerAdapter(this, rows, columns, items, loopMode);
        viewPager.setAdapter(adapter);
        this.loopMode = loopMode;
        // The pager is moved before the page listener is attached, so currentPage is set to 1
        // directly below rather than through updateIndicator.
        if (loopMode == 1) {
            // start from 2nd page.
            viewPager.setCurrentItem(1);
        }

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int pos) {
                updateIndicator(pos);
            }

            public void onPageScrollStateChanged(int arg0) {
                // State 0 is idle. With pageCount 5 the real pages are 1 to 3: settling on 4 jumps
                // to 1, and settling on 0 jumps to 3, both without animation.
                if (arg0 == 0 && PagedPopup.this.loopMode == 1) {
                    if (viewPager.getCurrentItem() == pageCount - 1) {
                        viewPager.setCurrentItem(1, false);
                    } else if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(pageCount - 2, false);
                    }
                }
            }
        };
        viewPager.setOnPageChangeListener(listener);
        currentPage = (this.loopMode == 1) ? 1 : 0;

        // With fewer than two pages no dots are built, and updateIndicator returns early while
        // indicators is null.
        pageCount = adapter.getCount();
        if (pageCount < 2) {
            return;
        }

        int margin = ScreenUtil.dp2px(6.0F, context);
        indicatorLayout.removeAllViews();
        indicators = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {
            // new Point
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // set point gap
            params.setMargins(0, 0, margin, 0);
            imageView.setLayoutParams(params);

            if (loopMode == 0) {
                if (i == 0) {
                    imageView.setImageResource(DrawableRes.sdk_page_indicator_focused);
                } else {
                    imageView.setImageResource(DrawableRes.sdk_page_indicator_unfocused);
                }
            } else if (loopMode == 1) {
                // the wrap-around pages at both ends get no indicator image
                if (i != 0 && i != (pageCount - 1)) {
                    if (i == 1) {
                        imageView.setImageResource(DrawableRes.sdk_page_indicator_focused);
                    } else {
                        imageView.setImageResource(DrawableRes.sdk_page_indicator_unfocused);
                    }
                }
            }

            // Dots for the copy pages are still stored and added, so indicator indexes stay equal
            // to pager positions.
            indicators[i] = imageView;
            indicatorLayout.addView(imageView);
        }
    }

    public abstract int getItemsPerPage();
    
    abstract public ItemViewHolder createViewHolder(View root);
    
    private void updateIndicator(int page) {
        if (adapter == null || indicators == null) {
            return;
        }

        int totalCnt = adapter.getCount();
        if (totalCnt == 0) {
            return;
        }

        final int lastPage = totalCnt;
        // Rejects calls made before setupPager, and positions below zero or above the adapter
        // count.
        if (currentPage == -1 || page < 0 || page > lastPage) {
            return;
        }

        if(loopMode == 0) {
            indicators[currentPage].setImageResource(DrawableRes.sdk_page_indicator_unfocused);
            indicators[page].setImageResource(DrawableRes.sdk_page_indicator_focused);
            currentPage = page;
        } else if(loopMode == 1) {
            if(page == 0 || page == pageCount - 1) {
                // Invisible page, just ignore it.
            } else {
                // The previously focused dot is cleared before the new one is set; copy pages
                // never become currentPage, so focus always rests on a real page.
                indicators[currentPage].setImageResource(DrawableRes.sdk_page_indicator_unfocused);
                indicators[page].setImageResource(DrawableRes.sdk_page_indicator_focused);
                currentPage = page;
            }
        }
    }

    public void notifyItemClick(int viewIdx) {
        if (itemClickListener != null) {
            // The adapter resolves the item from the pager position and the view's index within
            // that page; nothing is reported before setupPager.
            int virtualPage = currentPage;
            if (virtualPage == -1) {
                return;
            }

            MenuItem item = adapter.getMenuItem(virtualPage, viewIdx);
            itemClickListener.onItemClick(item);
        }
    }

    public void notifyItemAction(int viewIdx, int x, int y, boolean viewValid) {
        if (itemActionListener != null) {
            // Passes the coordinates and the flag through unchanged, together with the item at
            // currentPage.
            MenuItem item = adapter.getMenuItem(currentPage, viewIdx);
            itemActionListener.onItemAction(item, x, y, viewValid);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    public void setOnItemActionListener(OnItemActionListener l) {
        itemActionListener = l;
    }
}
