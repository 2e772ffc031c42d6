/*
 * Holds the two Android views, front and back, that a page-curl effect draws, plus a fill colour
 * for each side, and turns a side's view into a bitmap for texturing. Construction calls init,
 * which sets both colours to white and then reset, which puts blank coloured views on both sides
 * and clears the ready flag; setView installs real views and sets it. getTexture picks the view by
 * side, and renderTexture lays it out at screen size, returns its drawing cache and writes into
 * the caller's rectangle the share of a power-of-two texture the view's size fills.
 */
package com.CallaVan.CallaVan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.util.AppHelper;

public class CurlPage {

	public static final int SIDE_BACK = 2;
	public static final int SIDE_BOTH = 3;
	public static final int SIDE_FRONT = 1;
	private int backColor;
	private View backView;
	private Context context;
	private int frontColor;
	private View frontView;
	private boolean ready;

	public CurlPage(Context context) {
		this.context = context;
		init();
	}

	/**
	 * Any side other than SIDE_FRONT, SIDE_BOTH included, yields the back colour.
	 */
	public int getColor(int side) {
		int result = frontColor;
		switch ( side ) {
		case SIDE_FRONT:
			result = this.frontColor;
			break;
		default:
			result = backColor;
			break;
		}
		return result;
	}
	
	/**
	 * Rounds up to a power of two by copying the highest set bit into every lower bit and adding
	 * one: 300 becomes 299, then 511, then 512, while an exact power such as 256 stays 256 because
	 * of the first decrement.
	 */
	private int nextPowerOfTwo(int v) {
	    v--;
	    v |= v >> 1;
	    v |= v >> 2;
	    v |= v >> 4;
	    v |= v >> 8;
	    v |= v >> 16;
	    v |= v >> 32;
	    v++;
	    return v;
	}

	private Bitmap renderTexture(View view, RectF boundsTexture) {

		Log.d("CurlPage", "getTexture");
		// Width and height are read before the measure and layout below, so they are the view's
		// current size; a width below 1 forces both to 1.
		int width = view.getWidth();
		int height = view.getHeight();
		if ( width < 1 ) {
			width = 1;
			height = 1;
		}
		
		int textureWidth = nextPowerOfTwo(width);
		int textureHeight = nextPowerOfTwo(height);
		
		view.setDrawingCacheEnabled(true);
		
		// Measures and lays the view out at exactly the screen size so the cache built next covers
		// that whole area.
		view.measure(View.MeasureSpec.makeMeasureSpec(
                AppHelper.getScreenWidth(context), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(AppHelper.getScreenHeight(context),
                        View.MeasureSpec.EXACTLY));
        view.layout(0, 0, AppHelper.getScreenWidth(context), AppHelper.getScreenHeight(context));
        view.buildDrawingCache();
		
		Bitmap texture = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
		texture.eraseColor(ContextCompat.getColor(context, R.color.base_bg));
		
		Bitmap drawingCache = view.getDrawingCache();		
		
		// A 300 by 700 view gives a 512 by 1024 texture and bounds of about 0.586 by 0.684.
		boundsTexture.set(0, 0, width / (float) textureWidth, height / (float) textureHeight);		
		return drawingCache;
		
	}

	public Bitmap getTexture(RectF boundsTexture, int side) {
		Bitmap result = null;

		switch (side) {
		case SIDE_FRONT:
			result = renderTexture(frontView, boundsTexture);
			break;
		default:
			result = renderTexture(backView, boundsTexture);
			break;
		}
		return result;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * After setView with SIDE_BOTH both fields hold the same view, so this returns false; reset
	 * always leaves two distinct views.
	 */
	public boolean hasSeparateBack() {
		return !frontView.equals(backView);
	}

	/**
	 * Gives both sides new plain views painted in the current colours and clears ready until
	 * setView runs again.
	 */
	public void reset() {
		if (frontView != null) {
			frontView = new View(context);
			frontView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		}
		frontView = new View(context);
		frontView.setBackgroundColor(frontColor);

		if (backView != null) {
			backView = new View(context);
			backView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		}
		backView = new View(context);
		backView.setBackgroundColor(backColor);
		ready = false;
	}

	public void init() {
		backColor = Color.WHITE;
		frontColor = Color.WHITE;
		reset();
	}

	/**
	 * Only stores colours; they reach the views through a later reset or a null view passed to
	 * setView. Sides other than front and back set both.
	 */
	public void setColor(int color, int side) {

		switch (side) {
		case SIDE_FRONT:
			frontColor = color;
			break;
		case SIDE_BACK:
			backColor = color;
			break;
		default:
			backColor = color;
			frontColor = color;
			break;
		}
	}

	public void setView(View view, int side) {

		// A null view becomes a blank view in the side's colour; every side except SIDE_BACK uses
		// the front colour.
		if (view == null) {
			view = new View(context);
			if (side == SIDE_BACK)
				view.setBackgroundColor(backColor);
			else
				view.setBackgroundColor(frontColor);
		}

		// An unknown side leaves both views as they were but still marks the page ready.
		switch (side) {
		case SIDE_FRONT:
			if (frontView != null) {
				frontView = new View(context);
				frontView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
			}
			frontView = view;
			break;
		case SIDE_BACK:
			if (backView != null) {
				backView = new View(context);
				backView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
			}
			backView = view;
			break;
		case SIDE_BOTH:

			if (frontView != null) {
				frontView = new View(context);
				frontView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
			}
			if (backView != null) {
				backView = new View(context);
				backView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
			}
			backView = view;
			frontView = view;
			break;
		}
		ready = true;
	}
}
