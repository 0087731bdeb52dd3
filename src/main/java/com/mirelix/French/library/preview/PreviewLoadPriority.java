package com.mirelix.French.library.preview;

/**
 * The place of one preview request in the load queue: a smaller priority loads first. Requests
 * for the same reason load in the order their priorities were generated.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority>
{
	/** Why a preview is wanted. */
	public enum LoadReason
	{
		/** The cover is on screen. */
		IN_VIEW
	}

	private final LoadReason _reason;
	private final long _sequence;

	PreviewLoadPriority(final LoadReason reason, final long sequence)
	{
		_reason = reason;
		_sequence = sequence;
	}

	/**
	 * Orders by reason (its declaration order), then by generation order.
	 */
	@Override
	public int compareTo(final PreviewLoadPriority other)
	{
		int result = _reason.compareTo(other._reason);
		if (result == 0)
		{
			result = Long.compare(_sequence, other._sequence);
		}
		return result;
	}

	/**
	 * Hands out increasing priorities for one reason, so previews load in the order they are
	 * requested.
	 */
	public static class PreviewLoadPriorityGenerator
	{
		private final LoadReason _reason;
		private long _next = 0;

		public PreviewLoadPriorityGenerator(final LoadReason reason)
		{
			_reason = reason;
		}

		public synchronized PreviewLoadPriority next()
		{
			return new PreviewLoadPriority(_reason, _next++);
		}
	}
}
