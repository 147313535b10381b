/*
 * Callback that receives a clicked page's view and its position.
 */
package com.minelix.solo.coverflow.core;

import android.view.View;

public interface PageItemClickListener {

	public void onItemClick(View view, int position);

}
