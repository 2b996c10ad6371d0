package galnofen.bridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import galnofen.android.GalnofenTestBase;
import galnofen.bridgehelper.CallbackManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Unity's side of the bridges: registers a java.lang.reflect.Proxy for a callback proxy's UnityProxy
 * interface, as C# does with an AndroidJavaProxy, and keeps each call it gets.
 */
public abstract class UnityTestBase extends GalnofenTestBase {

	/** Each call a UnityProxy got: the method name, then its arguments. */
	protected final List<List<Object>> calls = new ArrayList<List<Object>>();

	protected void register(Class<?> proxyClass) throws Exception {
		Class<?> unityProxy = Class.forName(proxyClass.getName() + "$UnityProxy");
		Object proxy = Proxy.newProxyInstance(unityProxy.getClassLoader(), new Class<?>[] { unityProxy }, (self, m, args) -> {
			List<Object> call = new ArrayList<Object>();
			call.add(m.getName());
			call.addAll(Arrays.asList(args));
			synchronized (calls) {
				calls.add(call);
			}
			return null;
		});
		CallbackManager.registerUnityProxy(proxyClass.getName(), proxy);
	}

	/** The next call of that method (the first not taken before), once it has come. */
	protected List<Object> awaitCall(String method) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			synchronized (calls) {
				for (List<Object> call : calls) {
					if (call.get(0).equals(method)) {
						calls.remove(call);
						return call;
					}
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no call of " + method, false);
		return null;
	}

	/** A member saved as current by an earlier run, restored at launch. */
	protected String seedCurrentMember(String name, String provider, String identityId) throws Exception {
		String id = server.addMember(name, provider, identityId);
		RuntimeEnvironment.getApplication().getSharedPreferences("galnofen_plugin_membership", Context.MODE_PRIVATE)
				.edit().putString("cMember", server.getMember(id).toString()).commit();
		return id;
	}

	protected static long handle(Object serialized) {
		return Long.parseLong((String) serialized);
	}
}
