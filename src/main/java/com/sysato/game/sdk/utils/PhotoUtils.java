package com.sysato.game.sdk.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A new avatar picture: takePhoto and pickPhoto start the camera or the picker through the
 * fragment's activity, so the result comes back through SysatoActivity.onActivityResult to the
 * fragment's handleActivityResult, which hands it to onActivityResult here. That saves the picture
 * to a file (a centred square when crop was asked) and broadcasts ACTION_GET_PHOTO_FINISH with the
 * file's path as "pic_url" to this app's own receivers.
 */
public class PhotoUtils {
	public static final String ACTION_GET_PHOTO_FINISH = "com.sysato.game.sdk.intent.action.get_photo_finish";
	private static final int REQUEST_TAKE_PHOTO = 0x7301;
	private static final int REQUEST_PICK_PHOTO = 0x7302;
	// Picked pictures are decoded down to about this size; the camera answers a small one anyway.
	private static final int PICTURE_SIZE = 480;
	private static boolean cropPending;

	public static void takePhoto(Fragment fragment, boolean crop) {
		cropPending = crop;
		fragment.getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
				REQUEST_TAKE_PHOTO);
	}

	public static void pickPhoto(Fragment fragment, boolean crop) {
		cropPending = crop;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		fragment.getActivity().startActivityForResult(intent, REQUEST_PICK_PHOTO);
	}

	/** Results of other requests, cancelled ones and unreadable pictures are left alone. */
	public static void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
		if ((requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_PICK_PHOTO)
				|| resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Context context = fragment.getActivity();
		try {
			Bitmap picture;
			if (requestCode == REQUEST_TAKE_PHOTO) {
				// Without EXTRA_OUTPUT the camera answers its picture in the "data" extra.
				picture = data.getParcelableExtra("data");
			} else {
				// Read twice: once for the size, then decoded down to about PICTURE_SIZE.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				decode(context, data.getData(), options);
				options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / PICTURE_SIZE);
				options.inJustDecodeBounds = false;
				picture = decode(context, data.getData(), options);
			}
			if (picture == null) {
				return;
			}
			if (cropPending) {
				int size = Math.min(picture.getWidth(), picture.getHeight());
				picture = Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2,
						(picture.getHeight() - size) / 2, size, size);
			}
			File file = new File(context.getCacheDir(), "photo.jpg");
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();

			Intent intent = new Intent(ACTION_GET_PHOTO_FINISH);
			intent.setPackage(context.getPackageName());
			intent.putExtra("pic_url", file.getAbsolutePath());
			context.sendBroadcast(intent);
		} catch (Exception e) {
			LogUtils.log("PhotoUtils: the picture could not be saved: " + e);
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
