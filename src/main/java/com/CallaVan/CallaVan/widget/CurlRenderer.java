package com.CallaVan.CallaVan.widget;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL renderer that clears to the background color and draws every added page. Page rects are kept
 * in GL units: y runs from 1 at the top to -1 at the bottom, and x spans the aspect ratio.
 */
public class CurlRenderer implements GLSurfaceView.Renderer {

	/**
	 * Page modes.
	 */
	public static final int MODE_SINGLE = 1;
	public static final int MODE_DOUBLE = 2;

	/**
	 * Page identifier.
	 */
	public static final int VIEW_LEFT = 1;
	public static final int VIEW_RIGHT = 2;

	private static final boolean DEBUG = false;
	/**
	 * Callback interface from renderer to application.
	 */
	public interface RendererCallback {
		/**
		 * Called so application can notify UI thread from renderer thread.
		 * Called by renderer thread.
		 */
		void onRedraw();

		/**
		 * Called when page size changes. Called at least when the renderer is
		 * initialized. Called by renderer thread.
		 */
		void onPageSizeChanged(int width, int height);

		/**
		 * Called when a surface has been created.
		 */
		void onSurfaceReady();
	}

	private RendererCallback callback;

	private int backgroundColor;
	/**
	 * Read on the GL thread in onDrawFrame and changed by callers. Methods that touch the list
	 * synchronize on the renderer.
	 */
	private Vector<CurlMesh> pages;
	private int viewWidth;
	private int viewHeight;
	private RectF pageBounds;
	private int pageMode;
	private RectF rightRect;
	private RectF leftRect;

	/**
	 * Creates a new renderer instance.
	 * 
	 * @param callback receives redraw and page size notifications
	 */
	public CurlRenderer(RendererCallback callback) {
		this.pageBounds = new RectF();
		this.pageMode = MODE_SINGLE;
		this.callback = callback;
		this.pages = new Vector<CurlMesh>();
		this.leftRect = new RectF();
		this.rightRect = new RectF();
	}

	/**
	 * Adds a page to the renderer.
	 */
	public synchronized void addPage(CurlMesh page) {
		// Removing first keeps each page in the list at most once. A page that is added again
		// moves to the end and is drawn last, on top.
		removePage(page);
		pages.add(page);
	}

	/**
	 * Returns the live rect objects, which onRedraw changes in place. Any other id returns null.
	 */
	public RectF getRect(int view) {
		if (view == VIEW_LEFT)
			return leftRect;
		if (view == VIEW_RIGHT)
			return rightRect;
		return null;
	}

	/**
	 * Draw routine.
	 */
	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		callback.onRedraw();
		// Channels go from 0..255 to the 0..1 range GL expects; for example, 128 becomes 0.502.
		float red = Color.red(backgroundColor)/255f;
		float green = Color.green(backgroundColor)/255f;
		float blue = Color.blue(backgroundColor)/255f;
		float alpha = Color.alpha(backgroundColor)/255f;
		gl.glClearColor(red, green, blue, alpha);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glLoadIdentity();

		// Draw all pages.
		for (int i = 0; i < pages.size(); i++) {
			CurlMesh page = pages.get(i);
			page.draw(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		viewWidth = width;
		viewHeight = height;

		// For example, 1080x1920 gives ratio 0.5625, so the bounds run from x -0.5625 to 0.5625
		// and y -1 to 1.
		float ratio = (float) width / height;
		pageBounds.top = 1.0f;
		pageBounds.bottom = -1.0f;
		pageBounds.left = -ratio;
		pageBounds.right = ratio;

		// pageBounds must be set first; with zero size, onRedraw returns without doing anything.
		onRedraw();

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, pageBounds.left, pageBounds.right, pageBounds.bottom, pageBounds.top);

		// Switch back to model view matrix.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// Reset modelview matrix for the first frame
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0, 0, 0, 1.0f);

		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
		gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);

		// Enable antialiasing.
		gl.glEnable(GL10.GL_LINE_SMOOTH);

		// Set depth buffer to be disabled. Enable depth test before
		// drawing third dimensional objects.
		gl.glDisable(GL10.GL_DEPTH_TEST);

		// Disable backface culling
		gl.glDisable(GL10.GL_CULL_FACE);

		callback.onSurfaceReady();
	}

	/**
	 * Removes page from the renderer.
	 */
	public synchronized void removePage(CurlMesh page) {
		// Vector.remove drops only the first match, so the loop repeats until every copy is gone.
		while (pages.remove(page)) {
		};
	}

	/**
	 * Not synchronized. The new color takes effect on the next frame.
	 */
	public void setClearColor(int color) {
		this.backgroundColor = color;
	}

	/**
	 * Defines the curl mode.
	 */
	public synchronized void setPageMode(int mode) {
		// Values other than MODE_SINGLE and MODE_DOUBLE are ignored.
		if (mode == MODE_SINGLE) {
			this.pageMode = mode;
			onRedraw();
		}
		else if (mode == MODE_DOUBLE) {
			this.pageMode = mode;
			onRedraw();
		}
	}

	/**
	 * Converts point from screen coordinates to view coordinates.
	 */
	public void mapPoint(PointF point) {
		// Screen x from 0 to viewWidth maps to pageBounds left to right, so x 540 of 1080 gives 0.
		point.x = pageBounds.left + pageBounds.width() * point.x / viewWidth;
		// pageBounds.height() is negative (-2), so this is 1 - 2*y/viewHeight. The screen top maps
		// to 1 and y 960 of 1920 maps to 0.
		point.y = pageBounds.top - -pageBounds.height() * point.y / viewHeight;
	}

	/**
	 * Recomputes the page rects from pageBounds and margins, then reports the page size in pixels.
	 * The margins are fractions of the bounds width and height.
	 */
	private void onRedraw() {
		if (pageBounds.width() == 0 || pageBounds.height() == 0)
			return;

		if (pageMode == MODE_SINGLE) {
			// Set up right page rect.
			rightRect.set(pageBounds);
			// Because the bounds height is negative, adding to top and subtracting from bottom
			// both move those edges inward.
			rightRect.left += pageBounds.width() * margins.left;
			rightRect.right -= pageBounds.width() * margins.right;
			rightRect.top += pageBounds.height() * margins.top;
			rightRect.bottom -= pageBounds.height() * margins.bottom;

			leftRect.set(rightRect);
			// In single mode the left rect is the same size, shifted one page width to the left of
			// the visible page.
			leftRect.offset(-rightRect.width(), 0f);
			
			// Both heights are negative, so h comes out positive. With zero margins on 1080x1920,
			// w is 1080 and h is 1920.
			int w = (int)(rightRect.width() * viewWidth / pageBounds.width());
			int h = (int)(rightRect.height() * viewHeight / pageBounds.height());
			callback.onPageSizeChanged(w, h);
		}
		else if (pageMode == MODE_DOUBLE) {
			// Split the area into left and right halves.
			rightRect.set(pageBounds);
			rightRect.left += pageBounds.width() * margins.left;
			rightRect.right -= pageBounds.width() * margins.right;
			rightRect.top += pageBounds.height() * margins.top;
			rightRect.bottom -= pageBounds.height() * margins.bottom;

			leftRect.set(rightRect);
			// In double mode the margined area is split at its horizontal midpoint.
			leftRect.right = (leftRect.right + leftRect.left) / 2f;

			rightRect.left = leftRect.right;
			
			int w = (int)(rightRect.width() * viewWidth / pageBounds.width());
			int h = (int)(rightRect.height() * viewHeight / pageBounds.height());
			callback.onPageSizeChanged(w, h);
		}
	}

	public synchronized void setMargins(float l, float t, float r, float b) {
		margins.left = l;
		margins.top = t;
		margins.right = r;
		margins.bottom = b;
		onRedraw();
	}
	/**
	 * Margin fractions for each side. They default to zero.
	 */
	RectF	 					margins	 				= new RectF();
}
