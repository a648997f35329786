package gldriver;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GL driver, which can't run here: it does what the GL thread does once a
 * context exists, calling the view's renderer's onSurfaceCreated with a GL10 whose glGetString
 * answers GL_RENDERER, GL_VENDOR, GL_VERSION and GL_EXTENSIONS with the given strings.
 */
public final class GlDriverStandIn {
	private GlDriverStandIn() {
	}

	public static void createSurface(GLSurfaceView view, String renderer, String vendor, String version,
			String extensions) throws Exception {
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		GLSurfaceView.Renderer target = (GLSurfaceView.Renderer) field.get(view);
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> {
					if (!method.getName().equals("glGetString"))
						throw new UnsupportedOperationException(method.getName());
					switch ((Integer) args[0]) {
					case GL10.GL_RENDERER: return renderer;
					case GL10.GL_VENDOR: return vendor;
					case GL10.GL_VERSION: return version;
					case GL10.GL_EXTENSIONS: return extensions;
					default: return null;
					}
				});
		// Called on the caller's thread with null config, not GLSurfaceView's GL thread.
		target.onSurfaceCreated(gl, null);
	}
}
