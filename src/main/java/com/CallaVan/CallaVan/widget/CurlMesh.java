package com.CallaVan.CallaVan.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The page shape CurlRenderer keeps and draws: one CurlPage's front side as a flat textured quad
 * filling the page rect, slid sideways by a horizontal offset while the page is being turned.
 * The texture is rendered from the CurlPage on the UI thread and uploaded on the GL thread.
 */
public class CurlMesh {

    private final CurlPage page;
    private final RectF rect = new RectF();
    private final FloatBuffer vertices;
    private final FloatBuffer texCoords;
    private Bitmap bitmap;
    private boolean bitmapChanged;
    private int[] textureId;
    private float offsetX;

    public CurlMesh(CurlPage page) {
        this.page = page;
        vertices = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords.put(new float[]{0, 0, 0, 1, 1, 0, 1, 1});
        texCoords.position(0);
    }

    public CurlPage getPage() {
        return page;
    }

    /**
     * Renders the page's front side into the bitmap the next frame uploads. UI thread.
     */
    public void loadTexture() {
        Bitmap b = page.getTexture(new RectF(), CurlPage.SIDE_FRONT);
        if (b != null) {
            // GL ES 1 takes power-of-two textures: the page is scaled to one and fills it whole.
            b = Bitmap.createScaledBitmap(b, Integer.highestOneBit(b.getWidth()), Integer.highestOneBit(b.getHeight()), true);
        }
        synchronized (this) {
            bitmap = b;
            bitmapChanged = b != null;
        }
    }

    public synchronized void setRect(RectF r) {
        rect.set(r);
    }

    public synchronized void setOffset(float x) {
        offsetX = x;
    }

    /**
     * Forgets the texture name after a new GL context was created; the bitmap is uploaded again.
     */
    public synchronized void resetTexture() {
        textureId = null;
        bitmapChanged = bitmap != null;
    }

    public synchronized void draw(GL10 gl) {
        if (bitmapChanged && !bitmap.isRecycled()) {
            if (textureId == null) {
                textureId = new int[1];
                gl.glGenTextures(1, textureId, 0);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmapChanged = false;
        }
        float left = rect.left + offsetX;
        float right = rect.right + offsetX;
        vertices.position(0);
        vertices.put(new float[]{left, rect.top, left, rect.bottom, right, rect.top, right, rect.bottom});
        vertices.position(0);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        if (textureId != null) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
            gl.glColor4f(1f, 1f, 1f, 1f);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        } else {
            // No texture yet: the page is drawn in its front colour.
            int color = page.getColor(CurlPage.SIDE_FRONT);
            gl.glColor4f(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
