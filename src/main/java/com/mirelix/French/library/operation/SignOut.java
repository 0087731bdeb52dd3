/*
 * Signs the user out as an operation owned by the library model. doWork logs out through the
 * authentication provider and then takes one of two paths. With the content-viewer setting on, it
 * cancels downloads and removes folios that are not installed. Otherwise it groups folios by
 * product id, cancels paid downloads in progress and, when online, rewrites each folio's
 * entitlement fields from a freshly fetched entitlement list, clearing the type on folios with no
 * match. When offline, or when the fetch throws, only "integrator" entitlement types are cleared.
 */
package com.mirelix.French.library.operation;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.mirelix.French.auth.AuthenticationProvider;
import com.mirelix.French.configuration.SettingsService;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.entitlement.Entitlement;
import com.mirelix.French.entitlement.EntitlementService;
import com.mirelix.French.entitlement.exceptions.EntitlementException;
import com.mirelix.French.library.model.LibraryModel;
import com.mirelix.French.model.Folio;
import com.mirelix.French.model.vo.FolioDescriptor;
import com.mirelix.French.persistence.PersistenceManager;
import com.mirelix.French.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class SignOut extends Operation<Void> {
	@Inject
	AuthenticationProvider _authenticationProvider;
	@Inject
	EntitlementService _entitlementService;
	@Inject
	LibraryModel _libraryModel;
	@Inject
	NetworkUtils _networkUtils;
	@Inject
	PersistenceManager _persistenceManager;
	@Inject
	SettingsService _settingsService;

	protected SignOut() {
		super(true);
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		// The owner is set here rather than in the constructor because _libraryModel is only
		// filled by injection after construction.
		setOwner(_libraryModel);
	}

	@Override
	protected void doWork() throws Throwable {
		boolean needToPersistLibrary = false;

		// Logout runs first, so the entitlement request below is made after the user is signed
		// out.
		_authenticationProvider.logout();

		if (_settingsService.isAdobeContentViewer()) {
			doWorkForAdobeContentViewer();
		} else {
			// A multimap keeps several folios per product id, and folios with a null or empty
			// product id are never added, so this path neither updates nor clears them.
			Multimap<String, Folio> foliosByProductId = HashMultimap.create();

			for (Folio folio : _libraryModel.getFolios().values()) {
				if (!Strings.isNullOrEmpty(folio.getProductId())) {
					foliosByProductId.put(folio.getProductId(), folio);

					// Only downloads of paid folios that carry an entitlement type are cancelled,
					// and downloads of free folios keep running.
					if (!folio.isFree() && folio.isDownloading() && folio.getEntitlementType() != null) {
						Operation<?> currentStateChangingOperation = folio.getCurrentStateChangingOperation();

						if (currentStateChangingOperation instanceof BaseFolioDownload) {
							currentStateChangingOperation.cancel();
						}
					}
				}
			}

			if (_networkUtils.isOnline()) {
				boolean modifiedFolio = false;

				try {
					List<Entitlement> entitlements = _entitlementService.getEntitlements();

					if (entitlements != null) {
						for (Entitlement entitlement : entitlements) {
							// Multimap.get returns an empty collection rather than null for an
							// unknown id, so the isEmpty check catches entitlements whose folio is
							// missing.
							Collection<Folio> matchingFolios = foliosByProductId.get(entitlement.productId);

							if (!matchingFolios.isEmpty()) {
								for (Folio folio : matchingFolios) {
									FolioDescriptor descriptor = new FolioDescriptor();
									descriptor.id = folio.getId();
									descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
									descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
									descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);

									// updateWith is placed before the || so it runs on every folio
									// even after modifiedFolio has become true.
									modifiedFolio = folio.updateWith(_key, descriptor) || modifiedFolio;
								}

								// Removing matched product ids leaves only folios without an
								// entitlement, which the loop below and the catch block then
								// handle.
								foliosByProductId.removeAll(entitlement.productId);
							} else {
								DpsLog.e(DpsLogCategory.AUTHENTICATION, "A pending update for folio with product id %s " +
										"could not complete because the folio could not be found.", entitlement.productId);
							}
						}

						// Folios left without a matching entitlement lose theirs
						for (Folio folio : foliosByProductId.values()) {
							FolioDescriptor descriptor = new FolioDescriptor();
							descriptor.id = folio.getId();
							// For example, a folio with product id P gets entitlement type "" here
							// when the list has no entry for P, while a matched folio takes the
							// type from its entitlement.
							descriptor.entitlementType = "";

							modifiedFolio = folio.updateWith(_key, descriptor) || modifiedFolio;
						}

						if (modifiedFolio) {
							_libraryModel.persist();
						} else {
							needToPersistLibrary = modifiedFolio;
						}
					}
				} catch (EntitlementException e) {
					DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "exception while trying to get entitlements.");

					// If the fetch fails, the multimap still holds every folio with a product id,
					// so integrator entitlements are cleared on all of them.
					if (clearIntegratorEntitlements(foliosByProductId.values()) || modifiedFolio) {
						needToPersistLibrary = true;
					}
				}
			} else if (clearIntegratorEntitlements(foliosByProductId.values())) {
				needToPersistLibrary = true;
			}

			if (needToPersistLibrary) {
				_libraryModel.persist();
			}
		}
	}

	/**
	 * Cancels any folio download in progress and collects the folios that are not installed. These
	 * are removed from the model, and the model is persisted before each removed folio is
	 * unpersisted. Installed folios stay in the library.
	 */
	private void doWorkForAdobeContentViewer() throws Throwable {
		List<Folio> foliosToRemove = new ArrayList<Folio>();

		for (Folio folio : _libraryModel.getFolios().values()) {
			Operation<?> currentStateChangingOperation = folio.getCurrentStateChangingOperation();

			if (currentStateChangingOperation instanceof BaseFolioDownload) {
				currentStateChangingOperation.cancel();
			}

			if (!folio.isInstalled()) {
				foliosToRemove.add(folio);
			}
		}

		// When every folio is installed, nothing is removed and the model is not persisted.
		if (foliosToRemove.size() > 0) {
			_libraryModel.removeFolios(_key, foliosToRemove);
			_libraryModel.persist();

			for (Folio folio : foliosToRemove) {
				folio.unpersist();
			}
		}
	}

	/**
	 * Only folios whose entitlement type is exactly "integrator" are reset to an empty type. The
	 * method returns true if any updateWith call reported a change.
	 */
	private boolean clearIntegratorEntitlements(Collection<Folio> folios) {
		boolean changed = false;

		for (Folio folio : folios) {
			if ("integrator".equals(folio.getEntitlementType())) {
				FolioDescriptor descriptor = new FolioDescriptor();
				descriptor.id = folio.getId();
				descriptor.entitlementType = "";

				changed = folio.updateWith(_key, descriptor) || changed;
			}
		}

		return changed;
	}
}
