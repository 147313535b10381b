/*
 * One saved sound setting: per-band EQ values plus a two-axis balance and four speaker delays, all
 * written through setters. Only the EQ list has a getter in this class.
 */
package com.minelix.solo.util;

import java.io.Serializable;
import java.util.List;

/**
 * 保存的一组EQ(各频段值)、声场平衡和四个喇叭的延时，由 Gson 存在 AppConfig 里
 */
public class EqSaveValueList implements Serializable
{
	/**
	 * Band values in list order; null until setEqs is called.
	 */
	private List<EqSaveValue> eqs;
	private int balanceX;
	private int balanceY;
	private int delayFl;
	private int delayFr;
	private int delayRl;
	private int delayRr;

	public List<EqSaveValue> getEqs()
	{
		return eqs;
	}

	public void setEqs(List<EqSaveValue> eqs)
	{
		this.eqs = eqs;
	}

	public void setBalanceX(int balanceX)
	{
		this.balanceX = balanceX;
	}

	public void setBalanceY(int balanceY)
	{
		this.balanceY = balanceY;
	}

	public void setDelayFl(int delayFl)
	{
		this.delayFl = delayFl;
	}

	public void setDelayFr(int delayFr)
	{
		this.delayFr = delayFr;
	}

	public void setDelayRl(int delayRl)
	{
		this.delayRl = delayRl;
	}

	public void setDelayRr(int delayRr)
	{
		this.delayRr = delayRr;
	}
}
