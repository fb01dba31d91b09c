/*
 * Static wrappers over Timber: log and debug both write at debug level, error and exception at
 * error level.
 */
package logging.core;

import timber.log.Timber;

/**
 * The app's log, written through Timber.
 */
public class Logger {

    public static void log(String message) {
        Timber.d(message);
    }

    public static void debug(String message) {
        Timber.d(message);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void exception(Throwable throwable) {
        // The throwable's toString text becomes the message, so the log line repeats its class and
        // message above the stack trace.
        Timber.e(throwable, String.valueOf(throwable));
    }
}
