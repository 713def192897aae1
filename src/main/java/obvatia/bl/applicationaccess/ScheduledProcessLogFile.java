package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSFolders;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The log of a process run. Its destination is the plant's system setting LOGDESTINATION: 0 the
 * database, 1 a file, 2 both. The file is folder/logName_timeStamp.log (the folder defaults to the
 * log folder); in the database the log is a part of the process log job, which needs the job's ID.
 * Without a job the log goes to the file.
 */
public class ScheduledProcessLogFile {

	/**
	 * CRLF ends every line, in the file and in the database text, whatever the platform.
	 */
	private static final String NEWLINE = "\r\n";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final long absLogProcessJobID;
	private final int settingLogDestination;
	private File file;
	private BufferedWriter fileWriter;
	/**
	 * -1 until a database part is created. It stays -1 when the log does not write to the
	 * database.
	 */
	private long absLogProcessJobPartID = -1;
	/**
	 * Non-null exactly when writing to the database. Messages collect here in memory and are
	 * stored only by end().
	 */
	private StringBuilder databaseText;
	private boolean loggingRouteControlId;
	private long routeControlID = -1;

	public ScheduledProcessLogFile(String logName, String timeStamp, long absLogProcessJobID, int settingLogDestination)
			throws ServerArchipelException {
		this(logName, timeStamp, absLogProcessJobID, settingLogDestination, null);
	}

	public ScheduledProcessLogFile(String logName, String timeStamp, long absLogProcessJobID, int settingLogDestination, String folder)
			throws ServerArchipelException {
		this.absLogProcessJobID = absLogProcessJobID;
		this.settingLogDestination = settingLogDestination;
		// The database part is created before the file is opened. If opening the file throws, that
		// part already exists without its text being stored.
		if (isWritingToDatabase()) {
			absLogProcessJobPartID = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(absLogProcessJobID, logName);
			databaseText = new StringBuilder();
		}
		if (isWritingToFile()) {
			File logFolder = new File(folder != null ? folder : ABSFolders.getInstance().getLogFolder());
			// The mkdirs result is not checked. A folder that cannot be made shows up as the
			// IOException from opening the file.
			logFolder.mkdirs();
			file = new File(logFolder, logName + "_" + timeStamp + ".log");
			try {
				// CREATE with APPEND: a second log with the same name and time stamp adds to the
				// existing file rather than replacing it.
				fileWriter = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
						StandardOpenOption.APPEND);
			} catch (IOException e) {
				throw new ServerArchipelException("The log file " + file.getPath() + " cannot be written", e);
			}
		}
	}

	/**
	 * As the other constructors; a non-empty title is written as the first line of the log, with the
	 * given priority.
	 */
	public ScheduledProcessLogFile(String logName, String timeStamp, String title, int titlePriority, long absLogProcessJobID,
			int settingLogDestination) throws ServerArchipelException {
		this(logName, timeStamp, title, titlePriority, absLogProcessJobID, settingLogDestination, null);
	}

	public ScheduledProcessLogFile(String logName, String timeStamp, String title, int titlePriority, long absLogProcessJobID,
			int settingLogDestination, String folder) throws ServerArchipelException {
		this(logName, timeStamp, absLogProcessJobID, settingLogDestination, folder);
		// The title goes through addMessageLine, so it reaches both the file and the database
		// text.
		if (title != null && !title.isEmpty()) {
			addMessageLine(title, titlePriority, false);
		}
	}

	/**
	 * The plant's LOGDESTINATION setting: 0 database, 1 file, 2 both.
	 */
	public static int getSettingLogDestination(Plant plant) throws ServerArchipelException {
		return Main.getBean(SystemSettingsAndModulesMgr.class).getIntSettingValue(plant, "LOGDESTINATION");
	}

	private boolean isWritingToDatabase() {
		// Needs a job ID above 0 and a setting of 0 or 2. Example: setting 0 with job ID 0 writes
		// to the file only.
		return absLogProcessJobID > 0 && (settingLogDestination == 0 || settingLogDestination == 2);
	}

	private boolean isWritingToFile() {
		// Every other case falls back to the file, including a setting outside 0 to 2. Setting 2
		// with a job writes to both.
		return !isWritingToDatabase() || settingLogDestination == 2;
	}

	/**
	 * The part of the process log job this log writes into; -1 when it does not write into the
	 * database.
	 */
	public long getAbsLogProcessJobPartID() {
		return absLogProcessJobPartID;
	}

	/**
	 * Whether the route control set with setRouteControlID is written with each message.
	 */
	public void setLoggingRouteControlId(boolean loggingRouteControlId) {
		this.loggingRouteControlId = loggingRouteControlId;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public void addMessageLine(String message) throws ServerArchipelException {
		addMessageLine(message, 1, false);
	}

	/**
	 * Writes one message. Priority: 1 information, 2 warning, 3 error, 5 debug; withTime puts the
	 * current time in front of it.
	 */
	public void addMessageLine(String message, int priority, boolean withTime) throws ServerArchipelException {
		String line = format(message, priority, withTime);
		writeToFile(line);
		if (databaseText != null) {
			databaseText.append(line).append(NEWLINE);
		}
	}

	/**
	 * Writes the message into the file only, not into the database.
	 */
	public void addMessageLineOnlyInASCIIfile(String message) throws ServerArchipelException {
		// When the log writes only to the database there is no file writer, so this message is
		// dropped.
		writeToFile(format(message, 1, false));
	}

	public void addMessageLinePlusNewLine(String message) throws ServerArchipelException {
		addMessageLinePlusNewLine(message, 1);
	}

	/**
	 * Writes the message followed by an empty line.
	 */
	public void addMessageLinePlusNewLine(String message, int priority) throws ServerArchipelException {
		addMessageLine(message, priority, false);
		// Priority 1 adds no prefix, but with route control logging on, the empty line still gets
		// the [ID] prefix.
		addMessageLine("", 1, false);
	}

	private String format(String message, int priority, boolean withTime) {
		StringBuilder line = new StringBuilder();
		if (withTime) {
			line.append(LocalDateTime.now().format(TIME)).append(' ');
		}
		// Priority 1, and any value other than 2, 3 or 5, adds no prefix. Example: priority 3,
		// route control 42 with logging on, no time gives "ERROR: [42] Stock missing".
		if (priority == 2) {
			line.append("WARNING: ");
		} else if (priority == 3) {
			line.append("ERROR: ");
		} else if (priority == 5) {
			line.append("DEBUG: ");
		}
		if (loggingRouteControlId && routeControlID > 0) {
			line.append('[').append(routeControlID).append("] ");
		}
		// A null message is written as empty text after the prefixes.
		return line.append(message == null ? "" : message).toString();
	}

	private void writeToFile(String line) throws ServerArchipelException {
		// There is no writer when the log goes only to the database, or after end().
		if (fileWriter == null) {
			return;
		}
		try {
			fileWriter.write(line);
			fileWriter.write(NEWLINE);
			// Flushing after each line keeps the file current while the process runs, at the cost
			// of one write per line.
			fileWriter.flush();
		} catch (IOException e) {
			throw new ServerArchipelException("The log file " + file.getPath() + " cannot be written", e);
		}
	}

	/**
	 * Closes the file and stores the messages into the database part.
	 */
	public void end() throws ServerArchipelException {
		try {
			if (fileWriter != null) {
				fileWriter.close();
				fileWriter = null;
			}
		} catch (IOException e) {
			throw new ServerArchipelException("The log file " + file.getPath() + " cannot be closed", e);
		} finally {
			// This is in finally so the database text is stored even when closing the file fails.
			// Calling end again stores the text again. Lines added after end reach only the
			// database text.
			if (databaseText != null) {
				Main.getBean(LogProcessJob.class).storeAbsLogProcessJobPartText(absLogProcessJobPartID, databaseText.toString());
			}
		}
	}
}
