/*
 * Exercises FavoriteManager's add, exist, remove and save on FavoriteTrack values. Two listeners
 * show who hears a change. Fresh managers built on the same Application then show that what save
 * wrote is read back.
 */
package com.minelix.solo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {
    // 收藏按值匹配(网络歌曲按来源和id，其它按播放地址)，通知除调用者外的监听器，save 后新实例仍能读到
    @Test
    public void addExistRemoveAndPersist() {
        Application app = RuntimeEnvironment.getApplication();
        FavoriteManager manager = new FavoriteManager(app);
        final List<String> notified = new ArrayList<String>();
        FavoriteManager.OnFavoriteChangeListener caller = new FavoriteManager.OnFavoriteChangeListener() {
            @Override
            public void onFavoriteChange() {
                notified.add("caller");
            }
        };
        manager.addOnFavoriteChangeListener(caller);
        manager.addOnFavoriteChangeListener(new FavoriteManager.OnFavoriteChangeListener() {
            @Override
            public void onFavoriteChange() {
                notified.add("other");
            }
        });

        manager.add(new FavoriteTrack("a", "b", "t", "/sdcard/x.mp3", null, 0, 0L), caller);
        manager.add(new FavoriteTrack(null, "al", "h", "http://h/1.mp3?k=1", null, 4, 42L), caller);
        manager.add(new FavoriteTrack("a", "b", "t", "/sdcard/x.mp3", null, 0, 0L), caller);
        // The first two adds each notified only the other listener, never the caller passed in.
        // The third add repeats the first track, so it is dropped, notifies nobody and leaves two
        // entries.
        assertEquals("[other, other]", notified.toString());
        assertEquals(2, manager.getList().size());

        assertTrue(manager.exist(new FavoriteTrack(null, null, null, "/sdcard/x.mp3", null, 0, 0L)));
        // The same path with type 1 instead of 0 does not match, so the type takes part in the
        // comparison as well as the path.
        assertFalse(manager.exist(new FavoriteTrack(null, null, null, "/sdcard/x.mp3", null, 1, 0L)));
        // With type 4 the id decides: id 42 matches despite a different URL, and id 43 does not
        // match even with the stored URL.
        assertTrue(manager.exist(new FavoriteTrack(null, null, null, "http://h/2.mp3", null, 4, 42L)));
        assertFalse(manager.exist(new FavoriteTrack(null, null, null, "http://h/1.mp3?k=1", null, 4, 43L)));
        manager.save();

        FavoriteManager reloaded = new FavoriteManager(app);
        assertTrue(reloaded.exist(new FavoriteTrack(null, null, null, "/sdcard/x.mp3", null, 0, 0L)));
        // Removal matches on type and id alone, with every other field null, and a null listener
        // argument is accepted.
        reloaded.remove(new FavoriteTrack(null, null, null, null, null, 4, 42L), null);
        reloaded.save();
        FavoriteManager again = new FavoriteManager(app);
        // After the remove and a second save, a third instance holds only the local file entry.
        assertEquals(1, again.getList().size());
        assertFalse(again.exist(new FavoriteTrack(null, null, null, "http://h/1.mp3?k=1", null, 4, 42L)));
    }
}
