/*
 * After the superclass handles the unfavorite action, removes each checked content row from
 * mOriInfoList and redraws the list from what remains; rows of other types are skipped.
 */
package com.minelix.solo.fragment;

import com.minelix.solo.adapter.CommonBatchEditListItemInfo;
import com.minelix.solo.adapter.ListItemType;

public class FavoriteBatchEditFragment extends CommonBatchEditFragment {
	private final static String TAG = "FavoriteBatchEditFragment";
	@Override
	public void onClickBtnUnFavorite() {
		super.onClickBtnUnFavorite();
		
		for(CommonBatchEditListItemInfo remoteTrackInfo: listTrack)
		{
			if(remoteTrackInfo.type == ListItemType.CONTENT)
			{
				if(remoteTrackInfo.isChecked)
				{
					mOriInfoList.remove(remoteTrackInfo);
				} 
			}
		}
		updateTrackListUi(mOriInfoList);
	}
	
    @Override
    public String getFragmentName() {
        return TAG;
    }

}
