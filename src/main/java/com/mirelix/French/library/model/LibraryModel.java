/*
 * Holds the library's folios keyed by id, the one state-changing operation running on the library,
 * and whether the user is signed in. The constructor loads the folios from persistence and reads
 * the starting sign-in state. Changes to the operation or the sign-in state go out on the changed
 * signal, each as a one-element PropertyChange list. Folio additions and removals go through the
 * signaling map instead. The model's own lock guards the operation and sign-in fields, and each
 * dispatch runs after that lock is released.
 */
package com.mirelix.French.library.model;

import com.mirelix.French.auth.AuthenticationProvider;
import com.mirelix.French.library.operation.Operation;
import com.mirelix.French.library.operation.StateChangingOperationOwner;
import com.mirelix.French.model.Folio;
import com.mirelix.French.model.PropertyChange;
import com.mirelix.French.persistence.PersistenceManager;
import com.mirelix.French.signal.Signal;
import com.mirelix.French.signal.SignalFactory;
import com.mirelix.French.signal.collection.SignalingMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The library: the folios by id, the state-changing operation running on the library (a library
 * update or a sign out) and the sign-in state. Starts with the stored library.
 */
@Singleton
public class LibraryModel implements StateChangingOperationOwner
{
	private final SignalingMap<String, Folio> _folios = new SignalingMap<String, Folio>();
	private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;
	private final PersistenceManager _persistenceManager;

	private Operation<?> _currentStateChangingOperation = null;
	private boolean _isSignedIn;

	private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>()
	{
		@Override
		public void onDispatch(Boolean isAuthenticated)
		{
			boolean wasSignedIn;
			// A null flag counts as signed out.
			boolean isSignedIn = Boolean.TRUE.equals(isAuthenticated);
			synchronized (LibraryModel.this)
			{
				// The old value is swapped under the lock, but the dispatch runs outside it, and
				// only on a real change, so repeated equal notifications send nothing.
				wasSignedIn = _isSignedIn;
				_isSignedIn = isSignedIn;
			}
			if (wasSignedIn != isSignedIn)
			{
				dispatch("isSignedIn", wasSignedIn, isSignedIn);
			}
		}
	};

	@Inject
	public LibraryModel(SignalFactory signalFactory, PersistenceManager persistenceManager, AuthenticationProvider authenticationProvider)
	{
		_changedSignal = signalFactory.createSignal();
		_persistenceManager = persistenceManager;

		// Collected first, so a repeated id keeps its first position but its last stored folio,
		// and the map gets them in one putAll call.
		Map<String, Folio> stored = new LinkedHashMap<String, Folio>();
		for (Folio folio : persistenceManager.loadLibrary())
		{
			stored.put(folio.getId(), folio);
		}
		_folios.putAll(stored);

		_isSignedIn = authenticationProvider.isAuthenticated();
		authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
	}

	public SignalingMap<String, Folio> getFolios()
	{
		return _folios;
	}

	/** The folio with this id, or null. */
	public Folio getFolio(String id)
	{
		return _folios.get(id);
	}

	public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal()
	{
		return _changedSignal;
	}

	public synchronized Operation<?> getCurrentStateChangingOperation()
	{
		return _currentStateChangingOperation;
	}

	public synchronized boolean isSignedIn()
	{
		return _isSignedIn;
	}

	/** Stores the library as it is now. */
	public void persist()
	{
		_persistenceManager.persistLibrary(_folios.values());
	}

	/**
	 * Removes the folios from the library, dispatched together on the folio map's remove signal.
	 *
	 * @param key the key of the operation removing them
	 */
	public void removeFolios(Object key, List<Folio> folios)
	{
		// The ids are gathered so that the map removes them all in a single call.
		List<String> ids = new ArrayList<String>();
		for (Folio folio : folios)
		{
			ids.add(folio.getId());
		}
		_folios.removeAll(ids);
	}

	@Override
	public void stateChangingOperationStarted(Operation<?> operation)
	{
		Operation<?> old;
		synchronized (this)
		{
			old = _currentStateChangingOperation;
			_currentStateChangingOperation = operation;
		}
		// The old value may be an operation that is still running; starting does not check for it
		// or wait for it.
		dispatch("currentStateChangingOperation", old, operation);
	}

	@Override
	public void stateChangingOperationDone(Operation<?> operation)
	{
		synchronized (this)
		{
			// A done call for an operation that is no longer current, e.g. one already replaced by
			// a later start, changes nothing and dispatches nothing.
			if (_currentStateChangingOperation != operation)
			{
				return;
			}
			_currentStateChangingOperation = null;
		}
		dispatch("currentStateChangingOperation", operation, null);
	}

	private void dispatch(String propertyName, Object oldValue, Object newValue)
	{
		// Each dispatch carries exactly one change, with this model as its source.
		_changedSignal.dispatch(Collections.singletonList(new PropertyChange<LibraryModel>(this, propertyName, oldValue, newValue)));
	}
}
