package com.mirelix.French.folioview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mirelix.French.MainApplication;
import com.mirelix.French.content.ArticleView;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.folioview.model.FolioViewModel;
import com.mirelix.French.image.BitmapFactory;
import com.mirelix.French.library.model.LibraryModel;
import com.mirelix.French.library.operation.ArticleParse;
import com.mirelix.French.library.operation.Operation;
import com.mirelix.French.library.operation.OperationManager;
import com.mirelix.French.model.Article;
import com.mirelix.French.model.Folio;
import com.mirelix.French.signal.Signal;
import com.mirelix.French.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The reader: makes an installed folio the current one, parses its articles (the folders of its
 * root that hold a Folio.xml, in name order) and shows one article at a time, the first when the
 * folio opens. An article whose parse fails cannot be shown; the next one shows in its place.
 */
public class FolioActivity extends Activity
{
	public static final String EXTRA_FOLIO_ID = "folioId";

	@Inject LibraryModel _libraryModel;
	@Inject FolioViewModel _folioViewModel;
	@Inject OperationManager _operationManager;
	@Inject BitmapFactory _bitmapFactory;
	@Inject BackgroundExecutor _backgroundExecutor;

	private Folio _folio;
	/** The open folio's articles that can be shown or are still parsing, by id (UI thread). */
	private final Map<String, Article> _articles = new LinkedHashMap<String, Article>();
	/** The article to show once its parse ends. */
	private String _pendingArticleId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MainApplication.getApplication().getApplicationGraph().inject(this);

		Folio folio = _libraryModel.getFolio(getIntent().getStringExtra(EXTRA_FOLIO_ID));
		if (folio == null || !folio.isInstalled())
		{
			DpsLog.e(DpsLogCategory.ACTIVITY, "Folio %s is not installed", getIntent().getStringExtra(EXTRA_FOLIO_ID));
			finish();
			return;
		}
		openFolio(folio);
	}

	@Override
	protected void onDestroy()
	{
		if (_folio != null && _folioViewModel.getCurrentFolio() == _folio)
		{
			_folioViewModel.setCurrentFolio(null);
		}
		super.onDestroy();
	}

	/**
	 * Makes the folio current and starts parsing its articles; its first article shows once parsed.
	 */
	public void openFolio(Folio folio)
	{
		_folio = folio;
		_articles.clear();
		_pendingArticleId = null;
		setContentView(new FrameLayout(this));
		_folioViewModel.setCurrentFolio(folio);

		File[] folders = folio.getRoot().listFiles();
		if (folders == null)
		{
			DpsLog.e(DpsLogCategory.ACTIVITY, "Folio %s has no content at %s", folio.getId(), folio.getRoot());
			return;
		}
		Arrays.sort(folders);
		for (File folder : folders)
		{
			if (new File(folder, "Folio.xml").isFile())
			{
				_articles.put(folder.getName(), new Article(folio, folder.getName(), folder));
			}
		}
		if (!_articles.isEmpty())
		{
			showArticle(_articles.keySet().iterator().next());
		}

		for (final Article article : _articles.values())
		{
			ArticleParse parse = new ArticleParse(article, false);
			// The work is done on a worker thread; the article is shown on the UI thread.
			parse.getWorkDoneSignal().addOnce(new Signal.Handler<Operation<?>>()
			{
				@Override
				public void onDispatch(final Operation<?> operation)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							onArticleParsed(article, operation.getThrowable());
						}
					});
				}
			});
			_operationManager.start(parse);
		}
	}

	/**
	 * Shows an article of the open folio, at once or when its parse ends; false when the folio has
	 * no such article (or its parse failed).
	 */
	public boolean showArticle(String articleId)
	{
		Article article = _articles.get(articleId);
		if (article == null)
		{
			return false;
		}

		_pendingArticleId = null;
		if (article.getOverlays() == null)
		{
			_pendingArticleId = articleId;
		}
		else
		{
			setContentView(new ArticleView(this, article, _bitmapFactory, _backgroundExecutor));
		}
		return true;
	}

	private void onArticleParsed(Article article, Throwable throwable)
	{
		if (_articles.get(article.getId()) != article)
		{
			// A parse of a folio no longer open.
			return;
		}

		if (throwable != null)
		{
			_articles.remove(article.getId());
			if (article.getId().equals(_pendingArticleId))
			{
				// The next article in name order shows in its place, when one is left.
				for (String id : _articles.keySet())
				{
					if (id.compareTo(article.getId()) > 0 && showArticle(id))
					{
						break;
					}
				}
			}
		}
		else if (article.getId().equals(_pendingArticleId))
		{
			showArticle(article.getId());
		}
	}
}
