/*
 * Shows a picture whose file path arrives in the "path" intent extra. onCreate loads it through
 * PictureUtil, enlarges it 2.5 times and hands it to a ViewScroll. onClick then forwards the zoom
 * and rotate button presses to that ViewScroll. The save button writes the held bitmap as a JPEG
 * into DCIM/cc on external storage. onDestroy recycles the held bitmap.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.util.PictureUtil;
import com.fenvatia.imdemo.util.phoneview.FileUtils;
import com.fenvatia.imdemo.util.phoneview.ImageUtil;
import com.fenvatia.imdemo.util.phoneview.Utility;
import com.fenvatia.imdemo.view.ViewScroll;

import java.io.File;

/**
 * [图片显示]
 * @ClassName PhotoView.java
 */
public class PhotoView extends Activity implements OnClickListener{

	private static final String TAG = "PhotoView";
	
	/**
	 * bitmapImage holds the enlarged picture given to viewScroll; saveImg writes this same bitmap
	 * and onDestroy recycles it.
	 */
	private Bitmap bitmapImage, bitmapMaxImage;
	private ViewScroll viewScroll;
	private ImageButton rotateLeft, rotateRight, zoomOut, zoomIn , back , save;
	
	private String account = "";
	
	private String bigPath = "";
	private String netPath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication)getApplication()).addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_view_photo);
		
		viewScroll = (ViewScroll) findViewById(R.id.iv_photo);
		zoomIn = (ImageButton) findViewById(R.id.btn_zoom_in);
		zoomOut = (ImageButton) findViewById(R.id.btn_zoom_out);
		rotateLeft = (ImageButton) findViewById(R.id.btn_retate_anticlockwise);
		rotateRight = (ImageButton) findViewById(R.id.btn_retate_clockwise);
		back = (ImageButton) findViewById(R.id.toolbar_back);
		save = (ImageButton) findViewById(R.id.toolbar_save);
		
		zoomIn.setOnClickListener(this);
		zoomOut.setOnClickListener(this);
		rotateLeft.setOnClickListener(this);
		rotateRight.setOnClickListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		
		String imgPath = getIntent().getStringExtra("path");
		// Both the load and the 2.5x scaling can run out of memory; an OutOfMemoryError from
		// either leaves bitmapImage null, so the else branch below closes the screen.
		try {
			bitmapImage = PictureUtil.loadBigPictureFromPath(imgPath);
			// A failed load shows a toast and finishes; the return keeps the scaling and
			// viewScroll.start from running on a finishing activity.
			if(bitmapImage == null){
				Toast.makeText(PhotoView.this, R.string.find_no_pic, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			// The scaled copy replaces the loaded one, e.g. a 400x300 picture becomes 1000x750.
			bitmapImage = zoomBitmap(2.5f, bitmapImage);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmapImage = null;
		}
		if(bitmapImage!=null){
			viewScroll.start(this, bitmapImage);
		}else {
			// This path finishes with RESULT_OK and an empty intent, without showing a toast.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		
		// The boolean tells ViewScroll the direction: rotate(true) is anticlockwise and
		// zoomImg(true) is zoom in.
		switch (v.getId()) {
			case R.id.btn_retate_anticlockwise:
				viewScroll.rotate(true);
				break;
				
			case R.id.btn_retate_clockwise:
				viewScroll.rotate(false);
				break;
				
			case R.id.btn_zoom_in:
				viewScroll.zoomImg(true);
				break;
				
			case R.id.btn_zoom_out:
				viewScroll.zoomImg(false);
				break;
				
			case R.id.toolbar_save:
				saveImg();
				break;
				
			case R.id.toolbar_back:
				finish();
				break;
				
			default:
				break;
		}
	}
	
	private void saveImg(){
        // The name is the current time formatted by Utility.savePhotoName plus ".jpg".
        String fileName = Utility.savePhotoName.format(System.currentTimeMillis()) + ".jpg";
        //如果sd卡不存在或无法使用，则无法把照片保存到本地
        if(!FileUtils.isExistSdCard()){
            Toast.makeText(this, getString(R.string.photoview_insert_sd_card), Toast.LENGTH_SHORT).show();
            return;
        }
        FileUtils fileUtils = new FileUtils();
        // The folder is created only when isFileExist reports that it is missing.
        String path = fileUtils.getSDPATH()+"DCIM"+File.separator+"cc";
        //检查照片的存储路径是否存在
        if(!fileUtils.isFileExist(path)){
            fileUtils.creatSDDir(path);
        }

        try {
            ImageUtil.saveBmp(bitmapImage , path + File.separator + fileName);
            //因为照片已经保存在本地,所以这里要禁用save按钮
            save.setEnabled(false);
            // The toast shows the full path of the written file on a second line.
            Toast.makeText(this, getString(R.string.photoview_file_save_dir)+":"+"\n"+path+File.separator+fileName, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // On any exception the save button stays enabled, so the user can try again.
            Toast.makeText(this, getString(R.string.photoview_file_save_failed), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where onCreate finished without a bitmap.
		if (bitmapImage != null) {
			bitmapImage.recycle();
		}

	}
	
	/**
	 * Returns a new bitmap scaled by scale on both sides, with filtering. The input bitmap is
	 * left as it is.
	 */
	private Bitmap zoomBitmap(final float scale , final Bitmap bitmap){
		Matrix matrix = new Matrix();  
		matrix.postScale(scale, scale); //长和宽放大缩小的比例
		// The source rectangle covers the whole bitmap, and filtering is on so the enlarged pixels
		// are smoothed.
		return Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(), bitmap.getHeight(),matrix,true);
	}
}
