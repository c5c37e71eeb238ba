/*
 * Formats one log message as a framed block of logcat lines: a top border, an optional header with
 * the thread name and the calling stack frames, a divider when that header has content, the
 * message rows and a bottom border. Each row goes through the LogStrategy, which by default writes
 * it with Log.println under a tag built from the fixed base tag and the one-off tag. Settings come
 * only from the Builder and are fixed once built.
 */
package com.solvonor.xinkaishi.util.log;

import android.util.Log;

/**
 * Frames each message in a box: optionally the thread name, then methodCount stack frames of the
 * caller (after skipping methodOffset frames of logging wrappers), then the message lines. Long
 * messages are cut into logcat-sized chunks.
 */
public class PrettyFormatStrategy implements FormatStrategy {

    /** Logcat cuts entries at about 4000 bytes. */
    private static final int CHUNK_SIZE = 4000;
    private static final int MIN_STACK_OFFSET = 5;

    private static final String TOP_BORDER = "┌────────────────────────────────────────────────────────";
    private static final String MIDDLE_BORDER = "├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄";
    private static final String BOTTOM_BORDER = "└────────────────────────────────────────────────────────";
    private static final String HORIZONTAL_LINE = "│ ";

    private final int methodCount;
    private final int methodOffset;
    private final boolean showThreadInfo;
    private final LogStrategy logStrategy;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        showThreadInfo = builder.showThreadInfo;
        logStrategy = builder.logStrategy;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        // Example: base "Kaishi" and one-off "Net" give "Kaishi-Net"; a null, empty or identical
        // one-off tag gives just "Kaishi".
        String tag = formatTag(onceOnlyTag);

        logStrategy.log(priority, tag, TOP_BORDER);
        logHeaderContent(priority, tag);

        if (showThreadInfo || methodCount > 0) {
            logStrategy.log(priority, tag, MIDDLE_BORDER);
        }
        // String.split drops trailing empty strings, so blank lines at the end vanish while inner
        // blank lines print as a bare "│ " row.
        for (String line : message.split("\n")) {
            if (line.isEmpty()) {
                logStrategy.log(priority, tag, HORIZONTAL_LINE);
                continue;
            }
            // Each line is cut into rows of at most CHUNK_SIZE characters: a 9000-character line
            // gives rows 0–4000, 4000–8000 and 8000–9000.
            for (int start = 0; start < line.length(); start += CHUNK_SIZE) {
                int end = Math.min(line.length(), start + CHUNK_SIZE);
                logStrategy.log(priority, tag, HORIZONTAL_LINE + line.substring(start, end));
            }
        }
        logStrategy.log(priority, tag, BOTTOM_BORDER);
    }

    private void logHeaderContent(int logType, String tag) {
        if (showThreadInfo) {
            logStrategy.log(logType, tag, HORIZONTAL_LINE + " Thread: " + Thread.currentThread().getName());
        }
        if (methodCount <= 0) {
            return;
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // getStackOffset returns the frame just before the first caller frame, so stackOffset + 1
        // is the first frame shown; methodOffset moves further out to skip wrapper frames.
        int stackOffset = getStackOffset(trace) + methodOffset;
        int count = methodCount;
        // Keeps the frames inside the trace: with 10 frames, stackOffset 7 and methodCount 5,
        // count becomes 2 and indices 9 and 8 are printed.
        if (count + stackOffset > trace.length) {
            count = trace.length - stackOffset - 1;
        }
        String level = "";
        // Walks from the outermost frame inward, adding three spaces of indent per row, so the
        // direct caller is printed last and most indented.
        for (int i = count; i > 0; i--) {
            int stackIndex = i + stackOffset;
            if (stackIndex >= trace.length) {
                continue;
            }
            StackTraceElement element = trace[stackIndex];
            String className = element.getClassName();
            logStrategy.log(logType, tag, HORIZONTAL_LINE + ' ' + level
                    + className.substring(className.lastIndexOf('.') + 1) + '.' + element.getMethodName()
                    + " (" + element.getFileName() + ':' + element.getLineNumber() + ')');
            level += "   ";
        }
    }

    /**
     * Index of the first stack frame outside the logger's own classes.
     */
    private int getStackOffset(StackTraceElement[] trace) {
        String loggerPackage = Logger.class.getPackage().getName();
        // Frames below MIN_STACK_OFFSET are not examined; if every later frame is in the logger
        // package the result is -1.
        for (int i = MIN_STACK_OFFSET; i < trace.length; i++) {
            String name = trace[i].getClassName();
            if (!name.startsWith(loggerPackage)) {
                return i - 1;
            }
        }
        return -1;
    }

    private String formatTag(String tag) {
        if (tag != null && !tag.isEmpty() && !this.tag.equals(tag)) {
            return this.tag + "-" + tag;
        }
        return this.tag;
    }

    /**
     * Writes each line with android.util.Log.
     */
    static class LogcatLogStrategy implements LogStrategy {
        @Override
        public void log(int priority, String tag, String message) {
            Log.println(priority, tag, message);
        }
    }

    public static class Builder {
        int methodCount = 2;
        int methodOffset = 0;
        boolean showThreadInfo = true;
        /**
         * Log strategy and base tag are fixed; the Builder has no method to change them.
         */
        final LogStrategy logStrategy = new LogcatLogStrategy();
        final String tag = "Kaishi";

        private Builder() {
        }

        public Builder methodCount(int count) {
            methodCount = count;
            return this;
        }

        public Builder methodOffset(int offset) {
            methodOffset = offset;
            return this;
        }

        public Builder showThreadInfo(boolean show) {
            showThreadInfo = show;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
