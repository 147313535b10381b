/*
 * Hosts the main menu fragment in the shared base layout and lets callers change the screen
 * background.
 */
package com.minelix.solo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;

import com.minelix.solo.fragment.MainMenuFragment;
import com.minelix.solo.util.UtilFile;
import com.minelix.solo.util.UtilHelp;

import java.io.File;

public class MainMenuActivity extends BaseSimpleSupportFragmentActivity
{
  private MainMenuFragment mMainMenuFragment = null;

  private static final String TAG = "MainMenuActivity";

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_base);
    this.mMainMenuFragment = new MainMenuFragment();
    FragmentTransaction localFragmentTransaction = this.mFragmentManager.beginTransaction();
    localFragmentTransaction.replace(R.id.content, this.mMainMenuFragment);
    localFragmentTransaction.commitAllowingStateLoss();
    
    // In debuggable builds only, writes the screen width, height, density and densityDpi as one
    // GBK text line to metric.txt in the tmp storage directory.
    if(UtilHelp.isApkDebugable(this))
    {
    	DisplayMetrics dm = UtilHelp.getScreenMetrics(this);
    	String s = "width:" + dm.widthPixels + " height:" + dm.heightPixels + " density:" + dm.density + " densitydpi:" + dm.densityDpi;
    	String filePath = mAppContext.getStorageDirectory("tmp") + File.separator + "metric.txt";
    	UtilFile.writeFile(filePath, s, "GBK");
    }
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }

  public void changeBackgroundImage(int backgroundImageResId)
  {
    View localView = findViewById(R.id.root);
    // Layouts without a root view leave the background unchanged.
    if (localView != null)
    {
      localView.setBackgroundResource(backgroundImageResId);
    }
  }
}
