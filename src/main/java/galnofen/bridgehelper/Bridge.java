package galnofen.bridgehelper;

/**
 * The host that the callback proxies report to. This program is a Unity game and carries no native
 * library, so its bridges always talk to Unity's C# side.
 */
public class Bridge {

	public enum Platform {
		CPP, UNITY
	}

	public static Platform getPlatform() {
		return Platform.UNITY;
	}
}
