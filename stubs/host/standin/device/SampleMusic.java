/*
 * Device stand-in (test host code): writes a few small tagged sample MP3 files (silent MPEG-2
 * Layer III frames made here, ID3v2 tags through mp3agic, one with a small generated picture)
 * and a playlist file; the host puts the phone's music on its storage the same way. Nothing is
 * fetched.
 */
package standin.device;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class SampleMusic {
    /** path, artist, album, title, genre, composer, track, seconds */
    static final String[][] SONGS = {
            {"usb1/Jazz/Blue Trio - Night Walk.mp3", "Blue Trio", "Night Walk", "Night Walk", "Jazz", "M. Reed", "1", "20"},
            {"usb1/Jazz/Blue Trio - Slow River.mp3", "Blue Trio", "Night Walk", "Slow River", "Jazz", "M. Reed", "2", "24"},
            {"usb1/Rock/Stone Road - Engine.mp3", "Stone Road", "Highway", "Engine", "Rock", "J. Stone", "1", "28"},
            {"InternalStorage/Classical/Hall Quartet - Air.mp3", "Hall Quartet", "Strings", "Air", "Classical", "J. S. Bach", "3", "32"},
    };

    /** fills the folder with the samples unless it already holds files */
    public static void create(File folder) throws Exception {
        String[] present = folder.list();
        if (present != null && present.length > 0) {
            return;
        }
        for (int i = 0; i < SONGS.length; i++) {
            write(new File(folder, SONGS[i][0]), SONGS[i], i == 0);
        }
        try (OutputStream out = new FileOutputStream(new File(folder, "usb1/Mix.m3u"))) {
            out.write((SONGS[2][0].substring(5) + "\n" + SONGS[0][0].substring(5) + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** one tagged MP3 at target, s as in SONGS (the path aside), with a picture if asked */
    public static void write(File target, String[] s, boolean withPicture) throws Exception {
        target.getParentFile().mkdirs();
        File raw = new File(target.getPath() + ".frames.tmp");
        writeFrames(raw, Integer.parseInt(s[7]));
        Mp3File mp3 = new Mp3File(raw);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setArtist(s[1]);
        tag.setAlbum(s[2]);
        tag.setTitle(s[3]);
        tag.setGenreDescription(s[4]);
        tag.setComposer(s[5]);
        tag.setTrack(s[6]);
        tag.setYear("2001");
        if (withPicture) {
            tag.setAlbumImage(picture(), "image/png");
        }
        mp3.setId3v2Tag(tag);
        mp3.save(target.getPath());
        raw.delete();
    }

    /** a silent AIFF file (8 kHz, 8 bit, mono), a format the device plays and a phone does not */
    public static void writeAiff(File target, int seconds) throws IOException {
        target.getParentFile().mkdirs();
        int frames = seconds * 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(54 + frames);
        b.put("FORM".getBytes(StandardCharsets.US_ASCII)).putInt(46 + frames).put("AIFF".getBytes(StandardCharsets.US_ASCII));
        b.put("COMM".getBytes(StandardCharsets.US_ASCII)).putInt(18).putShort((short) 1).putInt(frames).putShort((short) 8);
        b.putShort((short) 0x400B).putLong(0xFA00000000000000L); // 8000 as an 80-bit float
        b.put("SSND".getBytes(StandardCharsets.US_ASCII)).putInt(8 + frames).putInt(0).putInt(0);
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(b.array());
        }
    }

    /** one tagged sample MP3 made as above, e.g. for a replacement server to serve */
    public static void write(File target, String artist, String album, String title, int seconds) throws Exception {
        write(target, new String[] {null, artist, album, title, "Pop", "", "1", "" + seconds}, false);
    }

    /** silent frames: MPEG-2 Layer III, 8 kbit/s, 16 kHz, mono; 36 bytes = 36 ms each */
    private static void writeFrames(File file, int seconds) throws IOException {
        byte[] frame = new byte[36];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF3;
        frame[2] = (byte) 0x18;
        frame[3] = (byte) 0xC0;
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < seconds * 1000 / 36; i++) {
                out.write(frame);
            }
        }
    }

    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, 0x3366CC);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
