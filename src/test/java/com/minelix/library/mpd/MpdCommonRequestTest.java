/*
 * Drives MpdCommonRequest's static commands against the device at DEVICE on port 6600 and checks
 * the typed value each one hands back through its MpdReply. The @Before step points the shared
 * instance at that address before each test. One test queues a track with addid, plays it by the
 * returned id, then reads the status and the current song. The other writes one equalizer band and
 * reads all bands back.
 */
package com.minelix.library.mpd;


import com.minelix.library.mpd.data.Eq;
import com.minelix.library.mpd.data.Song;
import com.minelix.library.mpd.data.SongId;
import com.minelix.library.mpd.data.Status;
import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.testing.DeviceTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MpdCommonRequestTest extends DeviceTestBase {

    @Before
    public void connect() {
        MpdCommonRequest.getInstance().setIpPort(DEVICE, 6600);
    }

    @Test
    public void queuedSongPlaysAndStatusReportsIt() throws Exception {
        HashMap<String, Object> add = new HashMap<>();
        add.put("URL", "usb1/Rock/Stone Road - Engine.mp3");
        MpdReply<SongId> added = new MpdReply<>();
        MpdCommonRequest.addid(add, added);
        // The id that addid returns is the key playid needs, so the two calls must run in this
        // order.
        int id = await(added).getSongId();

        HashMap<String, Object> play = new HashMap<>();
        play.put("ID", id);
        MpdReply<MpdResponse> played = new MpdReply<>();
        MpdCommonRequest.playid(play, played);
        await(played);

        MpdReply<Status> status = new MpdReply<>();
        MpdCommonRequest.getStatus(null, status);
        Status s = await(status);
        assertEquals(Status.PlayState.MPD_STATE_PLAY, s.getPlayState());
        assertEquals(id, s.songid);
        assertEquals(1, s.getPlaylistLength());
        // The total time of 27 and the title "Engine" below are what the device reports for the
        // queued file.
        assertEquals(27, s.getTotalTime());

        MpdReply<Song> song = new MpdReply<>();
        MpdCommonRequest.getCurrentSong(null, song);
        assertEquals("Engine", await(song).getTitle());
    }

    @Test
    public void eqBandSetIsReadBack() throws Exception {
        HashMap<String, Object> set = new HashMap<>();
        set.put("index", 3);
        set.put("value", 5);
        MpdReply<MpdResponse> done = new MpdReply<>();
        MpdCommonRequest.setEqSingle(set, done);
        await(done);

        MpdReply<Eq> eq = new MpdReply<>();
        MpdCommonRequest.getEq(null, eq);
        Eq bands = await(eq);
        assertTrue(bands.isValid());
        assertEquals(5, bands.getBandValue(3));
        // Band 2 staying at 0 shows that the write touched only index 3.
        assertEquals(0, bands.getBandValue(2));
    }
}
