/*
 * Read-only holder for one phone number string inside a list response.
 */
package com.minelix.library.ourams.data;

/**
 * 售后电话
 */
public class PhoneNumber {
	private String phoneNo;

	public String getPhoneNo() {
		return phoneNo;
	}
}
