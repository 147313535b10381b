/*
 * Checks RequestManager's Gson and isResponseValid on the outer response. A state of 0 with data
 * is valid, and its data is then parsed a second time as a SongList. State 21004 with null data is
 * invalid, and its state can still be read.
 */
package com.minelix.solo.xiami.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minelix.solo.xiami.data.SongList;
import com.minelix.solo.xiami.data.XiamiApiResponse;

import org.junit.Test;

public class RequestManagerTest {
    // 外层state/data有效时，data按请求类型解析
    @Test
    public void envelopeAndSongList() {
        RequestManager rm = RequestManager.getInstance();
        XiamiApiResponse ok = rm.getGson().fromJson("{\"state\":0,\"message\":\"\",\"data\":{\"more\":true,"
                + "\"songs\":[{\"song_id\":5,\"song_name\":\"s\"}]}}", XiamiApiResponse.class);
        assertTrue(rm.isResponseValid(ok));
        // The same Gson parses the envelope's data again with the class the request needs, here
        // SongList.
        SongList list = rm.getGson().fromJson(ok.getData(), SongList.class);
        assertTrue(list.isMore());
        // The snake_case keys song_id and song_name must come through to getSongId and
        // getSongName.
        assertEquals(5, list.getSongs().get(0).getSongId());
        assertEquals("s", list.getSongs().get(0).getSongName());

        XiamiApiResponse vip = rm.getGson().fromJson("{\"state\":21004,\"message\":\"m\",\"data\":null}", XiamiApiResponse.class);
        // Invalid with state 21004 and null data; getState still returns the code for the caller
        // to act on.
        assertFalse(rm.isResponseValid(vip));
        assertEquals(21004, vip.getState());
    }
}
