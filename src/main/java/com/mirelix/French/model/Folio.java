package com.mirelix.French.model;

import com.google.common.base.Strings;
import com.mirelix.French.library.operation.BaseFolioDownload;
import com.mirelix.French.library.operation.FolioDownload;
import com.mirelix.French.library.operation.FolioDownloadProgress;
import com.mirelix.French.library.operation.Operation;
import com.mirelix.French.library.operation.StateChangingOperationOwner;
import com.mirelix.French.model.vo.FolioDescriptor;
import com.mirelix.French.persistence.PersistenceManager;
import com.mirelix.French.signal.Signal;
import com.mirelix.French.signal.SignalFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A publication of the library: its properties from the feed and its local state (content
 * downloaded into its root, the state-changing operation running on it). Every change is dispatched
 * as a list of PropertyChanges on the changed signal.
 */
public class Folio implements StateChangingOperationOwner
{
	private final String _id;
	private final File _root;
	private final SignalFactory.SignalImpl<List<PropertyChange<Folio>>> _changedSignal = new SignalFactory.SignalImpl<List<PropertyChange<Folio>>>();

	private String _productId;
	private String _magazineTitle;
	private String _folioNumber;
	private Date _date;
	private boolean _isFree;
	private String _price;
	private String _entitlementType;
	private boolean _isStage;
	private String _previewUrl;
	private String _contentUrl;
	private String _subscriberId;
	private String _subscriberType;

	/** True when the content is in the root; read from disk when created and after each state-changing operation. */
	private boolean _isInstalled;
	private Operation<?> _currentStateChangingOperation = null;
	private FolioDownloadProgress _downloadProgress = null;

	private final Signal.Handler<FolioDownloadProgress> _downloadProgressHandler = new Signal.Handler<FolioDownloadProgress>()
	{
		@Override
		public void onDispatch(FolioDownloadProgress progress)
		{
			PropertyChange<Folio> change;
			synchronized (Folio.this)
			{
				change = new PropertyChange<Folio>(Folio.this, "downloadProgress", _downloadProgress, progress);
				_downloadProgress = progress;
			}
			dispatch(Collections.singletonList(change));
		}
	};

	/**
	 * @param descriptor the folio's properties; its id names the folio
	 * @param root the folder its content is downloaded into
	 */
	public Folio(FolioDescriptor descriptor, File root)
	{
		_id = descriptor.id;
		_root = root;
		apply(descriptor, new ArrayList<PropertyChange<Folio>>());
		_isInstalled = root.isDirectory();
	}

	public String getId()
	{
		return _id;
	}

	public File getRoot()
	{
		return _root;
	}

	public Signal<List<PropertyChange<Folio>>> getChangedSignal()
	{
		return _changedSignal;
	}

	public synchronized String getProductId()
	{
		return _productId;
	}

	public synchronized String getMagazineTitle()
	{
		return _magazineTitle;
	}

	public synchronized String getFolioNumber()
	{
		return _folioNumber;
	}

	public synchronized Date getDate()
	{
		return _date;
	}

	public synchronized boolean isFree()
	{
		return _isFree;
	}

	public synchronized String getPrice()
	{
		return _price;
	}

	public synchronized String getEntitlementType()
	{
		return _entitlementType;
	}

	public synchronized boolean isStage()
	{
		return _isStage;
	}

	/** The cover image's URL from the feed, or null. */
	public synchronized String getPreviewUrl()
	{
		return _previewUrl;
	}

	/** The URL of the content's zip, from the feed. */
	public synchronized String getContentUrl()
	{
		return _contentUrl;
	}

	public synchronized boolean isInstalled()
	{
		return _isInstalled;
	}

	/** Installed, and the reader may open it: it is free or entitled. */
	public synchronized boolean isViewable()
	{
		return _isInstalled && (_isFree || !Strings.isNullOrEmpty(_entitlementType));
	}

	public synchronized Operation<?> getCurrentStateChangingOperation()
	{
		return _currentStateChangingOperation;
	}

	public synchronized boolean isDownloading()
	{
		return _currentStateChangingOperation instanceof BaseFolioDownload;
	}

	/** The running download's progress, null when none runs. */
	public synchronized FolioDownloadProgress getDownloadProgress()
	{
		return _downloadProgress;
	}

	/** All the folio's feed properties, for storing the library. */
	public synchronized FolioDescriptor getDescriptor()
	{
		FolioDescriptor descriptor = new FolioDescriptor();
		descriptor.id = _id;
		descriptor.productId = _productId;
		descriptor.title = _magazineTitle;
		descriptor.folioNumber = _folioNumber;
		descriptor.date = _date;
		descriptor.isFree = _isFree;
		descriptor.price = _price;
		descriptor.entitlementType = _entitlementType;
		descriptor.isStage = _isStage;
		descriptor.previewUrl = _previewUrl;
		descriptor.contentUrl = _contentUrl;
		descriptor.subscriberId = _subscriberId;
		descriptor.subscriberType = _subscriberType;
		return descriptor;
	}

	/**
	 * Applies the descriptor's non-null fields ("" clears a text property) and dispatches the
	 * changes.
	 *
	 * @param key the key of the operation making the change
	 * @return true when anything changed
	 */
	public boolean updateWith(Object key, FolioDescriptor descriptor)
	{
		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		synchronized (this)
		{
			boolean wasViewable = isViewable();
			apply(descriptor, changes);
			addChange(changes, "isViewable", wasViewable, isViewable());
		}
		dispatch(changes);
		return !changes.isEmpty();
	}

	/** Drops the folio's own stored data: the content in its root. */
	public void unpersist()
	{
		PersistenceManager.deleteRecursively(_root);
	}

	@Override
	public void stateChangingOperationStarted(Operation<?> operation)
	{
		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		synchronized (this)
		{
			boolean wasDownloading = isDownloading();
			addChange(changes, "currentStateChangingOperation", _currentStateChangingOperation, operation);
			_currentStateChangingOperation = operation;
			addChange(changes, "isDownloading", wasDownloading, isDownloading());
		}
		if (operation instanceof FolioDownload)
		{
			((FolioDownload) operation).getProgressSignal().add(_downloadProgressHandler);
		}
		dispatch(changes);
	}

	@Override
	public void stateChangingOperationDone(Operation<?> operation)
	{
		operation.getProgressSignal().remove(_downloadProgressHandler);
		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		synchronized (this)
		{
			if (_currentStateChangingOperation != operation)
			{
				return;
			}
			boolean wasDownloading = isDownloading();
			boolean wasInstalled = _isInstalled;
			boolean wasViewable = isViewable();

			_currentStateChangingOperation = null;
			_isInstalled = _root.isDirectory();

			addChange(changes, "currentStateChangingOperation", operation, null);
			addChange(changes, "isDownloading", wasDownloading, false);
			addChange(changes, "downloadProgress", _downloadProgress, null);
			_downloadProgress = null;
			addChange(changes, "isInstalled", wasInstalled, _isInstalled);
			addChange(changes, "isViewable", wasViewable, isViewable());
		}
		dispatch(changes);
	}

	private void apply(FolioDescriptor d, List<PropertyChange<Folio>> changes)
	{
		_productId = update(changes, "productId", _productId, d.productId);
		_magazineTitle = update(changes, "magazineTitle", _magazineTitle, d.title);
		_folioNumber = update(changes, "folioNumber", _folioNumber, d.folioNumber);
		_date = update(changes, "date", _date, d.date);
		_isFree = update(changes, "isFree", _isFree, d.isFree);
		_price = update(changes, "price", _price, d.price);
		_entitlementType = update(changes, "entitlementType", _entitlementType, d.entitlementType);
		_isStage = update(changes, "isStage", _isStage, d.isStage);
		_previewUrl = update(changes, "previewUrl", _previewUrl, d.previewUrl);
		_contentUrl = update(changes, "contentUrl", _contentUrl, d.contentUrl);
		_subscriberId = update(changes, "subscriberId", _subscriberId, d.subscriberId);
		_subscriberType = update(changes, "subscriberType", _subscriberType, d.subscriberType);
	}

	/** Returns the value to keep: the old one when the new one is null, "unchanged". */
	private <V> V update(List<PropertyChange<Folio>> changes, String name, V oldValue, V newValue)
	{
		if (newValue == null)
		{
			return oldValue;
		}
		addChange(changes, name, oldValue, newValue);
		return newValue;
	}

	private void addChange(List<PropertyChange<Folio>> changes, String name, Object oldValue, Object newValue)
	{
		if (oldValue == null ? newValue != null : !oldValue.equals(newValue))
		{
			changes.add(new PropertyChange<Folio>(this, name, oldValue, newValue));
		}
	}

	private void dispatch(List<PropertyChange<Folio>> changes)
	{
		if (!changes.isEmpty())
		{
			_changedSignal.dispatch(changes);
		}
	}
}
