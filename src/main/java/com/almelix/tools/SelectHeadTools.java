package com.almelix.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.almelix.config.Configs;
import com.almelix.kafeiji.R;

/**
 * 选择头像: the take-photo / album / cancel dialog, and the crop request. Results come back to the
 * activity's onActivityResult under the codes of Configs.SystemPicture.
 */
public class SelectHeadTools {

	/**
	 * Shows pop_photograph at the bottom of the screen. tv_photograph takes a photo into uri,
	 * tv_photo picks from the album, tv_cancel closes the dialog.
	 */
	public static void openDialog(final Activity activity, final Uri uri) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pop_photograph);
		// 拍照
		dialog.findViewById(R.id.tv_photograph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				activity.startActivityForResult(intent, Configs.SystemPicture.PHOTO_REQUEST_TAKEPHOTO);
			}
		});
		// 相册
		dialog.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				activity.startActivityForResult(intent, Configs.SystemPicture.PHOTO_REQUEST_GALLERY);
			}
		});
		// 取消
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * 裁剪图片: a square crop of size × size pixels, returned as the "data" extra.
	 */
	public static void startPhotoZoom(Activity activity, Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// 宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出图片大小
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, Configs.SystemPicture.PHOTO_REQUEST_CUT);
	}
}
