/*
 * Holds a list of Document entries together with selection state for batch actions. Each Document
 * carries its own checkbox flag, while checkedNum is a running counter kept in step by setChecked,
 * selectAll, unSelectAll and removeChecked; getCheckedDocsCounts recounts from the flags instead.
 * Checked entries can be turned into an id list or have their image files deleted. They can also
 * be re-encoded as JPEG copies under the compress_images folder of App.getBaseDir() and returned
 * as file Uris for sharing.
 */
package com.fenvatia.aipim.d.vo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.other.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DocumentList extends ArrayList<Document> {

	private static final long serialVersionUID = -6951101413687693627L;

	//当前录入到第几张
	public int bizcardPosition = -1;
	
	//当前已经勾选数量
	public int checkedNum = 0;
	
	//是删除状态还是保存状态(1为保存状态， 2为删除状态)
	public int isFinal = 1;
	
	//所有结果的名片id
	public ArrayList<String> ids = new ArrayList<String>();
	public String totalCount;
	
	//批量操作需要返回数据
	public ArrayList<Long> getCheckedBizIds() {
		// Ids come out in list order, one per checked entry; when nothing is checked the result is
		// an empty list.
		ArrayList<Long> bizIds = new ArrayList<Long>();
		for(Document bizcard : this) {
			if(bizcard.isChecked) {
				bizIds.add(Long.valueOf(bizcard.id));
			}
		}
		return bizIds;
	}
	
	/**
	 * 删除勾选的图片
	 */
	public void deleteCheckedDocs(List<Document> bizcards) {
		for(Document bizcard : bizcards) {
			if(bizcard.isChecked && bizcard.imagePath != null && !"".equals(bizcard.imagePath)) {
				FileUtil.deleteFile(bizcard.imagePath);
				// The companion file name drops the last two characters of imagePath and appends
				// "_1", so "card_0" maps to "card_1".
				String sourceImagePath = bizcard.imagePath.substring(0, bizcard.imagePath.length() - 2) + "_1";
				FileUtil.deleteFile(sourceImagePath);
			}
		}
	}
	
	public int getCheckedDocsCounts() {
		int count = 0;
		for(Document bizcard : this) {
			if(bizcard.isChecked)
				count++;
		}
		return count;
	}
	
	//设置勾选状态
	public void setChecked(int position, boolean checked) {
		// A position at or past size() is ignored, and unchecking never takes the counter below
		// zero.
		if(size() > position) {
			get(position).isChecked = checked;
			if(checked)
				checkedNum++;
			else if(checkedNum > 0)
				checkedNum--;
		}
	}
	
	//取消勾选状态
	public void clearChecked() {
		// Only the flags are reset here and checkedNum is left as it is, which is why unSelectAll
		// zeroes the counter separately.
		for(Document bizcard : this) {
			bizcard.isChecked = false;
		}
	}
	
	//全选
	public void selectAll() {
		for(Document bizcard : this) {
			bizcard.isChecked = true;
		}
		checkedNum = size();
	}
	
	//都不选
	public void unSelectAll() {
		clearChecked();
		checkedNum = 0;
	}
	
	//是否被勾选
	public boolean isChecked(int position) {
		return this.get(position).isChecked;
	}
	
	//删除勾选
	public void removeChecked() {
		int len = size();
		// Walking from the end keeps unvisited indices stable after a removal: with size 3 and
		// entries 1 and 2 checked, index 2 is removed first, then index 1.
		for(int i = len - 1; i >= 0; i--) {
			if(this.get(i).isChecked) {
				remove(i);
				checkedNum--;
			}
		}
	}
	
	/**
	 * 一键分享使用图片路径
	 */
	public ArrayList<Uri> getCheckedImgUri() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for(int i=0; i<this.size(); i++) {
			
			// Each checked entry whose image exists is rewritten as a JPEG named after its file in
			// compress_images. The Uri is added only if that JPEG exists afterwards, so when
			// decoding fails a copy written earlier can still be picked up.
			if(this.get(i).isChecked && this.get(i).imagePath != null) {
				File file = new File(this.get(i).imagePath);
				if(file.exists()) {
					try {
						Bitmap mBitmap = revitionImage(this.get(i).imagePath);
						if(mBitmap != null) {
							String name = FileUtil.getFilenameByPath(this.get(i).imagePath);
							saveMyBitmap(name, mBitmap);
							mBitmap.recycle();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					File file1 = new File(App.getBaseDir() + "/compress_images/" + FileUtil.getFilenameByPath(this.get(i).imagePath) + ".jpg");
					if(file1.exists()) {
						uris.add(Uri.fromFile(file1));
					}
				}
			}
		}
		return uris;
	}
	
	/**
	 * Reads only the dimensions first, then decodes for real. An image wider than 1000 or taller
	 * than 2000 pixels is decoded at half size, e.g. 1200 x 900 becomes 600 x 450; smaller images
	 * are decoded at full size.
	 */
	private Bitmap revitionImage(String path) throws IOException{
		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		
		if(opts.outWidth > 1000 || opts.outHeight > 2000){
			opts.inSampleSize = 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
	
	/**
	 * Decodes at one tenth per side, re-encodes to JPEG in memory and measures that, then finds
	 * the smallest shift i with both sides >> i at most size. For example, 400 x 300 with size 100
	 * gives i = 2, since 100 x 75 fits, and the in-memory copy is then decoded with a sample of 4.
	 */
	private Bitmap revitionImageSize(String path,int size) throws IOException{
		Bitmap bm;
		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 10;
		bm = BitmapFactory.decodeFile(path, opts);
		
		InputStream temp = Bitmap2InputStream(bm);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeStream(temp,null,options);
		temp.close();
		
		int i=0;
		while(true){
			if ((options.outWidth >> i <= size)&& (options.outHeight >> i <= size)){
				break;
			}
			i += 1;
		}
		
		temp = Bitmap2InputStream(bm);
		// 2 to the power i matches the shift found by the loop, so the decoded size is the one the
		// bounds test accepted.
		options.inSampleSize=(int)Math.pow(2.0,i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap1 = BitmapFactory.decodeStream(temp, null, options);
		bm.recycle();
		return bitmap1;
	}
	  
	/**
	 * Encodes the whole bitmap as JPEG at quality 100 into memory and returns a stream over those
	 * bytes, so BitmapFactory.decodeStream can read it again.
	 */
	public InputStream Bitmap2InputStream(Bitmap bm) { 
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
		return new ByteArrayInputStream(baos.toByteArray()); 
	}
	
	/**
	 * Writes a quality-100 JPEG to compress_images/<bitName>.jpg, replacing any earlier file of
	 * that name; if the file cannot be opened it logs the error and returns without writing.
	 */
	private void saveMyBitmap(String bitName,Bitmap mBitmap) {
		File compress_images = new File(App.getBaseDir() + "/compress_images/");
		if(!compress_images.exists()) {
			compress_images.mkdirs();
		}
		File f = new File(App.getBaseDir() + "/compress_images/" + bitName + ".jpg");

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
