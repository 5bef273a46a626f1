/*
 * Hosts one SDK screen in a full-screen frame with no title bar. The "auto_action" extra picks a
 * fragment, which gets the whole intent extras as its arguments and fills a container whose id is
 * generated at runtime. The hosted fragment gets the first chance at key events and activity
 * results. The activity also asks PermissionHelper for the overlay permission and acts as its
 * callback: it logs each outcome and shows an explanation dialog whose button can trigger a second
 * request.
 */
package com.sysato.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.sysato.game.sdk.fragment.AccountFragment;
import com.sysato.game.sdk.fragment.BaseFragment;
import com.sysato.game.sdk.fragment.ChangePasswordFragment;
import com.sysato.game.sdk.fragment.FeedbackFragment;
import com.sysato.game.sdk.fragment.InvitationFragment;
import com.sysato.game.sdk.fragment.LoginFragment2;
import com.sysato.game.sdk.fragment.LoginFragment3;
import com.sysato.game.sdk.fragment.PayFragment;
import com.sysato.game.sdk.fragment.ProfileFragment;
import com.sysato.game.sdk.fragment.QueryFragment;
import com.sysato.game.sdk.fragment.SettingsFragment;
import com.sysato.game.sdk.fragment.ShareFragment;
import com.sysato.game.sdk.utils.IdUtils;

import java.util.Arrays;

public class SysatoActivity extends Activity implements OnPermissionCallback {
	public BaseFragment fragment;
	
	/**
	 * Only element 0 is requested in onCreate; the whole array is checked again when an
	 * explanation is needed.
	 */
	private static final String[] overlayPermissions = { "android.permission.SYSTEM_ALERT_WINDOW" };

	private PermissionHelper permissionHelper;

	private String[] declinedPermissions;
	/**
	 * One dialog shared by createDeclinedDialog and createExplanationDialog; each call rewrites
	 * its button and message, so the most recent caller's permissions are the ones requested.
	 */
	private AlertDialog explanationDialog;

	private boolean explanationShown;

	/**
	 * Id of the root FrameLayout; fragment lookups use findFragmentById with it, so the hosted
	 * fragment must be placed in this container.
	 */
	private int containerId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		FrameLayout fl = new FrameLayout(getApplicationContext());
		// A view built in code has no id until one is set, and FragmentTransaction.replace needs a
		// view id to target.
		fl.setId(IdUtils.generateViewId());
		containerId = fl.getId();
		setContentView(fl);
		
		Bundle bundle = getIntent().getExtras();
		// The cast unboxes the extra to an int; callers in SysatoUtils put an int code here, for
		// example 3 for pay.
		int action = (Integer)bundle.get("auto_action");
		
		fragment = createFragment(action);
		if(fragment != null){
			FragmentTransaction tran = getFragmentManager().beginTransaction();
			// Arguments are the full extras, so keys such as listener_id, pay_item_id or
			// invite_text reach the fragment as the caller set them.
			fragment.setArguments(bundle);
			tran.replace(containerId, fragment, "PayFragment");
			tran.commit();
		}

		permissionHelper = PermissionHelper.getInstance(this);
		
		// Runs after the fragment transaction is queued, so the screen is set up whatever the
		// permission outcome; results come back through the OnPermissionCallback methods below.
		permissionHelper.request(overlayPermissions[0]);
	}
	
	/**
	 * Codes match those SysatoUtils sets: 1 login, 2 query, 3 pay, 4 change password, 5 share, 6
	 * invitation. Any unlisted value gives null, and the container stays empty.
	 */
	private BaseFragment createFragment(int action){
		BaseFragment fragment = 
			1 == action ? new LoginFragment3() :
		    7 == action ? new LoginFragment2() :
			4 == action ? new ChangePasswordFragment() :
		    2 == action ? new QueryFragment() :
		    3 == action ? new PayFragment() :
		    5 == action ? new ShareFragment() :
		    6 == action ? new InvitationFragment() :
		    8 == action ? new AccountFragment() :
			9 == action ? new FeedbackFragment() :
			10 == action ? new ProfileFragment() :
			11 == action ? new SettingsFragment() :
		    null;
		return fragment;
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Looked up on each event, not read from the field, so whichever fragment now fills the
    	// container decides; returning true stops normal handling, such as Back closing the
    	// activity.
    	BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(containerId);

        if(fragment != null){
        	if( fragment.handleKeyEvent(event) ) {
        		return true;
        	}
        }
    	
        return super.dispatchKeyEvent(event);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PermissionHelper sees every result before the fragment does, whatever the request code.
		permissionHelper.onActivityForResult(requestCode);
		
		BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(containerId);
		if(fragment != null){
			fragment.handleActivityResult(requestCode, resultCode, data);
		}

	}
	
	@Override
	public void onPermissionGranted(@NonNull String[] permissionName) {
		Log.i("onPermissionGranted", "Permission(s) " + Arrays.toString(permissionName) + " Granted");
	}

	@Override
	public void onPermissionDeclined(@NonNull String[] permissionName) {
		Log.i("onPermissionDeclined", "Permission(s) " + Arrays.toString(permissionName) + " Declined");
	}

	@Override
	public void onPermissionPreGranted(@NonNull String permissionsName) {
		Log.i("onPermissionPreGranted", "Permission( " + permissionsName + " ) preGranted");
	}

	@Override
	public void onPermissionNeedExplanation(@NonNull String permissionName) {
		Log.i("NeedExplanation", "Permission( " + permissionName + " ) needs Explanation");

		// Before any explanation has been shown, every overlay permission still declined is
		// listed, one per line, and the dialog offers to request them all; otherwise only the
		// named permission is explained.
		if (!explanationShown) {
			declinedPermissions = PermissionHelper.declinedPermissions(this, overlayPermissions);
			StringBuilder stringBuilder = new StringBuilder(declinedPermissions.length);
			if (declinedPermissions.length > 0) {
				for (String s : declinedPermissions) {
					stringBuilder.append(s).append("\n");
				}
			}

			AlertDialog dialog = createDeclinedDialog(declinedPermissions, stringBuilder.toString());

			// The shared dialog may already be visible from an earlier callback, and in that case
			// it is not shown a second time.
			if (!dialog.isShowing()) {
				dialog.show();
			}

		}else {
			createExplanationDialog(permissionName).show();
		}

	}

	@Override
	public void onPermissionReallyDeclined(@NonNull String permissionName) {
		Log.i("ReallyDeclined", "Permission " + permissionName + " can only be granted from settingsScreen");
	}

	@Override
	public void onNoPermissionNeeded() {
		IdUtils.log("不用申请权限");
	}

	/**
	 * Creates explanationDialog on first use, then reuses it; the Request button asks again for
	 * the given permissions through requestAfterExplanation.
	 */
	public AlertDialog createDeclinedDialog(final String[] permission, String s) {
		if (explanationDialog == null) {
			explanationDialog = new AlertDialog.Builder(this)
					.setTitle("Permission Needs Explanation")
					.create();
		}
		explanationDialog.setButton(Dialog.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				permissionHelper.requestAfterExplanation(permission);
			}
		});
		explanationDialog.setMessage("Permissions need explanation (" + s + ")");
		return explanationDialog;
	}

	/**
	 * Uses the same shared dialog as createDeclinedDialog, but for a single permission name.
	 */
	public AlertDialog createExplanationDialog(final String permission) {
		if (explanationDialog == null) {
			explanationDialog = new AlertDialog.Builder(this)
					.setTitle("Permission Needs Explanation")
					.create();
		}
		explanationDialog.setButton(Dialog.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				permissionHelper.requestAfterExplanation(permission);
			}
		});
		explanationDialog.setMessage("Permission need explanation (" + permission + ")");
		return explanationDialog;
	}

}
