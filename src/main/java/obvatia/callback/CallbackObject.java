/*
 * Records the progress of one process so that another thread can read it while the process runs:
 * messages are appended and logged, processed objects are collected, and a two-level progress bar
 * and end and cancel flags are kept. Every method is synchronized on the instance, so a poller
 * such as CallbackThreadServer sees consistent state. Setting a bar's total resets its current
 * count, and each unit step resets the sub-unit count, so the sub-unit bar always counts within
 * the current unit.
 */
package obvatia.callback;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The progress of one process as pushed to the client: messages, processed objects, a progress
 * bar of units with a bar of sub-units per unit, and start, end and cancellation. Everything is
 * kept here and the messages are logged.
 */
public class CallbackObject {

    private static final Logger logger = LogManager.getLogger();

    private final String name;
    private final List<String> messages = new ArrayList<>();
    private final List<Object> processedObjects = new ArrayList<>();
    private boolean processEnded;
    private boolean processCancelled;
    private int noOfUnitsBar;
    private int currentNoOfUnitsBar;
    private int noOfSubunitsBar;
    private int currentNoOfSubunitsBar;

    public CallbackObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized void startProcess() {
        logger.debug("{}: process started", name);
    }

    /**
     * The flag is never cleared; once it is set, CallbackManager drops this object the next time
     * any callback object is added.
     */
    public synchronized void endProcess() {
        processEnded = true;
        logger.debug("{}: process ended", name);
    }

    public synchronized boolean isProcessEnded() {
        return processEnded;
    }

    public synchronized void setMessage(String message) {
        messages.add(message);
        logger.info("{}: {}", name, message);
    }

    /**
     * Each message goes through setMessage so it is both kept and logged; the nested call reenters
     * the lock this method already holds.
     */
    public synchronized void addListOfMessages(List<String> messageList) {
        for (String message : messageList) {
            setMessage(message);
        }
    }

    /**
     * Recorded and logged like any other message; processCancelled is left as it is.
     */
    public synchronized void setCancelledMessage(String message) {
        setMessage(message);
    }

    /**
     * The messages pushed so far, in order.
     */
    public synchronized List<String> getMessages() {
        // A copy lets a reader iterate outside the lock while the process keeps adding; readers
        // track their position by index, so messages are only ever appended.
        return new ArrayList<>(messages);
    }

    public synchronized void addProcessedObject(Object object) {
        processedObjects.add(object);
    }

    /**
     * Asks the process to stop; it sees this through isProcessCancelled.
     */
    public synchronized void cancelProcess() {
        processCancelled = true;
    }

    public synchronized boolean isProcessCancelled() {
        return processCancelled;
    }

    /**
     * Example: after setNoOfUnitsBar(10) the current count is 0 whatever it was before.
     */
    public synchronized void setNoOfUnitsBar(int noOfUnitsBar) {
        this.noOfUnitsBar = noOfUnitsBar;
        currentNoOfUnitsBar = 0;
    }

    public synchronized int getNoOfUnitsBar() {
        return noOfUnitsBar;
    }

    public synchronized void setCurrentNoOfUnitsBar(int currentNoOfUnitsBar) {
        this.currentNoOfUnitsBar = currentNoOfUnitsBar;
    }

    public synchronized int getCurrentNoOfUnitsBar() {
        return currentNoOfUnitsBar;
    }

    public synchronized void incrementBar() {
        incrementBar(1);
    }

    /**
     * Example: with the bar at 3 units and 4 sub-units, incrementBar(2) leaves 5 units and 0
     * sub-units.
     */
    public synchronized void incrementBar(int units) {
        currentNoOfUnitsBar += units;
        currentNoOfSubunitsBar = 0;
    }

    public synchronized void setNoOfSubunitsBar(int noOfSubunitsBar) {
        this.noOfSubunitsBar = noOfSubunitsBar;
        currentNoOfSubunitsBar = 0;
    }

    public synchronized int getNoOfSubunitsBar() {
        return noOfSubunitsBar;
    }

    public synchronized int getCurrentNoOfSubunitsBar() {
        return currentNoOfSubunitsBar;
    }

    public synchronized void incrementSubUnitsBar() {
        incrementSubUnitsBar(1);
    }

    /**
     * The count is not capped at noOfSubunitsBar.
     */
    public synchronized void incrementSubUnitsBar(int subunits) {
        currentNoOfSubunitsBar += subunits;
    }
}
