package com.mirelix.French.library;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.mirelix.French.MainApplication;
import com.mirelix.French.R;
import com.mirelix.French.folioview.FolioActivity;
import com.mirelix.French.image.RefCountedBitmap;
import com.mirelix.French.library.operation.BaseFolioDownload;
import com.mirelix.French.library.operation.FolioArchive;
import com.mirelix.French.library.operation.FolioDownload;
import com.mirelix.French.library.operation.FolioDownloadProgress;
import com.mirelix.French.library.operation.Operation;
import com.mirelix.French.library.operation.OperationManager;
import com.mirelix.French.library.preview.FolioPreviewProvider;
import com.mirelix.French.library.preview.PreviewLoadPriority;
import com.mirelix.French.model.Folio;
import com.mirelix.French.model.PropertyChange;
import com.mirelix.French.signal.Signal;

import java.util.List;

import javax.inject.Inject;

/**
 * One cell of the grid: a folio's cover preview (a plain placeholder until it loads), its title
 * and, while it downloads, its progress. A tap reads an installed folio, downloads one that may be
 * read (free or entitled), or cancels a running download. A long press archives an installed folio
 * that no operation runs on. A cell without a folio stays empty.
 */
public class CoverView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener
{
	@Inject
	OperationManager _operationManager;

	private final Activity _activity;
	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
	private final FolioPreviewProvider _previewProvider;
	private final ImageView _image;
	private final TextView _title;
	private final ProgressBar _progress;

	/** Read by the preview loader's thread. */
	private volatile Folio _folio;
	private RefCountedBitmap _preview;

	/** Folio changes may come from any thread; the cell is refreshed on the UI thread. */
	private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangeHandler = new Signal.Handler<List<PropertyChange<Folio>>>()
	{
		@Override
		public void onDispatch(final List<PropertyChange<Folio>> changes)
		{
			_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					refresh();
				}
			});
		}
	};

	public CoverView(final Activity activity,
			final PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator,
			final FolioPreviewProvider previewProvider)
	{
		super(activity);

		MainApplication.getApplication().getApplicationGraph().inject(this);

		_activity = activity;
		_loadPriorityGenerator = loadPriorityGenerator;
		_previewProvider = previewProvider;

		LayoutInflater.from(activity).inflate(R.layout.cover, this, true);
		_image = findViewById(R.id.coverImage);
		_title = findViewById(R.id.coverTitle);
		_progress = findViewById(R.id.coverProgress);

		setOnClickListener(this);
		setOnLongClickListener(this);
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the folio, or leaves the cell empty for null. The preview is requested only when the
	 * folio differs from the one shown.
	 */
	public void setFolio(final Folio folio)
	{
		if (folio == _folio)
		{
			refresh();
			return;
		}

		if (_folio != null)
		{
			_folio.getChangedSignal().remove(_folioChangeHandler);
		}
		_folio = folio;
		showPreview(null);

		if (folio == null)
		{
			setVisibility(View.INVISIBLE);
			return;
		}

		if (isAttachedToWindow())
		{
			folio.getChangedSignal().add(_folioChangeHandler);
		}
		refresh();
		setVisibility(View.VISIBLE);
		_previewProvider.loadPreview(folio, this, _loadPriorityGenerator.next());
	}

	/** Whether the cell still shows this folio (any thread). */
	public boolean isShowing(final Folio folio)
	{
		return folio != null && folio == _folio;
	}

	/**
	 * Takes the decoded preview of a folio (UI thread). It is released at once if the cell has
	 * moved on to another folio.
	 */
	public void setPreview(final Folio folio, final RefCountedBitmap preview)
	{
		if (isShowing(folio))
		{
			showPreview(preview);
		}
		else
		{
			preview.release();
		}
	}

	@Override
	public void onClick(final View view)
	{
		Folio folio = _folio;
		if (folio == null)
		{
			return;
		}

		Operation<?> operation = folio.getCurrentStateChangingOperation();
		if (operation instanceof BaseFolioDownload)
		{
			operation.cancel();
		}
		else if (folio.isInstalled())
		{
			_activity.startActivity(new Intent(_activity, FolioActivity.class)
					.putExtra(FolioActivity.EXTRA_FOLIO_ID, folio.getId()));
		}
		else if ((folio.isFree() || !Strings.isNullOrEmpty(folio.getEntitlementType())) && operation == null)
		{
			_operationManager.start(new FolioDownload(folio));
		}
	}

	@Override
	public boolean onLongClick(final View view)
	{
		Folio folio = _folio;
		if (folio == null || !folio.isInstalled() || folio.getCurrentStateChangingOperation() != null)
		{
			return false;
		}
		_operationManager.start(new FolioArchive(folio));
		return true;
	}

	/** Covers keep the 3:4 shape of a page, as wide as their column. */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		int height = MeasureSpec.getSize(widthMeasureSpec) * 4 / 3;
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (_folio != null)
		{
			_folio.getChangedSignal().add(_folioChangeHandler);
			refresh();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (_folio != null)
		{
			_folio.getChangedSignal().remove(_folioChangeHandler);
		}
		super.onDetachedFromWindow();
	}

	/** Title and download progress from the folio's current state. */
	private void refresh()
	{
		Folio folio = _folio;
		if (folio == null)
		{
			return;
		}

		String title = Strings.nullToEmpty(folio.getMagazineTitle());
		if (!Strings.isNullOrEmpty(folio.getFolioNumber()))
		{
			title = title + "\n" + folio.getFolioNumber();
		}
		_title.setText(title);

		if (folio.isDownloading())
		{
			FolioDownloadProgress progress = folio.getDownloadProgress();
			if (progress != null && progress.getTotalBytes() > 0)
			{
				_progress.setIndeterminate(false);
				_progress.setProgress((int) (100 * progress.getBytesDownloaded() / progress.getTotalBytes()));
			}
			else
			{
				_progress.setIndeterminate(true);
			}
			_progress.setVisibility(View.VISIBLE);
		}
		else
		{
			_progress.setVisibility(View.GONE);
		}
	}

	/** Shows the preview, or the placeholder for null, and releases the one shown before. */
	private void showPreview(final RefCountedBitmap preview)
	{
		RefCountedBitmap previous = _preview;
		_preview = preview;
		if (preview != null)
		{
			_image.setImageBitmap(preview.getBitmap());
		}
		else
		{
			_image.setImageResource(R.drawable.cover_placeholder);
		}
		if (previous != null)
		{
			previous.release();
		}
	}
}
