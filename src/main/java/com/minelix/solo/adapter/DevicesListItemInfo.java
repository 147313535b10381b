package com.minelix.solo.adapter;

/**
 * Describes one device-list row: the no-argument and int constructors make TOP and BOTTOM rows,
 * while the three-argument one gives a device name, paired flag and level.
 */
public class DevicesListItemInfo extends ComplexListItemInfo {
	public String strIndex;
	public boolean paired;
	public int level;
	public int total;

	public DevicesListItemInfo(String title, boolean paired, int level) {
		super(title);

		this.paired = paired;
		this.level = level;
	}
	public DevicesListItemInfo() {
		super(ListItemType.TOP);
	}
	public DevicesListItemInfo(int total) {
		super(ListItemType.BOTTOM);
		this.total = total;
	}

	public DevicesListItemInfo(String strIndex) {
		super(strIndex);
		// Runs after the shared String constructor so this row becomes an INDEX header.
		setType(ListItemType.INDEX);
		this.strIndex = strIndex;
	}
}
