/*
 * Device stand-in (test host code): the music database of the stand-in, built from its folder.
 * Paths are relative to the folder (the device's /media), e.g. "usb1/Jazz/a.mp3". Tags and
 * lengths are read with mp3agic.
 */
package standin.device;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Builds an in-memory index of the music folder and turns it into "key: value" reply lines. scan()
 * clears the three sorted maps and walks the folder recursively, keyed by folder-relative path
 * with "/" separators. Subfolders go to dirs, .m3u and .cue files to playlists, and files with a
 * listed audio extension to tracks. Only MP3 files get length, format and tag values, with ID3v2
 * tags taking precedence over ID3v1. Every other audio file keeps only its size and date, a zero
 * length, and the defaults of 44100 Hz and 2 channels. list, tracksUnder and fields read the maps
 * to build replies, and pair drops any null or empty value. The methods that use the maps lock the
 * instance, so they never see a scan() half done.
 */
class MusicLibrary {
    static final String[] AUDIO = {".mp3", ".flac", ".wav", ".ape", ".m4a", ".aac", ".ogg", ".wma", ".dsf", ".dff"};

    static class Track {
        String uri, title, artist, album, genre, composer, date;
        int track, sampleRate = 44100, channels = 2, bitrate;
        long durationMs, size, modified;
        File file;

        String tag(String name) {
            switch (name.toLowerCase(Locale.ROOT)) {
                case "artist": return artist;
                case "album": return album;
                case "title": return title;
                case "genre": return genre;
                case "composer": return composer;
                case "date": return date;
                default: return null;
            }
        }
    }

    final File root;
    /** uri -> track, directories (uri -> last modified) and playlist files, all sorted by uri */
    final TreeMap<String, Track> tracks = new TreeMap<>();
    final TreeMap<String, Long> dirs = new TreeMap<>();
    final TreeMap<String, Long> playlists = new TreeMap<>();

    MusicLibrary(File root) {
        this.root = root;
    }

    synchronized void scan() {
        tracks.clear();
        dirs.clear();
        playlists.clear();
        walk(root, "");
    }

    private void walk(File dir, String prefix) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String uri = prefix + f.getName();
            String lower = f.getName().toLowerCase(Locale.ROOT);
            if (f.isDirectory()) {
                dirs.put(uri, f.lastModified());
                walk(f, uri + "/");
            } else if (lower.endsWith(".m3u") || lower.endsWith(".cue")) {
                playlists.put(uri, f.lastModified());
            } else if (isAudio(lower)) {
                tracks.put(uri, read(f, uri));
            }
        }
    }

    static boolean isAudio(String name) {
        for (String ext : AUDIO) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    static Track read(File f, String uri) {
        Track t = new Track();
        t.uri = uri;
        t.file = f;
        t.size = f.length();
        t.modified = f.lastModified();
        if (uri.toLowerCase(Locale.ROOT).endsWith(".mp3")) {
            try {
                Mp3File mp3 = new Mp3File(f);
                t.durationMs = mp3.getLengthInMilliseconds();
                t.sampleRate = mp3.getSampleRate();
                t.channels = "Mono".equals(mp3.getChannelMode()) ? 1 : 2;
                t.bitrate = mp3.getBitrate();
                if (mp3.hasId3v2Tag()) {
                    ID3v2 tag = mp3.getId3v2Tag();
                    t.title = tag.getTitle();
                    t.artist = tag.getArtist();
                    t.album = tag.getAlbum();
                    t.genre = tag.getGenreDescription();
                    t.composer = tag.getComposer();
                    t.date = tag.getYear();
                    t.track = number(tag.getTrack());
                } else if (mp3.hasId3v1Tag()) {
                    ID3v1 tag = mp3.getId3v1Tag();
                    t.title = tag.getTitle();
                    t.artist = tag.getArtist();
                    t.album = tag.getAlbum();
                    t.genre = tag.getGenreDescription();
                    t.date = tag.getYear();
                    t.track = number(tag.getTrack());
                }
            } catch (Exception e) {
                // an unreadable file stays in the database without tags
            }
        }
        return t;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.split("/")[0].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** the embedded picture of a track: {mime, bytes}, or null */
    synchronized Object[] cover(String uri) {
        Track t = tracks.get(uri);
        if (t == null || !uri.toLowerCase(Locale.ROOT).endsWith(".mp3")) {
            return null;
        }
        try {
            Mp3File mp3 = new Mp3File(t.file);
            if (mp3.hasId3v2Tag() && mp3.getId3v2Tag().getAlbumImage() != null) {
                return new Object[]{mp3.getId3v2Tag().getAlbumImageMimeType(), mp3.getId3v2Tag().getAlbumImage()};
            }
        } catch (Exception e) {
            // no picture
        }
        return null;
    }

    synchronized boolean isDir(String uri) {
        return uri.isEmpty() || dirs.containsKey(uri);
    }

    /** tracks under a directory (or the one track), in uri order */
    synchronized List<Track> tracksUnder(String uri) {
        List<Track> out = new ArrayList<>();
        Track one = tracks.get(uri);
        if (one != null) {
            out.add(one);
            return out;
        }
        String prefix = uri.isEmpty() ? "" : uri + "/";
        for (Track t : tracks.values()) {
            if (t.uri.startsWith(prefix)) {
                out.add(t);
            }
        }
        return out;
    }

    static String parent(String uri) {
        int i = uri.lastIndexOf('/');
        return i < 0 ? "" : uri.substring(0, i);
    }

    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** directory, file and playlist entries of one directory; recursive for listall(info) */
    synchronized void list(String uri, boolean recursive, boolean info, StringBuilder out) {
        for (String d : dirs.keySet()) {
            if (parent(d).equals(uri)) {
                out.append("directory: ").append(d).append('\n');
                out.append("Last-Modified: ").append(time(dirs.get(d))).append('\n');
                if (recursive) {
                    list(d, true, info, out);
                }
            }
        }
        for (Track t : tracks.values()) {
            if (parent(t.uri).equals(uri)) {
                if (info) {
                    song(t, out);
                } else {
                    out.append("file: ").append(t.uri).append('\n');
                }
            }
        }
        for (String p : playlists.keySet()) {
            if (parent(p).equals(uri)) {
                out.append("playlist: ").append(p).append('\n');
                if (info) {
                    out.append("Last-Modified: ").append(time(playlists.get(p))).append('\n');
                }
            }
        }
    }

    static void song(Track t, StringBuilder out) {
        print(fields(t), out);
    }

    /** the pairs of a song in reply order (only "file" for no track) */
    static Map<String, String> fields(Track t) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("file", t == null ? null : t.uri);
        if (t != null) {
            f.put("Last-Modified", time(t.modified));
            f.put("Time", "" + t.durationMs / 1000);
            f.put("duration", String.format(Locale.ROOT, "%.3f", t.durationMs / 1000.0));
            f.put("Size", "" + t.size);
            f.put("Artist", t.artist);
            f.put("Album", t.album);
            f.put("Title", t.title);
            f.put("Track", t.track > 0 ? "" + t.track : null);
            f.put("Genre", t.genre);
            f.put("Composer", t.composer);
            f.put("Date", t.date);
        }
        return f;
    }

    static void print(Map<String, String> fields, StringBuilder out) {
        for (Map.Entry<String, String> e : fields.entrySet()) {
            pair(out, e.getKey(), e.getValue());
        }
    }

    static void pair(StringBuilder out, String key, String value) {
        if (value != null && !value.isEmpty()) {
            out.append(key).append(": ").append(value).append('\n');
        }
    }
}
