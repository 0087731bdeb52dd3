package com.mirelix.French.persistence;

import android.content.Context;

import com.google.common.io.Files;
import com.mirelix.French.debug.log.DpsLog;
import com.mirelix.French.debug.log.DpsLogCategory;
import com.mirelix.French.model.Folio;
import com.mirelix.French.model.vo.FolioDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the library in the app's files dir: files/library.json holds the folios' properties in the
 * feed's format, and each folio's content is in its root, files/folios/ID.
 */
@Singleton
public class PersistenceManager
{
	private final File _libraryFile;
	private final File _foliosDir;

	@Inject
	public PersistenceManager(Context context)
	{
		_libraryFile = new File(context.getFilesDir(), "library.json");
		_foliosDir = new File(context.getFilesDir(), "folios");
	}

	public File getFolioRoot(String folioId)
	{
		return new File(_foliosDir, folioId);
	}

	/** The stored folios; none when nothing was stored or the file cannot be read. */
	public synchronized List<Folio> loadLibrary()
	{
		List<Folio> folios = new ArrayList<Folio>();
		if (_libraryFile.exists())
		{
			try
			{
				JSONArray array = new JSONArray(Files.asCharSource(_libraryFile, StandardCharsets.UTF_8).read());
				for (int i = 0; i < array.length(); i++)
				{
					FolioDescriptor descriptor = FolioDescriptor.fromJson(array.getJSONObject(i));
					folios.add(new Folio(descriptor, getFolioRoot(descriptor.id)));
				}
			}
			catch (IOException | JSONException e)
			{
				DpsLog.e(DpsLogCategory.LIBRARY, e, "Cannot read the stored library %s", _libraryFile);
				folios.clear();
			}
		}
		return folios;
	}

	/** Replaces the stored library with these folios; a failure is logged. */
	public synchronized void persistLibrary(Collection<Folio> folios)
	{
		try
		{
			JSONArray array = new JSONArray();
			for (Folio folio : folios)
			{
				array.put(folio.getDescriptor().toJson());
			}
			Files.asCharSink(_libraryFile, StandardCharsets.UTF_8).write(array.toString());
		}
		catch (IOException | JSONException e)
		{
			DpsLog.e(DpsLogCategory.LIBRARY, e, "Cannot store the library");
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteRecursively(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteRecursively(child);
			}
		}
		file.delete();
	}
}
