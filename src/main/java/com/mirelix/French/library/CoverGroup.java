/*
 * Builds one horizontal grid row of cover cells, all created in the constructor and reached later
 * by index. Padding puts hSpacing at both ends and vSpacing below the row.
 */
package com.mirelix.French.library;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mirelix.French.library.preview.FolioPreviewProvider;
import com.mirelix.French.library.preview.PreviewLoadPriority;

/**
 * One row of the grid: numColumns cover cells of equal width, hSpacing apart and from the edges,
 * with vSpacing below the row.
 */
public class CoverGroup extends LinearLayout
{
	private final CoverView[] _coverViews;

	public CoverGroup(final Activity activity, final int numColumns, final int hSpacing, final int vSpacing,
			final PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator,
			final FolioPreviewProvider previewProvider)
	{
		super(activity);
		setOrientation(HORIZONTAL);
		setPadding(hSpacing, 0, hSpacing, vSpacing);

		_coverViews = new CoverView[numColumns];
		for (int i = 0; i < numColumns; i++)
		{
			CoverView cover = new CoverView(activity, loadPriorityGenerator, previewProvider);
			// Zero width with weight 1 splits the leftover width equally; e.g. 3 columns, hSpacing
			// 10, row 340 wide: 340 - 20 padding - 20 margins = 300, so each cell is 100.
			LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
			if (i > 0)
			{
				params.leftMargin = hSpacing;
			}
			addView(cover, params);
			_coverViews[i] = cover;
		}
	}

	public int getNumColumns()
	{
		return _coverViews.length;
	}

	public CoverView getCoverView(final int index)
	{
		// The index must be from 0 to getNumColumns() - 1, or the array access throws.
		return _coverViews[index];
	}
}
