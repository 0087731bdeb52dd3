package com.mirelix.French.content.overlays;

import com.mirelix.French.model.Article;

/**
 * A view that shows one overlay of an article.
 */
public interface IOverlayView
{
	Article getArticle();
}
