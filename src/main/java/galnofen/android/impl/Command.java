package galnofen.android.impl;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.callback.CallbackCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every command: it holds the caller's callback, callback context and invoke-all flag,
 * and the cargo that travels with its API request and finds the way back to it (or to its
 * callback) when the reply comes.
 *
 * @param <E> the command itself, returned by the chained setters
 * @param <C> the callback it reports to
 * @param <R> what execute returns
 */
@SuppressWarnings("unchecked")
public abstract class Command<E extends Command, C extends Callback, R> {

    protected final GalnofenInternal galnofen;
    protected final CallbackCenter callbackCenter;
    protected final JSONObject cargo = new JSONObject();

    protected C callback;
    protected CallbackContext callbackContext;
    /** Also tell the default channel's subscribers (the system channel is always told). */
    protected boolean invokeAllCallbacks;

    private final Class<C> inferredCallbackClass;

    protected Command(GalnofenInternal galnofen, Class<C> inferredCallbackClass) {
        this.galnofen = galnofen;
        this.callbackCenter = galnofen.getGalnofenServices().getCallbackCenter();
        this.inferredCallbackClass = inferredCallbackClass;
    }

    public abstract R execute();

    /**
     * Checks the arguments before execute sends anything; subclasses add their own checks.
     */
    public void validate() throws GalnofenException {
    }

    /**
     * Called once the command has passed its checks and hands over its work.
     */
    protected void executed() {
    }

    public C getCallback() {
        return callback;
    }

    public E setCallback(C callback) {
        this.callback = callback;
        return (E) this;
    }

    public CallbackContext getCallbackContext() {
        return callbackContext;
    }

    public E setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        return (E) this;
    }

    public boolean isInvokeAllCallbacks() {
        return invokeAllCallbacks;
    }

    public E setInvokeAllCallbacks(boolean invokeAllCallbacks) {
        this.invokeAllCallbacks = invokeAllCallbacks;
        return (E) this;
    }

    /**
     * The callback to report to: the caller's one (if any) together with the system channel, and
     * the default channel when invokeAllCallbacks is set. Never null.
     */
    protected C getInferredCallback() {
        return callbackCenter.getCallbackOnDefaultAndSystemChannel(inferredCallbackClass, callback, invokeAllCallbacks);
    }

    /**
     * Keeps the inferred callback until the reply comes; the API handler finds it by the cargo.
     */
    protected void attachInferredCallbackToCargo() throws JSONException {
        callbackCenter.getCallbackStorage().put(getInferredCallback()).bindKeyToCargo(cargo);
    }

    /**
     * Keeps this command until the reply comes; the API handler finds it by the cargo.
     */
    protected void attachCommandToCargo() throws JSONException {
        galnofen.getGalnofenServices().getCommandStorage().put(this).bindKeyToCargo(cargo);
    }

    public JSONObject getCargo() {
        return cargo;
    }
}
