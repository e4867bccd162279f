package com.evtator.dv.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.paint.Paint;

/**
 * An immutable entry describing a log message of the runtime or UI
 */
public class LogEntry {
    private static final Logger log = Logger.getLogger(LogEntry.class.getName());
    /**
     * Runtime log format regex pattern
     */
    private static final Pattern RUNTIME_LOG_PATTERN =
            Pattern.compile("^((?:[0-9]{4})-(?:[0-9]{2})-(?:[0-9]{2}) (?:[0-9]{2}:[0-9]{2}:[0-9]{2}))" +
                    "(?: \\(TZ[\\+\\-][0-9]{4}\\))?: ([A-Z]+?): (.*?): (.*)$");
    /**
     * Runtime log timestamp format
     */
    private static final SimpleDateFormat RUNTIME_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static Map<Level, Severity> levelSeverityMap = new HashMap<>();

    static {
        levelSeverityMap.put(Level.FINEST, Severity.DEBUG);
        levelSeverityMap.put(Level.FINER, Severity.DEBUG);
        levelSeverityMap.put(Level.FINE, Severity.DEBUG);
        levelSeverityMap.put(Level.CONFIG, Severity.DEBUG);
        levelSeverityMap.put(Level.INFO, Severity.INFO);
        levelSeverityMap.put(Level.WARNING, Severity.WARNING);
        levelSeverityMap.put(Level.SEVERE, Severity.ERROR);
    }

    public final Date date;
    public final Severity severity;
    public final String tag;
    public final String message;

    /**
     * Constructs a new log entry object
     *
     * @param date     Date of the log message
     * @param severity Severity of the log message
     * @param tag      Log entry tag
     * @param message  Text content of the log message
     */
    private LogEntry(Date date, Severity severity, String tag, String message) {
        this.date = date;
        this.severity = severity;
        this.tag = tag;
        this.message = message;
    }

    /**
     * Parse a log string published by the runtime
     *
     * @param line Raw log string (one line)
     * @return Parsed log entry or null when the line is empty or the logging initialization message
     */
    public static LogEntry fromRuntimeLogString(String line) {
        // These two kinds of line produce no entry, so callers must skip null.
        if (line.isEmpty() || line.equals("Logging initialized.")) {
            return null;
        }

        // Newlines become spaces because "." does not match line terminators. Without this, a
        // multi-line message would fail to match.
        Matcher m = RUNTIME_LOG_PATTERN.matcher(line.replaceAll("\n", " "));
        if (!m.matches()) {
            // Unmatched lines are still shown, as ERROR with tag "!" and the current time.
            return new LogEntry(new Date(), Severity.ERROR, "!", line);
        }
        Date date = null;
        try {
            date = RUNTIME_DATE_FORMAT.parse(m.group(1));
        } catch (ParseException e) {
            log.severe("Could not parse the date: " + m.group(1));
            // An unparseable timestamp falls back to the current time instead of dropping the
            // entry.
            date = new Date();
        }

        return new LogEntry(date, Severity.fromString(m.group(2)), m.group(3), m.group(4));
    }

    /**
     * Converts a standard java.util.logging.LogRecord to a displayable log entry
     *
     * @param msg Standard java log record
     * @return Displayable log entry is an immutable object
     */
    public static LogEntry fromJavaUtilLogRecord(LogRecord msg) {
        // Levels missing from the map fall back to DEBUG. getMessage returns the raw message, with
        // any parameters left unformatted.
        return new LogEntry(Date.from(msg.getInstant()), levelSeverityMap.getOrDefault(msg.getLevel(), Severity.DEBUG),
                msg.getLoggerName(), msg.getMessage());
    }

    /**
     * Logging severity enum
     */
    public enum Severity {
        /**
         * Represents the least severe log entries.
         */
        DEBUG("DEBUG", "#CCCCCC", 4),
        INFO("INFO", "#93B5C6", 3),
        WARNING("WARNING", "#F0CF65", 2),
        ERROR("ERROR", "#D7816A", 1),
        CRITICAL("CRITICAL", "#BD4F6C", 0);

        /**
         * Name of the severity
         */
        public final String name;
        /**
         * Color of the severity level, in hex format for rendering in the GUI
         */
        public final Paint color;
        /**
         * Ordinal number of the severity, DEBUG is the highest number, CRITICAL is the lowest number
         */
        public final int ordinal;

        /**
         * Constructs a new severity object
         *
         * @param name  Severity name
         * @param color hex-formatted string color
         * @param ordinal Severity ordinal (DEBUG being the largest and CRITICAL being the smalles)
         */
        Severity(String name, String color, int ordinal) {
            this.name = name;
            this.color = Paint.valueOf(color);
            // This field is not Enum.ordinal(). DEBUG has 4 here but ordinal() 0, so the two
            // orders run opposite.
            this.ordinal = ordinal;
        }

        public static Severity fromString(String str) {
            return switch (str) {
                // Unknown level names fall back to DEBUG rather than failing.
                case "EMERGENCY", "ALERT", "CRITICAL" -> CRITICAL;
                case "ERROR" -> ERROR;
                case "WARNING" -> WARNING;
                case "NOTICE", "INFO" -> INFO;
                case "DEBUG" -> DEBUG;
                default -> DEBUG;
            };
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
