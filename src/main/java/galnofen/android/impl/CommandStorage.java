package galnofen.android.impl;

import galnofen.android.impl.callback.storage.Key;
import galnofen.android.impl.callback.storage.Storage;
import galnofen.android.impl.util.Logger;

import org.json.JSONObject;

/**
 * Commands waiting for their API reply, found again by the key their cargo carries.
 */
public class CommandStorage extends Storage<Command> {

    private static final Logger LOGGER = new Logger(CommandStorage.class);

    public CommandStorage() {
        super("command");
    }

    /**
     * The command bound to this cargo (freed), or null when there is none of that class.
     */
    public <T extends Command> T getCommandByCargo(Class<T> cls, JSONObject cargo) {
        try {
            Command command = getAndFreeStorage(new Key(cargo, getName()));
            return cls.isInstance(command) ? cls.cast(command) : null;
        } catch (Exception e) {
            LOGGER.d(e);
            return null;
        }
    }
}
