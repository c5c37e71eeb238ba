package com.solvonor.xinkaishi.util.log;

/**
 * Static logging entry: Logger.t("Tag").d("message"). Messages go to every added LogAdapter that
 * accepts them.
 */
public final class Logger {

    /**
     * These are the same values as android.util.Log's VERBOSE to ASSERT, so they can be used as
     * logcat priorities.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    /**
     * One printer for the whole process, so adapters added here are shared by every caller.
     */
    private static final Printer printer = new LoggerPrinter();

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        printer.addAdapter(adapter);
    }

    public static void clearLogAdapters() {
        printer.clearLogAdapters();
    }

    /**
     * The printer with this tag for the next message only.
     */
    public static Printer t(String tag) {
        // t(null) keeps any tag that is already set.
        return printer.t(tag);
    }
}
