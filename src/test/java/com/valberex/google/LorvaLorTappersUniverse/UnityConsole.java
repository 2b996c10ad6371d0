package com.valberex.google.LorvaLorTappersUniverse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.android.BaseCaptureActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSpeechRecognizerImpl;
import org.robolectric.util.ReflectionHelpers;

import standin.GalnofenApiServer;
import standin.LegacyScannerServer;
import standin.PropellerServer;
import standin.SeltavexServer;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The Unity console: the start of the game without the Unity engine. Robolectric is the phone; this class is the
 * script side of the Unity stand-in. It is no test and asserts nothing (its name does not end in Test, so `mvn test`
 * leaves it out); run it with a script file:
 *
 *   mvn -q test -Dtest=UnityConsole -Dscript=examples/start.txt -Dsurefire.failIfNoSpecifiedTests=false
 *
 * It starts the stand-in servers on loopback and points the settings at them (the script reaches them as $scanner,
 * $seltavex, $propeller), sets up the phone, builds the manifest's launcher through create/start/resume, then runs
 * each script line:
 *   Class.method(args)         a static call (AndroidJavaClass.CallStatic)
 *   activity.method(args)      a call on UnityPlayer.currentActivity
 *   new Class(args)            an object (AndroidJavaObject)
 *   $N.method(args)            a call on a kept value (each value a line returns is kept as $N)
 *   Class.field, $N.field      a field (GetStatic, Get)
 *   args: "text", numbers, true/false, null, $N, activity, JSON for Map/List parameters, proxy:<interface>
 *         (an AndroidJavaProxy: prints each call it gets, keeps each object it gets as $N); a varargs parameter
 *         takes the remaining args (the C# array)
 *   tap <id-name or button text>, type <id-name> <text>, back     on the top screen (or the dialog over it)
 *   tap notification                                the newest notification is opened
 *   tap <url>, tap link <url>                       a link followed in the web page on the top screen: its client's
 *                                                   shouldOverrideUrlLoading, else the page loads it
 *   scan <text>                                     the camera of the top capture screen decodes a QR code
 *   nfc <uri>                                       an NDEF tag with that URI is held to the phone
 *   speech <text>                                   the speech service recognises the text
 *   push <json>                                     a cloud message with the JSON's fields arrives
 *   network off, network on                         the phone loses its network, and gets it back
 *   time <ms>                                       the phone's clock moves on; due alarms fire
 *   wait <ms>                                       real time passes for the background work
 *   page <name>.<method>(args)                      the top screen's web page calls what the app gave it as name
 *   # comment
 * After each line it runs the main looper and the background work until quiet and prints the return value, each
 * UnitySendMessage (the UnityPlayer stand-in prints it as it is sent), each proxy call, started activity (followed:
 * it becomes the top screen; another app's screen is not followed but covers the top screen until back), started
 * service, notification, toast and dialog. -Dlog=V|D|I|W|E also prints the log from that level on (default I).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnityConsole.ListeningSpeechRecognizer.class)
public class UnityConsole {
	/** The speech recognizer of the phone (behind SpeechRecognizer's proxy), which also knows whether it listens. */
	@Implements(className = "android.speech.SpeechRecognizerImpl", isInAndroidSdk = false)
	public static class ListeningSpeechRecognizer extends ShadowSpeechRecognizerImpl {
		boolean listening;

		@Override
		@Implementation
		protected void startListening(Intent intent) {
			super.startListening(intent);
			listening = true;
		}

		@Implementation
		protected void stopListening() {
			listening = false;
		}

		@Implementation
		protected void cancel() {
			listening = false;
		}
	}

	/** An activity on the screen stack. */
	static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Activity activity;
		final Activity caller;
		final Intent request;
		final int requestCode;
		boolean resumed;
		boolean stopped;

		Screen(ActivityController<? extends Activity> controller, Activity caller, Intent request, int requestCode) {
			this.controller = controller;
			this.activity = controller.get();
			this.caller = caller;
			this.request = request;
			this.requestCode = requestCode;
		}
	}

	/** A line that the console cannot run: printed without a trace. */
	static final class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	private static final Object NO = new Object();
	private static final long QUIET_LIMIT_MS = 20000;
	/** The phone's Android id (Settings.Secure.ANDROID_ID): 64 bits in hex, as a phone has. */
	private static final String ANDROID_ID = "5d2f8c41a7e09b36";
	/** Log tags of the phone itself, left out of the print. */
	private static final Set<String> NOISE = new HashSet<>(Arrays.asList("OverlayConfig", "WindowOnBackDispatcher",
			"LifecycleMonitor"));

	private final List<Screen> stack = new ArrayList<>();
	private final List<Object> kept = new ArrayList<>();
	private final Map<String, Object> named = new LinkedHashMap<>();
	private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
	private final List<Runnable> stops = new ArrayList<>();
	private Set<Thread> baseline;
	private Application app;
	private String pkg;
	private int toasts;
	private int logs;
	private int logLevel;
	private long clockMoved;
	private String shown = "";
	/** The screen that another app's screen (not followed) covers, until back. */
	private Screen covered;
	/** The phone's network while it is off. */
	private NetworkInfo online;

	@Test
	public void run() throws Exception {
		String script = System.getProperty("script");
		if (script == null || !Files.exists(Paths.get(script))) {
			out("usage: mvn -q test -Dtest=UnityConsole -Dscript=<file> -Dsurefire.failIfNoSpecifiedTests=false"
					+ (script == null ? "" : "  (no file " + script + ")"));
			return;
		}
		app = RuntimeEnvironment.getApplication();
		pkg = app.getPackageName();
		logLevel = "VDIWE".indexOf(System.getProperty("log", "I").toUpperCase().charAt(0)) + Log.VERBOSE;
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> out("! " + t.getName() + " crashed: " + trace(e)));
		try {
			startServers();
			phone();
			baseline = new HashSet<>(Thread.getAllStackTraces().keySet());
			launch();
			for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				if (line.startsWith("#")) {
					out(line);
					continue;
				}
				out("> " + line);
				try {
					step(line);
				} catch (Throwable e) {
					out("! " + trace(e));
				}
				settle();
			}
		} finally {
			for (Runnable stop : stops) {
				stop.run();
			}
		}
	}

	// ---- the start

	/** Starts the stand-in servers on loopback, sets the settings to them and keeps each as $name for the script. */
	private void startServers() throws Exception {
		LegacyScannerServer scanner = LegacyScannerServer.start();
		stops.add(scanner::stop);
		server("scanner", scanner, scanner.url(), "pelvirel.scanner.url");
		SeltavexServer seltavex = SeltavexServer.start();
		stops.add(seltavex::stop);
		server("seltavex", seltavex, seltavex.url(), "seltavex.server.url", "seltavex.ads.url");
		PropellerServer propeller = PropellerServer.start();
		stops.add(propeller::stop);
		server("propeller", propeller, propeller.url(), "propeller.api.url");
		GalnofenApiServer galnofen = GalnofenApiServer.start();
		stops.add(galnofen::stop);
		server("galnofen", galnofen, galnofen.url(), "galnofen.api.url");
	}

	private void server(String name, Object server, String url, String... properties) {
		named.put(name, server);
		for (String property : properties) {
			System.setProperty(property, url);
		}
		out("$" + name + " = " + server.getClass().getName() + " at " + url + " (" + String.join(", ", properties) + ")");
	}

	/**
	 * The phone: the user has allowed the app the permissions its manifest asks for; NFC on; a location fix; an Android
	 * id. Frames wait for the clock (time, or one frame a look: frame()), so an endless animation does not keep the
	 * main looper busy.
	 */
	private void phone() throws Exception {
		ShadowChoreographer.setPaused(true);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		PackageManager pm = app.getPackageManager();
		String[] asked = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions;
		if (asked != null) {
			shadowOf(app).grantPermissions(asked);
		}
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8584);
		fix.setLongitude(2.2945);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		out("phone: NFC on, location " + fix.getLatitude() + "," + fix.getLongitude() + ", Android id " + ANDROID_ID);
	}

	/** Builds the manifest's launcher (the bare Unity activity while there is none) through create/start/resume. */
	private void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		String name = found.isEmpty() ? UnityPlayerActivity.class.getName() : found.get(0).activityInfo.name;
		intent.setClassName(pkg, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		out("launch " + name);
		open(intent, load(name), null, -1);
		settle();
	}

	// ---- script lines

	private void step(String line) throws Throwable {
		String word = line.split("\\s+", 2)[0];
		String rest = line.substring(word.length()).trim();
		switch (word) {
		case "tap":
			tap(rest);
			return;
		case "type":
			type(rest);
			return;
		case "back":
			back();
			return;
		case "scan":
			scan(rest);
			return;
		case "nfc":
			nfc(rest);
			return;
		case "speech":
			speech(rest);
			return;
		case "push":
			push(rest);
			return;
		case "network":
			network(rest.equals("on"));
			return;
		case "time":
			time(Long.parseLong(rest));
			return;
		case "wait":
			waitFor(Long.parseLong(rest));
			return;
		case "page":
			page(rest);
			return;
		default:
			call(line);
		}
	}

	/** Class.method(args), activity.method(args), $N.method(args), new Class(args); Class.field, $N.field. */
	private void call(String line) throws Throwable {
		int open = line.indexOf('(');
		if (open < 0) {
			field(line);
			return;
		}
		if (!line.endsWith(")")) {
			throw new Refusal("not a call: " + line);
		}
		String head = line.substring(0, open).trim();
		List<String> args = split(line.substring(open + 1, line.length() - 1));
		Object result;
		Class<?> type;
		if (head.startsWith("new ")) {
			Class<?> cls = load(head.substring(4).trim());
			List<Executable> found = new ArrayList<>(Arrays.asList(cls.getDeclaredConstructors()));
			List<Object> values = new ArrayList<>();
			Constructor<?> c = (Constructor<?>) pick(found, args, values);
			result = invoke(() -> c.newInstance(values.toArray()));
			type = cls;
		} else {
			int dot = head.lastIndexOf('.');
			String target = head.substring(0, dot);
			String name = head.substring(dot + 1);
			Object object = target.equals("activity") ? UnityPlayer.currentActivity
					: target.startsWith("$") ? kept(target) : null;
			if (object == null && (target.equals("activity") || target.startsWith("$"))) {
				throw new Refusal(target + " is null");
			}
			Class<?> cls = object != null ? object.getClass() : load(target);
			List<Executable> found = new ArrayList<>();
			for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) == (object == null)) {
						found.add(m);
					}
				}
			}
			for (Method m : cls.getMethods()) {
				if (m.getName().equals(name) && !found.contains(m)) {
					found.add(m);
				}
			}
			List<Object> values = new ArrayList<>();
			if (found.isEmpty()) {
				throw new Refusal("no method " + name + " on " + cls.getName() + (object == null ? " (static)" : ""));
			}
			Method m = (Method) pick(found, args, values);
			result = invoke(() -> m.invoke(object, values.toArray()));
			type = m.getReturnType();
		}
		if (type != void.class) {
			result(result, head.startsWith("new "));
		}
	}

	/** A field read, as AndroidJavaClass.GetStatic and AndroidJavaObject.Get. */
	private void field(String line) throws Exception {
		int dot = line.lastIndexOf('.');
		if (dot < 0) {
			throw new Refusal("not a call: " + line);
		}
		String target = line.substring(0, dot).trim();
		Object object = target.equals("activity") ? UnityPlayer.currentActivity
				: target.startsWith("$") ? kept(target) : null;
		Class<?> cls = object != null ? object.getClass() : load(target);
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(line.substring(dot + 1).trim())) {
					f.setAccessible(true);
					result(f.get(Modifier.isStatic(f.getModifiers()) ? null : object), false);
					return;
				}
			}
		}
		throw new Refusal("no field " + line);
	}

	/** Prints a value and keeps it as $N, as a C# variable would (the $N it already is, if kept before). */
	private void result(Object result, boolean object) {
		if (result == null) {
			out("= null");
			return;
		}
		for (int i = 0; i < kept.size(); i++) {
			if (kept.get(i) == result && !isValue(result)) {
				out("= $" + (i + 1));
				return;
			}
		}
		for (Map.Entry<String, Object> e : named.entrySet()) {
			if (e.getValue() == result) {
				out("= $" + e.getKey());
				return;
			}
		}
		if (result == UnityPlayer.currentActivity) {
			out("= activity");
			return;
		}
		kept.add(result);
		out("$" + kept.size() + " = " + (isValue(result) ? "" : result.getClass().getName() + " ") + show(result));
	}

	interface Call {
		Object run() throws Exception;
	}

	private Object invoke(Call call) throws Throwable {
		try {
			return call.run();
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * The method or constructor whose parameters take the arguments best; fills values. A varargs parameter takes
	 * the remaining arguments as its array, as Unity passes a C# array for it.
	 */
	private Executable pick(List<Executable> found, List<String> args, List<Object> values) {
		Executable best = null;
		int bestCost = Integer.MAX_VALUE;
		List<Object> trial = new ArrayList<>();
		for (Executable e : found) {
			int n = e.getParameterCount();
			boolean rest = e.isVarArgs() && args.size() >= n - 1;
			if (n != args.size() && !rest) {
				continue;
			}
			trial.clear();
			int cost = 0;
			for (int i = 0; i < n && cost < Integer.MAX_VALUE; i++) {
				Class<?> t = e.getParameterTypes()[i];
				Object v = i < args.size() ? convert(args.get(i), t) : NO;
				if (rest && i == n - 1 && (v == NO || n != args.size())) {
					v = Array.newInstance(t.getComponentType(), args.size() - i);
					for (int j = i; j < args.size() && v != NO; j++) {
						Object item = convert(args.get(j), t.getComponentType());
						v = item == NO ? NO : v;
						if (item != NO) {
							Array.set(v, j - i, item);
						}
					}
				}
				trial.add(v);
				cost = v == NO ? Integer.MAX_VALUE : cost + (i < args.size() ? cost(args.get(i), t) : 0);
			}
			if (cost < bestCost) {
				best = e;
				bestCost = cost;
				values.clear();
				values.addAll(trial);
			}
		}
		if (best == null) {
			throw new Refusal(found.isEmpty() ? "no such method" : "no form of " + found.get(0).getName() + " takes " + args);
		}
		try {
			best.setAccessible(true); // as Unity's JNI calls, whatever the access
		} catch (RuntimeException e) {
			// a class of the JDK: public members only
		}
		return best;
	}

	private int cost(String arg, Class<?> t) {
		if (arg.startsWith("\"")) {
			return t == String.class ? 0 : 1;
		}
		if (arg.startsWith("{") || arg.startsWith("[")) {
			return Map.class.isAssignableFrom(t) || List.class.isAssignableFrom(t) ? 0 : 1;
		}
		if (number(arg)) {
			boolean whole = !arg.contains(".") && !arg.contains("e") && !arg.contains("E");
			return t == int.class || t == Integer.class ? (whole ? 0 : 9) : t == long.class || t == Long.class ? 1
					: t == double.class || t == Double.class ? (whole ? 2 : 0) : 3;
		}
		return 0;
	}

	private static boolean number(String arg) {
		return arg.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?[LlFfDd]?");
	}

	/** The argument as a value of type t, or NO. */
	private Object convert(String arg, Class<?> t) {
		Class<?> box = box(t);
		if (arg.equals("null")) {
			return t.isPrimitive() ? NO : null;
		}
		if (arg.equals("true") || arg.equals("false")) {
			return box == Boolean.class || box == Object.class ? Boolean.valueOf(arg) : NO;
		}
		if (arg.equals("activity")) {
			return t.isInstance(UnityPlayer.currentActivity) ? UnityPlayer.currentActivity : NO;
		}
		if (arg.startsWith("$")) {
			Object o = kept(arg);
			return o == null || box.isInstance(o) ? o : NO;
		}
		if (arg.startsWith("proxy:")) {
			Class<?> iface = load(arg.substring(6).trim());
			return t.isAssignableFrom(iface) ? proxy(iface) : NO;
		}
		if (arg.startsWith("\"")) {
			String s = unquote(arg);
			if (t.isAssignableFrom(String.class)) {
				return s;
			}
			if (box == Character.class && s.length() == 1) {
				return s.charAt(0);
			}
			if (t.isEnum()) {
				for (Object c : t.getEnumConstants()) {
					if (((Enum<?>) c).name().equals(s)) {
						return c;
					}
				}
			}
			return NO;
		}
		if (number(arg)) {
			String n = arg.replaceAll("[LlFfDd]$", "");
			try {
				if (box == Integer.class) {
					return Integer.valueOf(n);
				}
				if (box == Long.class) {
					return Long.valueOf(n);
				}
				if (box == Short.class) {
					return Short.valueOf(n);
				}
				if (box == Byte.class) {
					return Byte.valueOf(n);
				}
				if (box == Float.class) {
					return Float.valueOf(n);
				}
				if (box == Double.class) {
					return Double.valueOf(n);
				}
				if (box == Object.class || box == Number.class) {
					return plain(JsonParser.parseString(n));
				}
			} catch (NumberFormatException e) {
				return NO;
			}
			return NO;
		}
		if (arg.startsWith("{") || arg.startsWith("[")) {
			JsonElement json = JsonParser.parseString(arg);
			Object plain = plain(json);
			if (t.isInstance(plain)) {
				return plain;
			}
			if (t == String.class) {
				return arg;
			}
			try {
				if (t == org.json.JSONObject.class) {
					return new org.json.JSONObject(arg);
				}
				if (t == org.json.JSONArray.class) {
					return new org.json.JSONArray(arg);
				}
			} catch (org.json.JSONException e) {
				return NO;
			}
			if (t.isArray() && plain instanceof List) {
				List<?> list = (List<?>) plain;
				Object array = Array.newInstance(t.getComponentType(), list.size());
				for (int i = 0; i < list.size(); i++) {
					Object v = convert(json.getAsJsonArray().get(i).toString(), t.getComponentType());
					if (v == NO) {
						return NO;
					}
					Array.set(array, i, v);
				}
				return array;
			}
			return NO;
		}
		throw new Refusal("not an argument: " + arg);
	}

	private static Class<?> box(Class<?> t) {
		for (Class<?> b : new Class<?>[] { Integer.class, Long.class, Short.class, Byte.class, Float.class,
				Double.class, Boolean.class, Character.class }) {
			if (ReflectionHelpers.getStaticField(b, "TYPE") == t) {
				return b;
			}
		}
		return t;
	}

	/** JSON as Map, List, String, Boolean, Integer/Long/Double or null. */
	private static Object plain(JsonElement json) {
		if (json.isJsonObject()) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
				map.put(e.getKey(), plain(e.getValue()));
			}
			return map;
		}
		if (json.isJsonArray()) {
			List<Object> list = new ArrayList<>();
			for (JsonElement e : json.getAsJsonArray()) {
				list.add(plain(e));
			}
			return list;
		}
		if (json.isJsonNull()) {
			return null;
		}
		if (json.getAsJsonPrimitive().isBoolean()) {
			return json.getAsBoolean();
		}
		if (json.getAsJsonPrimitive().isString()) {
			return json.getAsString();
		}
		String n = json.getAsString();
		if (n.contains(".") || n.contains("e") || n.contains("E")) {
			return json.getAsDouble();
		}
		long l = json.getAsLong();
		return l == (int) l ? (Object) (int) l : (Object) l;
	}

	private Object proxy(Class<?> iface) {
		return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (self, m, a) -> {
			switch (m.getName()) {
			case "toString":
				return "proxy:" + iface.getName();
			case "hashCode":
				return System.identityHashCode(self);
			case "equals":
				return self == a[0];
			default:
				// C# gets strings, numbers and booleans as values, any other object as an AndroidJavaObject: kept as $N
				List<String> parts = new ArrayList<>();
				for (Object x : a == null ? new Object[0] : a) {
					boolean plain = x == null || x instanceof String || x instanceof Number || x instanceof Boolean
							|| x instanceof Character;
					parts.add(plain ? show(x) : keep(x) + " = " + show(x));
				}
				out("proxy " + iface.getSimpleName() + "." + m.getName() + "(" + String.join(", ", parts) + ")");
				Class<?> r = m.getReturnType();
				return r == boolean.class ? false : r == void.class || !r.isPrimitive() ? null
						: r == char.class ? (char) 0 : ReflectionHelpers.defaultValueForType(r.getName());
			}
		});
	}

	/** The $N that an object is kept as, kept now if it was not. */
	private synchronized String keep(Object o) {
		for (int i = 0; i < kept.size(); i++) {
			if (kept.get(i) == o) {
				return "$" + (i + 1);
			}
		}
		kept.add(o);
		return "$" + kept.size();
	}

	private Object kept(String ref) {
		if (named.containsKey(ref.substring(1))) {
			return named.get(ref.substring(1));
		}
		int n = ref.matches("\\$\\d+") ? Integer.parseInt(ref.substring(1)) : 0;
		if (n < 1 || n > kept.size()) {
			throw new Refusal("no " + ref);
		}
		return kept.get(n - 1);
	}

	private Class<?> load(String name) {
		try {
			return Class.forName(name, true, getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new Refusal("no class " + name);
		}
	}

	/** Splits the arguments at the commas outside quotes, braces and brackets. */
	private static List<String> split(String s) {
		List<String> args = new ArrayList<>();
		int depth = 0;
		boolean quoted = false;
		int from = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quoted) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == '{' || c == '[' || c == '(') {
				depth++;
			} else if (c == '}' || c == ']' || c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				args.add(s.substring(from, i).trim());
				from = i + 1;
			}
		}
		if (!s.trim().isEmpty()) {
			args.add(s.substring(from).trim());
		}
		return args;
	}

	private static String unquote(String arg) {
		return JsonParser.parseString(arg).getAsString();
	}

	// ---- the phone's part

	private Screen top() {
		if (stack.isEmpty()) {
			throw new Refusal("no screen: the app is closed");
		}
		return stack.get(stack.size() - 1);
	}

	/**
	 * The view with that id name on the dialog over the top screen, or on the top screen; for a button that has no id,
	 * its text.
	 */
	private View view(String name) {
		Activity a = top().activity;
		int id = a.getResources().getIdentifier(name, "id", pkg);
		if (id == 0) {
			id = a.getResources().getIdentifier(name, "id", "android");
		}
		Dialog d = ShadowDialog.getLatestDialog();
		View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
		View v = id != 0 ? root.findViewById(id) : labelled(root, name);
		if (v == null && id != 0) {
			v = a.findViewById(id);
		}
		if (v == null) {
			throw new Refusal("no view " + name + " on " + a.getClass().getSimpleName());
		}
		return v;
	}

	/** The first web page shown under v. */
	private static WebView page(View v) {
		if (v instanceof WebView && v.isShown()) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView found = page(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View labelled(View v, String text) {
		if (v instanceof TextView && v.isClickable() && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = labelled(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void tap(String name) throws Exception {
		if (name.equals("notification")) {
			tapNotification();
			return;
		}
		String link = name.replaceFirst("^link\\s+", "");
		WebView page = link.matches("\\w[\\w+.-]*://\\S*") ? page(top().activity.getWindow().getDecorView()) : null;
		if (page != null || !link.equals(name)) {
			if (page == null) {
				throw new Refusal("no web page on " + top().activity.getClass().getSimpleName());
			}
			WebViewClient client = shadowOf(page).getWebViewClient();
			if (client == null || !client.shouldOverrideUrlLoading(page, link)) {
				page.loadUrl(link);
			}
			return;
		}
		View v = view(name);
		if (!v.isShown()) {
			throw new Refusal(name + " is not on the screen");
		}
		if (!v.isEnabled()) {
			out("(" + name + " is disabled)");
		}
		v.performClick();
	}

	/** The user opens the newest notification: its content intent is sent; an auto-cancel one goes away. */
	private void tapNotification() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification[] active = shadowOf(nm).getActiveNotifications();
		StatusBarNotification newest = null;
		for (StatusBarNotification n : active) {
			if (n.getNotification().contentIntent != null && (newest == null || n.getPostTime() >= newest.getPostTime())) {
				newest = n;
			}
		}
		if (newest == null) {
			throw new Refusal("no notification to open");
		}
		PendingIntent pi = newest.getNotification().contentIntent;
		if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			nm.cancel(newest.getTag(), newest.getId());
		}
		if (shadowOf(pi).isActivityIntent()) {
			app.startActivity(new Intent(shadowOf(pi).getSavedIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			pi.send();
		}
	}

	private void type(String rest) {
		String[] parts = rest.split("\\s+", 2);
		View v = view(parts[0]);
		((TextView) v).setText(parts.length > 1 ? parts[1] : "");
	}

	private void back() {
		if (covered != null && covered == top()) {
			covered.controller.restart();
			covered.stopped = false;
			resume(covered);
			out("screen " + covered.activity.getClass().getSimpleName() + " (restart, resume)");
			covered = null;
			return;
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			d.onBackPressed();
		} else {
			top().activity.onBackPressed();
		}
	}

	/** The top capture screen's camera decodes a QR code with that text. */
	private void scan(String text) {
		Activity a = top().activity;
		if (!(a instanceof BaseCaptureActivity)) {
			throw new Refusal(a.getClass().getSimpleName() + " is no capture screen");
		}
		if (!((BaseCaptureActivity) a).decoded(new Result(text, null, null, BarcodeFormat.QR_CODE))) {
			out("(the camera is closed or decoding is paused)");
		}
	}

	/** An NDEF tag: to the top screen if it asked for foreground dispatch, else to the manifest's NDEF filter. */
	private void nfc(String uri) throws Exception {
		byte[] id = new byte[7];
		id[0] = 0x04;
		long h = uri.hashCode() * 0x9E3779B97F4A7C15L;
		for (int i = 1; i < id.length; i++) {
			id[i] = (byte) (h >>> (8 * i));
		}
		// one tag per URI, an NFC-A chip
		Tag tag = Tag.createMockTag(id, new int[] { 1 }, new Bundle[] { new Bundle() }, 0L);
		Intent fill = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(uri));
		fill.putExtra(NfcAdapter.EXTRA_TAG, tag);
		fill.putExtra(NfcAdapter.EXTRA_ID, tag.getId());
		fill.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
				new NdefMessage[] { new NdefMessage(NdefRecord.createUri(uri)) });
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
		ShadowNfcAdapter nfc = adapter == null ? null : Shadow.extract(adapter);
		Activity a = top().activity;
		if (nfc != null && nfc.getEnabledActivity() == a && nfc.getDisabledActivity() != a && top().resumed) {
			boolean match = nfc.getFilters() == null;
			for (IntentFilter f : match ? new IntentFilter[0] : nfc.getFilters()) {
				match |= f.match(null, fill, false, "nfc") >= 0;
			}
			if (match) {
				out("(foreground dispatch to " + a.getClass().getSimpleName() + ")");
				if (nfc.getFilters() == null) {
					fill.setAction(NfcAdapter.ACTION_TAG_DISCOVERED);
				}
				Intent dispatch = new Intent(shadowOf(nfc.getIntent()).getSavedIntent());
				dispatch.fillIn(fill, 0);
				a.startActivity(dispatch);
				return;
			}
		}
		fill.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (app.getPackageManager().queryIntentActivities(fill, 0).isEmpty()) {
			out("(no screen takes this tag)");
			return;
		}
		app.startActivity(fill);
	}

	/** The script of the top screen's web page calls an object that the app gave it (addJavascriptInterface). */
	private void page(String call) throws Throwable {
		int dot = call.indexOf('.');
		WebView web = webView(top().activity.getWindow().getDecorView());
		Object given = web == null || dot < 0 ? null : shadowOf(web).getJavascriptInterface(call.substring(0, dot));
		if (given == null) {
			throw new Refusal("no page object for " + call + " on " + top().activity.getClass().getSimpleName());
		}
		named.put("page", given);
		try {
			call("$page" + call.substring(dot));
		} finally {
			named.remove("page");
		}
	}

	private static WebView webView(View v) {
		for (int i = 0; !(v instanceof WebView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return v instanceof WebView ? (WebView) v : null;
	}

	/** The phone's connection goes (none is active) or comes back; the system tells the app of the change. */
	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (online == null) {
			online = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? online : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void speech(String text) {
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		ListeningSpeechRecognizer shadow = recognizer == null ? null
				: Shadow.extract(ReflectionHelpers.getField(recognizer, "mDelegate"));
		if (shadow == null || !shadow.listening) {
			out("(nothing listens)");
			return;
		}
		shadow.listening = false;
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
		shadow.triggerOnEndOfSpeech();
		shadow.triggerOnResults(results);
	}

	/** A cloud message: the JSON's fields as the extras of the RECEIVE broadcast to the manifest's receiver. */
	private void push(String json) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg);
		for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
			JsonElement v = e.getValue();
			intent.putExtra(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
		if (app.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
			out("(no receiver in the manifest)");
			return;
		}
		app.sendOrderedBroadcast(intent, null);
	}

	/**
	 * Moves the clock on and fires the alarms that fall due. SystemClock moves; System.currentTimeMillis() stays the
	 * machine's, so the wall-clock alarms fall due by the time moved on here.
	 */
	private void time(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
		clockMoved += ms;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (int fired = 0; fired < 1000; fired++) {
			ShadowAlarmManager.ScheduledAlarm due = null;
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				boolean rtc = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
				long now = rtc ? System.currentTimeMillis() + clockMoved : SystemClock.elapsedRealtime();
				if (alarm.getTriggerAtMs() <= now && (due == null || alarm.compareTo(due) < 0)) {
					due = alarm;
				}
			}
			if (due == null) {
				return;
			}
			out("alarm " + (due.operation != null ? describe(shadowOf(due.operation).getSavedIntent())
					: String.valueOf(due.getTag())));
			alarms.fireAlarm(due);
			settle();
		}
	}

	/**
	 * Real time passes for the background work (network, threads) while the main looper runs what is due; the phone's
	 * clock stands (time moves it) but for the frames that the screen asks for, one a look.
	 */
	private void waitFor(long ms) throws Exception {
		long end = System.nanoTime() + ms * 1000000;
		while (System.nanoTime() < end) {
			frame();
			report();
			Thread.sleep(Math.min(20, Math.max(1, (end - System.nanoTime()) / 1000000)));
		}
	}

	/**
	 * The main looper runs what is due, then the frame that the screen asked for, if any: frames wait for the clock,
	 * which moves one frame on for it (as a phone draws one at a time), so an endless animation does not keep the
	 * looper busy, and what waits behind a layout (its sync barrier) runs.
	 */
	private void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		if (ReflectionHelpers.<Boolean>getField(Choreographer.getInstance(), "mFrameScheduled")) {
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		}
	}

	// ---- after each line

	/** Runs the main looper and waits for the background work until all is quiet, printing what came of it. */
	private void settle() {
		long end = System.currentTimeMillis() + QUIET_LIMIT_MS;
		int calm = 0;
		while (calm < 3) {
			boolean moved;
			try {
				frame();
				moved = report();
			} catch (Throwable e) {
				out("! " + trace(e));
				moved = true;
			}
			calm = !moved && shadowOf(Looper.getMainLooper()).isIdle() && !busy() ? calm + 1 : 0;
			if (calm == 3) {
				shows();
			}
			if (System.currentTimeMillis() > end) {
				out("(still busy after " + QUIET_LIMIT_MS + " ms; going on)");
				return;
			}
			if (calm > 0) {
				try {
					Thread.sleep(calm * 15L);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** Whether a thread that the console did not find at its start is still at work. */
	private boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			if (baseline.contains(t) || t == Thread.currentThread()) {
				continue;
			}
			StackTraceElement[] st = e.getValue();
			// waiting in the network layer: a selector; a stand-in server or the socket.io client waiting for a frame
			boolean waiting = st.length > 0 && st[0].getClassName().startsWith("sun.nio.ch.") && st[0].isNativeMethod()
					&& (st[0].getMethodName().equals("wait")
							|| Arrays.toString(st).matches("(?s).*\\b(standin\\.|io\\.socket\\.SocketIO\\.).*"));
			if (t.getState() == Thread.State.BLOCKED || t.getState() == Thread.State.RUNNABLE && !waiting) {
				return true;
			}
		}
		return false;
	}

	/** Prints and follows what happened since the last look; whether anything did. */
	private boolean report() throws Exception {
		boolean moved = false;
		ShadowApplication shadowApp = shadowOf(app);
		for (Intent started; (started = shadowApp.getNextStartedActivity()) != null; moved = true) {
			ShadowActivity.IntentForResult forResult = shadowApp.peekNextStartedActivityForResult();
			int code = -1;
			if (forResult != null && forResult.intent == started) {
				shadowApp.getNextStartedActivityForResult();
				code = forResult.requestCode;
			}
			out("started activity " + describe(started) + (code >= 0 ? " for result " + code : ""));
			follow(started, code);
		}
		for (Intent started; (started = shadowApp.getNextStartedService()) != null; moved = true) {
			out("started service " + describe(started));
			ResolveInfo r = app.getPackageManager().resolveService(started, 0);
			if (r == null || !pkg.equals(r.serviceInfo.packageName)) {
				out("(not in this app: not followed)");
				continue;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) load(r.serviceInfo.name);
			Robolectric.buildService(cls, started).create().startCommand(0, 1);
		}
		moved |= drop(true);
		foreground(!stack.isEmpty() && top().resumed);
		if (!stack.isEmpty()) {
			load(top().activity.getWindow().getDecorView());
		}
		List<Toast> shown = shadowApp.getShownToasts();
		for (; toasts < shown.size(); toasts++, moved = true) {
			out("toast " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (seen.add(n)) {
				moved = true;
				out("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT)
						+ (n.tickerText != null ? " | ticker " + n.tickerText : ""));
			}
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (seen.add(d)) {
				moved = true;
				StringBuilder s = new StringBuilder("dialog ");
				if (d instanceof AlertDialog) {
					ShadowAlertDialog sd = Shadow.extract(d);
					s.append(sd.getTitle()).append(" | ").append(sd.getMessage());
					for (int b = -3; b < 0; b++) {
						if (((AlertDialog) d).getButton(b) != null && ((AlertDialog) d).getButton(b).getText().length() > 0) {
							s.append(" | button").append(-b).append(" \"").append(((AlertDialog) d).getButton(b).getText()).append('"');
						}
					}
				} else {
					s.append(d.getClass().getName());
				}
				out(s.toString());
			}
		}
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (; logs < items.size(); logs++) {
			ShadowLog.LogItem item = items.get(logs);
			if (item.type >= logLevel && !NOISE.contains(item.tag)) {
				out("log " + "VDIWEA".charAt(item.type - Log.VERBOSE) + "/" + item.tag + ": " + item.msg
						+ (item.throwable != null ? " " + trace(item.throwable) : ""));
			}
		}
		return moved;
	}

	// ---- the screens

	/** A started activity of this app comes to the top: a new screen, or the one that its launch mode reuses. */
	private void follow(Intent intent, int code) {
		ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
		if (r == null || !pkg.equals(r.activityInfo.packageName)) {
			boolean refused = intent.getComponent() != null && intent.getComponent().getPackageName().equals(pkg);
			out(refused ? "(not in the manifest: the phone would refuse it)" : "(not in this app: not followed)");
			if (!refused && !stack.isEmpty() && top().resumed && !top().activity.isFinishing()) {
				covered = top();
				pause(covered);
				covered.controller.stop();
				covered.stopped = true;
				out("(it covers " + covered.activity.getClass().getSimpleName() + ": pause, stop; back comes back)");
			}
			return;
		}
		covered = null;
		Class<?> cls = load(r.activityInfo.name);
		int mode = r.activityInfo.launchMode;
		int flags = intent.getFlags();
		Screen found = null;
		for (Screen s : stack) {
			if (s.activity.getClass() == cls && !s.activity.isFinishing()) {
				found = s;
			}
		}
		boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		boolean reuse = found != null && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
				|| mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE || singleTop && (clearTop || found == topLive()));
		if (found != null && (reuse || clearTop)) {
			for (int i = stack.indexOf(found) + (reuse ? 1 : 0); i < stack.size(); i++) {
				stack.get(i).activity.finish();
			}
			drop(false);
		}
		if (reuse) {
			String steps = found.resumed ? "pause, new intent, resume" : found.stopped ? "restart, new intent, resume"
					: "new intent, resume";
			pause(found);
			if (found.stopped) {
				found.controller.restart();
				found.stopped = false;
			}
			found.controller.newIntent(intent);
			resume(found);
			out("screen " + cls.getSimpleName() + " (" + steps + ")");
			return;
		}
		open(intent, cls, stack.isEmpty() ? null : topLive().activity, code);
	}

	/** The top screen that is not finishing. */
	private Screen topLive() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).activity.isFinishing()) {
				return stack.get(i);
			}
		}
		return top();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, Class<?> cls, Activity caller, int code) {
		drop(false);
		Screen below = stack.isEmpty() ? null : top();
		if (below != null) {
			pause(below);
		}
		Screen s = new Screen(Robolectric.buildActivity((Class<? extends Activity>) cls, intent), caller, intent, code);
		stack.add(s);
		s.controller.create().start().postCreate(null);
		resume(s);
		s.controller.visible();
		frame();
		s.controller.windowFocusChanged(true);
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
		out("screen " + cls.getSimpleName() + " (create, start, resume)");
	}

	/**
	 * The finishing screens on top go, each result to its caller; with uncover, the screen then on top comes back.
	 * Whether any went.
	 */
	private boolean drop(boolean uncover) {
		List<Screen> gone = new ArrayList<>();
		while (!stack.isEmpty() && top().activity.isFinishing()) {
			Screen s = stack.remove(stack.size() - 1);
			pause(s);
			gone.add(s);
			ShadowActivity shadow = shadowOf(s.activity);
			out("finished " + s.activity.getClass().getSimpleName() + " (pause, stop, destroy)" + (s.requestCode >= 0
					? " with result " + shadow.getResultCode() + " " + describe(shadow.getResultIntent()) : ""));
			if (s.requestCode >= 0 && s.caller != null && !s.caller.isDestroyed()) {
				shadowOf(s.caller).receiveResult(s.request, shadow.getResultCode(), shadow.getResultIntent());
			}
		}
		if (gone.isEmpty()) {
			return false;
		}
		if (stack.isEmpty() && uncover) {
			out("(the app is closed)");
		} else if (uncover) {
			Screen below = top();
			String steps = below.stopped ? "restart, resume" : "resume";
			if (below.stopped) {
				below.controller.restart();
				below.stopped = false;
			}
			resume(below);
			out("screen " + below.activity.getClass().getSimpleName() + " (" + steps + ")");
		}
		for (Screen s : gone) {
			if (!s.stopped) {
				s.controller.stop();
			}
			s.controller.destroy();
		}
		return true;
	}

	/**
	 * The web views on the screen load what they are asked to, from now on, as the phone's would; the script that the
	 * app runs in a page is printed (no script runs here).
	 */
	private void load(View v) {
		if (v instanceof WebView && seen.add(v)) {
			shadowOf((WebView) v).performSuccessfulPageLoadClientCallbacks();
		}
		String script = v instanceof WebView ? shadowOf((WebView) v).getLastEvaluatedJavascript() : null;
		if (script != null && seen.add(script)) {
			out("page runs " + script);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			load(((ViewGroup) v).getChildAt(i));
		}
	}

	/** The app's process as the system ranks it: in front while one of its screens is resumed, else cached. */
	private void foreground(boolean front) {
		ActivityManager.RunningAppProcessInfo info =
				new ActivityManager.RunningAppProcessInfo(pkg, android.os.Process.myPid(), new String[] { pkg });
		info.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(info));
	}

	private void pause(Screen s) {
		if (s.resumed) {
			s.controller.pause();
			s.resumed = false;
		}
	}

	private void resume(Screen s) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
		if (adapter != null) {
			ReflectionHelpers.setField(Shadow.extract(adapter), "disabledActivity", null);
		}
		s.controller.resume().postResume();
		s.resumed = true;
	}

	/** The ids of the views that the code of this app names, with their text. */
	private String views(View root) {
		List<String> names = new ArrayList<>();
		collect(root, names);
		return names.isEmpty() ? "" : ": " + String.join(", ", names);
	}

	/** Prints what the top screen (or the dialog over it) shows when that changed. */
	private void shows() {
		if (stack.isEmpty()) {
			return;
		}
		Dialog d = ShadowDialog.getLatestDialog();
		View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : top().activity.getWindow().getDecorView();
		String now = views(root);
		if (!now.isEmpty() && !now.equals(shown)) {
			out("shows" + now);
		}
		shown = now;
	}

	private void collect(View v, List<String> names) {
		String name = null;
		if (v.getId() > 0 && v.isShown()) {
			try {
				if (v.getResources().getResourcePackageName(v.getId()).equals(pkg)) {
					name = v.getResources().getResourceEntryName(v.getId());
				}
			} catch (android.content.res.Resources.NotFoundException e) {
				// an id made in code
			}
		}
		if (name != null || v instanceof TextView && v.isClickable() && v.isShown()) {
			names.add((name != null ? name : "") + (v instanceof TextView ? (name != null ? " " : "") + "\""
					+ ((TextView) v).getText() + "\"" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), names);
			}
		}
	}

	// ---- printing

	private static boolean isValue(Object o) {
		return o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character
				|| o instanceof Map || o instanceof Collection || o.getClass().isArray();
	}

	private static String show(Object o) {
		if (o == null) {
			return "null";
		}
		if (o.getClass().isArray()) {
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < Array.getLength(o); i++) {
				list.add(Array.get(o, i));
			}
			return show(list);
		}
		if (o instanceof String) {
			return "\"" + o + "\"";
		}
		if (o instanceof Bundle) {
			return describe((Bundle) o);
		}
		if (o instanceof Intent) {
			return describe((Intent) o);
		}
		if (o instanceof Collection) {
			List<String> parts = new ArrayList<>();
			for (Object e : (Collection<?>) o) {
				parts.add(show(e));
			}
			return "[" + String.join(", ", parts) + "]";
		}
		return String.valueOf(o);
	}

	private static String describe(Intent intent) {
		if (intent == null) {
			return "(no data)";
		}
		StringBuilder s = new StringBuilder();
		if (intent.getComponent() != null) {
			s.append(intent.getComponent().getClassName()).append(' ');
		}
		if (intent.getAction() != null) {
			s.append(intent.getAction()).append(' ');
		}
		if (intent.getData() != null) {
			s.append(intent.getData()).append(' ');
		}
		if (intent.getExtras() != null) {
			s.append(describe(intent.getExtras()));
		}
		return s.toString().trim();
	}

	private static String describe(Bundle bundle) {
		List<String> parts = new ArrayList<>();
		for (String key : bundle.keySet()) {
			parts.add(key + "=" + show(bundle.get(key)));
		}
		return "{" + String.join(", ", parts) + "}";
	}

	private static String trace(Throwable e) {
		if (e instanceof Refusal) {
			return e.getMessage();
		}
		StringBuilder s = new StringBuilder(String.valueOf(e));
		for (Throwable c = e.getCause(); c != null && c != e; c = c.getCause()) {
			s.append(" <- ").append(c);
		}
		StackTraceElement[] st = e.getStackTrace();
		for (int i = 0; i < Math.min(4, st.length); i++) {
			s.append("\n    at ").append(st[i]);
		}
		return s.toString();
	}

	private static synchronized void out(String line) {
		System.out.println(line);
		System.out.flush();
	}
}
