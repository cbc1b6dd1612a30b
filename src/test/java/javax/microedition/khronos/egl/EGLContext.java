// Test-only stand-in for the device's EGL driver: Robolectric has no native EGL, so EGL10 calls go to a proxy.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	/**
	 * Proxy implementing EGL10 that gives fixed answers to a few calls, and to every other method
	 * false, 0 or null by return type; getEGL hands out this one instance.
	 */
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				// In eglChooseConfig, configs is the third argument and num_config the fifth; a
				// config is stored only when the array has room, but the count is set to 1 either
				// way.
				case "eglChooseConfig":
					// One dummy config, so the device counts as GLES 2 capable.
					EGLConfig[] configs = (EGLConfig[]) args[2];
					if (configs != null && configs.length > 0)
						configs[0] = new EGLConfig() {
						};
					((int[]) args[4])[0] = 1;
					return true;
				case "eglInitialize":
				case "eglTerminate":
					return true;
				case "eglGetCurrentContext":
					return EGL10.EGL_NO_CONTEXT;
				}
				Class<?> type = method.getReturnType();
				return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
