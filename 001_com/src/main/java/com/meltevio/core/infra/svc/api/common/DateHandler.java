package com.meltevio.core.infra.svc.api.common;

import com.meltevio.core.infra.svc.api.GeneralParameterManager;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats and parses dates in the system date format: the general parameter
 * "repository" / "system_date_format", or dd/MM/yyyy when it is not set or cannot be read. Times are
 * written HH:mm:ss.
 */
public class DateHandler {

	private static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";

	private static final String TIME_FORMAT = "HH:mm:ss";

	/**
	 * Parses a date written in the system date format; a lenient parse accepts out-of-range fields
	 * such as 32/01/2020 by rolling them over.
	 */
	public static Date parseDateByFormat(String date, boolean lenient) throws ParseException {
		// A new SimpleDateFormat on every call, because that class is not thread-safe and must not
		// be shared between threads.
		SimpleDateFormat format = new SimpleDateFormat(getSystemDateFormat());
		format.setLenient(lenient);
		// Parsing starts at the beginning and ignores trailing text, so "01/02/2020x" parses;
		// ParseException comes only when the start does not match.
		return format.parse(date);
	}

	/** The date in the system date format, or null for null. */
	public static String formatDate(Date date) {
		return format(date, getSystemDateFormat());
	}

	/** The time of day, HH:mm:ss, or null for null. */
	public static String formatTime(Date date) {
		return format(date, TIME_FORMAT);
	}

	/** The date in the system date format followed by the time, or null for null. */
	public static String formatDateAndTime(Date date) {
		// With the default format, for example "05/03/2021 14:07:09".
		return format(date, getSystemDateFormat() + " " + TIME_FORMAT);
	}

	/** As {@link #formatDateAndTime(Date)}, for a calendar. */
	public static String getStringFormatFromCalendar(Calendar calendar) {
		return calendar == null ? null : formatDateAndTime(calendar.getTime());
	}

	private static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	private static String getSystemDateFormat() {
		String dateFormat = null;
		// The parameter is read on every call, so a changed format applies without a restart.
		try {
			dateFormat = ServiceLocator.getInstance().lookUp(GeneralParameterManager.class)
					.getParameter("repository", "system_date_format");
		} catch (RuntimeException e) {
			// no parameter service (for example outside the server): the default applies
		}
		// A blank value counts as unset; any other value is used as given, and an invalid pattern
		// makes SimpleDateFormat throw IllegalArgumentException.
		return dateFormat == null || dateFormat.trim().length() == 0 ? DEFAULT_DATE_FORMAT : dateFormat;
	}
}
