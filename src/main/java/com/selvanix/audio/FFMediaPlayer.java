package com.selvanix.audio;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.selvanix.audio.exception.NotCreatedYetException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFMediaPlayer implements PlayerThread.ReleaseCallBack {

	public static final String TAG = "FFMediaPlayer";

	private int audioStreamType;
	private PlayerThread player;

	private BufferingUpdateListener bufferingUpdateListener;
	private CompletionListener completionListener;
	private ErrorListener errorListener;

	private AutoDownloadListener autoDownloadListener;

	private MessageHandler handler;

	private PreparedListener preparedListener;
	private SeekCompleteListener seekCompleteListener;

	private String autoDownloadFilePath;
	private static final String[] supportedSuffixes = { "", "", "", "", "", "", "", "", "" };
	private boolean autoDownload;

	private ExecutorService executor;
	private ArrayList<String> pendingSources;
	private final Object lock;
	private boolean released;

	public FFMediaPlayer() {
		audioStreamType = AudioManager.STREAM_MUSIC;
		autoDownload = false;
		executor = Executors.newSingleThreadExecutor();
		pendingSources = new ArrayList<>();
		lock = new Object();
		released = false;

		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			handler = new MessageHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			handler = new MessageHandler(this, looper);
		} else {
			handler = null;
		}
	}

	private synchronized void releasePlayer() {
		if (player == null || player.getThreadState() == 5) {
			if (!released) {
				initPlayerIfNeeded();
			}
		} else {
			Log.d(TAG, "player release");
			player.release();
		}
	}

	private boolean hasSupportedSuffix(File file) {
		String name = file.getName().toLowerCase();
		for (String format : supportedSuffixes) {
			if (name.endsWith(format)) {
				return true;
			}
		}
		return false;
	}

	private void initPlayerIfNeeded() {
		// 未初始化，或者已经结束
		if (player == null || player.getThreadState() == 5) {
			initPlayer();
		}
	}

	private synchronized void initPlayer() {
		if(player != null){
			Log.d(TAG, "initPlayer, threadState:"+ player.getThreadState());
		}
		player = new PlayerThread(audioStreamType, handler, autoDownload, autoDownloadFilePath);
		player.setReleaseCallBack(this);
		if (executor != null) {
			synchronized (lock) {
				if (executor.isShutdown()) {
					player.release();
					Log.d(TAG, "exe shut down");
					player.setReleaseCallBack(null);
					player = null;
					return;
				} else {
					executor.submit(player);
				}
			}
			startNextSource();
		} else {
			player.release();
			Log.d(TAG, "");
			player.setReleaseCallBack(null);
			player = null;
		}
	}

	private synchronized void startNextSource() {
		if (pendingSources.isEmpty()) {
			handler.sendMessage(handler.obtainMessage(MessageHandler.NOTSUPPORT_OR_NOEXIST, 6, 0));
		} else {
			// only the latest requested source is played
			String source = pendingSources.get(pendingSources.size() - 1);
			pendingSources.clear();
			player.setDataSource(source);
		}
	}

	public File getAutoDownloadTempFile() {
		if (autoDownloadFilePath != null) {
			return new File(autoDownloadFilePath);
		}
		return null;
	}

	/**
	 * get buffering percent, or -1 without a player
	 *
	 * @return
	 */
	public int getCachePercent() {
		if (player != null) {
			return player.getCachePercent();
		}
		return -1;
	}

	/**
	 * get current playing time ms, or -1 without a player
	 *
	 * @return
	 */
	public long getCurrentPositionMS() {
		if (player != null) {
			return player.getCurrentPositionMS();
		}
		return -1;
	}

	/**
	 * get total duration(ms), or -1 without a player
	 *
	 * @return
	 */
	public long getDurationMS() {
		try {
			return player.getDurationMS();
		} catch (NullPointerException e) {
			return -1;
		}
	}

	/**
	 * is the file download over
	 *
	 * @return
	 */
	public boolean isDownloadOver() {
		return player != null && player.getDownloadState() == 1;
	}

	/**
	 * if player is playing
	 *
	 * @return
	 */
	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		}
		return false;
	}

	@Override
	public synchronized void onReleaseCallBack() {
		Log.d(TAG, "onReleaseCallBack");
		// a new player only for a queued source: a track that ended leaves nothing to start
		if (!released && !pendingSources.isEmpty()) {
			initPlayerIfNeeded();
		}
	}

	/**
	 * pause
	 */
	public void pause() {
		if (player != null) {
			player.pause();
		} else {
			Log.w(TAG, "pause failed, player = null");
		}
	}

	/**
	 * release player
	 */
	public synchronized void release() {
		Log.d(TAG, "ffMediaPlayer release");
		handler = null;
		completionListener = null;
		bufferingUpdateListener = null;
		errorListener = null;
		preparedListener = null;
		seekCompleteListener = null;

		if (player != null) {
			player.release();
			player.setReleaseCallBack(null);
		}

		if (pendingSources != null) {
			pendingSources.clear();
		}

		executor.shutdownNow();
	}

	/**
	 * reset player
	 */
	public void reset() {
		try {
			player.release();
		} catch (NullPointerException e) {
		}
	}

	/**
	 * seek to (ms)
	 *
	 * @param msec
	 * @throws NotCreatedYetException
	 */
	public synchronized void seekTo(long msec) throws NotCreatedYetException {
		if (player != null) player.seekTo(msec);
	}

	/**
	 * set audio stream type
	 *
	 * @param streamType
	 */
	public void setAudioStreamType(int streamType) {
		audioStreamType = streamType;
	}

	/**
	 * set auto download para
	 *
	 * @param isAutoDownload
	 */
	protected void setAutoDownload(boolean isAutoDownload) {
		autoDownload = isAutoDownload;
	}

	public void setAutoDownloadFilePath(String autoDownloadFilePath) {
		this.autoDownloadFilePath = autoDownloadFilePath;
	}

	protected void setAutoDownloadListener(AutoDownloadListener listener) {
		autoDownloadListener = listener;
	}

	/**
	 * Sets the data source (file-path or URL) to use.
	 * <p>
	 * Local paths are checked for existence and format; failures are reported
	 * through the handler instead of being thrown.
	 *
	 * @param path the path of the file, or the URL of the stream you want to play
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 */
	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException {
		if (TextUtils.isEmpty(path)) {
			Log.e(TAG, "setDataSource, path empty");
			handler.sendMessage(handler.obtainMessage(MessageHandler.NOTSUPPORT_OR_NOEXIST, 7, 0));
		} else {
			if (path.startsWith(File.separator)) {
				String filePath;
				try {
					filePath = URLDecoder.decode(path, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					filePath = path.replaceAll("%20", " ");
				} catch (IllegalArgumentException e2) {
					e2.printStackTrace();
					filePath = path.replaceAll("%20", " ");
				}

				File file = new File(filePath);// decode中文路径
				if (!file.exists()) {
					Log.e(TAG, "setDataSource, file not exists");
					handler.sendMessage(handler.obtainMessage(MessageHandler.NOTSUPPORT_OR_NOEXIST, 7, 0));
					return;
				}
				if (!hasSupportedSuffix(file)) {
					Log.e(TAG, "setDataSource, file format not support");
					handler.sendMessage(handler.obtainMessage(MessageHandler.NOTSUPPORT_OR_NOEXIST, 8, 0));
					return;
				}
			}
			pendingSources.add(path);
			releasePlayer();
		}
	}

	/**
	 * register listener
	 *
	 * @param l
	 */
	public void setOnCompletionListener(CompletionListener l) {
		completionListener = l;
	}

	/**
	 * register listener
	 *
	 * @param l
	 */
	public void setOnErrorListener(ErrorListener l) {
		errorListener = l;
	}

	/**
	 * register listener
	 *
	 * @param l
	 */
	public void setOnPreparedListener(PreparedListener l) {
		preparedListener = l;
	}

	/**
	 * register listener
	 *
	 * @param l
	 */
	public void setOnSeekCompleteListener(SeekCompleteListener l) {
		seekCompleteListener = l;
	}

	/**
	 * set volume
	 *
	 * @param leftVolume
	 * @param rightVolume
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		if (player != null)
			player.setVolume(leftVolume, rightVolume);
	}

	/**
	 * start playing
	 *
	 * @throws NotCreatedYetException if the player is not created yet
	 */
	public void start() throws NotCreatedYetException {
		if (player == null) throw new NotCreatedYetException("");
		else player.start();
	}

	/**
	 * stop playing/pausing
	 *
	 * @throws NotCreatedYetException if the player is not created yet
	 */
	public void stop() throws NotCreatedYetException {
		if (player == null) throw new NotCreatedYetException("");
		else player.stop();
	}

	/**
	 * stop downloading
	 */
	public void stopDownloading() {
		if (player != null) player.stopDownloading();
	}

	/**
	 * forcestop downloading
	 */
	public void forceStopDownloading() {
		if (player != null) player.forceStopDownloading();
	}

	/*
	 * Interface definition for listener methods.
	 * ====================================================================
	 */
	public interface AutoDownloadListener {

		/**
		 * Called when the auto download complete.
		 *
		 * @param path copy file path
		 */
		void onAutoDownloadComplete(String path);
	}

	/**
	 * Interface definition of a callback to be invoked when the buffering
	 * state of the media changes.
	 */
	public interface BufferingUpdateListener {

		/**
		 * Called to update status in buffering.
		 *
		 * @param mp      the player the status pertains to
		 * @param percent the buffered percentage
		 */
		void onBufferingUpdate(FFMediaPlayer mp, int percent);
	}

	/**
	 * Interface definition for a callback to be invoked when playback of
	 * a media source has completed.
	 */
	public interface CompletionListener {

		/**
		 * Called when the end of a media source has been reached
		 * during playback.
		 *
		 * @param mp the {@link FFMediaPlayer} that reached the end of the file
		 */
		void onCompletion(FFMediaPlayer mp);
	}

	/**
	 * Interface definition of a callback to be invoked to report an error.
	 */
	public interface ErrorListener {

		/**
		 * Called to indicate an error.
		 *
		 * @return true to have the CompletionListener called afterwards.
		 */
		boolean onError(FFMediaPlayer mp, int errorCode, int audio_exception);
	}

	/**
	 * Interface definition of a callback to be invoked indicating
	 * the completion of a seek operation.
	 */
	public interface SeekCompleteListener {

		/**
		 * Called to indicate the completion of a seek operation.
		 *
		 * @param mp the FFMediaPlayer that issued the seek operation
		 */
		void onSeekComplete(FFMediaPlayer mp);
	}

	/**
	 * Interface definition for a callback to be invoked when the
	 * {@link FFMediaPlayer} is ready for to play.
	 */
	public interface PreparedListener {

		/**
		 * Called when the media thread is ready for to play.
		 *
		 * @param mp the {@link FFMediaPlayer} that is ready for to play
		 */
		void onPrepared(FFMediaPlayer mp);
	}

	private static class MessageHandler extends Handler {

		private final static int AUTODOWNLOAD_COMPLETE = 6;
		private final static int NOTSUPPORT_OR_NOEXIST = 100;
		private final WeakReference<FFMediaPlayer> owner;

		public MessageHandler(FFMediaPlayer owner, Looper looper) {
			super(looper);
			this.owner = new WeakReference<FFMediaPlayer>(owner);
		}

		@Override
		public void handleMessage(Message message) {
			FFMediaPlayer owner = this.owner.get();
			if (owner == null) {
				return;
			}

			final ArrayList<String> pendingSources = owner.pendingSources;
			final PlayerThread player = owner.player;

			switch (message.what) {
				case NOTSUPPORT_OR_NOEXIST:
					Log.w(TAG, "Error (" + message.arg1 + "," + message.arg2 + ")");
					boolean allow = false;
					if (owner.errorListener != null)
						allow = owner.errorListener.onError(owner, message.arg1, message.arg2);
					if (owner.completionListener != null && allow) {
						owner.completionListener.onCompletion(owner);
					}
					return;
				case 0:
					break;
				case 1: {
					// prepared
					if (!pendingSources.isEmpty()) {
						owner.releasePlayer();
						Log.d(TAG, "prepared queue empty play next");
						return;
					}
					if (owner.preparedListener != null) owner.preparedListener.onPrepared(owner);
				}
				break;
				case AUTODOWNLOAD_COMPLETE:
					if (owner.autoDownloadListener != null) {
						owner.autoDownloadListener.onAutoDownloadComplete(message.getData().getString("path"));
					}
					break;
				case 2:
					// completed
					if (owner.completionListener != null) {
						owner.completionListener.onCompletion(owner);
					}
					return;
				case 4:
					// seek completed
					if (owner.seekCompleteListener != null) {
						owner.seekCompleteListener.onSeekComplete(owner);
					}
					return;
				case 3:
					// buffering update
					if (owner.bufferingUpdateListener != null) {
						owner.bufferingUpdateListener.onBufferingUpdate(owner, message.arg1);
					}
					return;
				default:
					Log.d(TAG, "Unknown message type " + message.what);
					return;
			}
		}
	}
}
