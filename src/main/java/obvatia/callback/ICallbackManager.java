package obvatia.callback;

/**
 * Keeps the callback objects of running processes, through which progress reaches the client.
 */
public interface ICallbackManager {

    /**
     * CallbackThreadServer calls this first when its thread starts.
     */
    void addCallbackObject(CallbackObject callbackObject);
}
