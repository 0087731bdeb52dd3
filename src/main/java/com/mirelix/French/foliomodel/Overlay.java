package com.mirelix.French.foliomodel;

import android.graphics.Rect;

import com.mirelix.French.foliomodel.parser.OverlayType;

import java.util.ArrayList;
import java.util.List;

/**
 * One overlay of an article: its place on the article and what it shows and does.
 */
public class Overlay
{
	public String id;
	public OverlayType type;
	public Rect bounds;
	public List<Asset> assets = new ArrayList<Asset>();
	public List<OnEventOverlayBinding> bindings = new ArrayList<OnEventOverlayBinding>();
}
