/*
 * Keeps a list of screen-sized frame buffers that is reused across passes. current counts buffers
 * used in this pass: begin allocates only when current reaches the list size, end moves current
 * forward, and reset rewinds to 0 without disposing anything. Example: two begin/end pairs leave
 * current=2 and two buffers; after reset, the next begin reuses buffer 0.
 */
package com.evriren.spevo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class FrameBufferStack implements Disposable {

    private static final String TAG = "FrameBufferStack";

    private Array<FrameBuffer> stack = new Array<FrameBuffer>();
    private int current = 0;
	
	/**
	 * Must be paired with FrameBufferEnd; a new buffer takes the screen size at the time it is
	 * created, in RGB888 with a depth buffer.
	 */
	public void FrameBufferBegin() {
    	if (current == stack.size) {
    		final int w = Gdx.graphics.getWidth();
    		final int h = Gdx.graphics.getHeight();
    		stack.add(new FrameBuffer(Pixmap.Format.RGB888, w, h, true));
    	}
		stack.get(current).begin();
	}
	
	public void FrameBufferEnd() {
        stack.get(current).end();
        current++;
	}
	
	public Texture getFrameBufferTexture(int i) {
		return stack.get(i).getColorBufferTexture();
	}
	
	/**
	 * Returns the buffers used in this pass, not how many are allocated.
	 */
	public int size() {
		return current;
	}

    @Override
    public void dispose() {
        Gdx.app.debug(TAG, "dispose()");
        for(FrameBuffer fb : stack) {
            fb.dispose();
        }
        stack.clear();
    }

    public void reset() {
        current = 0;
    }

    /**
     * Replaces the buffer at current, disposing the old one, or appends when the list is full;
     * current advances in either case.
     */
    public void add(FrameBuffer fb) {
        if (current < stack.size) {
            stack.get(current).dispose();   // dispose the frame buffer already at the current position
            stack.set(current, fb);         // and put the new frame buffer in its place
        } else {
            stack.add(fb);                  // otherwise append the frame buffer to the stack
        }
        current++;
    }
}
