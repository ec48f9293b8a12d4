package org.normedor.core.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging facade over java.util.logging.
 */
public final class SophieLog {

	private static final Logger LOGGER = Logger.getLogger(SophieLog.class.getName());

	private SophieLog() {
	}

	/**
	 * Logs a fatal message with its cause.
	 */
	public static void fatal(String message, Throwable cause) {
		LOGGER.log(Level.SEVERE, message, cause);
	}

}
