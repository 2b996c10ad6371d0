package galnofen.android;

/**
 * One identifier of this device or install; empty when the device does not give it.
 */
public class DeviceIdentifier {

    private final String id;

    public DeviceIdentifier(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isEmpty() {
        return id == null || id.length() == 0;
    }
}
