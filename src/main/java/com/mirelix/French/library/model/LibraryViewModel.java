package com.mirelix.French.library.model;

import com.google.common.base.Strings;
import com.mirelix.French.MainApplication;
import com.mirelix.French.configuration.SettingsService;
import com.mirelix.French.library.operation.FolioArchive;
import com.mirelix.French.library.operation.FolioDownload;
import com.mirelix.French.library.operation.FolioDownloadProgress;
import com.mirelix.French.library.operation.LibraryUpdate;
import com.mirelix.French.library.operation.Operation;
import com.mirelix.French.library.operation.OperationManager;
import com.mirelix.French.library.operation.SignOut;
import com.mirelix.French.model.Folio;
import com.mirelix.French.model.PropertyChange;
import com.mirelix.French.signal.Signal;
import com.mirelix.French.signal.SignalFactory;
import com.mirelix.French.utils.RenditionUtils;
import com.mirelix.French.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A ViewModel for the Library.  This business-logic class accesses objects in the MODEL and
 * collects and transforms data for the Library UI.  It lives for the entire life of the app,
 * updating as the MODEL changes.
 */
@Singleton
public class LibraryViewModel
{
	/**
	 * Stays null until the first update completes, so getDisplayableFolios can return null. Each
	 * update replaces the list as a whole and never edits it in place.
	 */
	private List<Folio> _displayableFolios = null;

	private String _filterConstraint = null;

	/** Watches the library model for a new library update or sign out operation. */
	private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<LibraryModel>> payload)
		{
			for (PropertyChange<LibraryModel> c : payload)
			{
				// This property name must match the name LibraryModel uses when it reports the
				// change. If the two drift apart, updates are silently missed.
				if (c.getPropertyName().equals("currentStateChangingOperation"))
				{
					// Listen to relevant operations to determine when an update has completed.
					// When this update has completed, reparse the displayableFolios and notify listeners.
					Operation<?> op = _libraryModel.getCurrentStateChangingOperation();
					if (op instanceof LibraryUpdate || op instanceof SignOut)
					{
						// addOnce attaches the handler to this operation only. The next
						// LibraryUpdate or SignOut has to be picked up again through the model
						// change.
						op.getWorkDoneSignal().addOnce(_updateDoneHandler);
					}
				}
			}
		}
	};

	/** this handler is invoked when library update (or signOut) operation is done. */
	private final Signal.Handler<Operation<Void>> _updateDoneHandler = new Signal.Handler<Operation<Void>>()
	{
		@Override
		public void onDispatch(Operation<Void> operation)
		{
			// If the operation failed, do not apply any update to the displayableFolios
			if (operation.getThrowable() == null)
			{
				// Rebuilds the list on the background executor, not on the signal's thread.
				updateDisplayableFoliosAsync();
			}
		}
	};

	private final Signal.Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
	{
		@Override
		public void onDispatch(Operation<FolioDownloadProgress> payload)
		{
			// Do Nothing
		}
	};

	private final Signal.Handler<Operation<Void>> _folioArchiveDoneHandler = new Signal.Handler<Operation<Void>>()
	{
		@Override
		public void onDispatch(Operation<Void> payload)
		{
			// Do Nothing
		}
	};

	private final Signal.Handler<List<Operation<?>>> _operationAddedHandler = new Signal.Handler<List<Operation<?>>>()
	{
		@Override
		public void onDispatch(List<Operation<?>> payload)
		{
			// Only the first operation in the payload is examined.
			Operation<?> operation = payload.get(0);
			if (operation != null)
			{
				if (operation instanceof FolioDownload)
				{
					FolioDownload folioDownload = (FolioDownload) operation;
					folioDownload.getRemovedSignal().add(_folioDownloadDoneHandler);
				}
				else if (operation instanceof FolioArchive)
				{
					FolioArchive folioArchive = (FolioArchive) operation;
					folioArchive.getRemovedSignal().add(_folioArchiveDoneHandler);
				}
			}
		}
	};

	/** Injected dependencies. */
	@Inject LibraryModel _libraryModel;
	@Inject BackgroundExecutor _executor;
	@Inject RenditionUtils _renditionUtils;
	@Inject SettingsService _settingsService;
	@Inject OperationManager _operationManager;

	/**
	 * Comparator used to sort Folios for display.
	 * Sorting is by date (most recent first), title, folio number, then by stage status.
	 */
	public final Comparator<Folio> _folioComparator = new Comparator<Folio>()
	{
		@Override
		public int compare(Folio f1, Folio f2)
		{
			int result;

			// Compare based on date first of all
			Date date1 = f1.getDate();
			Date date2 = f2.getDate();

			// A missing date sorts before any real date, and two missing dates tie.
			if (date1 == null && date2 == null)
			{
				result = 0;
			}
			else if (date1 == null)
			{
				result = -1;
			}
			else if (date2 == null)
			{
				result = 1;
			}
			else
			{
				// The comparison is negated so a later date sorts before an earlier one.
				result = -date1.compareTo(date2);
			}

			// If the dates were the same, compare by magazine title.
			if (result == 0) {
				String name1 = f1.getMagazineTitle();
				String name2 = f2.getMagazineTitle();

				if (name1 == null && name2 == null)
				{
					result = 0;
				}
				else if (name1 == null)
				{
					result = -1;
				}
				else if (name2 == null)
				{
					result = 1;
				}
				else
				{
					// Titles are compared ignoring case, so "abc" and "ABC" tie and fall through
					// to the folio number.
					result = name1.compareToIgnoreCase(name2);
				}
			}

			// If the titles are also the same, compare by folio number.
			if (result == 0) {
				String name1 = f1.getFolioNumber();
				String name2 = f2.getFolioNumber();

				if (name1 == null && name2 == null)
				{
					result = 0;
				}
				else if (name1 == null)
				{
					result = -1;
				}
				else if (name2 == null)
				{
					result = 1;
				}
				else
				{
					result = name1.compareToIgnoreCase(name2);
				}
			}

			// If the folio numbers are the same, put "stage" folios first
			if (result == 0)
			{
				Boolean b1 = f1.isStage();
				Boolean b2 = f2.isStage();

				// Boolean orders false before true, and the arguments are swapped. So a stage
				// folio (true) sorts before a non-stage one (false).
				result = b2.compareTo(b1);
			}

			return result;
		}
	};

	/** Signal to inform listeners that the Folio list has changed. */
	private final SignalFactory.SignalImpl<Void> _changedSignal;

	@Inject
	public LibraryViewModel(SignalFactory signalFactory, LibraryModel libModel)
	{
		// Inject / initialize
		MainApplication.getApplication().getApplicationGraph().inject(this);

		// Register to the operation add signal. The operations may be added later on.
		_operationManager.getCurrentOperations().getAddSignal().add(_operationAddedHandler);

		// The constructor injects first, because _operationManager is null until inject(this) has
		// run.
		_changedSignal = signalFactory.createSignal();

		// Update whenever the underlying library model changes
		libModel.getChangedSignal().add(_changeHandler);
	}

	public SignalFactory.SignalImpl<Void> getChangedSignal()
	{
		return _changedSignal;
	}

	public void updateDisplayableFoliosAsync()
	{
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				updateDisplayableFolios();
			}
		});
	}

	/**
	 * Updates the displayableFolios list using the actual folio collection in the library. Folio collection in the libraryModel
	 * map <productId, folio> may get updated from the background operations. Folio collection in the viewModel is a copy of the
	 * libraryModel folio collection, specifically tailored for the library screen.
	 */
	public void updateDisplayableFolios()
	{
		// Read once through the synchronized getter so the whole pass uses one constraint, even if
		// it is changed meanwhile.
		String filterConstraint = getFilterConstraint();

		// This list will hold the folios that we're displaying.
		List<Folio> copiedFolios = new ArrayList<>(_libraryModel.getFolios().values());
		// Only copy the interesting folios into the displayableFolios list.

		Iterator<Folio> i = copiedFolios.iterator();
		while (i.hasNext()) {
			Folio f = i.next();

			// In this mode only free or viewable folios are kept, and they must also match the
			// filter.
			if (_settingsService.isAdobeContentViewer())
			{
				if (f.isFree() || f.isViewable()) {
					if (!folioMatchesConstraint(f, filterConstraint)) {
						i.remove();
					}
				}
				else {
					i.remove();
				}
			}
			else
			{
				// Keep only issues showing in library
				if (!f.isViewable() && f.getCurrentStateChangingOperation() == null && !f.isFree()
						&& Strings.isNullOrEmpty(f.getEntitlementType())
						&& Strings.isNullOrEmpty(f.getPrice()) || !folioMatchesConstraint(f, filterConstraint)) {
					// && binds tighter than ||. A folio is removed if it fails the filter, or if
					// it is not viewable, has no running operation, is not free, and has neither
					// an entitlement type nor a price.
					i.remove();
				}
			}
		}

		// Sort the new list
		Collections.sort(copiedFolios, _folioComparator);

		// Set the displayableFolios Field
		if (!copiedFolios.equals(_displayableFolios))
		{
			_displayableFolios = copiedFolios;
			_changedSignal.dispatch(null);
		}
	}

	public List<Folio> getDisplayableFolios()
	{
		return _displayableFolios;
	}

	/**
	 * Returns true if the passed Folio's details matches either the constraint or the text entered
	 * in the search EditText view
	 *
	 * @param folio        The folio to check.
	 * @param constraint   The current filter constraint, or null if none.
	 * @return             True if the folio matches the constraint.
	 */
	private boolean folioMatchesConstraint(Folio folio, CharSequence constraint)
	{
		boolean matches = true;

		// A null or empty constraint matches every folio.
		if (constraint != null && constraint.length() != 0)
		{
			// We'll search title, folio number and product Id.
			boolean found = false;
			// Both sides are upper-cased in the default locale, so the substring match ignores
			// case.
			String upperCaseConstraint = constraint.toString().toUpperCase();
			if (folio.getMagazineTitle() != null && folio.getMagazineTitle().toUpperCase().contains(upperCaseConstraint))
			{
				found = true;
			}
			else if (folio.getFolioNumber() != null && folio.getFolioNumber().toUpperCase().contains(upperCaseConstraint))
			{
				found = true;
			}
			else if (folio.getProductId() != null && folio.getProductId().toUpperCase().contains(upperCaseConstraint))
			{
				found = true;
			}
			matches = found;
		}

		return matches;
	}

	/**
	 * Synchronized so the background update sees the latest constraint set from another thread.
	 */
	public synchronized void setFilterConstraint(String filterConstraint)
	{
		_filterConstraint = filterConstraint;
	}

	public synchronized String getFilterConstraint()
	{
		return _filterConstraint;
	}
}
