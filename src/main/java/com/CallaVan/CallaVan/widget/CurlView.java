package com.CallaVan.CallaVan.widget;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The reader's page-turning view. A PageProvider draws the page at the current index and its two
 * neighbours into CurlPages; CurlRenderer draws them, and a horizontal drag slides the shown page
 * away (forward) or the previous page in (backward). A drag past a quarter of the width turns the
 * page and tells the OnStartCurlListener which page is now shown.
 */
public class CurlView extends GLSurfaceView implements CurlRenderer.RendererCallback {

    /** Draws the pages the view asks for. */
    public interface PageProvider {
        int getPageCount();

        void drawPage(CurlPage page, int width, int height, int index);
    }

    /** Told the page size whenever the renderer reports a new one. */
    public interface SizeChangedObserver {
        void onSizeChanged(int width, int height);
    }

    /** Told the index of the page turned to, and whether the turn went backward or forward. */
    public interface OnStartCurlListener {
        void onPageTurned(int page, int direction);
    }

    public static final int CURL_NONE = 0;
    public static final int CURL_LEFT = 1;
    public static final int CURL_RIGHT = 2;

    private CurlRenderer renderer;
    private CurlMesh mPageLeft;
    private CurlMesh mPageCurl;
    private CurlMesh mPageRight;
    private PageProvider pageProvider;
    private SizeChangedObserver sizeChangedObserver;
    private OnStartCurlListener onStartCurlListener;
    private int currentIndex = 0;
    private boolean allowLastPageCurl = true;
    private int pageWidth;
    private int pageHeight;
    private float dragStartX;

    public CurlView(Context context) {
        super(context);
        init(context);
    }

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        renderer = new CurlRenderer(this);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        mPageLeft = new CurlMesh(new CurlPage(context));
        mPageCurl = new CurlMesh(new CurlPage(context));
        mPageRight = new CurlMesh(new CurlPage(context));
    }

    public void setPageProvider(PageProvider pageProvider) {
        this.pageProvider = pageProvider;
    }

    public void setSizeChangedObserver(SizeChangedObserver observer) {
        this.sizeChangedObserver = observer;
    }

    public void setOnStartCurlListener(OnStartCurlListener listener) {
        this.onStartCurlListener = listener;
    }

    public void setAllowLastPageCurl(boolean allowLastPageCurl) {
        this.allowLastPageCurl = allowLastPageCurl;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Shows the page at index and redraws it and its neighbours; the listener is not told.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        updatePages();
    }

    /**
     * The GL surface cannot show a view background, so the colour clears the frame instead.
     */
    @Override
    public void setBackgroundColor(int color) {
        renderer.setClearColor(color);
        requestRender();
    }

    /**
     * Has the provider draw the page at index into page again, then shows it.
     */
    public void updatePage(CurlPage page, int index) {
        if (pageProvider == null) {
            return;
        }
        pageProvider.drawPage(page, getPageWidth(), getPageHeight(), index);
        for (CurlMesh holder : new CurlMesh[]{mPageLeft, mPageCurl, mPageRight}) {
            if (holder.getPage() == page) {
                holder.loadTexture();
            }
        }
        requestRender();
    }

    public CurlMesh getmPageLeft() {
        return mPageLeft;
    }

    public CurlMesh getmPageCurl() {
        return mPageCurl;
    }

    public CurlMesh getmPageRight() {
        return mPageRight;
    }

    private int getPageWidth() {
        return pageWidth > 0 ? pageWidth : getWidth();
    }

    private int getPageHeight() {
        return pageHeight > 0 ? pageHeight : getHeight();
    }

    /**
     * Asks the provider for the current page and the pages either side of it, and hands the
     * renderer those that exist: the next page under the current one, the previous one on top.
     */
    private void updatePages() {
        renderer.removePage(mPageLeft);
        renderer.removePage(mPageCurl);
        renderer.removePage(mPageRight);
        mPageLeft.setOffset(0);
        mPageCurl.setOffset(0);
        if (pageProvider != null) {
            int count = pageProvider.getPageCount();
            if (currentIndex + 1 < count) {
                showPage(mPageRight, currentIndex + 1);
            }
            if (currentIndex >= 0 && currentIndex < count) {
                showPage(mPageCurl, currentIndex);
            }
            if (currentIndex - 1 >= 0 && currentIndex - 1 < count) {
                showPage(mPageLeft, currentIndex - 1);
            }
        }
        requestRender();
    }

    private void showPage(CurlMesh holder, int index) {
        holder.getPage().reset();
        updatePage(holder.getPage(), index);
        renderer.addPage(holder);
    }

    /** The turn a drag by dx asks for, or CURL_NONE when there is no page that way. */
    private int curlDirection(float dx) {
        int direction = dx < 0 ? CURL_RIGHT : (dx > 0 ? CURL_LEFT : CURL_NONE);
        if (direction == CURL_NONE || pageProvider == null) {
            return CURL_NONE;
        }
        if (direction == CURL_LEFT) {
            return currentIndex > 0 ? direction : CURL_NONE;
        }
        int count = pageProvider.getPageCount();
        return currentIndex < count - 1 || (allowLastPageCurl && currentIndex < count) ? direction : CURL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - dragStartX;
        int direction = curlDirection(dx);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float offset = getWidth() > 0 ? dx * renderer.getRect(CurlRenderer.VIEW_RIGHT).width() / getWidth() : 0;
                mPageCurl.setOffset(direction == CURL_RIGHT ? offset : 0);
                mPageLeft.setOffset(direction == CURL_LEFT ? offset : 0);
                requestRender();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP && direction != CURL_NONE
                        && Math.abs(dx) > getWidth() / 4f) {
                    currentIndex += direction == CURL_RIGHT ? 1 : -1;
                    updatePages();
                    if (onStartCurlListener != null) {
                        onStartCurlListener.onPageTurned(currentIndex, direction);
                    }
                } else {
                    mPageCurl.setOffset(0);
                    mPageLeft.setOffset(0);
                    requestRender();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** GL thread: places the pages in the renderer's current rects. */
    @Override
    public void onRedraw() {
        RectF right = renderer.getRect(CurlRenderer.VIEW_RIGHT);
        mPageRight.setRect(right);
        mPageCurl.setRect(right);
        mPageLeft.setRect(renderer.getRect(CurlRenderer.VIEW_LEFT));
    }

    /** GL thread: passes the new page size to the UI thread, which redraws the pages at it. */
    @Override
    public void onPageSizeChanged(final int width, final int height) {
        post(new Runnable() {
            @Override
            public void run() {
                pageWidth = width;
                pageHeight = height;
                if (sizeChangedObserver != null) {
                    sizeChangedObserver.onSizeChanged(width, height);
                }
                updatePages();
            }
        });
    }

    /** GL thread: a new GL context holds none of the old textures. */
    @Override
    public void onSurfaceReady() {
        mPageLeft.resetTexture();
        mPageCurl.resetTexture();
        mPageRight.resetTexture();
    }
}
