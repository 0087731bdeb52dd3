package com.mirelix.French.model.vo;

import com.mirelix.French.foliomodel.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * What an article's Folio.xml holds: its overlays in drawing order.
 */
public class ArticleDescriptor
{
	public List<Overlay> overlays = new ArrayList<Overlay>();
}
