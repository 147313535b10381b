/*
 * Parses LRC lyric text into time-sorted sentences and tracks which sentence is current as
 * playback time advances. loadLyric reads and decodes the file with readText, splits it with
 * parse, and hands the list to the listener with the index for the last known time. notifyTime
 * then reports each later change of the current sentence. mLastTime is recorded even while no
 * lyric is loaded, so a lyric loaded mid-song starts on the right line.
 */
package com.minelix.solo.lrc;

import com.minelix.library.basis.Log;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取 .lrc 歌词文件，按播放时间通知当前句
 * 支持一行多个时间标签 [mm:ss.xx] 和 [offset:毫秒]
 */
public class LyricLoadHelper
{
	private static final String TAG = "LyricLoadHelper";

	public interface LyricListener
	{
		void onLyricLoaded(List<LyricSentence> lyric, int startSentencePos);

		void onLyricSentenceChanged(int pos);
	}

	/**
	 * Groups are minutes, seconds and an optional fraction of one to three digits after '.' or
	 * ':'.
	 */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
	/**
	 * Only the first offset tag in the whole text is used, and it is subtracted from every time.
	 */
	private static final Pattern OFFSET_TAG = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\]", Pattern.CASE_INSENSITIVE);

	private LyricListener mLyricListener;
	private List<LyricSentence> mLyricSentences = new ArrayList<LyricSentence>();
	private int mCurrentSentenceIndex = -1;
	private long mLastTime = 0;

	public void setLyricListener(LyricListener listener)
	{
		mLyricListener = listener;
	}

	public void clear()
	{
		mLyricSentences = new ArrayList<LyricSentence>();
		mCurrentSentenceIndex = -1;
	}

	/**
	 * 读入歌词文件并通知 onLyricLoaded；null 或读不到时只清空
	 */
	public void loadLyric(String lrcFilePath)
	{
		// Old sentences are dropped first, so a failed load leaves an empty lyric rather than the
		// previous song's, and the listener is not called in that case.
		clear();
		if (lrcFilePath == null)
		{
			return;
		}
		String text = readText(new File(lrcFilePath));
		if (text == null)
		{
			return;
		}
		mLyricSentences = parse(text);
		mCurrentSentenceIndex = indexOfTime(mLastTime);
		if (mLyricListener != null)
		{
			mLyricListener.onLyricLoaded(mLyricSentences, mCurrentSentenceIndex);
		}
	}

	/**
	 * 播放时间(毫秒)更新；当前句变了才通知
	 */
	public void notifyTime(long millisecond)
	{
		mLastTime = millisecond;
		// With no lyric loaded the time is only recorded and the index stays -1.
		if (mLyricSentences.isEmpty())
		{
			return;
		}
		int index = indexOfTime(millisecond);
		if (index != mCurrentSentenceIndex)
		{
			mCurrentSentenceIndex = index;
			// Moving back before the first sentence sets the index to -1 without a callback, so
			// the listener keeps its last highlighted row.
			if (mLyricListener != null && index >= 0)
			{
				mLyricListener.onLyricSentenceChanged(index);
			}
		}
	}

	/**
	 * 开始时间不晚于 time 的最后一句，time 在第一句之前时为 -1
	 */
	private int indexOfTime(long time)
	{
		// A linear scan that stops at the first later sentence, which relies on parse having
		// sorted by time; e.g. starts 0, 5000, 9000 and time 7000 give index 1.
		int index = -1;
		for (int i = 0; i < mLyricSentences.size(); i++)
		{
			if (mLyricSentences.get(i).getStartTime() <= time)
			{
				index = i;
			}
			else
			{
				break;
			}
		}
		return index;
	}

	static List<LyricSentence> parse(String text)
	{
		List<LyricSentence> list = new ArrayList<LyricSentence>();
		long offset = 0;
		Matcher offsetMatcher = OFFSET_TAG.matcher(text);
		if (offsetMatcher.find())
		{
			// The sign is allowed; e.g. [offset:500] moves a tag at 10000 ms to 9500 ms, and
			// [offset:-500] moves it to 10500 ms.
			offset = Long.parseLong(offsetMatcher.group(1).replace("+", ""));
		}
		for (String line : text.split("\r\n|\n|\r"))
		{
			Matcher m = TIME_TAG.matcher(line);
			List<Long> times = new ArrayList<Long>();
			int end = 0;
			// 时间标签都在行首
			while (m.find() && m.start() == end)
			{
				// e.g. [01:02.5] gives 1 * 60000 + 2 * 1000 = 62000 before the fraction is added.
				long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
				if (m.group(3) != null)
				{
					String frac = m.group(3);
					// The fraction is scaled by its digit count: one digit is tenths, two are
					// hundredths, three are milliseconds, so .5, .50 and .500 each add 500.
					ms += Long.parseLong(frac) * (frac.length() == 1 ? 100 : frac.length() == 2 ? 10 : 1);
				}
				// Clamped at 0 so a positive offset never gives a negative start time.
				times.add(Math.max(0, ms - offset));
				end = m.end();
			}
			// Text after the last leading tag; [00:10][00:40]Hello yields two sentences with the
			// same text, and a line with no leading tag yields none.
			String content = line.substring(end).trim();
			for (Long time : times)
			{
				list.add(new LyricSentence(time, content));
			}
		}
		// Collections.sort is stable, so sentences with equal times keep their order in the file.
		Collections.sort(list, new Comparator<LyricSentence>()
		{
			@Override
			public int compare(LyricSentence a, LyricSentence b)
			{
				return a.getStartTime() < b.getStartTime() ? -1 : (a.getStartTime() == b.getStartTime() ? 0 : 1);
			}
		});
		return list;
	}

	/**
	 * 先按 UTF-8 解码(去掉BOM)，不合法时按 GBK
	 */
	static String readText(File file)
	{
		if (!file.isFile())
		{
			return null;
		}
		try
		{
			// The whole file is read into memory; the loop repeats because a single read may
			// return fewer bytes than asked.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try
			{
				int n = 0;
				while (n < data.length)
				{
					int r = in.read(data, n, data.length - n);
					if (r < 0)
					{
						break;
					}
					n += r;
				}
			} finally
			{
				in.close();
			}
			String text;
			try
			{
				// REPORT makes invalid UTF-8 throw instead of being replaced, and that exception
				// is what selects the GBK fallback.
				text = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
						.decode(ByteBuffer.wrap(data)).toString();
			} catch (CharacterCodingException e)
			{
				text = new String(data, "GBK");
			}
			// A UTF-8 byte order mark decodes to U+FEFF and would sit before the first time tag,
			// so that tag would not match at the start of its line.
			if (text.startsWith("\uFEFF"))
			{
				text = text.substring(1);
			}
			return text;
		} catch (Exception e)
		{
			Log.d(TAG, "read lyric failed:" + e);
			return null;
		}
	}
}
