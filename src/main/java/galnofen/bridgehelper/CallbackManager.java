package galnofen.bridgehelper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the objects that Unity's C# side hands in (AndroidJavaProxy instances of a callback proxy's
 * UnityProxy interface), one for each callback proxy class.
 */
public class CallbackManager {

	private static final ConcurrentHashMap<String, Object> unityProxies = new ConcurrentHashMap<String, Object>();

	/**
	 * Called by C# once for each proxy class, e.g. with
	 * "galnofen.bridge.membership.CreateMemberCallbackProxy" and its UnityProxy implementation.
	 */
	public static void registerUnityProxy(String proxyClassName, Object unityProxy) {
		unityProxies.put(proxyClassName, unityProxy);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getUnityProxy(Class<?> proxyClass) {
		return (T) unityProxies.get(proxyClass.getName());
	}
}
