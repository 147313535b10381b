/*
 * Stand-in for the SinVoice sound-wave data library's player (com.libra.sinvoice, a jar with
 * native code), written from this project's caller (solo.sinvoice.SinVoiceConfig). Instead of
 * playing the tokens as tones it carries them to the device stand-in: getMaxEncoderIndex() is 255,
 * so the caller hands over each chunk's UTF-8 bytes as tokens, and play() sends them back as text
 * in one UDP datagram
 *   sinvoice=<chunk text>:phone=<phone address>:
 * values URL-encoded (UTF-8), to UDP port 8899 of the address in system property netns.device.
 * A play lasts muteIntervalMs (the pause after the sound), then onSinVoicePlayEnd() is called on
 * the player's thread; stop() ends it without that call.
 */
package com.libra.sinvoice;

import android.content.Context;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;

public class SinVoicePlayer {
	private static final String TAG = "SinVoicePlayer";
	public static final int DEVICE_PORT = 8899;

	public interface Listener {
		void onSinVoicePlayStart();

		void onSinVoicePlayEnd();

		void onSinToken(int[] tokens);
	}

	private Listener mListener;
	private volatile Thread mPlayer;

	public void init(Context context) {
	}

	public void uninit() {
		stop();
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/** 每个 token 是一个字节 */
	public int getMaxEncoderIndex() {
		return 255;
	}

	public void play(final int[] tokens, final int len, final boolean repeat, final int muteIntervalMs) {
		Thread player = new Thread("SinVoicePlayer") {
			@Override
			public void run() {
				playTokens(this, tokens, len, repeat, muteIntervalMs);
			}
		};
		Thread old = mPlayer;
		mPlayer = player;
		if (old != null && old != Thread.currentThread()) {
			old.interrupt();
		}
		player.start();
	}

	public void stop() {
		Thread player = mPlayer;
		mPlayer = null;
		if (player != null) {
			player.interrupt();
		}
	}

	private void playTokens(Thread self, int[] tokens, int len, boolean repeat, int muteIntervalMs) {
		Listener listener = mListener;
		if (listener != null) {
			listener.onSinVoicePlayStart();
		}
		byte[] text = new byte[Math.min(len, tokens.length)];
		for (int i = 0; i < text.length; i++) {
			text[i] = (byte) tokens[i];
		}
		do {
			send(text);
			if (listener != null) {
				listener.onSinToken(tokens);
			}
			try {
				Thread.sleep(Math.max(100, muteIntervalMs));
			} catch (InterruptedException e) {
				return;
			}
		} while (repeat && mPlayer == self);
		if (mPlayer == self && listener != null) {
			listener.onSinVoicePlayEnd();
		}
	}

	private void send(byte[] text) {
		String host = System.getProperty("netns.device");
		if (host == null) {
			Log.w(TAG, "no netns.device, nothing sent");
			return;
		}
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.connect(InetAddress.getByName(host), DEVICE_PORT);
			byte[] data = ("sinvoice=" + URLEncoder.encode(new String(text, "UTF-8"), "UTF-8")
					+ ":phone=" + URLEncoder.encode(socket.getLocalAddress().getHostAddress(), "UTF-8")
					+ ":").getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length));
		} catch (Exception e) {
			Log.w(TAG, "send failed: " + e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
