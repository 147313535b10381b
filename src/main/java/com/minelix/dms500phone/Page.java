/*
 * Contract for a container that counts, looks up and removes the child views on its page.
 */
package com.minelix.dms500phone;

import android.view.View;

interface Page {
	public int getPageChildCount();

	public View getChildOnPageAt(int index);

	public int indexOfChildOnPage(View v);

	public void removeViewOnPageAt(int index);

	public void removeAllViewsOnPage();
}
