/*
 * Callback interfaces: a child fragment reports a command code, or a pending song is handed over
 * for playing.
 */
package com.minelix.solo.util;

import com.minelix.solo.fragment.BaseSupportFragment;

public class PubInterface {

	public interface IChildFragmentEvent
	{
		public void OnIChildFragmentEvent(BaseSupportFragment fragment, int nCmdType);
	}

	public interface ISetPendingPlaySong
	{
		public void OnSetPendingPlaySong(PendingPlaySong pendingPlaySong);
	}
}
