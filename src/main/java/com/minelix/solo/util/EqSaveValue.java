/*
 * One stored EQ band level as an int, serializable for saving.
 */
package com.minelix.solo.util;

import java.io.Serializable;

/**
 * 保存的一个EQ频段值
 */
public class EqSaveValue implements Serializable
{
	private int eq;

	public int getEq()
	{
		return eq;
	}

	public void setEq(int eq)
	{
		this.eq = eq;
	}
}
