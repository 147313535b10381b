/*
 * Read-only response holder that wraps a list of PhoneNumber entries.
 */
package com.minelix.library.ourams.data;

import java.util.List;

/**
 * 售后电话列表应答
 */
public class PhoneNumberList {
	private List<PhoneNumber> phone;

	public List<PhoneNumber> getPhone() {
		return phone;
	}
}
