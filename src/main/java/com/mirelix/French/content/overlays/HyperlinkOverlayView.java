package com.mirelix.French.content.overlays;

import android.content.Context;
import android.view.View;

import com.mirelix.French.model.Article;

/**
 * A transparent tap area; its tap bindings (usually an open link) make it a link.
 */
public class HyperlinkOverlayView extends View implements IOverlayView
{
	private final Article _article;

	public HyperlinkOverlayView(Context context, Article article)
	{
		super(context);
		_article = article;
	}

	@Override
	public Article getArticle()
	{
		return _article;
	}
}
