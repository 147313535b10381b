/*
 * Stand-in for AndPermission 1.x's Permission groups (com.yanzhenjie.permission), written from
 * this project's caller (ServerMessageFragment): Android's dangerous-permission groups.
 */
package com.yanzhenjie.permission;

import android.Manifest;

/**
 * Only three groups here; AndPermission also defines camera, contacts, calendar, microphone,
 * sensors and SMS.
 */
public final class Permission {
	private Permission() {
	}

	public static final String[] LOCATION = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	public static final String[] PHONE = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.READ_CALL_LOG,
			Manifest.permission.WRITE_CALL_LOG,
			Manifest.permission.ADD_VOICEMAIL,
			Manifest.permission.USE_SIP,
			Manifest.permission.PROCESS_OUTGOING_CALLS};

	public static final String[] STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
