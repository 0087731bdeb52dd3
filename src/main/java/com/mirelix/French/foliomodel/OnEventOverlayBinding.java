package com.mirelix.French.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions an overlay runs when an event of the given type happens to it.
 */
public class OnEventOverlayBinding
{
	public enum Type
	{
		TAP
	}

	public Type type;
	public List<BaseOverlayAction> actions = new ArrayList<BaseOverlayAction>();
}
