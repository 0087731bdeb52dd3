/*
 * Static helpers that send a formatted message to the matching android.util.Log level, under a tag
 * built from the category; the overloads that take a Throwable pass it on so Log appends its stack
 * trace.
 */
package com.mirelix.French.debug.log;

import android.util.Log;

import java.util.Locale;

/**
 * Writes formatted log lines to android.util.Log, tagged with their category.
 */
public final class DpsLog
{
	private DpsLog()
	{
	}

	public static void v(DpsLogCategory category, String format, Object... args)
	{
		Log.v(tag(category), format(format, args));
	}

	public static void d(DpsLogCategory category, String format, Object... args)
	{
		Log.d(tag(category), format(format, args));
	}

	public static void i(DpsLogCategory category, String format, Object... args)
	{
		Log.i(tag(category), format(format, args));
	}

	public static void w(DpsLogCategory category, String format, Object... args)
	{
		Log.w(tag(category), format(format, args));
	}

	public static void w(DpsLogCategory category, Throwable throwable, String format, Object... args)
	{
		Log.w(tag(category), format(format, args), throwable);
	}

	public static void e(DpsLogCategory category, String format, Object... args)
	{
		Log.e(tag(category), format(format, args));
	}

	public static void e(DpsLogCategory category, Throwable throwable)
	{
		// String.valueOf turns a null message into the text "null".
		Log.e(tag(category), String.valueOf(throwable.getMessage()), throwable);
	}

	public static void e(DpsLogCategory category, Throwable throwable, String format, Object... args)
	{
		Log.e(tag(category), format(format, args), throwable);
	}

	private static String tag(DpsLogCategory category)
	{
		// For example, NETWORK gives the tag "Dps.NETWORK".
		return "Dps." + category.name();
	}

	private static String format(String format, Object... args)
	{
		// With no arguments the format is used as is, so a message holding a literal % never goes
		// through String.format; Locale.US formats numbers the same on every device.
		return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
	}
}
