package galnofen.bridgehelper;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * The handles by which the host holds SDK objects. One object keeps one handle however often it
 * crosses; each retain counts, and the host gives each back with releaseObject. 0 is no handle.
 */
public class ObjectManager {

	private static final HashMap<Long, Object> objects = new HashMap<Long, Object>();
	private static final IdentityHashMap<Object, Long> handles = new IdentityHashMap<Object, Long>();
	private static final HashMap<Long, Integer> counts = new HashMap<Long, Integer>();
	private static long nextHandle = 1;

	public static synchronized long retainObject(Object object) {
		Long handle = handles.get(object);
		if (handle == null) {
			handle = nextHandle++;
			handles.put(object, handle);
			objects.put(handle, object);
			counts.put(handle, 0);
		}
		counts.put(handle, counts.get(handle) + 1);
		return handle;
	}

	@SuppressWarnings("unchecked")
	public static synchronized <T> T getObject(long handle) {
		return (T) objects.get(handle);
	}

	public static synchronized void releaseObject(long handle) {
		Integer count = counts.get(handle);
		if (count == null) {
			return;
		}
		if (count > 1) {
			counts.put(handle, count - 1);
		} else {
			counts.remove(handle);
			handles.remove(objects.remove(handle));
		}
	}
}
