/*
 * Stores one volume policy read from key/value pairs: parse sets volumePolicy only for the key
 * "volume_policy" and accepts other non-empty keys without change.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class VolumePolicy implements Serializable {
	public enum VOLUME_POLICY {
		master, // 统一调节音量
		independent, // 独立调节音量
		none; // 无效调节音量
		/**
		 * Any value that names no constant, including null, falls back to none.
		 */
		public static VOLUME_POLICY tocmd(String value) {
			try {
				return VOLUME_POLICY.valueOf(value);
			} catch (Exception e) {
				return none;
			}
		}
	}

	public VOLUME_POLICY volumePolicy = VOLUME_POLICY.none;

	public boolean parse(String key, String value) {
		if (key == null || key.isEmpty()) {
			return false;
		}

		if (key.compareTo("volume_policy") == 0) {
			volumePolicy = VOLUME_POLICY.tocmd(value);
		}

		return true;
	}
}
