/*
 * Makes a horizontal scroll view page-based: after each layout it records the left edge of every
 * child of its single inner container, and a released drag then scrolls smoothly to one of those
 * edges. The touch handler keeps the drag's start x and lets the base class move the content while
 * the finger is down. On release it picks the previous, next or current page. currentPage is the
 * index shared by the touch path and by the public nextPage, previousPage and scrollToPage calls.
 * Scroll changes and screen state changes are only logged.
 */
package com.dorrorex.pilipili.ui.component.tutorial;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.dorrorex.pilipili.ui.util.Logger;

import java.util.ArrayList;

public class TutorialScrollView extends HorizontalScrollView {

    /**
     * Counts all children of the inner container, including zero-width ones that get no offset.
     */
    private int pageCount = 0;
    private int touchStartX = 0;
    private int currentPage = 0;
    /**
     * Filled only by collectPageOffsets; every scroll method reads it by page index, so a layout
     * pass must fill it before the first page change.
     */
    private ArrayList<Integer> pageOffsets = new ArrayList<>();

    public TutorialScrollView(Context context) {
        super(context);
        init();
    }

    public TutorialScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TutorialScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Offsets are read anew after every layout pass, once the pages have their places.
        // Children that still have zero width are skipped, so list entries match page numbers
        // only when every page has a width.
        collectPageOffsets();
    }

    public void collectPageOffsets() {
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        pageOffsets.clear();
        if (null != viewGroup) {
            pageCount = viewGroup.getChildCount();
            for (int i = 0; i < pageCount; i++) {
                if (viewGroup.getChildAt(i).getWidth() > 0) {
                    pageOffsets.add(viewGroup.getChildAt(i).getLeft());
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        switch (ev.getAction()) {
            // There is no break here, so a down event falls into the default branch: the base
            // class still handles it and the content follows the finger.
            case MotionEvent.ACTION_DOWN:
                touchStartX = (int) ev.getX();
            default:
                return super.onTouchEvent(ev);
            // Release and cancel are not passed to the base class, so its own fling never starts
            // and the page logic alone settles the position. On a 1080 pixel wide view the
            // threshold is 270, so a drag from x 800 to x 400 moves by -400, which passes the
            // threshold and is negative, and the next page is shown.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // a swipe longer than a quarter of the width changes the page, otherwise snap back
                if (Math.abs(ev.getX() - touchStartX) > (getWidth() / 4)) {
                    if (ev.getX() - touchStartX > 0) {
                        scrollToPreviousPage();
                    } else {
                        scrollToNextPage();
                    }
                } else {
                    snapToCurrentPage();
                }
                return true;
        }
    }

    private void snapToCurrentPage() {
        smoothScrollTo(pageOffsets.get(currentPage), 0);
    }

    private void scrollToNextPage() {
        // currentPage only moves within 0 to pageCount - 1.
        if (currentPage < pageCount - 1) {
            currentPage++;
            smoothScrollTo(pageOffsets.get(currentPage), 0);
        }
    }

    private void scrollToPreviousPage() {
        if (currentPage > 0) {
            currentPage--;
            smoothScrollTo(pageOffsets.get(currentPage), 0);
        }
    }

    public void nextPage() {
        scrollToNextPage();
    }

    public void previousPage() {
        scrollToPreviousPage();
    }

    public boolean scrollToPage(int page) {
        boolean status = false;
        // Only pages from the first to the last are accepted. With 5 pages, 0 to 4 return true,
        // while others return false and leave the position unchanged.
        if (page >= 0 && page < pageCount) {
            smoothScrollTo(pageOffsets.get(page), 0);
            currentPage = page;
            status = true;
        }

        return status;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Logger.logError("l: "+l+"  t: "+t+"   oldl:"+oldl+"   oldt:"+oldt);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        Logger.logError("screenStats: "+screenState);
    }
}
