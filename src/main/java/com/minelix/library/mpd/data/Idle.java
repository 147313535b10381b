/*
 * Collects the subsystems that an MPD idle response reports as changed. Each changed line is
 * mapped to a SUBSYSTEM constant and appended, keeping order and duplicates, and isValid turns
 * true after the first such line. Other non-empty keys are accepted and ignored.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;

import java.util.ArrayList;

public class Idle extends MpdResponse {

    public enum SUBSYSTEM {
        database, 
        update,
        stored_playlist,
        playlist, 
        player,
        mixer,
        output,
        options,
        sticker,
        subscription,
        message,
        
        poweron,
        none;

        /**
         * valueOf needs an exact, case-sensitive match to a constant name such as stored_playlist.
         * Unknown names map to none instead of failing, and so does null, which makes valueOf
         * throw.
         */
        public static SUBSYSTEM tocmd(String str){
            try {
                return valueOf(str);
            } catch (Exception e) {
                return SUBSYSTEM.none;
            }
        }
    };

        
    /**
     *  "database" ：数据库已被更新的信号。
     *  
     *  "update"：更新数据库正在被更新的信号。
     *  
     *  "stored_playlist"：存储的播放列表正在被修改，检索或删除。
     *  
     *  "playlist"：当前播放列表已被修改。
     *  
     *  "player"：播放器正在启动，停止，寻找或标记被暂停。
     *  
     *  "mixer"：音量被改变。
     *  
     *  "output"：输出被启用或禁用。
     *  
     *  "options"：选项，如重复，随机，淡入淡出，等发生变化。
     *  
     *  "sticker"：粘纸数据库已经被修改。
     *  
     *  "subscription"：如果客户订阅或退订的频道。
     *  
     *  "message"：客户端接到新消息
     */
    public ArrayList<Idle.SUBSYSTEM> mSubSystemList=new ArrayList<Idle.SUBSYSTEM>();

    private boolean isValueSetted = false;
    @Override
    public boolean parse(String key, String value) {
        
        if (key == null || key.isEmpty()) {
            return false;
        }

        if (key.compareTo("changed") == 0) {
            Idle.SUBSYSTEM data = Idle.SUBSYSTEM.tocmd(value);
            mSubSystemList.add(data);
            isValueSetted = true;
        }

        return true;
    }

    public boolean isValid() {
        return isValueSetted;
    }

    @Override
    public String toString() {
        StringBuilder data = new StringBuilder();
        data.append("idle:");
        data.append("mSubSystem size()=" +mSubSystemList.size()+"\n");
        for (SUBSYSTEM item : mSubSystemList) {
            data.append(item+"\n");
        }
        // The flag is appended after the list; e.g. one player change prints idle:mSubSystem
        // size()=1, then player, then ,isValueSetted=true.
        data.append(",isValueSetted="+isValueSetted);
        
        return data.toString();
    }
}
