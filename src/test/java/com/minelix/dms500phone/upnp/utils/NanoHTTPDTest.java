package com.minelix.dms500phone.upnp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.minelix.dms500phone.upnp.Md5Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * The device fetches a phone file through http://ip:port/<md5 of path prefix><.ext>; the phone's
 * server must map that name back to the file (through the md5 store) and send it, ranges included.
 */
@RunWith(RobolectricTestRunner.class)
public class NanoHTTPDTest {

	@Test
	public void servesPhoneFileByItsMd5Name() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File song = new File(context.getCacheDir(), "歌 1.mp3");
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		FileOutputStream out = new FileOutputStream(song);
		out.write(data);
		out.close();

		// the name is made as MainMediaActivity.generatePlayUrl makes it
		MD5Util.setMd5Config(new Md5Config(context));
		String strPath = "file://" + song.getAbsolutePath();
		String name = MD5Util.string2MD5(StringUtils.getPrefixPath(strPath)) + StringUtils.getSuffixName(strPath);
		// a fresh store object (as after a restart) still knows the name
		MD5Util.setMd5Config(new Md5Config(context));

		NanoHTTPD httpd = new NanoHTTPD(0, new File("/"));
		try {
			String base = "http://127.0.0.1:" + httpd.getPort() + "/";
			HttpURLConnection con = (HttpURLConnection) new URL(base + name).openConnection();
			assertEquals(200, con.getResponseCode());
			assertArrayEquals(data, read(con.getInputStream()));

			con = (HttpURLConnection) new URL(base + name).openConnection();
			con.setRequestProperty("Range", "bytes=1000-1999");
			assertEquals(206, con.getResponseCode());
			assertArrayEquals(Arrays.copyOfRange(data, 1000, 2000), read(con.getInputStream()));

			// names never handed out, and plain paths, are not served
			con = (HttpURLConnection) new URL(base + "0123456789abcdef0123456789abcdef.mp3").openConnection();
			assertEquals(404, con.getResponseCode());
			con = (HttpURLConnection) new URL(base + song.getAbsolutePath().substring(1)).openConnection();
			assertEquals(404, con.getResponseCode());
		} finally {
			httpd.stop();
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
