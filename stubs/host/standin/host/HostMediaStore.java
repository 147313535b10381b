package standin.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import standin.device.SampleMusic;

/**
 * The phone's media database for runs and tests (not app code): a content provider for
 * MediaStore's audio table (content://media/external/audio/media, and its album and artist tables)
 * over the music files on the phone's shared storage, and the media scanner that keeps it
 * (Scanner, a Robolectric shadow of MediaScannerConnection, used through @Config(shadows =
 * HostMediaStore.Scanner.class)). As on a phone, the table holds the files the phone itself plays
 * (mp3, aac, flac, ogg, wav, m4a...) with their tags, and changes when a path is scanned: a file
 * copied onto the phone (add) is indexed at once, one deleted by an app stays until its path is
 * scanned again. install() puts a few small tagged MP3s (made as the device stand-in makes its
 * samples) and one AIFF file, a format the device plays and the phone does not, on the storage,
 * and indexes them.
 */
public class HostMediaStore extends ContentProvider {
	/** path under the shared storage, artist, album, title, genre, composer, track, seconds */
	public static final String[][] SONGS = {
			{"Music/Evening/Lena Park - Harbor Lights.mp3", "Lena Park", "Harbor", "Harbor Lights", "Pop", "L. Park", "1", "22"},
			{"Music/Evening/Lena Park - Paper Boats.mp3", "Lena Park", "Harbor", "Paper Boats", "Pop", "L. Park", "2", "18"},
			{"Music/Road Trip/Dust Kings - Open Plains.mp3", "Dust Kings", "Open Plains", "Open Plains", "Country", "R. Dust", "1", "26"},
			{"Download/Mira Sol - Sunday.mp3", "Mira Sol", "Weekdays", "Sunday", "Jazz", "M. Sol", "7", "16"},
	};
	public static final String DEVICE_ONLY = "Music/Hi-Res/Quiet Hall - Nocturne.aiff";
	private static final String[] PHONE_AUDIO = {".mp3", ".aac", ".flac", ".ogg", ".wav", ".m4a", ".amr", ".mid", ".midi"};
	private static HostMediaStore sStore;
	private SQLiteDatabase mDb;

	/** fills the shared storage with the samples, registers the provider and indexes the storage */
	public static File install() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		for (String[] s : SONGS) {
			SampleMusic.write(new File(storage, s[0]), s, false);
		}
		SampleMusic.writeAiff(new File(storage, DEVICE_ONLY), 2);
		Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
		scan(storage);
		return storage;
	}

	/** a file copied onto the phone (as over USB): it lands in folder and is indexed at once */
	public static File add(File file, String folder) throws Exception {
		File target = new File(new File(Environment.getExternalStorageDirectory(), folder), file.getName());
		target.getParentFile().mkdirs();
		Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		scan(target);
		return target;
	}

	/**
	 * The media scanner on one path: its rows (and those under it) go, then the file, or the
	 * music files of the folder, are read again. The new row's URI, or null.
	 */
	public static synchronized Uri scan(File file) {
		String path = file.getAbsolutePath();
		sStore.mDb.delete("audio", "_data=? OR substr(_data,1,?)=?", new String[]{path, "" + (path.length() + 1), path + "/"});
		return index(file);
	}

	private static Uri index(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				index(f);
			}
			return null;
		}
		String name = file.getName();
		String lower = name.toLowerCase(Locale.ROOT);
		boolean audio = false;
		for (String ext : PHONE_AUDIO) {
			audio |= lower.endsWith(ext);
		}
		if (!file.isFile() || !audio) {
			return null;
		}
		// untagged: the file's name, "<unknown>" and the folder's name, as Android fills them
		ContentValues v = new ContentValues();
		v.put("_data", file.getAbsolutePath());
		v.put("_display_name", name);
		v.put("title", name.substring(0, name.lastIndexOf('.')));
		v.put("artist", "<unknown>");
		v.put("album", file.getParentFile().getName());
		v.put("duration", 0);
		try {
			Mp3File mp3 = new Mp3File(file);
			ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
			v.put("duration", mp3.getLengthInMilliseconds());
			if (tag != null) {
				v.put("title", tag.getTitle());
				v.put("artist", tag.getArtist());
				v.put("album", tag.getAlbum());
			}
		} catch (Exception e) {
			// not an MP3: no tags read
		}
		v.put("title_key", v.getAsString("title").toLowerCase(Locale.ROOT));
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sStore.mDb.insert("audio", null, v));
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT, title TEXT,"
				+ " title_key TEXT, artist TEXT, album TEXT, duration INTEGER)");
		// MediaStore's album and artist tables: the audio rows grouped by album, by artist
		mDb.execSQL("CREATE VIEW albums AS SELECT MIN(_id) AS _id, album, artist, COUNT(*) AS numsongs FROM audio GROUP BY album");
		mDb.execSQL("CREATE VIEW artists AS SELECT MIN(_id) AS _id, artist, COUNT(DISTINCT album) AS number_of_albums,"
				+ " COUNT(*) AS number_of_tracks FROM audio GROUP BY artist");
		sStore = this;
		return true;
	}

	private static boolean isAudioTable(Uri uri) {
		return uri.getPath().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = isAudioTable(uri) ? "audio"
				: uri.getPath().startsWith(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.getPath()) ? "albums"
				: uri.getPath().startsWith(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI.getPath()) ? "artists" : null;
		if (table == null) {
			return null;
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		return qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return isAudioTable(uri) ? mDb.delete("audio", selection, selectionArgs) : 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** The media scanner: scans each path on its own thread, then calls back with its URI. */
	@Implements(MediaScannerConnection.class)
	public static class Scanner {
		@Implementation
		protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
				final MediaScannerConnection.OnScanCompletedListener callback) {
			new Thread("host-media-scanner") {
				@Override
				public void run() {
					for (String path : paths) {
						Uri uri = scan(new File(path));
						if (callback != null) {
							callback.onScanCompleted(path, uri);
						}
					}
				}
			}.start();
		}
	}
}
