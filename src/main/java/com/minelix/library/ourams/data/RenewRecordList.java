/*
 * Read-only response holder with one list of RenewRecord entries and an int total from the server.
 */
package com.minelix.library.ourams.data;

import java.util.List;

/**
 * 续费记录列表应答
 */
public class RenewRecordList {
	private List<RenewRecord> renewRecord;
	private int total;

	public List<RenewRecord> getRenewRecord() {
		return renewRecord;
	}

	public int getTotal() {
		return total;
	}
}
