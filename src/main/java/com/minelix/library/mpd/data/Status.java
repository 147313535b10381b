/*
 * Holds a snapshot of player status that parse fills one key/value line at a time, turning each
 * value into a typed field based on its key. Fields start at -1, 0, false, empty or unknown and
 * keep that value until their key is parsed. String keys for power, Bluetooth, brightness and play
 * mode become nested enums, each falling back to its own default constant when the name is not
 * recognized. The getters at the end read these fields and guard the audio format reads against a
 * null audio object.
 */
package com.minelix.library.mpd.data;

import com.minelix.library.mpd.util.MpdResponse;
import com.minelix.library.mpd.util.Utils;

public class Status extends MpdResponse {
    private static final String TAG = "Status";
    public int volume = -1;
    public boolean repeat = false;
    public boolean random = false;
    public boolean single = false;
    public boolean consume = false;
    public int playlist = -1;
    public int playlistlength = 0;
    public PlayState state = PlayState.MPD_STATE_UNKNOWN;
    public int pos = -1;
    public int songid = -1;
    public int nextPos = -1;
    public int nextsongid = -1;
    public int elapsedTime = 0;
    public int totalTime = 0;
    public long elapsedMs = 0;
    public int bitrate = -1;
    public int xfade = -1;
    public float mixrampdb = -1;
    public float mixrampdelay = -1;
    public AudioFormat audio = new AudioFormat();
    public int updatingDbId = -1;
    public String error = "";
    public int errorCode;
    public boolean mute = false;
    public float volume_db = 0;
    /**
     * The source branch of parse updates this object directly instead of calling Source.parse.
     */
    public Source source = new Source();
    public String source_name;
    public String volume_policy = "";
    public boolean tube = false;
    public String rate = "";
    public boolean mEqSwitch;
    public Playmode playmode;
    /**
     * Filled from the duration key and kept separate from totalTime, which comes from time.
     */
    public long duration;
    public Poweron poweron= Poweron.unknown;
    public Bluetooth_State bluetooth_state = Bluetooth_State.Unknown;
    public int scanning_neighbors = 0;
    public int brightness = 0;
    public Brightness_Level brightness_level = Brightness_Level.unknown;
    public int buffered = 0;
    public String icon_url;

    public static enum Brightness_Level {
        unknown,
        off,
        low,
        middle,
        high;

        /**
         * Each toCMD or tocmd helper here needs the exact constant name, case included. Anything
         * else, including null, lands in the catch and gives that enum's own default constant.
         */
        public static Brightness_Level toCMD(String cmd) {
            Brightness_Level ret = unknown;
            try {
                ret = valueOf(cmd);
            } catch (Exception e) {
                ret = unknown;
            }
            return ret;
        }
    }

    public static enum Bluetooth_State {
        Unknown,
        Pairing,
        Connecting,
        Connected;

        public static Bluetooth_State toCMD(String cmd) {
            Bluetooth_State ret = Unknown;
            try {
                ret = valueOf(cmd);
            } catch (Exception e) {
                ret = Unknown;
            }
            return ret;
        }

        /**
         * Unknown gives an empty label, and Connected gets a longer message than the others.
         */
        public static String toString(Bluetooth_State state){
            switch (state){
                case Unknown:
                    return "";
                case Pairing:
                    return "Pairing";
                case Connecting:
                    return "Connecting";
                case Connected:
                    return "Connected successful!";
                default:
                    return "";
            }
        }
    }

    public static enum Poweron {
        unknown,
        on,
        off,
        startup,
        ok;

        public static Poweron toCMD(String cmd) {
            Poweron ret = unknown;
            try {
                ret = valueOf(cmd);
            } catch (Exception e) {
                ret = unknown;
            }
            return ret;
        }
    }

    public static enum Playmode {
        sequence,
        all,
        shuffle,
        single,
        none;

        public static Playmode tocmd(String cmd) {
            Playmode ret = none;
            try {
                ret = valueOf(cmd);
            } catch (Exception e) {
                ret = none;
            }
            return ret;
        }
    }

    public static enum PlayState {
        MPD_STATE_UNKNOWN, // 未知
        MPD_STATE_STOP, // 停止
        MPD_STATE_PLAY, // 播放
        MPD_STATE_PAUSE, // 暂停
        ;
        /**
         * Expects names such as MPD_STATE_PLAY. parse uses toPlayState instead, which reads the
         * lowercase words play, pause and stop.
         */
        public static PlayState toCMD(String cmd) {
            PlayState ret = MPD_STATE_UNKNOWN;
            try {
                ret = valueOf(cmd);
            } catch (Exception e) {
                ret = MPD_STATE_UNKNOWN;
            }
            return ret;
        }
    }

    /**
     * Null, empty, or any word other than play, pause or stop gives MPD_STATE_UNKNOWN.
     */
    public static PlayState toPlayState(String state){

        if(state == null || state.isEmpty()){
            return PlayState.MPD_STATE_UNKNOWN;
        }
        if(state.compareTo("play") == 0){
            return PlayState.MPD_STATE_PLAY;
        }else if(state.compareTo("pause") == 0){
            return PlayState.MPD_STATE_PAUSE;
        }else if(state.compareTo("stop") == 0){
            return PlayState.MPD_STATE_STOP;
        }else{
            return PlayState.MPD_STATE_UNKNOWN;
        }
    }

    /**
     * Returns false for a null or empty key and for malformed time, elapsed or buffered values,
     * and leaves those fields unchanged. Every other key, known or not, returns true.
     */
    @Override
    public boolean parse(String prefix, String value) {
        String[] strings = null;
        if (prefix == null || prefix.isEmpty())
            return false;
        if (prefix.compareTo("volume") == 0) {
            volume = Utils.toInt(value,0);
        } else if (prefix.compareTo("repeat") == 0) {
            repeat = Utils.toBoolean(value);
        } else if (prefix.compareTo("random") == 0) {
            random = Utils.toBoolean(value);
        } else if (prefix.compareTo("single") == 0) {
            single = Utils.toBoolean(value);
        } else if (prefix.compareTo("consume") == 0) {
            consume = Utils.toBoolean(value);
        } else if (prefix.compareTo("playlist") == 0) {
            playlist = Utils.toInt(value,0);
        } else if (prefix.compareTo("playlistlength") == 0) {
            playlistlength = Utils.toInt(value,0);
        } else if (prefix.compareTo("state") == 0) {
            state = toPlayState(value);
        } else if (prefix.compareTo("song") == 0) {
            pos = Utils.toInt(value,0);
        } else if (prefix.compareTo("songid") == 0) {
            songid = Utils.toInt(value,0);
        } else if (prefix.compareTo("nextsong") == 0) {
            nextPos = Utils.toInt(value,0);
        } else if (prefix.compareTo("nextsongid") == 0) {
            nextsongid = Utils.toInt(value,0);
        } else if (prefix.compareTo("time") == 0) {
            // Expects elapsed and total seconds joined by a colon: 83:215 gives elapsedTime 83 and
            // totalTime 215. A value with no colon, or with two colons, returns false.
            strings = value.split(":");
            if (strings.length != 2)
                return false;
            elapsedTime = Utils.toInt(strings[0],0);
            totalTime = Utils.toInt(strings[1],0);
        } else if (prefix.compareTo("elapsed") == 0) {
            strings = value.split("\\.");
            if (strings.length != 2)
                return false;
            // The seconds are multiplied by 1000, and the digits after the dot are added as a
            // whole number, so 83.456 gives 83456 ms. A value without a dot returns false.
            elapsedMs = (long)(Utils.toInt(strings[0],0)*1000);
            elapsedMs += Utils.toInt(strings[1],0);
        } else if (prefix.compareTo("bitrate") == 0) {
            bitrate = Utils.toInt(value,0);
        } else if (prefix.compareTo("xfade") == 0) {
            xfade = Utils.toInt(value,0);
        } else if (prefix.compareTo("mixrampdb") == 0) {
            mixrampdb = Utils.toFloat(value,0);
        } else if (prefix.compareTo("mixrampdelay") == 0) {
            mixrampdelay = Utils.toFloat(value,0);
        } else if (prefix.compareTo("audio") == 0) {
            audio.parse(value);
        } else if (prefix.compareTo("updating_db") == 0) {
            updatingDbId = Utils.toInt(value,-1);
        } else if (prefix.compareTo("error") == 0) {
            error = value;
            // The code is the number between the first [ and the first ], so error text that
            // starts with [4] gives 4. If both brackets are not present, errorCode keeps its
            // earlier value.
            if (error.indexOf("[") != -1 && error.indexOf("]") != -1){
                errorCode = Utils.toInt(error.substring(error.indexOf("[")+1,error.indexOf("]")));
            }
        } else if (prefix.compareTo("mute") == 0) {
            // Only 1 counts as muted; any other number gives false.
            mute = (Utils.toInt(value) == 1);
        } else if (prefix.compareTo("volume_db") == 0) {
            volume_db = Utils.toFloat(value);
        } else if (prefix.compareTo("source") == 0) {
            // Unlike Source.parse, this always stores uri. A value that is neither a constant name
            // nor a known scheme leaves the previous source as it was instead of resetting it to
            // none.
            Source.SOURCE soure = Source.SOURCE.tocmd(value);
            if(soure != Source.SOURCE.none){
                source.source = soure;
            }else{
                if(value.startsWith("smb")){
                    source.source = Source.SOURCE.network_smb;
                }else if(value.startsWith("upnp")){
                    source.source = Source.SOURCE.network_upnp;
                }else if(value.startsWith("phone://")){
                    source.source = Source.SOURCE.phoneshare;
                }
            }
            source.uri = value;
        } else if (prefix.compareTo("volume_policy") == 0) {
            volume_policy = value;
        } else if (prefix.compareTo("tube") == 0) {
            tube = (Utils.toInt(value) == 1);
        } else if (prefix.compareTo("rate") == 0) {
            rate = value;
        } else if (prefix.compareTo("duration") == 0) {
            // The value is in seconds and is converted to milliseconds, fraction included. Example:
            // "215.7" gives 215700.
            duration = (long) (Utils.toFloat(value) * 1000);
        } else if (prefix.compareTo("playmode") == 0) {
            // An unknown mode name gives none.
            playmode = Playmode.tocmd(value);
        } else if (prefix.compareTo("source_name") == 0) {
            source_name = value;
        } else if (prefix.compareTo("poweron") == 0) {
            poweron = Poweron.toCMD(value);
        }else if (prefix.compareTo("icon_url") == 0) {
            icon_url = value;
        }else if (prefix.compareTo("bluetooth_state") == 0) {
            bluetooth_state = Bluetooth_State.toCMD(value);
        }else if (prefix.compareTo("scanning_neighbors") == 0) {
            scanning_neighbors = Utils.toInt(value);
        } else if (prefix.compareTo("brightness") == 0) {
            brightness = Utils.toInt(value);
        } else if (prefix.compareTo("brightness_level") == 0) {
            brightness_level = Brightness_Level.toCMD(value);
        } else if (prefix.compareTo("buffered") == 0) {
            // Only the whole part before the dot is kept, so 42.7 gives 42. A value without a dot
            // returns false.
            strings = value.split("\\.");
            if (strings.length != 2)
                return false;
            buffered = Utils.toInt(strings[0],0);
        } else if (prefix.compareTo("eq") == 0) {
            // Any nonzero value sets mEqSwitch.
            mEqSwitch = (Utils.toInt(value,0) != 0);
        }
        return true;
    }


    public int getVolume() {
        return volume;
    }

    public Playmode getPlaymode() {
        return playmode;
    }

    /**
     * pos comes from the song key, and nextPos comes from nextsong.
     */
    public int getCurrentSongPosition() {
        return pos;
    }

    public int getNextSongPosition() {
        return nextPos;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    /**
     * Milliseconds from the elapsed key, finer than getElapsedTime, which gives whole seconds from
     * time.
     */
    public long getElapsedMs() {
        return elapsedMs;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * These getters return empty text or -1 when audio has been set to null, and the parsed format
     * fields otherwise.
     */
    public String getSamplerate() {
        return audio==null ? "" : audio.samplerate;
    }

    public String getBits() {
        return audio==null ? "" : audio.bits;
    }

    public int getChannels() {
        return audio==null ? -1 : audio.channels;
    }

    public int getUpdatingDbId() {
        return updatingDbId;
    }

    /**
     * Returns the raw error text with its brackets; errorCode holds the number parsed from it.
     */
    public String getErrorMessage() {
        return error;
    }

    public int getPlaylistLength() {
        return playlistlength;
    }

    public PlayState getPlayState(){
        return state;
    }

}
