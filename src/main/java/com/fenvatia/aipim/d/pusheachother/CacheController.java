/*
 * Downloads a remote XML list of apps and their logo images, caching both under a
 * language-specific folder on external storage. loadConfigXML fetches and parses the config,
 * compares its version code with the copy cached under the URL's file name, sets isNeedUpdate and
 * writes config.xml; if the download fails it parses the cached copy instead. loadLogoBitmap reads
 * isNeedUpdate to decide whether to refetch a logo, so its result reflects the latest config only
 * after loadConfigXML has run. One shared instance serves the whole process.
 */
package com.fenvatia.aipim.d.pusheachother;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.fenvatia.aipim.d.pusheachother.model.PushEachOtherConfig;
import com.fenvatia.aipim.d.xinge.ImageUtil;
import com.fenvatia.aipim.m.util.FileUtil;
import com.fenvatia.aipim.m.util.SystemUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CacheController {
	private static CacheController instance;
	/**
	 * The constructor appends "/zh" or "/en" to this once, which holds only because getInstance
	 * builds a single instance.
	 */
	private static String cacheRoot = Environment.getExternalStorageDirectory().getPath()  + "/docs_matter/hotsoftware";
	private static final String CONFIG_FILE_NAME  = "config.xml";
	/**
	 * True after loadConfigXML when no cached config existed or its version code differed.
	 */
	private boolean isNeedUpdate = false;
	
	private CacheController(){
		// Only the exact value "zh_CN" selects the zh folder; every other language uses en.
		if("zh_CN".equals(SystemUtil.getCurrentSystemLanguage())){
			cacheRoot += "/zh";
		}else{
			cacheRoot += "/en";
		}
		File f = new File(cacheRoot);
		if(!f.exists()){
			f.mkdirs();
		}
	}
	
	/**
	 * Synchronized so concurrent first calls cannot build two instances and append the language
	 * suffix twice.
	 */
	public synchronized static CacheController getInstance(){
		if(instance == null){
			instance = new CacheController();
		}
		return instance;
	}

	public PushEachOtherConfig loadConfigXML(String address){
		PushEachOtherConfig config = null;
		InputStream localStream = null;
		InputStream cacheStream = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(address);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Connection failures and error responses surface as exceptions from the request that
			// follows, sending control to the cached-copy fallback.
			conn.setConnectTimeout(5000);
			is = conn.getInputStream();
			if(is == null){
				return null;
			}
		} catch (Exception e) {
			// Network unavailable: fall back to the cached copy
			try {
				localStream = readLocalFile(address);
				config = PullConfigParser.parse(localStream);
				localStream.close();
				return config;
			} catch (Exception e1) {
				return null;
			} finally {
				closeQuietly(localStream);
			}
		}
		
		
		try {
			// The body is buffered in memory so it can be read twice: once to parse and once to
			// write to disk.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) > -1 ) {
				baos.write(buffer, 0, len);
			}
			baos.flush();
			
			cacheStream = new ByteArrayInputStream(baos.toByteArray());
			InputStream is1 = new ByteArrayInputStream(baos.toByteArray());
			config = PullConfigParser.parse(is1);
			localStream = readLocalFile(address);
			// Reset on each call so a true from an earlier call does not linger.
			isNeedUpdate = false;
			if(localStream == null){
				isNeedUpdate = true;
				saveInputStream(cacheStream,CONFIG_FILE_NAME); 
				is1.close();
				cacheStream.close();
				return config;
				
			}else{
				PushEachOtherConfig oldConfig = PullConfigParser.parse(localStream);
				// For example, downloaded version 3 against cached 2 sets the flag, while 3
				// against 3 leaves it false; the cache is rewritten either way.
				if(config.getVersionCode() != oldConfig.getVersionCode()){
					isNeedUpdate = true;
				}
			}
			
			saveInputStream(cacheStream,CONFIG_FILE_NAME); 
			is1.close();
			cacheStream.close();
			localStream.close();
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on every exit, including the early return, closing the network and cache
			// streams and disconnecting.
			closeQuietly(is);
			closeQuietly(localStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return config;
	}
	
	private void closeQuietly(InputStream in){
		if(in == null){
			return;
		}
		try {
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the file is absent or cannot be opened; the caller closes the stream.
	 */
	private InputStream readLocalFile(String url){
		String strFileName = FileUtil.getFileName(url);
		String path = cacheRoot + File.separator + strFileName;
		File file = new File(path);
		FileInputStream fs = null;
		if (file.exists()) {
			try {
				fs = new FileInputStream(file);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return fs;
	}
	
	
	public Bitmap loadLogoBitmap(String logoUrl) throws Exception{
		String strFileName = FileUtil.getFileName(logoUrl);
		String path = cacheRoot + File.separator + strFileName;
		File file = new File(path);
		Bitmap bitmap = null;
		// A logo is fetched again when it is not cached or when the last config load flagged an
		// update; otherwise it is decoded from disk.
		if (!file.exists() || isNeedUpdate) {
			bitmap = ImageUtil.getImage(logoUrl);
			if(bitmap == null){
				return null;
			}
			InputStream stream = Bitmap2InputStream(bitmap);
			saveInputStream(stream, strFileName);
		}else{
			bitmap = getDiskBitmap(path);
		}
		return bitmap;
	}
	
	
	private InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}
	
	private Bitmap getDiskBitmap(String pathString) 
	{ 
		Bitmap bitmap = null; 
		try 
		{ 
			File file = new File(pathString); 
			if(file.exists()) 
			{ 
				bitmap = BitmapFactory.decodeFile(pathString); 
			} 
		} catch (Exception e) 
		{ 
			
		} 
		return bitmap; 
	}
	
	
	
	
	/**
	 * 保存inputstream至缓存目录
	 * @param inputStream
	 * @param fileName
	 *            文件名
	 */
	@SuppressWarnings("finally")
	private void saveInputStream(InputStream inputStream, String fileName) {
		// Overwrites any existing file of that name; errors are printed, not thrown, and the input
		// stream is left for the caller to close.
		String filePath = cacheRoot + File.separator + fileName;
		File file = new File(filePath);
		InputStream is = inputStream;
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
            int len = 0;
            byte[] buffer = new byte[4096];
            while ((len = is.read(buffer)) != -1) {
            	os.write(buffer, 0, len);
            }
            os.flush();
		} catch (Exception e) {
			e.printStackTrace();
        } finally {
        	try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        }
	}
}
