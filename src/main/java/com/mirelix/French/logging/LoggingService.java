/*
 * Collects the fields of a client event through a chained builder and, on send, writes them as one
 * warning line in the analytics log category. createLogBuilder hands out a fresh builder on each
 * call, so fields set for one event never carry into the next. The setters may be called in any
 * order, and any field left unset prints as null.
 */
package com.mirelix.French.logging;

import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Client events about the viewer. The logging server is replaced by the log: send() writes the
 * event there.
 */
@Singleton
public class LoggingService
{
	public enum ClientEvent
	{
		VIEWER_ARTICLE_ERROR
	}

	public enum ClientEventErrorType
	{
		MISSING_DATA, XML_PARSE
	}

	public enum ClientEventUnderlyingReason
	{
		CANNOT_LOAD_ARTICLE
	}

	@Inject
	public LoggingService()
	{
	}

	public LogBuilder createLogBuilder()
	{
		return new LogBuilder();
	}

	public static class LogBuilder
	{
		private String _issueId;
		private ClientEvent _clientEvent;
		private ClientEventErrorType _errorType;
		private String _articleId;
		private ClientEventUnderlyingReason _underlyingReason;

		public LogBuilder setIssueId(String issueId)
		{
			_issueId = issueId;
			return this;
		}

		public LogBuilder setClientEvent(ClientEvent clientEvent)
		{
			_clientEvent = clientEvent;
			return this;
		}

		public LogBuilder setClientEventErrorType(ClientEventErrorType errorType)
		{
			_errorType = errorType;
			return this;
		}

		public LogBuilder setArticleId(String articleId)
		{
			_articleId = articleId;
			return this;
		}

		public LogBuilder setClientEventUnderlyingReason(ClientEventUnderlyingReason underlyingReason)
		{
			_underlyingReason = underlyingReason;
			return this;
		}

		/**
		 * Nothing is cleared after sending, so calling send again on the same builder logs the
		 * same event once more.
		 */
		public void send()
		{
			DpsLog.w(DpsLogCategory.ANALYTICS, "Client event %s errorType=%s issueId=%s articleId=%s reason=%s", _clientEvent, _errorType, _issueId, _articleId, _underlyingReason);
		}
	}
}
