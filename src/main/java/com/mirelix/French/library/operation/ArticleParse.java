/*
 * Reads an article's Folio.xml manifest from the article's root folder, parses it into an
 * ArticleDescriptor, and applies the result to the Article through updateWith, keyed by the
 * operation's _key. The service fields come from member injection, which must happen before doWork
 * runs. A missing file and a parse failure are each sent to the logging service with their own
 * error type, logged, and then rethrown so the operation fails with that throwable.
 */
package com.mirelix.French.library.operation;

import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.foliomodel.parser.FolioReaderException;
import com.mirelix.French.foliomodel.parser.FolioXmlReader;
import com.mirelix.French.logging.LoggingService;
import com.mirelix.French.model.Article;
import com.mirelix.French.model.vo.ArticleDescriptor;
import com.mirelix.French.persistence.PersistenceManager;
import com.mirelix.French.utils.FileUtils;
import com.mirelix.French.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.inject.Inject;

public class ArticleParse extends Operation<Void>
{
	/** Injected dependencies. */
	@Inject FolioXmlReader _folioXmlReader;
	@Inject FileUtils _fileUtils;
	@Inject StreamFactory _streamFactory;
	@Inject PersistenceManager _persistenceManager;
	@Inject LoggingService _loggingService;

	private Article _article;
	/**
	 * Passed unchanged to the XML reader for the manifest parse.
	 */
	boolean _isRightBinding = false;

	public ArticleParse(Article article, boolean isRightBinding)
	{
		super(true);

		_article = article;
		_isRightBinding = isRightBinding;
		setOwner(this._article);
	}

	@Override
	public void doWork() throws FileNotFoundException, URISyntaxException, FolioReaderException, Throwable
	{
		try
		{
			File articleRootDir = _article.getRoot();
			// The path is the root's absolute path plus the separator plus Folio.xml, so a root of
			// /data/a1 gives /data/a1/Folio.xml.
			File manifestXml = _fileUtils.createFile(articleRootDir.getAbsolutePath() + File.separatorChar + "Folio.xml");
			InputStream manifestInStream = _streamFactory.createFileInputStream(manifestXml);
			ArticleDescriptor descriptor = _folioXmlReader.readArticleFolioXml(manifestInStream, articleRootDir, _isRightBinding);

			_article.updateWith(this._key, descriptor);
		}
		catch (FileNotFoundException e)
		{
			// Reached when the manifest cannot be opened, and reported as MISSING_DATA against the
			// folio and article ids before rethrowing.
			_loggingService.createLogBuilder()
					.setIssueId(_article.getFolio().getId())
					.setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
					.setClientEventErrorType(LoggingService.ClientEventErrorType.MISSING_DATA)
					.setArticleId(_article.getId())
					.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
					.send();
			DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Article manifest was not found %s", new Object[]{null});
			throw e;
		}
		catch (FolioReaderException e)
		{
			// Reader errors are reported as XML_PARSE. Any other throwable leaves doWork without
			// being reported.
			_loggingService.createLogBuilder()
					.setIssueId(_article.getFolio().getId())
					.setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
					.setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
					.setArticleId(_article.getId())
					.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
					.send();
			DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Exception thrown while reading folio.");
			throw e;
		}
	}
}
