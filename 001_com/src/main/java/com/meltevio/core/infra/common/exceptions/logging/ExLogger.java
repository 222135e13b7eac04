package com.meltevio.core.infra.common.exceptions.logging;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The product's logger, written over java.util.logging with one logger per class. A logger made
 * for a module (for example "DEP") starts each message with the module name in brackets.
 * <p>
 * The String... parameters of the message methods fill {0}, {1}... placeholders in the message;
 * the Object... parameters of {@link #error(Descriptor, Object...)} fill the descriptor's message,
 * and the last Throwable among them is logged as the cause.
 */
public class ExLogger {

	private final Logger logger;

	private final String prefix;

	private ExLogger(Class<?> cls, String module) {
		this.logger = Logger.getLogger(cls.getName());
		// Without a module the prefix is empty and messages are logged unchanged; with "DEP",
		// "Done" becomes "[DEP] Done".
		this.prefix = module == null ? "" : "[" + module + "] ";
	}

	public static ExLogger getExLogger(Class<?> cls) {
		return new ExLogger(cls, null);
	}

	public static ExLogger getExLogger(Class<?> cls, String module) {
		return new ExLogger(cls, module);
	}

	public void error(Throwable t) {
		log(Level.SEVERE, String.valueOf(t), t);
	}

	public void error(String message, String... params) {
		log(Level.SEVERE, format(message, params), null);
	}

	public void error(String message, Throwable t, String... params) {
		log(Level.SEVERE, format(message, params), t);
	}

	public void error(Descriptor descriptor, Object... params) {
		Throwable cause = null;
		if (params != null) {
			// Stops at the last Throwable among the values, as MeltevioException.causeOf does; the
			// descriptor must not be null.
			for (int i = params.length - 1; i >= 0 && cause == null; i--) {
				if (params[i] instanceof Throwable) {
					cause = (Throwable) params[i];
				}
			}
		}
		log(Level.SEVERE, descriptor.getDetailedMessage(params), cause);
	}

	public void warn(String message, String... params) {
		log(Level.WARNING, format(message, params), null);
	}

	public void warn(String message, Throwable t, String... params) {
		log(Level.WARNING, format(message, params), t);
	}

	public void info(String message) {
		log(Level.INFO, message, null);
	}

	private static String format(String message, String[] params) {
		if (message == null || params == null || params.length == 0) {
			return message;
		}
		// MessageFormat applies only when values are given; then single quotes quote text, and
		// "It''s {0}" is needed for an apostrophe.
		return MessageFormat.format(message, (Object[]) params);
	}

	private void log(Level level, String message, Throwable t) {
		// The level check skips the call when the level is off, though the message has already
		// been built.
		if (logger.isLoggable(level)) {
			logger.log(level, prefix + message, t);
		}
	}
}
