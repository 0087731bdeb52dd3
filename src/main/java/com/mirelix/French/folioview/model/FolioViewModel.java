package com.mirelix.French.folioview.model;

import com.mirelix.French.model.Folio;
import com.mirelix.French.signal.ChangeSignalMessage;
import com.mirelix.French.signal.Signal;
import com.mirelix.French.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The folio the reader shows, null while none is open.
 */
@Singleton
public class FolioViewModel
{
	private final SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal;
	private Folio _currentFolio;

	@Inject
	public FolioViewModel(SignalFactory signalFactory)
	{
		_currentFolioChangedSignal = signalFactory.createSignal();
	}

	public synchronized Folio getCurrentFolio()
	{
		return _currentFolio;
	}

	/**
	 * Dispatches the old and new folio, on the caller's thread, only when the folio changes.
	 */
	public void setCurrentFolio(Folio folio)
	{
		Folio oldFolio;
		synchronized (this)
		{
			oldFolio = _currentFolio;
			_currentFolio = folio;
		}
		if (oldFolio != folio)
		{
			_currentFolioChangedSignal.dispatch(new ChangeSignalMessage<Folio>(oldFolio, folio));
		}
	}

	public Signal<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal()
	{
		return _currentFolioChangedSignal;
	}
}
