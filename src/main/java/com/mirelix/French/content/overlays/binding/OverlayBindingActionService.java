package com.mirelix.French.content.overlays.binding;

import android.view.View;

import com.mirelix.French.model.Article;

/**
 * Finds the views that overlay actions target.
 */
public interface OverlayBindingActionService
{
	/** Null when the article is not shown here or has no such overlay. */
	View getOverlayById(Article article, String overlayId);
}
