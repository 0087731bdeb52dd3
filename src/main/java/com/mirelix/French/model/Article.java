package com.mirelix.French.model;

import com.mirelix.French.foliomodel.Overlay;
import com.mirelix.French.model.vo.ArticleDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One article of a folio: a folder of the folio's root holding its Folio.xml. Its overlays are
 * known once ArticleParse has read that file.
 */
public class Article
{
	private final Folio _folio;
	private final String _id;
	private final File _root;
	private volatile List<Overlay> _overlays;

	public Article(Folio folio, String id, File root)
	{
		_folio = folio;
		_id = id;
		_root = root;
	}

	public Folio getFolio()
	{
		return _folio;
	}

	public String getId()
	{
		return _id;
	}

	public File getRoot()
	{
		return _root;
	}

	/** Null until the article is parsed. */
	public List<Overlay> getOverlays()
	{
		return _overlays;
	}

	/** Takes what the parse operation with this key read. */
	public void updateWith(Object key, ArticleDescriptor descriptor)
	{
		_overlays = Collections.unmodifiableList(new ArrayList<Overlay>(descriptor.overlays));
	}
}
