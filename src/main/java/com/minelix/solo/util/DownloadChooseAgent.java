/*
 * Turns a user's download request for one song into a queued download, choosing between normal and
 * high quality. The constructor captures the song's metadata and takes the shared downloaded-file
 * and download-queue managers from the AppContext singleton. Callers then set the fragment manager
 * and the SupportFragmentManage toast host before opening the dialog. The dialog's normal button
 * goes straight to tryDownloadNormal; the high-quality button first looks up the song's detail
 * and, when the price is above zero, sends a purchase request. Both download paths check the
 * downloaded list and then the queue before handing a DownloadSongInfo to the queue manager.
 */
package com.minelix.solo.util;

import android.support.v4.app.FragmentManager;

import com.minelix.dms500.AppContext;
import com.minelix.library.framework.OnDialogDestroyListener;
import com.minelix.library.mpd.data.Song;
import com.minelix.solo.R;
import com.minelix.solo.SupportFragmentManage;
import com.minelix.solo.fragment.ChooseDownloadTypeDialog;
import com.minelix.solo.hifi.HifiCommonRequest;
import com.minelix.solo.hifi.IHifiDataCallback;
import com.minelix.solo.hifi.data.ResultCode;
import com.minelix.solo.hifi.data.SongDetail;

import java.util.HashMap;

public class DownloadChooseAgent
{
	AppContext mAppContext;
	
	String artistName;
	// 所属专辑
	String albumName;
	// 歌曲名
	String trackName;
	// 本地或网络播放的路径
	String playUrl;
	// 封面图片的网络路径
	String coverUrl;
	int sourceType;
	long netSongId;
	
	DownloadedFileManager mDownloadedFileManager;
	DownloadSongManager mDownloadSongManager;
	/**
	 * Non-null only while the dialog is alive; the destroy listener resets it, so the next open
	 * call builds a fresh dialog.
	 */
	ChooseDownloadTypeDialog mChooseDownloadTypeDialog;
	FragmentManager mFragmentManager;
	SupportFragmentManage mSupportFragmentManage;
	
	public DownloadChooseAgent(String artistName,String albumName,String trackName,String playUrl,String coverUrl,int sourceType,long netSongId)
	{
		this.artistName = artistName;
		this.albumName = albumName;
		this.trackName = trackName;
		this.playUrl = playUrl;
		this.coverUrl = coverUrl;
		this.sourceType = sourceType;
		this.netSongId = netSongId;
		
		mAppContext = AppContext.getInstance();
		mDownloadedFileManager = mAppContext.mDownloadedFileManager;
		mDownloadSongManager = mAppContext.mDownloadSongManager;
	}
	
	public void setSupportFragmentManage(SupportFragmentManage supportFragmentManage)
	{
		mSupportFragmentManage = supportFragmentManage;
	}
	
	public void setFragmentManager(FragmentManager fm)
	{
		mFragmentManager = fm;
	}
	
	/**
	 * Builds and shows the dialog only when none is open, then always refreshes its high-quality
	 * button; if the dialog is still open, only that refresh runs and the song passed in is not
	 * applied again.
	 */
	public void openChooseDownloadTypeDialog(Song mCurrentSong)
	{
		if (mChooseDownloadTypeDialog == null)
		{
			mChooseDownloadTypeDialog = new ChooseDownloadTypeDialog();
			mChooseDownloadTypeDialog.setmCurrentSong(mCurrentSong);
			mChooseDownloadTypeDialog.setOnDialogDestroyListener(new OnDialogDestroyListener()
			{
				@Override
				public void onDestroy()
				{
					mChooseDownloadTypeDialog = null;
				}
			});
			mChooseDownloadTypeDialog.setOnClickBtnListener(new ChooseDownloadTypeDialog.OnClickBtnListener()
			{
				@Override
				public void onClickBtnNormal()
				{
					tryDownloadNormal();
				}

				@Override
				public void onClickBtnHighQuality()
				{
					// High quality first asks for the song's detail. A price above zero means the
					// track must be bought (order type 5, keyed by the song id and the stored
					// account), and the download starts only after the purchase reports success; a
					// free track downloads at once.
					mAppContext.getHifiSongDetail(netSongId, new IHifiDataCallback<SongDetail>()
							{
								@Override
								public void onSuccess(SongDetail obj)
								{
									if(obj.getPrice() > 0)
									{
										HashMap<String, Object> responseResult = new HashMap<String, Object>();
										HashMap<String, Object> reqMap = new HashMap<String, Object>();
										reqMap.put("ordertype", 5);
										reqMap.put("contentid", netSongId);
										reqMap.put("username", mAppContext.mHifiAccountNo);
										HifiCommonRequest.buyAlbumOrTrack(responseResult, reqMap, new IHifiDataCallback<ResultCode>()
										{
											@Override
											public void onSuccess(ResultCode obj)
											{
												if (obj.isSuccess())
												{
													tryDownloadHighQuality();
												} else if (obj.isMoneyInsufficent())
												{
													mSupportFragmentManage.toast("余额不足:" + obj.toString());
												} else
												{
													mSupportFragmentManage.toast("无法购买歌曲," + obj.toString());
												}
											}

											@Override
											public void onError(int errCode, String msg)
											{
												mSupportFragmentManage.toast("无法购买歌曲,错误码=" + errCode + ",消息=" + msg);
											}
										});
									}else
									{
										tryDownloadHighQuality();
									}
								}

								@Override
								public void onError(int errCode, String msg)
								{
									mSupportFragmentManage.toast("无法获取歌曲详情,错误码=" + errCode + ",消息=" + msg);
								}
							});
				}
			});
			mChooseDownloadTypeDialog.show(mFragmentManager);
		}

		// The high-quality button stays disabled unless the account has been checked and its state
		// equals 6. Even then it is enabled only after the detail call returns, so the price shown
		// always comes from that response.
		if (mAppContext.mHifiAccountState.isAccountChecked() && mAppContext.mHifiAccountState.getSate() == 6)
		{
			mChooseDownloadTypeDialog.setHighQualityEnable(false);

			mAppContext.getHifiSongDetail(netSongId, new IHifiDataCallback<SongDetail>()
					{
						@Override
						public void onSuccess(SongDetail obj)
						{
							// The detail reply arrives asynchronously, so the dialog may have been
							// destroyed, and this field cleared, before it comes back.
							if (mChooseDownloadTypeDialog != null)
							{
								mChooseDownloadTypeDialog.setPrice(obj.getPrice());
								mChooseDownloadTypeDialog.setHighQualityEnable(true);
							}
						}

						@Override
						public void onError(int errCode, String msg)
						{
							mAppContext.toast("无法获取歌曲详情，错误码=" + errCode + ",消息=" + msg);
						}
					});
		}else
		{
			mChooseDownloadTypeDialog.setHighQualityEnable(false);
		}
	}
	
	/**
	 * Checks in order for a finished download of the same song and quality, then for an entry
	 * already in the queue; either one stops with a toast, and otherwise a start toast is shown
	 * and the info is queued. The exist check can also drop stale records whose local files are
	 * gone.
	 */
	public void tryDownloadNormal()
	{
		// 判断歌曲是否已经下载
		DownloadedFile file = new DownloadedFile(
				artistName,
				albumName,
				trackName, 
				playUrl, 
				coverUrl, 
				null,
				sourceType,
				netSongId);
		// Only hifi songs are tagged normal, which keeps a hifi normal download apart from a
		// highQuality one with the same id when exist compares quality.
		if (sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI)
		{
			file.setQuality("normal");
		}
		if (mDownloadedFileManager.exist(file))
		{
			mSupportFragmentManage.Toast(R.string.already_download, 0);
			return;
		}
		
		// 判断歌曲是否已经在下载列表中
		DownloadSongInfo info = new DownloadSongInfo(
				artistName,
				albumName,
				trackName, 
				playUrl, 
				coverUrl, 
				sourceType,
				netSongId);
		if (sourceType == SOURCE_TYPE.SOURCE_TYPE_HIFI)
		{
			info.setQuality("normal");
		}
		if (mDownloadSongManager.isAlreadyInqueue(info))
		{
			mSupportFragmentManage.Toast(R.string.alreadyin_download_queue, 0);
			return;
		}
		
		// 下载
		mAppContext.toast_msg_short(mAppContext.getString(R.string.start_download), 0);
		mDownloadSongManager.tryDownload(info);
	}
	
	protected void tryDownloadHighQuality()
	{
		// 判断歌曲是否已经下载
		DownloadedFile file = new DownloadedFile(
				artistName,
				albumName,
				trackName, 
				playUrl, 
				coverUrl, 
				null,
				sourceType,
				netSongId);
		// Always tagged highQuality, whatever the source type, so exist keeps it apart from a
		// normal copy with the same id.
		file.setQuality("highQuality");
		if (mDownloadedFileManager.exist(file))
		{
			mSupportFragmentManage.Toast(R.string.already_download, 0);
			return;
		}

		// 判断歌曲是否已经在下载列表中
		DownloadSongInfo info = new DownloadSongInfo(
				artistName,
				albumName,
				trackName, 
				playUrl, 
				coverUrl, 
				sourceType,
				netSongId);
		info.setQuality("highQuality");
		if (mDownloadSongManager.isAlreadyInqueue(info))
		{
			mSupportFragmentManage.Toast(R.string.alreadyin_download_queue, 0);
			return;
		}

		// 下载
		mAppContext.toast_msg_short(mAppContext.getString(R.string.start_download), 0);
		mDownloadSongManager.tryDownload(info);
	}
	
	public int getSourceType()
	{
		return sourceType;
	}

	public void setSourceType(int sourceType)
	{
		this.sourceType = sourceType;
	}

	public long getNetSongId()
	{
		return netSongId;
	}

	/**
	 * Later detail lookups, purchases and downloads read this field at call time, so a change here
	 * affects all of them.
	 */
	public void setNetSongId(long netSongId)
	{
		this.netSongId = netSongId;
	}
}
