package com.mirelix.French.foliomodel;

/**
 * Any action an overlay binding can hold. OverlayActionTasks turns each into a Runnable.
 */
public abstract class BaseOverlayAction
{
}
