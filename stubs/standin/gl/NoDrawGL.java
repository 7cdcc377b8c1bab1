/*
 * Stand-in for the GL10 that Android's GL thread hands to a renderer; Robolectric runs no GL
 * thread, so tests pass this one to the renderer callbacks themselves. It draws nothing.
 * glGenTextures hands out fresh non-zero ids (so textures count as loaded); every other call
 * returns 0, false or null.
 */
package standin.gl;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class NoDrawGL {
	private NoDrawGL() {
	}

	public static GL10 create() {
		final AtomicInteger nextId = new AtomicInteger(1);
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("glGenTextures")) {
						int n = (Integer) args[0];
						if (args[1] instanceof int[]) {
							int[] ids = (int[]) args[1];
							int offset = (Integer) args[2];
							for (int i = 0; i < n; i++) {
								ids[offset + i] = nextId.getAndIncrement();
							}
						} else {
							IntBuffer ids = (IntBuffer) args[1];
							for (int i = 0; i < n; i++) {
								ids.put(ids.position() + i, nextId.getAndIncrement());
							}
						}
						return null;
					}
					if (name.equals("toString")) {
						return "NoDrawGL";
					}
					if (name.equals("hashCode")) {
						return System.identityHashCode(proxy);
					}
					if (name.equals("equals")) {
						return proxy == args[0];
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class) {
						return false;
					}
					if (type == int.class) {
						return 0;
					}
					if (type == long.class) {
						return 0L;
					}
					if (type == float.class) {
						return 0f;
					}
					// Methods returning objects, glGetString among them, give null in this stub,
					// whereas a real GL10 returns the implementation's string for names such as
					// GL_VERSION.
					return null;
				});
	}
}
