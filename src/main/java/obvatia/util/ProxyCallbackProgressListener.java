/*
 * Wraps an optional CallbackObject and forwards progress-bar and message calls to it, catching
 * every exception that the forwarded calls raise and passing it to the log-only handler, so
 * callers never see those failures. The first message, cancel message or end call starts the
 * process lazily: the object is registered with a callback manager and then told to start.
 * Messages get a timestamp and are also written to an optional FileWriter, which endProcess
 * closes. Messages that arrive while starting keeps failing are buffered and sent first once a
 * start succeeds. Failed bar increments are counted and added on the next successful bar call.
 */
package obvatia.util;

import obvatia.bl.Main;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackManager;
import obvatia.callback.CallbackObject;
import obvatia.callback.ICallbackManager;
import obvatia.exceptions.ExceptionHandlerServer;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ProxyCallbackProgressListener {

    private static final String NEWLINE = "\r\n";
    private static final String SPACE = " ";
    /**
     * Receiver of all forwarded calls; when null, almost every method returns at once or returns
     * its fallback value. The subclass reads this field directly.
     */
    protected CallbackObject pl = null;
    private boolean processStarted = false;
    private boolean processEnded = false;
    /**
     * Holds messages queued while processStarted is still false after a start attempt; it is
     * emptied each time a message is sent.
     */
    private ArrayList<String> messages = new ArrayList<String>();
    /**
     * Number of incrementBar steps that threw; the next successful bar call adds them to the bar
     * in one go.
     */
    private int notIncrementedProgress = 0;
    private FileWriter fw;
    private ICallbackManager callbackManager;

    public ProxyCallbackProgressListener() {
        this(null , null, null);
    }

    public ProxyCallbackProgressListener(CallbackObject pl) {
        this(pl, null, null);
    }
    
    public ProxyCallbackProgressListener(CallbackObject pl
                                        , FileWriter fw
                                        , ICallbackManager callbackManager) {
        this.pl = pl;
        this.fw = fw;
        this.callbackManager = callbackManager;
    }
    
    public void setFileWriter(FileWriter fw) {
        this.fw = fw;
    }

    public void startProcess() {
        if (pl == null) return;
        try {
            // An explicitly supplied manager takes precedence; otherwise the shared
            // CallbackManager bean is used.
            if (callbackManager == null) {
                Main.getBean(CallbackManager.class).addCallbackObject(pl);
            } else {
                callbackManager.addCallbackObject(pl);
            }
            pl.startProcess();
            // Set only after both registration and pl.startProcess succeed, so after a failure
            // later message calls try to start again.
            processStarted = true;
        }
        catch (Exception re) {
            ExceptionHandlerServer.handleWithLogOnly(re, "");
        }
    }

    public void setErrorMessage(String msg) {
        setMessage("~" + msg);
    }

    public void setWarningMessage(String msg) {
        setMessage("^" + msg);
    }

    public void setMessage(String msg) {
        if ((msg == null) || (msg.isEmpty())) return;
        boolean isFirstErrorOrWarning = msg.charAt(0) == '~' || msg.charAt(0) == '^';
        // The marker is kept in front of the timestamp so the receiver still sees it, e.g. "~Disk
        // full" becomes "~" + timestamp + " Disk full".
        msg = (isFirstErrorOrWarning ? msg.charAt(0) : "") + ABSStringUtils.getCurrentDateTimeToString() + SPACE + (isFirstErrorOrWarning ? msg.substring(1) : msg);
        if (pl == null) return;
        if (!processStarted) startProcess();
        try {
            // This is false only when startProcess just threw, and the message is queued instead.
            if (processStarted) {
                // Buffered messages go out before the new one so they arrive in their original
                // order.
                if (!messages.isEmpty()) {
                    pl.addListOfMessages(messages);
                }
                messages.clear();
                pl.setMessage(msg);
                if (fw != null) {
                    if (isFirstErrorOrWarning) {
                        // The file copy drops the '~' or '^' marker and keeps the timestamp.
                        fw.write(msg.substring(1) + NEWLINE);
                    } else {
                        fw.write(msg + NEWLINE);
                    }
                }
            } else {
                messages.add(msg);
            }
        }
        catch (IOException ioe) {
            ExceptionHandlerServer.handleWithLogOnly(ioe, "");
        }
    }

    public void setCancelledMessage(String msg) {
        if (pl == null) return;
        if (!processStarted) startProcess();
        try {
            if (processStarted) {
                if (!messages.isEmpty()) {
                    pl.addListOfMessages(messages);
                }
                messages.clear();
                // Unlike setMessage, the cancel text gets no timestamp and is not checked for a
                // marker.
                pl.setCancelledMessage(msg);
                if (fw != null) {
                    fw.write(msg + NEWLINE);
                }
            } else {
                messages.add(msg);
            }
        }
        catch (IOException ioe) {
            ExceptionHandlerServer.handleWithLogOnly(ioe, "");
        }
    }


    public void addListOfMessages(ArrayList msgs) {
        throw new UnsupportedOperationException("addListOfMessages is dummy !!!!");
    }

    public void endProcess(Session session) {
        if (pl == null) return;
        // A logged-out session skips everything: the receiver is not told to end and the file
        // writer stays open.
        if ((session != null) && session.isLogout()) return;
        // Ensures the receiver was started before it is ended, even if no message was ever sent.
        if (!processStarted) startProcess();
        try {
            pl.endProcess();
            if (fw != null) {
                fw.close();
            }
            // Stays false when ending or closing the file throws.
            processEnded = true;
        } catch (Exception re) {
            ExceptionHandlerServer.handleWithLogOnly(re, "");
        }
    }

    public void setNoOfUnitsBar(int noOfUnitsBar) {
        if (pl == null) return;
        try {
            pl.setNoOfUnitsBar(noOfUnitsBar);
        } catch (Exception re) {
            ExceptionHandlerServer.handleWithLogOnly(re, "");
        }

    }

    public void incrementBar() {
        if (pl == null) return;
        try {
            // Example: two failed calls leave the counter at 2, so the next call sends
            // incrementBar(2) and then incrementBar(). If the catch-up call throws, the counter is
            // not reset and is incremented once more.
            if (notIncrementedProgress != 0) {
                pl.incrementBar(notIncrementedProgress);
                notIncrementedProgress = 0;
            }
            pl.incrementBar();
        }
        catch (Exception re) {
            // Remember the missed step so it is added on the next successful call.
            notIncrementedProgress++;
            ExceptionHandlerServer.handleWithLogOnly(re, "");
        }
    }

    public void setNoOfSubunitsBar(int noOfSubUnitsBar) {
        if (pl == null) return;
        try {
            // Pending bar steps are flushed here too, so they are not lost when the caller moves
            // on to sub-units.
            if (notIncrementedProgress != 0) {
                pl.incrementBar(notIncrementedProgress);
                notIncrementedProgress = 0;
            }
            pl.setNoOfSubunitsBar(noOfSubUnitsBar);
        }
        catch (Exception re) {
            ExceptionHandlerServer.handleWithLogOnly(re, "");
        }
    }

    public void incrementSubUnitsBar() {
        if (pl == null) return;
        try {
            if (notIncrementedProgress != 0) {
                pl.incrementBar(notIncrementedProgress);
                notIncrementedProgress = 0;
            }
            pl.incrementSubUnitsBar();
        }
        catch (Exception re) {
            ExceptionHandlerServer.handleWithLogOnly(re, "");
        }
    }

    public void incrementSubUnitsBar(int val) {
        if (pl == null) return;
        try {
            if (notIncrementedProgress != 0) {
                pl.incrementBar(notIncrementedProgress);
                notIncrementedProgress = 0;
            }
            pl.incrementSubUnitsBar(val);
        }
        catch (Exception re) {
            ExceptionHandlerServer.handleWithLogOnly(re, "");
        }
    }

    public void incrementBar(int val) {
        throw new UnsupportedOperationException("incrementBar(int) is dummy !!!!");
    }


    public void addProcessedObject(Object obj) {
        if (pl == null) return;
        try {
            pl.addProcessedObject(obj);
        }
        catch (Exception re) {
            ExceptionHandlerServer.handleWithLogOnly(re, "");
        }
    }

    public boolean isProcessCancelled() {
        if (pl == null) return false;
        try {
            return pl.isProcessCancelled();
        }
        catch (Exception re) {
            ExceptionHandlerServer.handleWithLogOnly(re, "");
            // A receiver that fails is reported as cancelled, so loops that poll this method stop.
            return true;
        }
    }

    public void setProcessAlreadyStarted() {
        // Marks the process as started without registering it or calling the receiver, so later
        // messages skip startProcess.
        processStarted = true;
    }

    public int getCurrentNoOfSubunitsBar() {
        // -1 signals that there is no receiver or that the call failed; the other getters below
        // use the same value.
        if (pl == null) return -1;
        try {
            return pl.getCurrentNoOfSubunitsBar();
        }
        catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return -1;
        }
    }

    public int getCurrentNoOfUnitsBar() {
        if (pl == null) return -1;
        try {
            return pl.getCurrentNoOfUnitsBar();
        }
        catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return -1;
        }
    }

    public void setCurrentNoOfUnitsBar(int noOfUnitsBar) {
        if (pl == null) return;
        try {
            pl.setCurrentNoOfUnitsBar(noOfUnitsBar);
        }
        catch (Exception re) {
            ExceptionHandlerServer.handleWithLogOnly(re, "");
        }
    }

    public int getNoOfSubunitsBar() {
        if (pl == null) return -1;
        try {
            return pl.getNoOfSubunitsBar();
        }
        catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return -1;
        }
    }

    public int getNoOfUnitsBar() {
        if (pl == null) return -1;
        try {
            return pl.getNoOfUnitsBar();
        }
        catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return -1;
        }
    }

    public boolean isProcessEnded() {
        return processEnded;
    }

    public boolean isProcessStarted() {
        return processStarted;
    }

}
