package com.mirelix.French.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.mirelix.French.library.model.LibraryViewModel;
import com.mirelix.French.library.preview.FolioPreviewProvider;
import com.mirelix.French.library.preview.PreviewLoadPriority;
import com.mirelix.French.model.Folio;
import com.mirelix.French.signal.Signal;

import java.util.List;

/**
 * Used by the custom CoverGridView to display folios in a grid. Implements the
 * Filterable interface so that filtering refreshes the displayable folios of
 * the library view model.
 * 
 */
public class CoverAdapter extends BaseAdapter implements Filterable
{
	/**
	 * Each adapter item is one grid row holding up to _numColumns folios, not a single folio.
	 */
	private final Signal.Handler<Void> _changeHandler;
	private final Activity _activity;
	private List<Folio> _folioList = null;
	private int _numColumns = 1;
	private int _verticalSpacing;
	private int _horizontalSpacing;
	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
	private LibraryViewModel _libraryViewModel;

	FolioPreviewProvider _previewProvider;


	/**
	 * Instantiates a CoverAdapter, utilizing the provided list of folios.
	 * 
	 * @param activity
	 *            The activity host of the CoverAdapter.
	 * @param libraryViewModel
	 *            The library view model that owns the folio list being
	 *            displayed.
	 * @param previewProvider
	 *            The preview provider for fetching folio cover images.
	 * @param folioList
	 *            The list of folios to display in the grid.
	 */
	public CoverAdapter(final Activity activity,
						final LibraryViewModel libraryViewModel,
						final FolioPreviewProvider previewProvider,
						final List<Folio> folioList)
	{
		_previewProvider = previewProvider;
		_activity = activity;
		_folioList = folioList;
		_libraryViewModel = libraryViewModel;

		_changeHandler = new Signal.Handler<Void>()
		{
			@Override
			public void onDispatch(Void data)
			{
				// Any view model change replaces the list with its current displayable folios.
				setFolioList(libraryViewModel.getDisplayableFolios());
			}
		};

		libraryViewModel.getChangedSignal().add(_changeHandler);

		_loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(
				PreviewLoadPriority.LoadReason.IN_VIEW);
	}

	/**
	 * Sets the number of columns that will display in the grid.
	 * 
	 * @param numColumns
	 *            The number of columns to display.
	 */
	public void setNumColumns(final int numColumns)
	{
		// Values of zero or below are ignored, which keeps getCount from dividing by zero. An
		// unchanged value skips the refresh.
		if ((numColumns > 0) && (_numColumns != numColumns))
		{
			_numColumns = numColumns;
			notifyDataSetChanged();
		}
	}

	/**
	 * Sets the horizontal and vertical spacing (in px) between each cell in the
	 * grid.
	 * 
	 * @param horizontalSpacing
	 *            The horizontal spacing, in px.
	 * @param verticalSpacing
	 *            The vertical spacing, in px.
	 */
	public void setSpacing(final int horizontalSpacing,
			final int verticalSpacing)
	{
		_verticalSpacing = verticalSpacing;
		_horizontalSpacing = horizontalSpacing;
	}

	@Override
	public int getCount()
	{
		// Row count: 7 folios in 3 columns gives ceil(7/3) = 3 rows. A null list gives 0.
		return (int) (_folioList == null ? 0.0 : Math.ceil((double) _folioList
				.size() / _numColumns));
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public Object getItem(final int position)
	{
		if (_folioList == null)
		{
			return null;
		}

		// The last row may be short. With 7 folios and 3 columns, row 2 is subList(6, 7).
		int startPosition = position * _numColumns;
		int endPosition = Math.min(startPosition + _numColumns,
				_folioList.size());

		return _folioList.subList(startPosition, endPosition);
	}

	@Override
	public long getItemId(final int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent)
	{
		CoverGroup group = null;
		// A recycled group is reused only if it has the same column count, since its cells are
		// created for a fixed number of columns.
		if (!(convertView instanceof CoverGroup)
				|| ((CoverGroup) convertView).getNumColumns() != (_numColumns))
		{
			group = new CoverGroup(_activity, _numColumns, _horizontalSpacing,
					_verticalSpacing, _loadPriorityGenerator, _previewProvider);
		}
		else
		{
			group = (CoverGroup) convertView;
		}

		for (int i = 0; i < _numColumns; i++)
		{
			int itemPosition = position * _numColumns + i;

			CoverView cover = group.getCoverView(i);

			// Cells past the last folio in the final row are given null.
			if (_folioList != null && itemPosition < _folioList.size())
			{
				cover.setFolio(_folioList.get(itemPosition));
			}
			else
			{
				cover.setFolio(null);
			}
		}

		return group;
	}

	/**
	 * Sets the current folio list to display.
	 * 
	 * @param folios
	 *            The list of folios that should currently display.
	 */
	private void setFolioList(final List<Folio> folios)
	{
		// The field swap and notifyDataSetChanged always happen on the UI thread, whatever thread
		// dispatched the change.
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A null list is ignored and the current one is kept. List.equals compares
				// contents, so the same folios in the same order cause no refresh.
				if (folios != null && !folios.equals(_folioList))
				{
					_folioList = folios;
					notifyDataSetChanged();
				}
			}
		});
	}

	private CoverFilter _coverFilter = null;

	@Override
	public Filter getFilter()
	{
		if (_coverFilter == null)
		{
			_coverFilter = new CoverFilter();
		}
		return _coverFilter;
	}

	/**
	 * Filter object for filtering the folios displayed in the CoverAdapter.
	 * 
	 */
	private class CoverFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(final CharSequence prefix)
		{
			// Filter runs this on a worker thread and returns no results, so publishResults does
			// nothing. The grid changes only when the view model's changed signal calls
			// setFolioList.
			_libraryViewModel.updateDisplayableFolios();
			return null;
		}

		@Override
		protected void publishResults(final CharSequence prefix,
				final FilterResults results)
		{
		}
	}

}
