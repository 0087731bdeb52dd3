package com.mirelix.French.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mirelix.French.MainApplication;
import com.mirelix.French.R;
import com.mirelix.French.configuration.SettingsService;
import com.mirelix.French.library.model.LibraryModel;
import com.mirelix.French.model.Orientation;
import com.mirelix.French.model.PropertyChange;
import com.mirelix.French.signal.Signal;
import com.mirelix.French.utils.AssetUtils;
import com.mirelix.French.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * This class dynamically adjusts the number of columns displayed in the grid,
 * based on the visible width of the view and the device orientation. In
 * portrait it shows 1 to 4 columns, in landscape 2 to 6 columns.
 * 
 */
public class CoverGridView extends ListView
{
	@Inject
	AssetUtils _assetUtils;
	@Inject
	DeviceUtils _deviceUtils;
	@Inject
	SettingsService _settingsService;
	@Inject
	LibraryModel _libraryModel;

	private CoverAdapter _adapter;
	private int _verticalSpacing = 0;
	private int _horizontalSpacing = 0;
	private EntitlementBannerView _entitlementBanner;
	private boolean _bannerAvailable = false;
	/**
	 * Boxed. canShowEntitlementBanner treats null as false.
	 */
	private Boolean _bannerAutoHide;

	// The listener that responds to property change handlers for libraryModel
	private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
	{
		@Override
		public void onDispatch(final List<PropertyChange<LibraryModel>> changes)
		{
			for (PropertyChange<LibraryModel> change : changes)
			{
				// Only sign-in changes can alter banner visibility. Other properties are skipped.
				if (change.getPropertyName().equals("isSignedIn"))
				{
					// if a signed-in state change has caused the
					// banner visibility to change, take action
					if (canShowEntitlementBanner() != isShowingEntitlementBanner())
					{
						// Posted so the visibility change runs on the view's UI thread. The
						// current state is re-read when it runs.
						post(new Runnable()
						{
							@Override
							public void run()
							{
								if (!canShowEntitlementBanner())
								{
									// hide the entitlement banner
									_entitlementBanner.setVisibility(View.GONE);
								}
								else
								{
									// show the entitlement banner
									_entitlementBanner.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}
		}
	};


	private Context _context;
	private AttributeSet _attrs;
	/**
	 * Converts pixels to xdpi-based units, e.g. xdpi 320 gives 2, so 1080 px measures 540.
	 */
	private float _dpiMultiplier;


	/**
	 * Instantiates a new cover grid view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public CoverGridView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		// dependency injection
		((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

		_context = context;
		_attrs = attrs;

		// Needs _context and _attrs assigned just above.
		processAttributes();

		_dpiMultiplier = getResources().getDisplayMetrics().xdpi / 160;

		_libraryModel.getChangedSignal().add(_changeHandler);
	}

	/**
	 * Instantiates a new cover grid view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public CoverGridView(final Context context, final AttributeSet attrs,
			final int defStyle)
	{
		super(context, attrs, defStyle);

		// dependency injection
		((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

		_context = context;
		_attrs = attrs;

		processAttributes();

		_dpiMultiplier = getResources().getDisplayMetrics().xdpi / 160;

		_libraryModel.getChangedSignal().add(_changeHandler);
	}

	/**
	 * The grid leaves the window with its screen. The library model lives on, and so do the
	 * services behind the banner's page, so neither may keep this view.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		_libraryModel.getChangedSignal().remove(_changeHandler);
		if (_entitlementBanner != null)
		{
			_entitlementBanner.destroy();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Pulls the vertical and horizontal spacing out of the provided attributes.
	 */
	private void processAttributes()
	{
		// Both banner settings are read before addHeaders, because addEntitlementBanner and
		// canShowEntitlementBanner depend on them.
		_bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");

		_bannerAvailable = _assetUtils.evaluateBannerAvailability();

		TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);

		// Indexes 0 and 1 are positions within R.styleable.CoverGridView. Missing attributes
		// default to 0 px. _verticalSpacing must be set before addHeaders sizes the spacer.
		_horizontalSpacing = a.getDimensionPixelOffset(0, 0);
		_verticalSpacing = a.getDimensionPixelOffset(1, 0);

		addHeaders();

		a.recycle();
	}

	/*
	 * Ensures the supplied adapter is the proper type.
	 * 
	 * @see android.widget.ListView#setAdapter(android.widget.ListAdapter)
	 */
	@Override
	public void setAdapter(final ListAdapter adapter)
	{
		// Adapters of any other type are ignored and the previous adapter stays in place. Spacing
		// is pushed before the list starts requesting views.
		if (adapter instanceof CoverAdapter)
		{
			((CoverAdapter) adapter).setSpacing(_horizontalSpacing,
					_verticalSpacing);
			super.setAdapter(adapter);
			_adapter = (CoverAdapter) adapter;
		}
	}

	/*
	 * Adjusts the columns based on the width of view for initialization.
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Portrait with 540 units gives 3 columns. Landscape at 1920 px with a multiplier of 2
		// gives 960, so 5 columns. setNumColumns refreshes only when the count actually changes.
		float w = getMeasuredWidth() / _dpiMultiplier;
		if (_adapter != null)
		{
			// Uses device orientation, not the view's own aspect ratio.
			if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT)
			{
				if (w < 300)
				{
					_adapter.setNumColumns(1);
				}
				else if (w < 512)
				{
					_adapter.setNumColumns(2);
				}
				else if (w < 1024)
				{
					_adapter.setNumColumns(3);
				}
				else
				{
					_adapter.setNumColumns(4);
				}
			}
			else
			{
				if (w < 400)
				{
					_adapter.setNumColumns(2);
				}
				else if (w < 500)
				{
					_adapter.setNumColumns(3);
				}
				else if (w < 700)
				{
					_adapter.setNumColumns(4);
				}
				else if (w < 1024)
				{
					_adapter.setNumColumns(5);
				}
				else
				{
					_adapter.setNumColumns(6);
				}
			}
		}
	}

	/** Adds the headers to the list view */
	private void addHeaders()
	{
		// add the banner first and then add the spacer on the top
		addEntitlementBanner();
		// add a spacer on top of the list to provide some breathing room for
		// folio covers
		View listSpacerView = new View(getContext());
		listSpacerView.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, _verticalSpacing));
		// Header order follows insertion order, so the banner stays above this spacer.
		addHeaderView(listSpacerView);
	}

	/** Adds the entitlement banner to the list view */
	private void addEntitlementBanner()
	{
		// When not configured, _entitlementBanner stays null. isShowingEntitlementBanner checks
		// configuration first, so it never dereferences the null banner.
		if (!entitlementBannerConfigured())
			return;

		// inflate a view for the entitlement banner
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added whole as a header. Only the inner banner view's
		// visibility is toggled.
		View entitlementBannerParent = inflater.inflate(R.layout.entmt_entitlement_banner, null);

		_entitlementBanner = entitlementBannerParent.findViewById(R.id.banner);

		// set the visibility to be gone until evaluated otherwise
		_entitlementBanner.setVisibility(View.GONE);

		// add the entitlement banner header to the list view
		addHeaderView(entitlementBannerParent);

		// evaluate visibility of banner and adjust visibility as necessary
		if (canShowEntitlementBanner())
		{
			_entitlementBanner.setVisibility(View.VISIBLE);
		}
	}


	/** Checks various configurations to evaluate if the entitlement banner should be visible. */
	private boolean canShowEntitlementBanner()
	{

		// the signed in state matches the auto hide behavior
		boolean signinStateDictatesHide = _libraryModel.isSignedIn() && _bannerAutoHide != null && _bannerAutoHide;

		// Hidden only when signed in and auto-hide is explicitly true.
		return entitlementBannerConfigured() && !signinStateDictatesHide;
	}


	private boolean entitlementBannerConfigured()
	{
		return _bannerAvailable && !_settingsService.isAdobeContentViewer();
	}

	private boolean isShowingEntitlementBanner()
	{
		return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != View.GONE;
	}
	
}
