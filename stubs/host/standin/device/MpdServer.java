/*
 * Device stand-in (test host code): the MPD-like player protocol of the device on TCP 6600. It
 * keeps a play queue, a simulated player (elapsed time runs while playing, songs advance at their
 * end), the sound settings of the vendor commands and the database of the music folder. Replies
 * are "name: value" lines and OK / ACK, each reply in one write.
 */
package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Serves the device's MPD-like line protocol, one thread per connection through serve(). Each
 * command, or each command of a list, runs under the server's lock and builds its reply into a
 * buffer that is written in one piece. A ticker thread moves to the next song when the current one
 * ends and pauses when the sleep timer runs out. Every state change calls changed(), which adds
 * the subsystem names to each connection's pending set and wakes any connection blocked in idle.
 */
class MpdServer extends TcpServer {
    static final String WELCOME = "OK MPD 0.19.0\n";

    static class Ack extends Exception {
        final int code;

        Ack(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Entry {
        int id, prio;
        String uri;
        MusicLibrary.Track track;
        final Map<String, String> tags = new LinkedHashMap<>();
    }

    final MusicLibrary library;
    final List<Entry> queue = new ArrayList<>();
    int nextId = 1, playlistVersion = 1, current = -1;
    String state = "stop";
    long elapsedMs, startedAt;
    int volume = 40;
    boolean mute, eqOn, linein, light = true, proxy;
    String playmode = "sequence", source = "none";
    int[] eq = new int[15];
    int balanceX, balanceY;
    int[] delay = new int[4];
    final Map<String, int[]> selfModes = new HashMap<>();
    int sleepMinutes;
    long sleepEndsAt;
    int updatingDb, lastUpdateJob;
    /** the last failure to play a song, shown as "error:" in status until clearerror */
    String error;
    /** the stream URLs fetched so far, each with what came back ("N bytes: title / artist") */
    final Map<String, String> fetched = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** the pending events of each connection (by identity: equal contents are different clients) */
    private final Set<Set<String>> idlers = Collections.newSetFromMap(new IdentityHashMap<Set<String>, Boolean>());
    private final Random random = new Random();
    private volatile boolean running = true;

    MpdServer(MusicLibrary library) {
        this.library = library;
        Thread ticker = new Thread("standin-player") {
            @Override
            public void run() {
                while (running) {
                    tick();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        ticker.setDaemon(true);
        ticker.start();
    }

    @Override
    void stop() {
        running = false;
        super.stop();
    }

    static long now() {
        return System.nanoTime() / 1000000L;
    }

    // ---- idle events ----

    synchronized void changed(String... subsystems) {
        for (Set<String> s : idlers) {
            s.addAll(Arrays.asList(subsystems));
        }
        notifyAll();
    }

    @Override
    void serve(Conn conn) throws Exception {
        Set<String> pending = new LinkedHashSet<>();
        synchronized (this) {
            idlers.add(pending);
        }
        try {
            conn.send(WELCOME);
            List<String> list = null;
            String line;
            while ((line = conn.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                // MPD answers each command of a command_list_ok_begin list with a "list_OK" line.
                // Here both begin forms are handled the same way, and only one final OK or ACK
                // comes back.
                if (line.equals("command_list_begin") || line.equals("command_list_ok_begin")) {
                    list = new ArrayList<>();
                } else if (line.equals("command_list_end") && list != null) {
                    conn.send(runList(list));
                    list = null;
                } else if (list != null) {
                    list.add(line);
                } else if (line.trim().equals("idle")) {
                    if (!idle(conn, pending)) {
                        return;
                    }
                } else if (line.trim().equals("close")) {
                    return;
                } else {
                    conn.send(runList(Arrays.asList(line)));
                }
            }
        } finally {
            synchronized (this) {
                idlers.remove(pending);
            }
        }
    }

    /** blocks until something changes; false when the client went away */
    private boolean idle(Conn conn, Set<String> pending) throws Exception {
        while (true) {
            synchronized (this) {
                if (!pending.isEmpty()) {
                    StringBuilder out = new StringBuilder();
                    for (String s : pending) {
                        out.append("changed: ").append(s).append('\n');
                    }
                    pending.clear();
                    conn.send(out.append("OK\n").toString());
                    return true;
                }
                wait(200);
            }
            int peer = conn.peek(1);
            if (peer < 0) {
                return false;
            }
            // MPD accepts only noidle while a client is idle, and on noidle it still reports the
            // changes it has collected. Here any line ends the idle, and changes that came in
            // meanwhile stay pending for the next idle.
            if (peer > 0) {
                // noidle (or any command) ends the idle without changes
                conn.readLine();
                conn.send("OK\n");
                return true;
            }
        }
    }

    private byte[] runList(List<String> lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < lines.size(); i++) {
            List<String> args = tokens(lines.get(i));
            String name = args.isEmpty() ? "" : args.get(0);
            try {
                synchronized (this) {
                    out.write(run(name, args, lines.get(i)));
                }
            } catch (Exception e) {
                int code = e instanceof Ack ? ((Ack) e).code : 5;
                String message = e instanceof Ack ? e.getMessage() : e.toString();
                byte[] ack = ("ACK [" + code + "@" + i + "] {" + name + "} " + message + "\n").getBytes(StandardCharsets.UTF_8);
                out.write(ack, 0, ack.length);
                return out.toByteArray();
            }
        }
        out.write('O');
        out.write('K');
        out.write('\n');
        return out.toByteArray();
    }

    /** splits a command line; quoted arguments keep spaces and lose their escapes */
    static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        int i = 0, n = line.length();
        while (i < n) {
            char c = line.charAt(i);
            if (c == ' ' || c == '\t') {
                i++;
            } else if (c == '"') {
                StringBuilder t = new StringBuilder();
                i++;
                while (i < n && line.charAt(i) != '"') {
                    if (line.charAt(i) == '\\' && i + 1 < n) {
                        i++;
                    }
                    t.append(line.charAt(i++));
                }
                i++;
                out.add(t.toString());
            } else {
                int start = i;
                while (i < n && line.charAt(i) != ' ' && line.charAt(i) != '\t') {
                    i++;
                }
                out.add(line.substring(start, i));
            }
        }
        return out;
    }

    /** a path argument: extra quotes (sent by some list screens) and outer slashes removed */
    static String uri(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    static String arg(List<String> args, int i) throws Ack {
        if (args.size() <= i) {
            throw new Ack(2, "too few arguments");
        }
        return args.get(i);
    }

    static int num(List<String> args, int i) throws Ack {
        try {
            return Integer.parseInt(uri(arg(args, i)));
        } catch (NumberFormatException e) {
            throw new Ack(2, "Integer expected: " + args.get(i));
        }
    }

    private byte[] run(String name, List<String> args, String line) throws Exception {
        StringBuilder out = new StringBuilder();
        switch (name) {
            case "ping":
                break;
            case "clearerror":
                error = null;
                break;
            case "status":
                status(out);
                break;
            case "currentsong":
                if (current >= 0) {
                    entry(current, out);
                }
                break;
            // ---- queue ----
            case "add": {
                List<Entry> added = add(uri(arg(args, 1)), -1);
                if (added.isEmpty()) {
                    throw new Ack(50, "No such directory");
                }
                break;
            }
            case "addid": {
                Entry e = add1(uri(arg(args, 1)), args.size() > 2 ? num(args, 2) : -1);
                out.append("Id: ").append(e.id).append('\n');
                break;
            }
            case "addonce": {
                String u = uri(arg(args, 1));
                int pos = -1;
                for (int i = 0; i < queue.size(); i++) {
                    if (queue.get(i).uri.equals(u)) {
                        pos = i;
                    }
                }
                if (pos < 0) {
                    Entry e = add1(u, args.size() > 2 ? num(args, 2) : -1);
                    pos = queue.indexOf(e);
                }
                out.append("Pos: ").append(pos).append('\n').append("Id: ").append(queue.get(pos).id).append('\n');
                break;
            }
            case "addtagid":
            case "addtagidonce": {
                Entry e = byId(num(args, 1));
                String tag = arg(args, 2);
                String value = arg(args, 3);
                if (name.equals("addtagidonce") || !e.tags.containsKey(tag)) {
                    e.tags.put(tag, value);
                } else {
                    e.tags.put(tag, e.tags.get(tag) + "; " + value);
                }
                queueChanged();
                break;
            }
            case "load":
                load(uri(arg(args, 1)));
                break;
            case "clear":
                queue.clear();
                current = -1;
                state = "stop";
                queueChanged();
                changed("player");
                break;
            case "delete":
                // MPD's delete also takes a START:END range. Here num reads one position only, so
                // a range such as "1:3" gets ACK 2 "Integer expected".
                remove(num(args, 1));
                break;
            case "deleteid":
                remove(queue.indexOf(byId(num(args, 1))));
                break;
            case "moveid": {
                Entry e = byId(num(args, 1));
                int to = num(args, 2);
                if (to < 0 || to >= queue.size()) {
                    throw new Ack(2, "Bad song index");
                }
                Entry playing = current >= 0 ? queue.get(current) : null;
                queue.remove(e);
                queue.add(to, e);
                current = playing == null ? -1 : queue.indexOf(playing);
                queueChanged();
                break;
            }
            case "prioid": {
                int prio = num(args, 1);
                for (int i = 2; i < args.size(); i++) {
                    byId(num(args, i)).prio = prio;
                }
                queueChanged();
                break;
            }
            case "playlistinfo":
                playlistinfo(args.size() > 1 ? args.get(1) : null, out);
                break;
            case "playlistseturl": {
                int pos = num(args, 1);
                if (pos < 0 || pos >= queue.size()) {
                    throw new Ack(2, "Bad song index");
                }
                String url = line.trim().replaceFirst("^\\S+\\s+\\S+\\s+", "");
                Entry e = queue.get(pos);
                e.uri = uri(url).contains("://") ? url : uri(url);
                e.track = library.tracks.get(e.uri);
                queueChanged();
                break;
            }
            // ---- playing ----
            case "play":
                if (args.size() > 1) {
                    play(num(args, 1));
                } else if (state.equals("pause")) {
                    pause(false);
                } else if (!queue.isEmpty()) {
                    play(Math.max(current, 0));
                }
                break;
            case "playid":
                play(queue.indexOf(byId(num(args, 1))));
                break;
            case "pause":
                if (!state.equals("stop")) {
                    pause(args.size() > 1 ? num(args, 1) == 1 : state.equals("play"));
                }
                break;
            case "stop":
                state = "stop";
                elapsedMs = 0;
                changed("player");
                break;
            case "next":
                advance(true);
                break;
            case "previous":
                if (current > 0) {
                    play(current - 1);
                } else if (current == 0) {
                    play(playmode.equals("all") ? queue.size() - 1 : 0);
                }
                break;
            case "seekcur": {
                if (current < 0) {
                    throw new Ack(55, "Not playing");
                }
                String t = arg(args, 1);
                long ms = (long) (Double.parseDouble(t.replace("+", "")) * 1000);
                long base = elapsed();
                setElapsed(t.startsWith("+") || t.startsWith("-") ? base + ms : ms);
                changed("player");
                break;
            }
            case "playmode":
                playmode = arg(args, 1);
                changed("options");
                break;
            case "setvol": {
                String v = arg(args, 1);
                int value = v.equals("up") ? volume + 5 : v.equals("down") ? volume - 5 : num(args, 1);
                volume = Math.max(0, Math.min(100, value));
                changed("mixer");
                break;
            }
            case "volume":
                volume = Math.max(0, Math.min(100, volume + num(args, 1)));
                changed("mixer");
                break;
            case "amsmute":
                mute = num(args, 1) == 1;
                changed("mixer");
                break;
            case "setsource":
                source = line.trim().substring(name.length()).trim();
                changed("player");
                break;
            // ---- database ----
            case "lsinfo": {
                String u = args.size() > 1 ? uri(args.get(1)) : "";
                if (library.tracks.containsKey(u)) {
                    MusicLibrary.song(library.tracks.get(u), out);
                } else if (library.isDir(u)) {
                    library.list(u, false, true, out);
                } else {
                    throw new Ack(50, "No such directory");
                }
                break;
            }
            case "listall":
            case "listallinfo": {
                String u = args.size() > 1 ? uri(args.get(1)) : "";
                boolean info = name.equals("listallinfo");
                if (library.tracks.containsKey(u)) {
                    if (info) {
                        MusicLibrary.song(library.tracks.get(u), out);
                    } else {
                        out.append("file: ").append(u).append('\n');
                    }
                } else if (library.isDir(u)) {
                    library.list(u, true, info, out);
                } else {
                    throw new Ack(50, "No such directory");
                }
                break;
            }
            case "search":
            case "find":
                // MPD's find and search take several type/value pairs, or a filter expression, and
                // match songs that satisfy all of them. Here only the first pair is read and any
                // further arguments are ignored.
                find(name.equals("find"), arg(args, 1), arg(args, 2), out);
                break;
            case "list": {
                String tag = arg(args, 1);
                Set<String> values = new TreeSet<>();
                for (MusicLibrary.Track t : library.tracks.values()) {
                    String v = t.tag(tag);
                    if (v != null && !v.isEmpty()) {
                        values.add(v);
                    }
                }
                // MPD prints list results under the tag's canonical name, such as "AlbumArtist",
                // and accepts filter and group arguments. Here the key is the argument with only
                // its first letter upper-cased ("albumartist" gives "Albumartist"), and arguments
                // after the tag are ignored.
                String key = tag.substring(0, 1).toUpperCase(Locale.ROOT) + tag.substring(1).toLowerCase(Locale.ROOT);
                for (String v : values) {
                    out.append(key).append(": ").append(v).append('\n');
                }
                break;
            }
            case "update":
            case "rescan":
                out.append("updating_db: ").append(update()).append('\n');
                break;
            case "readcovers":
                return covers(uri(arg(args, 1)));
            // ---- vendor sound settings ----
            case "amsgeteqvalue":
                out.append("eq_value: ").append(join(eq)).append('\n');
                break;
            case "amsseteqvalue":
                for (int i = 1; i + 1 < args.size(); i += 2) {
                    int band = num(args, i);
                    if (band < 0 || band >= eq.length) {
                        throw new Ack(2, "Bad band");
                    }
                    eq[band] = Math.max(-15, Math.min(15, num(args, i + 1)));
                }
                changed("options");
                break;
            case "amsgeteqstatus":
                out.append("eq: ").append(eqOn ? 1 : 0).append('\n');
                break;
            case "amsseteqstatus":
                eqOn = num(args, 1) == 1;
                changed("options");
                break;
            case "amssetbalancevalue":
                balanceX = num(args, 1);
                balanceY = num(args, 2);
                changed("options");
                break;
            case "amsgetbalancevalue":
                out.append("balancex: ").append(balanceX).append("\nbalancey: ").append(balanceY).append('\n');
                break;
            case "amssetdelayvalue":
                for (int i = 0; i < 4; i++) {
                    delay[i] = num(args, i + 1);
                }
                changed("options");
                break;
            case "amsgetdelayvalue":
                delayPairs(delay, out);
                break;
            case "amssetselfmode": {
                int[] mode = new int[21];
                System.arraycopy(eq, 0, mode, 0, 15);
                mode[15] = balanceX;
                mode[16] = balanceY;
                System.arraycopy(delay, 0, mode, 17, 4);
                selfModes.put(arg(args, 1), mode);
                break;
            }
            case "amsgetselfmode": {
                int[] mode = selfModes.get(arg(args, 1));
                if (mode == null) {
                    mode = new int[21];
                }
                out.append("eq_value: ").append(join(Arrays.copyOf(mode, 15))).append('\n');
                out.append("balancex: ").append(mode[15]).append("\nbalancey: ").append(mode[16]).append('\n');
                delayPairs(Arrays.copyOfRange(mode, 17, 21), out);
                break;
            }
            case "amssetlinein":
                linein = num(args, 1) == 1;
                changed("options");
                break;
            case "amsgetlinein":
                out.append("linein: ").append(linein ? 1 : 0).append('\n');
                break;
            case "amssetproxy":
                proxy = true;
                break;
            case "readlightstate":
                out.append("light: ").append(light ? 1 : 0).append('\n');
                break;
            case "controlindicatelight":
                light = num(args, 1) == 1;
                break;
            case "setsleeptime":
                sleepMinutes = Math.max(0, num(args, 1));
                sleepEndsAt = now() + sleepMinutes * 60000L;
                break;
            case "getleftsleeptime":
                out.append("sleeptime_setted: ").append(sleepMinutes).append('\n');
                out.append("sleeptime_left: ").append(sleepMinutes == 0 ? 0 : Math.max(0, (sleepEndsAt - now()) / 1000)).append('\n');
                break;
            default:
                throw new Ack(5, "unknown command \"" + name + "\"");
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- queue ----

    private void queueChanged() {
        playlistVersion++;
        changed("playlist");
    }

    private Entry byId(int id) throws Ack {
        for (Entry e : queue) {
            if (e.id == id) {
                return e;
            }
        }
        throw new Ack(50, "No such song");
    }

    /** one file or stream URL */
    private Entry add1(String u, int pos) throws Ack {
        MusicLibrary.Track t = library.tracks.get(u);
        if (t == null && !u.contains("://")) {
            throw new Ack(50, "No such song");
        }
        Entry e = new Entry();
        e.id = nextId++;
        e.uri = u;
        e.track = t;
        if (pos < 0 || pos > queue.size()) {
            queue.add(e);
        } else {
            queue.add(pos, e);
            if (current >= pos) {
                current++;
            }
        }
        queueChanged();
        return e;
    }

    /** a file, a stream or all files of a directory */
    private List<Entry> add(String u, int pos) throws Ack {
        List<Entry> out = new ArrayList<>();
        if (library.tracks.containsKey(u) || u.contains("://")) {
            out.add(add1(u, pos));
        } else if (library.isDir(u)) {
            for (MusicLibrary.Track t : library.tracksUnder(u)) {
                out.add(add1(t.uri, -1));
            }
        }
        return out;
    }

    /** a stored playlist file of the folder: m3u lines, or the FILE lines of a cue sheet */
    private void load(String u) throws Exception {
        if (!library.playlists.containsKey(u)) {
            throw new Ack(50, "No such playlist");
        }
        String dir = MusicLibrary.parent(u);
        File file = new File(library.root, u);
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String item = line.trim();
            if (u.toLowerCase(Locale.ROOT).endsWith(".cue")) {
                if (!item.startsWith("FILE ")) {
                    continue;
                }
                item = tokens(item).get(1);
            }
            if (item.isEmpty() || item.startsWith("#")) {
                continue;
            }
            String path = item.contains("://") ? item : uri((dir.isEmpty() ? "" : dir + "/") + item);
            add(path, -1);
        }
    }

    private void remove(int pos) throws Ack {
        if (pos < 0 || pos >= queue.size()) {
            throw new Ack(2, "Bad song index");
        }
        queue.remove(pos);
        if (pos < current) {
            current--;
        } else if (pos == current) {
            if (state.equals("play") && pos < queue.size()) {
                play(pos);
            } else {
                current = -1;
                state = "stop";
                changed("player");
            }
        }
        queueChanged();
    }

    private void playlistinfo(String range, StringBuilder out) throws Ack {
        int start = 0, end = queue.size();
        if (range != null && !range.trim().isEmpty()) {
            String r = range.trim();
            try {
                if (r.contains(":")) {
                    String[] p = r.split(":", -1);
                    start = p[0].isEmpty() ? 0 : Integer.parseInt(p[0]);
                    end = p[1].isEmpty() ? queue.size() : Math.min(queue.size(), Integer.parseInt(p[1]));
                } else {
                    start = Integer.parseInt(r);
                    end = start + 1;
                    if (start < 0 || start >= queue.size()) {
                        throw new Ack(2, "Bad song index");
                    }
                }
            } catch (NumberFormatException e) {
                throw new Ack(2, "Bad range");
            }
        }
        for (int i = Math.max(0, start); i < end; i++) {
            entry(i, out);
        }
    }

    private void entry(int pos, StringBuilder out) {
        Entry e = queue.get(pos);
        Map<String, String> fields = MusicLibrary.fields(e.track);
        fields.put("file", e.uri);
        for (Map.Entry<String, String> tag : e.tags.entrySet()) {
            // a tag set on the queue entry replaces the one from the file
            fields.put(tag.getKey().substring(0, 1).toUpperCase(Locale.ROOT) + tag.getKey().substring(1), tag.getValue());
        }
        fields.put("Pos", "" + pos);
        fields.put("Id", "" + e.id);
        if (e.prio > 0) {
            fields.put("Prio", "" + e.prio);
        }
        MusicLibrary.print(fields, out);
    }

    // ---- player ----

    long elapsed() {
        return state.equals("play") ? elapsedMs + now() - startedAt : elapsedMs;
    }

    private void setElapsed(long ms) {
        elapsedMs = Math.max(0, ms);
        startedAt = now();
    }

    private long duration() {
        Entry e = current >= 0 ? queue.get(current) : null;
        return e == null || e.track == null ? 0 : e.track.durationMs;
    }

    void play(int pos) throws Ack {
        if (pos < 0 || pos >= queue.size()) {
            throw new Ack(2, "Bad song index");
        }
        current = pos;
        queue.get(pos).prio = 0;
        state = "play";
        setElapsed(0);
        if (queue.get(pos).uri.startsWith("alsa://")) {
            source = "linein";
        } else if (source.equals("linein")) {
            source = "none";
        }
        if (queue.get(pos).uri.startsWith("http://") || queue.get(pos).uri.startsWith("https://")) {
            fetch(queue.get(pos));
        }
        changed("player");
    }

    /**
     * A stream is fetched as the device does when it plays one: what came back (bytes, tags) is
     * printed and kept in fetched; a URL it can't fetch is reported as a failed song (status
     * "error:") and the player goes on to the next.
     */
    private void fetch(final Entry e) {
        Thread t = new Thread("standin-fetch") {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(e.uri).openConnection();
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(10000);
                    if (c.getResponseCode() != 200) {
                        throw new IOException("HTTP " + c.getResponseCode());
                    }
                    String type = String.valueOf(c.getContentType());
                    boolean mp3 = type.contains("mpeg") || new URL(e.uri).getPath().toLowerCase(Locale.ROOT).endsWith(".mp3");
                    File f = File.createTempFile("standin-stream", mp3 ? ".mp3" : ".bin");
                    f.deleteOnExit();
                    try (InputStream in = c.getInputStream()) {
                        Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    MusicLibrary.Track track = MusicLibrary.read(f, f.getName());
                    track.uri = e.uri;
                    String got = f.length() + " bytes" + (track.title == null ? "" : ": " + track.title + " / " + track.artist);
                    System.out.println("device: fetched " + e.uri + " (" + got + ")");
                    synchronized (MpdServer.this) {
                        fetched.put(e.uri, got);
                        e.track = track;
                        changed("player");
                    }
                } catch (Exception ex) {
                    System.out.println("device: cannot fetch " + e.uri + ": " + ex);
                    synchronized (MpdServer.this) {
                        error = "Failed to open \"" + e.uri + "\"";
                        if (current >= 0 && queue.get(current) == e && state.equals("play")) {
                            try {
                                advance(true);
                            } catch (Ack ack) {
                                state = "stop";
                            }
                        }
                        changed("player");
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void pause(boolean pause) {
        if (pause && state.equals("play")) {
            elapsedMs = elapsed();
            state = "pause";
        } else if (!pause && state.equals("pause")) {
            startedAt = now();
            state = "play";
        }
        changed("player");
    }

    /** the position after the current song by play mode, or -1 */
    private int following(boolean forced) {
        if (queue.isEmpty()) {
            return -1;
        }
        if (playmode.equals("single") && !forced) {
            return current;
        }
        if (playmode.equals("shuffle") && queue.size() > 1) {
            int best = -1;
            for (int i = 0; i < queue.size(); i++) {
                if (i != current && queue.get(i).prio > 0 && (best < 0 || queue.get(i).prio > queue.get(best).prio)) {
                    best = i;
                }
            }
            if (best >= 0) {
                return best;
            }
            int r = random.nextInt(queue.size() - 1);
            return r >= current ? r + 1 : r;
        }
        if (current + 1 < queue.size()) {
            return current + 1;
        }
        return playmode.equals("sequence") ? -1 : 0;
    }

    private void advance(boolean forced) throws Ack {
        int next = following(forced);
        if (next < 0) {
            state = "stop";
            current = -1;
            elapsedMs = 0;
            changed("player");
        } else {
            play(next);
        }
    }

    private synchronized void tick() {
        try {
            if (state.equals("play") && duration() > 0 && elapsed() >= duration()) {
                advance(false);
            }
            if (sleepMinutes > 0 && now() >= sleepEndsAt) {
                sleepMinutes = 0;
                pause(true);
            }
        } catch (Ack e) {
            state = "stop";
        }
    }

    private void status(StringBuilder out) {
        boolean repeat = playmode.equals("all") || playmode.equals("single");
        out.append("volume: ").append(volume).append('\n');
        out.append("repeat: ").append(repeat ? 1 : 0).append('\n');
        out.append("random: ").append(playmode.equals("shuffle") ? 1 : 0).append('\n');
        out.append("single: ").append(playmode.equals("single") ? 1 : 0).append('\n');
        // MPD reports its consume mode here. This server has no consume command and always reports
        // 0.
        out.append("consume: 0\n");
        out.append("playlist: ").append(playlistVersion).append('\n');
        out.append("playlistlength: ").append(queue.size()).append('\n');
        // MPD reports its configured mixramp threshold, which the mixrampdb command can change.
        // This server has no such command and always reports 0.000000.
        out.append("mixrampdb: 0.000000\n");
        out.append("state: ").append(state).append('\n');
        if (current >= 0) {
            Entry e = queue.get(current);
            long elapsed = elapsed();
            out.append("song: ").append(current).append('\n');
            out.append("songid: ").append(e.id).append('\n');
            if (!state.equals("stop")) {
                out.append("time: ").append(elapsed / 1000).append(':').append(duration() / 1000).append('\n');
                out.append("elapsed: ").append(String.format(Locale.ROOT, "%.3f", elapsed / 1000.0)).append('\n');
                out.append("duration: ").append(String.format(Locale.ROOT, "%.3f", duration() / 1000.0)).append('\n');
                if (e.track != null) {
                    out.append("bitrate: ").append(e.track.bitrate).append('\n');
                    // MPD reports the decoded format's real sample size. Here the middle field is
                    // always 16, whatever the file holds.
                    out.append("audio: ").append(e.track.sampleRate).append(":16:").append(e.track.channels).append('\n');
                }
            }
            // MPD also reports nextsong and nextsongid in random mode. Here they are left out in
            // shuffle, because following() picks the next shuffle song at random only when the
            // switch happens.
            int next = playmode.equals("shuffle") ? -1 : following(false);
            if (next >= 0) {
                out.append("nextsong: ").append(next).append('\n');
                out.append("nextsongid: ").append(queue.get(next).id).append('\n');
            }
        }
        if (updatingDb > 0) {
            out.append("updating_db: ").append(updatingDb).append('\n');
        }
        if (error != null) {
            out.append("error: ").append(error).append('\n');
        }
        out.append("mute: ").append(mute ? 1 : 0).append('\n');
        out.append("source: ").append(source).append('\n');
        out.append("playmode: ").append(playmode).append('\n');
        out.append("eq: ").append(eqOn ? 1 : 0).append('\n');
        out.append("poweron: on\n");
    }

    /** the source the device plays from, as status reports it (linein, upnp_render, airplay, none) */
    synchronized void source(String source) {
        this.source = source;
        if (source.equals("linein")) {
            pause(true); // the line-in takes over from the player
        }
        changed("player");
    }

    // ---- database ----

    private void find(boolean exact, String type, String what, StringBuilder out) {
        String needle = exact ? what : what.toLowerCase(Locale.ROOT);
        for (MusicLibrary.Track t : library.tracks.values()) {
            List<String> fields = new ArrayList<>();
            String name = t.uri.substring(t.uri.lastIndexOf('/') + 1);
            switch (type.toLowerCase(Locale.ROOT)) {
                case "any":
                    fields.addAll(Arrays.asList(t.uri, t.title, t.artist, t.album, t.genre, t.composer));
                    break;
                case "file":
                    fields.add(t.uri);
                    break;
                case "filename":
                    fields.add(name);
                    break;
                default:
                    fields.add(t.tag(type));
            }
            for (String f : fields) {
                if (f != null && (exact ? f.equals(needle) : f.toLowerCase(Locale.ROOT).contains(needle))) {
                    MusicLibrary.song(t, out);
                    break;
                }
            }
        }
    }

    /** starts a rescan of the folder: status shows updating_db until idle reports database */
    private int update() {
        if (updatingDb > 0) {
            return updatingDb;
        }
        final int job = ++lastUpdateJob;
        updatingDb = job;
        changed("update");
        Thread t = new Thread("standin-update") {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // rescan at once
                }
                synchronized (MpdServer.this) {
                    library.scan();
                    System.out.println("device: database updated (" + library.tracks.size() + " songs)");
                    updatingDb = 0;
                    changed("update", "database");
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return job;
    }

    /** the embedded pictures of a file: pairs, then Length bytes and one line end after Data */
    private byte[] covers(String u) throws Exception {
        if (!library.tracks.containsKey(u)) {
            throw new Ack(50, "No such file");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object[] cover = library.cover(u);
        if (cover != null) {
            byte[] data = (byte[]) cover[1];
            String head = "Type: 3\nMIME: " + cover[0] + "\nDescription: cover\nLength: " + data.length + "\nData: \n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write('\n');
        }
        return out.toByteArray();
    }

    private static String join(int[] values) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            s.append(i == 0 ? "" : ",").append(values[i]);
        }
        return s.toString();
    }

    private static void delayPairs(int[] d, StringBuilder out) {
        out.append("delayfl: ").append(d[0]).append("\ndelayfr: ").append(d[1])
                .append("\ndelayrl: ").append(d[2]).append("\ndelayrr: ").append(d[3]).append('\n');
    }
}
