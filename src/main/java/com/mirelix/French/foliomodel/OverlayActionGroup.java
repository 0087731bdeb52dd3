package com.mirelix.French.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions run one after another or all at once, loopCount times (negative repeats until canceled).
 */
public class OverlayActionGroup extends BaseOverlayAction
{
	public enum Type
	{
		PARALLEL, SEQUENCE
	}

	public Type type;
	public List<BaseOverlayAction> actions = new ArrayList<BaseOverlayAction>();
	public int loopCount = 1;

	@Override
	public String toString()
	{
		return type + " group of " + actions.size() + " x" + loopCount;
	}
}
