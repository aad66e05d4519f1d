/*
 * Wraps android.util.Log under one tag. Each call is gated by a fixed switch and a minimum level.
 * The debug and error variants append the caller's stack frame. getStackTracePrintText renders an
 * exception and its causes as Java prints them, folding frames that a cause shares with the trace
 * printed before it.
 */
package com.dordemex.application.common;

import android.util.Log;

public class LogUtil {

    /**
     * Log.DEBUG lets debug, info, warn and error all through. Setting Log.WARN here would drop
     * debug and info.
     */
    private final static int logLevel = Log.DEBUG;

    private static final String LOG_TAG = "LogUtils";
    /**
     * debug开关，true打开
     */
	private static final boolean LOGGER = true;

    /**
     * The body is empty, so verbose messages are dropped at any level.
     */
    public static void verbose(final String msg) {
    }

    public static void debug(final String msg) {
        if (LOGGER && Log.DEBUG >= logLevel) {
            // The new exception captures the current stack. Element [0] is this method and [1] is
            // its caller. "%-50s" pads the message to 50 characters so caller locations line up.
            RuntimeException e = new RuntimeException();
            Log.d(LOG_TAG, String.format("%-50s", msg) + "\t\t\t@" + e.getStackTrace()[1]);
        }
    }

    public static void debug(final String msg, boolean br) {
        if (LOGGER && Log.DEBUG >= logLevel) {
            RuntimeException e = new RuntimeException();
            // Puts the message on its own line and the location on the next, after 50 spaces.
            Log.d(LOG_TAG, msg + "\n" + String.format("%-50s", "") + "\t\t\t@" + e.getStackTrace()[1]);
        }
    }

    public static void info(final String msg) {
        if (LOGGER && Log.INFO >= logLevel) {
            Log.i(LOG_TAG, msg);
        }
    }

    public static void warn(final String msg) {
        if (LOGGER && Log.WARN >= logLevel) {
            Log.w(LOG_TAG, msg);
        }
    }

    public static void error(final String msg) {
        if (LOGGER && Log.ERROR >= logLevel) {
            RuntimeException e = new RuntimeException();
            Log.e(LOG_TAG, String.format("%-50s", msg) + "\t\t\t@" + e.getStackTrace()[1]);
        }
    }

    public static void error(final String msg, boolean br) {
        if (LOGGER && Log.ERROR >= logLevel) {
            RuntimeException e = new RuntimeException();
            Log.e(LOG_TAG, msg + "\n" + String.format("%-50s", "") + "\t\t\t@" + e.getStackTrace()[1]);
        }
    }

    public static void error(Exception e) {
        if (LOGGER && Log.ERROR >= logLevel) {
            Log.e(LOG_TAG, getStackTracePrintText(e));
        }
    }

    public static void i(String tag, String msg) {
        if (LOGGER && Log.INFO >= logLevel) {
            // The tag is folded into the message as "tag-->msg", and the Android tag stays
            // LOG_TAG. A null tag prints as "null".
            Log.i(LOG_TAG, new StringBuilder(String.valueOf(tag)).append("-->").append(msg).toString());
        }
    }

    public static String getStackTracePrintText(Exception e) {
        StringBuilder ePrintText = new StringBuilder();
        ePrintText.append(e.toString() + "\n");
        StackTraceElement[] stack = e.getStackTrace();
        for (StackTraceElement element : stack)
            ePrintText.append("\tat " + element + "\n");
        // Each cause is compared with the trace printed just before it, starting with the outer
        // exception.
        StackTraceElement[] parentStack = stack;
        for (Throwable throwable = e.getCause(); throwable != null; throwable = throwable.getCause()) {
            ePrintText.append("Caused by: ");
            ePrintText.append(throwable + "\n");
            StackTraceElement[] currentStack = throwable.getStackTrace();
            // Example: an outer trace of 10 frames and a cause of 12 frames whose last 8 match.
            // The cause prints 4 frames, then "... 8 more".
            int duplicates = countDuplicates(currentStack, parentStack);
            for (int i = 0; i < currentStack.length - duplicates; i++) {
                ePrintText.append("\tat " + currentStack[i] + "\n");
            }
            if (duplicates > 0) {
                ePrintText.append("\t... " + duplicates + " more\n");
            }
            parentStack = currentStack;
        }
        return ePrintText.toString();
    }

    /**
     * Walks both arrays from the end and counts equal frames. It stops at the first mismatch or
     * when either array runs out.
     */
    private static int countDuplicates(StackTraceElement[] currentStack, StackTraceElement[] parentStack) {
        int duplicates = 0;
        int parentIndex = parentStack.length;
        int i = currentStack.length;
        while (--i >= 0 && --parentIndex >= 0) {
            StackTraceElement parentFrame = parentStack[parentIndex];
            if (!parentFrame.equals(currentStack[i])) {
                break;
            }
            duplicates++;

        }
        return duplicates;
    }

}
