// Test-only stand-in for the device's EGL context class (EGL10.EGL_NO_CONTEXT), without native code.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

	/**
	 * Handle that identifies the context; equality and hash use only it.
	 */
	private final long context;

	public EGLContextImpl(long context) {
		this.context = context;
	}

	@Override
	public GL getGL() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		// Two instances holding the same handle are equal, and hashCode hashes that same long, so
		// hash-based collections agree with equals.
		return o instanceof EGLContextImpl && ((EGLContextImpl) o).context == context;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(context);
	}
}
