/*
 * Exercises the queue page. The @Before queues the whole library on the device with add "", starts
 * playback, connects, opens the player from the bottom bar and then the queue, and keeps mMain and
 * mQueue for the tests. Results are checked on the device through mpd status and playlistinfo, and
 * on screen through track(). answer() finds a dialog fragment by class, taps one of its buttons
 * and runs the main looper.
 */
package com.minelix.solo.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.AppContext;
import com.minelix.library.mpd.data.Source;
import com.minelix.solo.MainMediaActivity;
import com.minelix.solo.R;
import com.minelix.testing.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The player and its queue against the device stand-in, from the bottom bar of the real main
 * screen: queue rows played and deleted, and the prompts when the device plays another source.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestBase {
    private MainMediaActivity mMain;
    private ListView mQueue;

    @Before
    public void openTheQueue() throws Exception {
        // An empty path adds every song of the library, five of them, which is what the queue wait
        // expects.
        mpd("add \"\"");
        mpd("play");
        mMain = connect();
        // The app must first report songid 1, the first queued song.
        idleUntil(() -> AppContext.getInstance().statusFromManager.songid == 1);
        mMain.findViewById(R.id.parent_bottom_bar).performClick();
        // track() returns null until the player's title view exists, so equals is called on the
        // literal.
        idleUntil(() -> "Air".equals(track()));
        mMain.findViewById(R.id.tv_queue).performClick();
        // The assignment inside the wait picks up the queue list once all five rows are laid out.
        idleUntil(() -> (mQueue = mMain.findViewById(R.id.list_alltracks)) != null && mQueue.getChildCount() == 5);
    }

    @Test
    public void aQueueRowPlayedBecomesTheDevicesSongAndThePlayerShowsIt() throws Exception {
        // Position 2 is the third queued song, whose songid is 3 on the device.
        mQueue.performItemClick(mQueue.getChildAt(2), 2, 2);
        idleUntil(() -> mpd("status").contains("songid: 3\n"));
        // Going back from the queue to the player, which must then show the new song.
        mMain.onFragmentPop();
        idleUntil(() -> "Slow River".equals(track()));
    }

    @Test
    public void deletingARowRemovesItOnTheDevice() throws Exception {
        // In the queue, a row's edit button removes that song without a dialog.
        mQueue.getChildAt(1).findViewById(R.id.btn_edit).performClick();
        idleUntil(() -> !mpd("playlistinfo").contains("Night Walk.mp3"));
        idleUntil(() -> mQueue.getChildCount() == 4);
    }

    @Test
    public void deletingARowOfTheFilteredQueueRemovesThatSongOnTheDevice() throws Exception {
        TextView filter = ((View) mQueue.getParent()).findViewById(R.id.edit_filter);
        // a queue refresh from the device's idle event lists the whole queue again: filter anew
        idleUntil(() -> {
            // The text is set again only while the list is not filtered down to one row.
            if (mQueue.getChildCount() != 1) filter.setText("Engine");
            return mQueue.getChildCount() == 1;
        });
        mQueue.getChildAt(0).findViewById(R.id.btn_edit).performClick();
        idleUntil(() -> !mpd("playlistinfo").contains("Engine.mp3"));
    }

    @Test
    public void lineinAsksFirstAndPlaysOnlyAfterOk() throws Exception {
        device.source("linein");
        idleUntil(() -> AppContext.getInstance().mLineinPlay);

        mQueue.performItemClick(mQueue.getChildAt(2), 2, 2);
        answer(LineinDialogFragment.class, R.id.btn_cancel);
        // The sleep and an idle pass give a cancelled request time to reach the device, so its
        // absence is meaningful.
        Thread.sleep(1500);
        idleUntil(() -> true);
        assertFalse(mpd("status").contains("songid: 3\n"));

        mQueue.performItemClick(mQueue.getChildAt(2), 2, 2);
        answer(LineinDialogFragment.class, R.id.btn_ok);
        // the device leaves car line-in, then the request runs
        idleUntil(() -> mpd("status").contains("songid: 3\n"));
        // After ok the device reports no source.
        assertTrue(mpd("status").contains("source: none\n"));
    }

    @Test
    public void anotherSenderAsksFirstAndOkTakesTheDeviceBack() throws Exception {
        device.source("dlna");
        idleUntil(() -> AppContext.getInstance().status.source.source == Source.SOURCE.upnp_render);
        // Clearing while another sender plays asks first through the DLNA dialog.
        mMain.findViewById(R.id.clear).performClick();
        answer(DLNADialogFragment.class, R.id.btn_ok);
        idleUntil(() -> mpd("status").contains("playlistlength: 0\n"));
        assertTrue(mpd("status").contains("source: local\n"));
        // The app's own status follows the device back to no source.
        idleUntil(() -> AppContext.getInstance().status.source.source == Source.SOURCE.none);
    }

    /** the dialog of that kind shows; the button is tapped */
    private void answer(Class<? extends DialogFragment> kind, int button) throws Exception {
        DialogFragment[] dialog = new DialogFragment[1];
        idleUntil(() -> {
            for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
                // Only a fragment of that class whose dialog exists counts, and the last such
                // fragment in the list is kept.
                if (kind.isInstance(f) && ((DialogFragment) f).getDialog() != null) {
                    dialog[0] = (DialogFragment) f;
                }
            }
            return dialog[0] != null;
        });
        dialog[0].getDialog().findViewById(button).performClick();
        // One idle pass lets the click's effects run before the caller checks them.
        idleUntil(() -> true);
    }

    private String track() {
        TextView v = mMain.findViewById(R.id.tv_track_fragment_player_page_play);
        return v == null ? null : v.getText().toString();
    }
}
