package com.mirelix.French.library.operation;

import com.google.common.base.Strings;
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
import com.mirelix.French.utils.UrlUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONArray;

/**
 * Reads the library feed (the "LibraryFeedUrl" setting, file: or http:), a JSON list of folios,
 * into the library: new folios are added, known ones updated, and those gone from the feed are
 * removed unless installed or busy; a feed that cannot be read changes nothing. The folios then
 * take the entitlements that the entitlement service reports, and the library is stored.
 */
public class LibraryUpdate extends Operation<Void>
{
	@Inject LibraryModel _libraryModel;
	@Inject SettingsService _settingsService;
	@Inject PersistenceManager _persistenceManager;
	@Inject EntitlementService _entitlementService;

	@Inject
	public LibraryUpdate()
	{
		super(true);
	}

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		setOwner(_libraryModel);
	}

	@Override
	protected void doWork() throws Throwable
	{
		byte[] bytes = UrlUtils.read(_settingsService.getString("LibraryFeedUrl"));
		JSONArray feed = new JSONArray(new String(bytes, StandardCharsets.UTF_8));

		List<FolioDescriptor> descriptors = new ArrayList<FolioDescriptor>();
		for (int i = 0; i < feed.length(); i++)
		{
			descriptors.add(FolioDescriptor.fromJson(feed.getJSONObject(i)));
		}

		Set<String> feedIds = new HashSet<String>();
		Map<String, Folio> added = new LinkedHashMap<String, Folio>();
		for (FolioDescriptor descriptor : descriptors)
		{
			feedIds.add(descriptor.id);
			Folio folio = _libraryModel.getFolio(descriptor.id);
			if (folio == null)
			{
				added.put(descriptor.id, new Folio(descriptor, _persistenceManager.getFolioRoot(descriptor.id)));
			}
			else
			{
				folio.updateWith(_key, descriptor);
			}
		}

		// A folio gone from the feed stays while its content is installed or an operation runs on it.
		List<Folio> removed = new ArrayList<Folio>();
		for (Folio folio : _libraryModel.getFolios().values())
		{
			if (!feedIds.contains(folio.getId()) && !folio.isInstalled() && folio.getCurrentStateChangingOperation() == null)
			{
				removed.add(folio);
			}
		}

		_libraryModel.getFolios().putAll(added);
		if (!removed.isEmpty())
		{
			_libraryModel.removeFolios(_key, removed);
		}

		try
		{
			for (Entitlement entitlement : _entitlementService.getEntitlements())
			{
				for (Folio folio : _libraryModel.getFolios().values())
				{
					if (entitlement.productId.equals(folio.getProductId()))
					{
						FolioDescriptor descriptor = new FolioDescriptor();
						descriptor.id = folio.getId();
						descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
						descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
						descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
						folio.updateWith(_key, descriptor);
					}
				}
			}
		}
		catch (EntitlementException e)
		{
			DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "exception while trying to get entitlements.");
		}
		_libraryModel.persist();
	}
}
