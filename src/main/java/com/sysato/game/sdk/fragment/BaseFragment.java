/*
 * Base class for the SDK screens. It keeps one reusable loading dialog and holds the attached
 * activity as context between onAttach and onDetach. Its key and activity-result hooks return
 * false until a subclass overrides them. A static cache keyed by integer id lets one fragment pass
 * an object, such as a listener, to another by handing over only the id.
 */
package com.sysato.game.sdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.sysato.game.sdk.feedback.LoadingDialog;

public class BaseFragment extends Fragment {

	protected Context context;

	private static final String TAG = BaseFragment.class.getSimpleName();
	private static int nextId = 0;
	private LoadingDialog loadingDialog;

	public void showLoading(String msg, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// The first call builds the dialog and later calls reconfigure the same one. The cancel
		// listener is attached only when cancelable is true, so with false any listener passed in
		// is not installed.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
			loadingDialog.setLoadingText(msg);
			loadingDialog.setCancelable(cancelable);
			if (cancelable) {
				loadingDialog.setOnCancelListener(cancelListener);
			}
		} else {
			loadingDialog.setCancelable(cancelable);
			if (cancelable) {
				loadingDialog.setOnCancelListener(cancelListener);
			}
			loadingDialog.setLoadingText(msg);
		}
		if(loadingDialog!=null)
			loadingDialog.show();
	}

	public void dismissLoading() {
		if (loadingDialog != null){
			try{
				// Clearing the field lets the next showLoading build a fresh dialog; if dismiss
				// throws IllegalArgumentException, the field keeps the old dialog.
				loadingDialog.dismiss();
				loadingDialog = null;
			}catch (IllegalArgumentException e) {
			}
		}
	}

	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		context = null;
	}

	public boolean handleKeyEvent(KeyEvent event) {
		return false;
	}
 
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	/**
	 * Static, so entries outlive the fragments that stored them until removeObject is called. Ids
	 * start at 0 and increase by one per storeObject, and a missing id reads back as null.
	 */
	private static SparseArray<Object> objectCache = new SparseArray<Object>();

	/**
	 * 把 object 存在列表里 以便在 fragment 之间传递数据
	 * 
	 */
	public static int storeObject(Object obj) {
		int id = nextId++;
		objectCache.put(id, obj);
		return id;
	}

	protected static Object getObject(int id) {
		return objectCache.get(id);
	}

	protected static void removeObject(int id) {
		objectCache.remove(id);
	}
}
