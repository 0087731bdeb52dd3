package com.mirelix.French.foliomodel;

/**
 * A pause of timeInMs, loopCount times, inside a group.
 */
public class SleepOverlayAction extends BaseOverlayAction
{
	public int timeInMs;
	public int loopCount = 1;
}
