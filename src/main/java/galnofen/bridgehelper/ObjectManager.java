package galnofen.bridgehelper;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * The handles by which the host holds SDK objects. One object keeps one handle however often it
 * crosses, until the host gives it back with releaseObject. 0 is no handle.
 */
public class ObjectManager {

	private static final HashMap<Long, Object> objects = new HashMap<Long, Object>();
	private static final IdentityHashMap<Object, Long> handles = new IdentityHashMap<Object, Long>();
	private static long nextHandle = 1;

	public static synchronized long retainObject(Object object) {
		Long handle = handles.get(object);
		if (handle == null) {
			handle = nextHandle++;
			handles.put(object, handle);
			objects.put(handle, object);
		}
		return handle;
	}

	@SuppressWarnings("unchecked")
	public static synchronized <T> T getObject(long handle) {
		return (T) objects.get(handle);
	}

	public static synchronized void releaseObject(long handle) {
		handles.remove(objects.remove(handle));
	}
}
