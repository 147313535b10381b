/*
 * Stand-in for AndPermission 1.x (com.yanzhenjie.permission), written from this project's caller
 * (ServerMessageFragment): checks through ContextCompat, asks through Android's own permission
 * request from a small headless support Fragment added to the caller (so the answer comes back
 * here even though the caller does not forward onRequestPermissionsResult), and reports the real
 * outcome to the PermissionListener.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AndPermission {
	private static final String FRAGMENT_TAG = "com.yanzhenjie.permission.request";

	private AndPermission() {
	}

	public static Request with(Fragment fragment) {
		return new Request(fragment);
	}

	public static boolean hasPermission(Context context, String... permissions) {
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** 被拒绝且系统不再弹出申请框（“不再询问”）时为 true */
	public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
		if (!(context instanceof Activity)) {
			return false;
		}
		for (String p : deniedPermissions) {
			if (!hasPermission(context, p)
					&& !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, p)) {
				return true;
			}
		}
		return false;
	}

	/** 打开本应用的系统设置页，返回时走 fragment 的 onActivityResult(requestCode) */
	public static SettingDialog defineSettingDialog(Fragment fragment, int requestCode) {
		return new SettingDialog(fragment, requestCode);
	}

	public static final class SettingDialog {
		private final Fragment mFragment;
		private final int mRequestCode;

		SettingDialog(Fragment fragment, int requestCode) {
			mFragment = fragment;
			mRequestCode = requestCode;
		}

		/**
		 * Here execute() opens this app's system settings page straight away, with no dialog shown
		 * first. In AndPermission, SettingDialog first shows a confirmation dialog and opens the
		 * settings page only when its positive button is pressed.
		 */
		public void execute() {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", mFragment.getActivity().getPackageName(), null));
			mFragment.startActivityForResult(intent, mRequestCode);
		}
	}

	public static final class Request implements Rationale {
		private final Fragment mFragment;
		private int mRequestCode;
		private String[] mPermissions = new String[0];
		private RationaleListener mRationaleListener;
		private PermissionListener mListener;

		Request(Fragment fragment) {
			mFragment = fragment;
		}

		public Request requestCode(int requestCode) {
			mRequestCode = requestCode;
			return this;
		}

		public Request permission(String[]... groups) {
			Set<String> all = new LinkedHashSet<String>();
			for (String[] group : groups) {
				for (String p : group) {
					all.add(p);
				}
			}
			mPermissions = all.toArray(new String[0]);
			return this;
		}

		public Request rationale(RationaleListener listener) {
			mRationaleListener = listener;
			return this;
		}

		public Request callback(PermissionListener listener) {
			mListener = listener;
			return this;
		}

		public void start() {
			List<String> denied = denied();
			if (denied.isEmpty()) {
				if (mListener != null) {
					mListener.onSucceed(mRequestCode, toList(mPermissions));
				}
				return;
			}
			if (mRationaleListener != null) {
				for (String p : denied) {
					if (mFragment.shouldShowRequestPermissionRationale(p)) {
						mRationaleListener.showRequestPermissionRationale(mRequestCode, this);
						return;
					}
				}
			}
			resume();
		}

		@Override
		public void resume() {
			FragmentManager fm = mFragment.getChildFragmentManager();
			RequestFragment f = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
			if (f == null) {
				f = new RequestFragment();
				fm.beginTransaction().add(f, FRAGMENT_TAG).commitNowAllowingStateLoss();
			}
			f.mRequest = this;
			f.requestPermissions(denied().toArray(new String[0]), mRequestCode);
		}

		@Override
		public void cancel() {
			// 放弃本次申请，不回调
		}

		private List<String> denied() {
			List<String> denied = new ArrayList<String>();
			for (String p : mPermissions) {
				if (!hasPermission(mFragment.getActivity(), p)) {
					denied.add(p);
				}
			}
			return denied;
		}

		void onResult(int requestCode, String[] permissions, int[] grantResults) {
			if (mListener == null) {
				return;
			}
			List<String> granted = new ArrayList<String>();
			List<String> denied = new ArrayList<String>();
			for (int i = 0; i < permissions.length; i++) {
				if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					granted.add(permissions[i]);
				} else {
					denied.add(permissions[i]);
				}
			}
			if (permissions.length == 0) {
				// 申请被打断，按未授予处理
				denied = denied();
			}
			if (denied.isEmpty()) {
				mListener.onSucceed(requestCode, granted);
			} else {
				mListener.onFailed(requestCode, denied);
			}
		}

		private static List<String> toList(String[] a) {
			List<String> l = new ArrayList<String>();
			for (String s : a) {
				l.add(s);
			}
			return l;
		}
	}

	/** 无界面的子 Fragment，接收系统权限申请结果 */
	public static class RequestFragment extends Fragment {
		Request mRequest;

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			Request request = mRequest;
			mRequest = null;
			if (request != null) {
				request.onResult(requestCode, permissions, grantResults);
			}
		}
	}
}
