/*
 * Shows one consumer image full screen. It uses a local file path from the launching intent when
 * that file exists; otherwise it downloads from the intent's URL on a worker thread. After a
 * download, the image is shown and its path is saved in the database for the record id. Back, by
 * button or key, returns result code 1 with the downloaded path, if any, as the "newImagePath"
 * extra.
 */
package com.fenvatia.imdemo.ui.consumer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenvatia.aipim.d.http.DDownImage;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.DBizcardImageView;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.database.CoreDBProvider;

import java.io.File;

public class MyConsumerImageDetail extends Activity implements View.OnClickListener,
		DBizcardImageView.OnTouchImageListen {

	private RelativeLayout defaltImageLayout;
	private ImageView defaltImage;
	private ImageButton ivBack;
	private ProgressBar progressbar;
	private DBizcardImageView divImage;
	private String img_path;
	private String imgUrl, newImagePath;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_detail);
		initView();
		loadImage(getIntent());
	}

	private void initView() {
		ivBack = (ImageButton) findViewById(R.id.ib_back_imagebtn);
		divImage = (DBizcardImageView) findViewById(R.id.div_edit_image);
		defaltImageLayout = (RelativeLayout) findViewById(R.id.d_defalt_image_layout);
		defaltImage = (ImageView) findViewById(R.id.d_defalt_image);
		progressbar = (ProgressBar) findViewById(R.id.d_progressbar);
		ivBack.setOnClickListener(this);
	}

	/**
	 * Reads the "id", "img_path" and "img_url" extras. The id is used only when saving a
	 * downloaded path.
	 */
	private void loadImage(Intent intent) {
		if (intent != null) {
			id = intent.getStringExtra("id");
			img_path = intent.getStringExtra("img_path");
			imgUrl = intent.getStringExtra("img_url");
		}
		// The local file wins only when the path is non-empty and the file exists. Otherwise the
		// URL is tried.
		if (img_path != null && !"".equals(img_path) && new File(img_path).exists()) {
			defaltImageLayout.setVisibility(View.GONE);
			divImage.setVisibility(View.VISIBLE);
			// 已经存储在本地或者已经本地已缓存图片
			divImage.loadImage(img_path, 0, this, true, false);
		} else {
			if (imgUrl != null && !"".equals(imgUrl)) {
				// When Utils.isMobileConnected reports false, a toast appears and only the
				// placeholder layout stays visible.
				if (!Utils.isMobileConnected(MyConsumerImageDetail.this)) {
					ToastUtil.showLollipopToast(getString(R.string.main_No_network), MyConsumerImageDetail.this);
					divImage.setVisibility(View.GONE);
					progressbar.setVisibility(View.GONE);
					defaltImageLayout.setVisibility(View.VISIBLE);
				} else {
					showImageThread(imgUrl);
				}
			}else {// 既无本地图片也无图片地址
				divImage.setVisibility(View.GONE);
				defaltImageLayout.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * Decodes the file at a quarter of its size per side (inSampleSize 4). A null bitmap counts as
	 * an unreadable image; a decoded one is recycled at once.
	 */
	private boolean isNullImage(String imagePath) {
		boolean isNullImage = false;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(imagePath,opts);
		if (bmp == null) {
			isNullImage = true;
		} else {
			bmp.recycle();
		}
		return isNullImage;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back_imagebtn:
			// newImagePath is set only by a download. When a local file was shown, the extra is
			// null.
			Intent in = new Intent();
			in.putExtra("newImagePath", newImagePath);
			setResult(1,in);
			finish();
			break;
		}
	}

	@Override
	public void downTouch() {
		
	}
	
	/**
	 * The placeholder stays visible while downloading. The file name is fixed before the thread
	 * starts, and newImagePath is written on the worker thread before the UI runnable reads it.
	 */
	private void showImageThread(final String Url) {
		defaltImageLayout.setVisibility(View.VISIBLE);
		divImage.setVisibility(View.GONE);
		final String imageName = FileUtil.newImageName() + ".jpg";
		new Thread(new Runnable() {
			@Override
			public void run() {
				DDownImage.get(MyConsumerImageDetail.this);
				newImagePath = DDownImage.downBizImage(Url, imageName);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty returned path is treated as a failed download and leaves the
						// placeholder showing.
						if ("".equals(newImagePath)) {
							defaltImageLayout.setVisibility(View.VISIBLE);
							progressbar.setVisibility(View.GONE);
							divImage.setVisibility(View.GONE);
						} else {
							defaltImageLayout.setVisibility(View.GONE);
							divImage.setVisibility(View.VISIBLE);
							divImage.loadImage(newImagePath, 0, MyConsumerImageDetail.this, true, true);
							// Saves the downloaded file's path against the intent's id.
							CoreDBProvider.getInstance().updateConsumerImagePath(id,newImagePath);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key event, including repeats, returns result 1 with newImagePath, just like
		// the back button.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			Intent in1 = new Intent();
			in1.putExtra("newImagePath", newImagePath);
			setResult(1,in1);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
