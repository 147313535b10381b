/*
 * Snapshot of player and device state, built by calling parse once per key/value pair; each
 * recognised key overwrites one field, so fields a reply omits keep earlier values or their
 * defaults. Text enums convert through valueOf-based toCMD methods that fall back to an unknown
 * constant, while "state" goes through toPlayState. audio and source are filled in place. Unlike
 * Stats.parse, unknown keys return true; false comes only from a null or empty key or a malformed
 * time, elapsed or buffered value.
 */
package com.minelix.dms500.mpc;

import java.io.Serializable;

public class Status implements Serializable {
    private final static String TAG = "Status";
    public int volume = -1;
    public boolean repeat = false;
    public boolean random = false;
    public boolean single = false;
    public boolean consume = false;
    public int playlist = -1; //playlist version number
    public int playlistlength = -1;
    /**
     * Stays MPD_STATE_UNKNOWN until a "state" key arrives or when its value is not play, pause or
     * stop.
     */
    public PlayState state = PlayState.MPD_STATE_UNKNOWN;

    public int pos = 0;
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
    /**
     * Created once and updated in place by audio.parse, so it keeps values from earlier replies.
     */
    public AudioFormat audio = new AudioFormat();
    public int updatingDbId = -1; //the job id
    public String error = "";


    public boolean mute = false;
    public float volume_db = 0.0f;
    /**
     * Updated in place by the "source" branch of parse, which writes source.source and source.uri
     * directly rather than calling Source.parse.
     */
    public Source source = new Source();
    public String volume_policy = "";
    public Src.SRC src = Src.SRC.NONE;
    public boolean tube = false;
    public String rate = "";
    public Poweron poweron = Poweron.unknown;
    public Bluetooth_State bluetooth_state = Bluetooth_State.Unknown;
    public int scanning_neighbors = 0;
    public int brightness = 0;
    public Brightness_Level brightness_level = Brightness_Level.unknown;

    public String source_name;
    /**
     * Stays null until a "playmode" key arrives, so getPlaymode can return null.
     */
    public Mpdp.Playmode playmode;
    public String icon_url;
    public long duration;
    public int buffered = 0;
    public int errorCode;


    public enum PlayState {
        MPD_STATE_UNKNOWN,
        MPD_STATE_STOP,
        MPD_STATE_PLAY,
        MPD_STATE_PAUSE;

        /**
         * Expects the constant name itself, e.g. "MPD_STATE_PLAY"; the short form "play" gives
         * MPD_STATE_UNKNOWN here, and parse uses toPlayState for those short forms.
         */
        public static PlayState toCMD(String cmd) {
            try {
                return PlayState.valueOf(cmd);
            } catch (Exception e) {
                return MPD_STATE_UNKNOWN;
            }
        }

    }

    public static enum Bluetooth_State {
        Unknown,
        Pairing,
        Connecting,
        Connected;

        public static Bluetooth_State toCMD(String cmd) {
            try {
                return Bluetooth_State.valueOf(cmd);
            } catch (Exception e) {
                return Unknown;
            }
        }

        /**
         * Unknown and any constant not listed give an empty string; as a static overload it leaves
         * Enum.toString() unchanged.
         */
        public static String toString(Bluetooth_State state) {
            switch (state) {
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

    public enum Poweron {
        unknown,
        on,
        off,
        startup,
        ok;
        public static Poweron toCMD(String cmd) {
            try {
                return Poweron.valueOf(cmd);
            } catch (Exception e) {
                return unknown;
            }
        }
    }
    public enum Brightness_Level {
        unknown,
        off,
        low,
        middle,
        high;

        public static Brightness_Level toCMD(String cmd) {
            try {
                return Brightness_Level.valueOf(cmd);
            } catch (Exception e) {
                return unknown;
            }
        }
    }

    public boolean parse(String cmd, String param) {
        if (cmd == null || cmd.isEmpty()) return false;
        if (cmd.compareTo("volume") == 0) {
            // volume starts at -1 but a malformed value becomes 0, so -1 means no "volume" key has
            // been seen.
            volume = Utils.toInt(param, 0);
        } else if (cmd.compareTo("repeat") == 0) {
            repeat = Utils.toBoolean(param);

        } else if (cmd.compareTo("random") == 0) {
            random = Utils.toBoolean(param);

        } else if (cmd.compareTo("single") == 0) {
            single = Utils.toBoolean(param);

        } else if (cmd.compareTo("consume") == 0) {
            consume = Utils.toBoolean(param);

        } else if (cmd.compareTo("playlist") == 0) {
            playlist = Utils.toInt(param,0);

        } else if (cmd.compareTo("playlistlength") == 0) {
            playlistlength = Utils.toInt(param,0);

        } else if (cmd.compareTo("state") == 0) {
            state = toPlayState(param);
        } else if (cmd.compareTo("song") == 0) {
            pos = Utils.toInt(param, 0);

        } else if (cmd.compareTo("songid") == 0) {
            songid = Utils.toInt(param, 0);
        } else if (cmd.compareTo("nextsong") == 0) {
            nextPos = Utils.toInt(param, 0);
        } else if (cmd.compareTo("nextsongid") == 0) {
            nextsongid = Utils.toInt(param, 0);
        } else if (cmd.compareTo("time") == 0) {
            // Expects whole seconds as "elapsed:total": "83:245" sets elapsedTime 83 and totalTime
            // 245. Any other number of parts returns false and leaves both fields unchanged.
            String strs[] = param.split(":");
            if (strs.length != 2) return false;
            elapsedTime = Utils.toInt(strs[0], 0);
            totalTime = Utils.toInt(strs[1], 0);
        } else if (cmd.compareTo("elapsed") == 0) {
            // "12.345" splits into "12" and "345", giving 12 * 1000 + 345 = 12345; the fractional
            // digits are added as an integer, so "12.5" gives 12005. A value without a dot returns
            // false and keeps the old elapsedMs.
            String strs[] = param.split("\\.");
            if (strs.length != 2) return false;
            elapsedMs = Utils.toInt(strs[0], 0) * 1000;
            elapsedMs += Utils.toInt(strs[1], 0);

        } else if (cmd.compareTo("bitrate") == 0) {
            bitrate = Utils.toInt(param, 0);

        } else if (cmd.compareTo("xfade") == 0) {
            xfade = Utils.toInt(param, 0);

        } else if (cmd.compareTo("mixrampdb") == 0) {
            mixrampdb = Utils.toFloat(param, 0);

        } else if (cmd.compareTo("mixrampdelay") == 0) {
            mixrampdelay = Utils.toFloat(param, 0);

        } else if (cmd.compareTo("audio") == 0) {
            audio.parse(param);
        } else if (cmd.compareTo("updating_db") == 0) {
            updatingDbId = Utils.toInt(param, -1);
        } else if (cmd.compareTo("error") == 0) {
            error = param;
            // errorCode takes the integer between the first "[" and the first "]": "code [5] text"
            // gives 5, and non-numeric text between them gives -1. Without both brackets errorCode
            // keeps its previous value.
            if (error.indexOf("[") != -1 && error.indexOf("]") != -1) {
                errorCode = Utils.toInt(error.substring(error.indexOf("[")+1, error.indexOf("]")));
            }
        } else if (cmd.compareTo("mute") == 0) {
            // Only the exact text "1" sets mute; "true" parses to -1 and gives false. tube follows
            // the same rule.
            mute = Utils.toInt(param) == 1;
        } else if (cmd.compareTo("volume_db") == 0) {
            volume_db = Utils.toFloat(param);
        } else if (cmd.compareTo("source") == 0) {
            Source.SOURCE source1 = Source.SOURCE.tocmd(param);
            if (source1 != Source.SOURCE.none) {
                source.source = source1;
            } else if (param.startsWith("smb")) {
                source.source = Source.SOURCE.network_smb;
            } else if (param.startsWith("upnp")) {
                source.source = Source.SOURCE.network_upnp;
            }else if (param.startsWith("internet://spotify")){
                source.source = Source.SOURCE.internet_spotify;
            } else if (param.startsWith("phone://")) {
                source.source = Source.SOURCE.phoneshare;
            }
            source.uri = param;
        } else if (cmd.compareTo("volume_policy") == 0) {
            volume_policy = param;
        } else if (cmd.compareTo("src") == 0 || cmd.compareTo("SRC") == 0) {
            src = Src.SRC.tocmd(param);
        } else if (cmd.compareTo("tube") == 0) {
            tube = Utils.toInt(param) == 1;
        } else if (cmd.compareTo("rate") == 0) {
            rate = param;
        } else if (cmd.compareTo("duration") == 0) {
            // The value is read as seconds and stored as milliseconds: "245.3" gives 245300, and a
            // malformed value gives 0.
            duration = (long) (Utils.toFloat(param) * 1000);
        } else if (cmd.compareTo("playmode") == 0) {
            playmode = Mpdp.Playmode.tocmd(param);
        } else if (cmd.compareTo("source_name") == 0) {
            source_name = param;
        }else if (cmd.compareTo("poweron") == 0) {
            poweron = Poweron.toCMD(param);
        }else if (cmd.compareTo("icon_url") == 0) {
            icon_url = param;
        }else if (cmd.compareTo("bluetooth_state") == 0) {
            bluetooth_state = Bluetooth_State.toCMD(param);
        }else if (cmd.compareTo("scanning_neighbors") == 0) {
            scanning_neighbors = Utils.toInt(param);
        }else if (cmd.compareTo("brightness") == 0) {
            brightness = Utils.toInt(param);
        }else if (cmd.compareTo("brightness_level") == 0) {
            brightness_level = Brightness_Level.toCMD(param);
        }else if (cmd.compareTo("buffered") == 0) {
            // Only the integer part of an "n.m" value is kept, so "42.7" gives 42; a value without
            // exactly one dot returns false and keeps the old buffered value.
            String strs[] = param.split("\\.");
            if (strs.length != 2) return false;
            buffered = Utils.toInt(strs[0], 0);
        }
        // Keys matching no branch also reach here, so the caller cannot use the result to detect
        // unrecognised keys.
        return true;
    }

    /**
     * Matches only the lowercase words play, pause and stop; anything else, including null, gives
     * MPD_STATE_UNKNOWN.
     */
    public static PlayState toPlayState(String param) {
        if (param == null || param.isEmpty()) return PlayState.MPD_STATE_UNKNOWN;

        if (param.compareTo("play") == 0) {
            return PlayState.MPD_STATE_PLAY;
        } else if (param.compareTo("pause") == 0) {
            return PlayState.MPD_STATE_PAUSE;
        } else if (param.compareTo("stop") == 0) {
            return PlayState.MPD_STATE_STOP;
        } else {
            return PlayState.MPD_STATE_UNKNOWN;
        }
    }

    public int getVolume() {
        return volume;
    }

    public Mpdp.Playmode getPlaymode() {
        return playmode;
    }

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
    public long getElapsedMs(){
        return elapsedMs;
    }
    public int getBitrate() {
        return bitrate;
    }

    /**
     * The audio-based getters return -1 or null when audio is null, rather than throwing.
     */
    public int getSamplerate() {
        return audio == null ? -1 : audio.samplerate;
    }

    public String getBits() {
        return audio == null ? null : audio.bits;
    }

    public int getChannels() {
        return audio == null ? -1 : audio.channels;
    }

    public int getUpdatingDbId() {
        return updatingDbId;
    }

    public String getErrorMessage() {
        return error;
    }

    public int getPlaylistLength() {
        return playlistlength;
    }

    public PlayState getPlayState() {
        return state;
    }
}
