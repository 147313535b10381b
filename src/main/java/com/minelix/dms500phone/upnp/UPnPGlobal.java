/*
 * Lazily created single shared instance holding a port number, which is 0 until a caller sets it.
 */
package com.minelix.dms500phone.upnp;

public class UPnPGlobal {
	static UPnPGlobal mUPnPGlobal = null;
	public int mPort = 0;
	public static UPnPGlobal getInstance() {
		if( null == mUPnPGlobal ) {
			mUPnPGlobal = new UPnPGlobal();
		}
		return mUPnPGlobal;
	}
}
