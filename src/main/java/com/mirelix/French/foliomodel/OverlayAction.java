package com.mirelix.French.foliomodel;

/**
 * An action run by a target overlay. A null target means the overlay that fired the event. The
 * name and index say what the target does (an image overlay knows "show" with an asset index and
 * "next").
 */
public class OverlayAction extends BaseOverlayAction
{
	public String target;
	public String name;
	public int index;

	@Override
	public String toString()
	{
		return "OverlayAction " + name + " on " + target;
	}
}
