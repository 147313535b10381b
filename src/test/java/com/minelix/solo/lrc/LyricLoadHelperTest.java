/*
 * Checks that LyricLoadHelper reads a GBK-encoded .lrc file into timed sentences and then reports
 * the index of the current sentence as play times are fed in. The listener writes the start
 * position from the load callback and every later change into one list, so that list holds the
 * whole sequence of positions in order.
 */
package com.minelix.solo.lrc;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LyricLoadHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // 读入 .lrc 后按播放时间一句一句通知，时间没跨句不通知；一行多个时间标签各成一句；GBK 文件也能读
    @Test
    public void sentenceFollowsPlayTime() throws Exception {
        File lrc = tmp.newFile("song.lrc");
        FileOutputStream out = new FileOutputStream(lrc);
        out.write("[ti:歌]\n[00:01.00]第一句\n[00:03.50][00:10.00]副歌\n[00:05]第三句\n".getBytes("GBK"));
        out.close();

        final List<LyricSentence> loaded = new ArrayList<LyricSentence>();
        final List<Integer> changes = new ArrayList<Integer>();
        LyricLoadHelper helper = new LyricLoadHelper();
        helper.setLyricListener(new LyricLoadHelper.LyricListener() {
            @Override
            public void onLyricLoaded(List<LyricSentence> lyric, int startSentencePos) {
                loaded.addAll(lyric);
                changes.add(startSentencePos);
            }

            @Override
            public void onLyricSentenceChanged(int pos) {
                changes.add(pos);
            }
        });
        helper.loadLyric(lrc.getPath());
        // Four sentences: the [ti:] tag line gives none, the line with two time tags gives two,
        // and they come out ordered by start time, so index 1 is the chorus at 3.5 s, index 2 the
        // 5 s line and index 3 the chorus again at 10 s.
        assertEquals(4, loaded.size());
        assertEquals("第一句", loaded.get(0).getContentText());
        assertEquals(3500, loaded.get(1).getStartTime());
        assertEquals("副歌", loaded.get(3).getContentText());

        for (long t : new long[]{500, 1000, 2000, 3600, 5000, 12000}) {
            helper.notifyTime(t);
        }
        // Trace: the load reports -1 (before the first sentence); 500 keeps -1, so no call; 1000
        // gives 0; 2000 is still sentence 0; 3600 gives 1; 5000 gives 2; 12000 gives 3.
        assertEquals("[-1, 0, 1, 2, 3]", changes.toString());

        // null 清空，之后时间变化不再通知
        helper.loadLyric(null);
        helper.notifyTime(1000);
        // Still five entries, so the null load itself called neither onLyricLoaded nor
        // onLyricSentenceChanged.
        assertEquals(5, changes.size());
    }
}
