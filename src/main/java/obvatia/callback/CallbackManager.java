package obvatia.callback;

import obvatia.spring.IABSInjectable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * The callback objects of the running processes, by name. There is no transport to the desktop
 * client, so they stay in this server, where what was pushed can be read; ended processes are
 * dropped when the next one is added.
 */
@Service
public class CallbackManager implements ICallbackManager, IABSInjectable {

    private final Map<String, CallbackObject> callbackObjects = new ConcurrentHashMap<>();

    @Override
    public void addCallbackObject(CallbackObject callbackObject) {
        // Ended processes are dropped only here, so they stay until another object is added.
        callbackObjects.values().removeIf(CallbackObject::isProcessEnded);
        // An object with the same name replaces the earlier one.
        callbackObjects.put(callbackObject.getName(), callbackObject);
    }

    public CallbackObject getCallbackObject(String name) {
        return callbackObjects.get(name);
    }
}
