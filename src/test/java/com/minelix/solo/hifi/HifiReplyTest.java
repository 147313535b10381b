/*
 * Two plain JUnit tests of the hifi helpers, with no Robolectric. One parses a song-detail reply
 * with Gson and checks which stream URL HifiTools picks and its 24-bit flag; the other builds a
 * signed play URL through HttpUtil with a fixed device number and secret.
 */
package com.minelix.solo.hifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.minelix.solo.hifi.data.SongDetail;
import com.minelix.solo.hifi.util.HttpUtil;

import org.junit.Test;

import java.util.HashMap;

public class HifiReplyTest {
    // 歌曲详情应答解析后，高品质地址取第一个非SQ文件
    @Test
    public void streamQualityUrlFromSongDetailReply() {
        // The SQ entry comes first, so the expected result is the second entry, the FLAC one.
        String reply = "{\"id\":7,\"name\":\"t\",\"audioFileList\":[{\"name\":\"SQ\",\"musicUrl\":\"http://h/sq.mp3\"},"
                + "{\"name\":\"FLAC 24bit\",\"musicUrl\":\"http://h/24.flac\"}]}";
        SongDetail detail = new Gson().fromJson(reply, SongDetail.class);
        assertEquals("http://h/24.flac", HifiTools.getStreamQualityUrl(detail));
        assertTrue(HifiTools.is24bit(detail));
    }

    // 播放地址签名：HMAC-SHA1后Base64，去掉+/=
    @Test
    public void signedPlayUrl() throws Exception {
        HttpUtil.setDeviceNo("DEV01");
        HttpUtil.setSecretKey("secret");
        HashMap<String, Object> query = new HashMap<String, Object>();
        query.put("accountNo", 42);
        query.put("terminaltype", 0);
        // processJsonString is overridden only to make the class instantiable here; generatorUrl
        // is the part under test.
        HttpUtil util = new HttpUtil() {
            @Override
            protected boolean processJsonString(String json) {
                return true;
            }
        };
        util.setUrlBase("http://h/listen");
        util.setQuery(query);
        try {
            // The expected URL lists the query keys alphabetically, with apikey set to the device
            // number and signature last.
            assertEquals("http://h/listen?accountNo=42&apikey=DEV01&terminaltype=0&signature=7UV3coRVBEsk2NQLBbubjvMKAM",
                    util.generatorUrl());
        } finally {
            // Both values are static, so they are reset to null in finally for the tests that run
            // after this one.
            HttpUtil.setDeviceNo(null);
            HttpUtil.setSecretKey(null);
        }
    }
}
