/*
 * Uploads local files to an FTP server on the IM host, in three kinds: general files, voice clips
 * and images. It also downloads server files, and it reports every outcome through
 * FtpDataTransferListener. Uploads open a fresh ItemFtp connection on each call. Downloads go
 * through the shared FtpUtil, which getInstance rebuilds, so getInstance must run before download.
 * Two synchronized sets hold the local paths being uploaded and the server paths being downloaded,
 * and a second request for a listed key returns without notifying its listener. Server directories
 * are built from the enterprise id, with '#' turned into '_'.
 */
package com.fenvatia.ftp;

import com.fenvatia.ftp.apache.ItemFtp;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.util.Base64;
import com.fenvatia.imdemo.util.zip.ZipHelper;

import android.os.Handler;
import android.os.Looper;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.net.io.CopyStreamListener;

public class FtpManager {
	public static int serverPort = 22;//FTP 端口，服务器地址同 IMManager
	private static final String userName = "YOUR_FTP_USER";
	private static final String password = "YOUR_FTP_PASSWORD";
	private static final String serverRootImageDir = "/entCC/image/";//服务器文件存储路径
	private static final String serverRootVoiceDir = "/entCC/voice/";//服务器文件存储路径
	private static final String serverRootDir = "/entCC/";//服务器文件存储根路径
	
	private static FtpUtil mFtpUtil;
	private static FtpManager mInstance;
	
	/**
	 * Keyed by local path. Uploads add their path here and download uses mDownloadList the same
	 * way, so add returning false means a transfer is already under way.
	 */
	private static Set<String> mUploadList = Collections.synchronizedSet(new HashSet<String>());
	private static Set<String> mDownloadList = Collections.synchronizedSet(new HashSet<String>());
	
	private FtpManager() {
		
	}
	
	/**
	 * Every call replaces mFtpUtil with one built from the host IMManager reports now, so a host
	 * change reaches download only after getInstance is called again.
	 */
	public synchronized static FtpManager getInstance() {
		if (mInstance == null) {
			mInstance = new FtpManager();
		}
		mFtpUtil = new FtpUtil("ftp://" + IMManager.getImManager().getHost() + ":" + serverPort, userName,
				password);
		return mInstance;
	}
	
	/**
	 * 上传普通文件至FTP服务器
	 * @param localFilePath
	 * @param ftpUploadListener
	 * @param copyStreamListener
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public void uploadCommonFile(final String localFilePath, final FtpDataTransferListener ftpUploadListener, final CopyStreamListener copyStreamListener) throws Exception{
		// A null path or listener returns silently; no listener method is called.
		if (localFilePath == null || ftpUploadListener == null) {
			return;
		}
		
		File mFile = new File(localFilePath);
    	// The || short-circuits, so a missing or empty file returns before add and leaves no entry
    	// behind. Add both claims the path and rejects a path already being uploaded.
    	if (!mFile.exists() || mFile.length() == 0 || !mUploadList.add(localFilePath)) {
			return;
		}
    	
    	
		// Archives are sent as they are; anything else is packed into a new .fenvatia file, so the
		// suffix read below is usually "fenvatia".
		String zipFilePath = zip(localFilePath, UUID.randomUUID().toString());
		
		// Trace: zip gives ".../<id>.fenvatia", getFileName yields "<id>.fenvatia", and
		// getSuffixes yields "fenvatia", giving "<uuid>.fenvatia". An archive "a.zip" keeps "zip",
		// and a name with no dot becomes a bare uuid.
		String suffixes = getFileName(zipFilePath);
		suffixes = FtpManager.getSuffixes(suffixes);
		if (suffixes != null && !suffixes.equals("")) {
			suffixes = new StringBuilder(UUID.randomUUID().toString()).append(".").append(suffixes).toString();
		} else {
			suffixes = UUID.randomUUID().toString();
		}

		// The server name is the Base64 of that uuid-based name, so the local name never appears
		// on the server. serverFileUrl is the directory plus this encoded name.
		String ftpFileName = Base64.encodeNew(suffixes.getBytes());
		String serverFileUrl = new StringBuilder(generateCommonFileServerDir()).append(ftpFileName).toString();
		
		boolean result = false;
		ItemFtp mFtpClient=new ItemFtp();
		try {
			// A connect exception is printed and leaves result false, so it takes the failure
			// branch below.
			result = mFtpClient.connect("/", IMManager.getImManager().getHost(), serverPort, userName, password);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if(result){
    		mFtpClient.upload(new File(zipFilePath), generateCommonFileServerDir(), ftpFileName, copyStreamListener);
    		// completed receives the URL computed before the transfer, once the upload call has
    		// returned.
    		ftpUploadListener.completed(serverFileUrl);
    		removeAfterListReload(localFilePath);
    	}else{
    		// On failure the path is unlisted at once, so the caller can retry straight away.
    		if(mUploadList.contains(localFilePath)){
    			mUploadList.remove(localFilePath);
    		}
    		ftpUploadListener.failed();
    	}
	}
	
	/**
	 * Returns the text after the last dot: "a.b.txt" gives "txt", "name." gives "" (which
	 * uploadCommonFile treats as no suffix), and "name" gives null.
	 */
	public static String getSuffixes(String value) {
		return value.lastIndexOf(".") == -1 ? null :value.substring(value.lastIndexOf(".") + 1);
	}
	
	/**
	 * 判断文件是否正在上传
	 * @param token
	 * @return
	 */
	public static boolean isInUploadList(String token){
		return mUploadList.contains(token);
	}
	
	/**
	 * Synchronized, so the check and the removal are one step against other callers of this
	 * method.
	 */
	public synchronized static void removeFromUploadList(String token){
		if(mUploadList.contains(token)){
			mUploadList.remove(token);
		}
	}
	
	/**
	 * Unlists an uploaded path on the main thread, after the chat list's reload that sending its
	 * message posted: until then a row drawn from the database shows the message unsent, and a
	 * listed path keeps it from uploading again.
	 */
	private static void removeAfterListReload(final String localFilePath) {
		// The Runnable is queued behind any messages already posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				removeFromUploadList(localFilePath);
			}
		});
	}
	
    public synchronized static void removeFromDownloadList(String token){
        if(mDownloadList.contains(token)){
            mDownloadList.remove(token);
        }
    }
	
	/**
	 * 判断文件是否正在下载
	 * @param token
	 * @return
	 */
	public static boolean isInDownloadList(String token){
		return mDownloadList.contains(token);
	}
	
	/**
	 * 上传语音文件至FTP服务器
	 * @param localFilePath
	 * @param ftpUploadListener
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public void uploadVoiceFile(final String localFilePath, final FtpDataTransferListener ftpUploadListener) throws Exception{
		if (localFilePath == null || ftpUploadListener == null) {
			return;
		}
		
		File mFile = new File(localFilePath);
    	if (!mFile.exists() || mFile.length() == 0 || !mUploadList.add(localFilePath)) {
			return;
		}
    	
		// Voice files keep their local name on the server, so a second upload with the same name
		// lands on the same URL.
		String serverFileUrl = new StringBuilder(generateVoiceFileServerDir()).append(getFileName(localFilePath)).toString();
		
		boolean result = false;
		ItemFtp mFtpClient=new ItemFtp();
		try {
			result = mFtpClient.connect("/", IMManager.getImManager().getHost(), serverPort, userName, password);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if(result){
    		// This two-argument upload takes no progress listener.
    		mFtpClient.upload(mFile, generateVoiceFileServerDir());
    		ftpUploadListener.completed(serverFileUrl);
    		removeAfterListReload(localFilePath);
    	}else{
    		if(mUploadList.contains(localFilePath)){
    			mUploadList.remove(localFilePath);
    		}
    		ftpUploadListener.failed();
    	}
	}
	
	/**
	 * 上传图片文件至FTP服务器
	 * @param localFilePath
	 * @param ftpUploadListener
	 * @param copyStreamListener
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public void uploadImageFile(final String localFilePath, final FtpDataTransferListener ftpUploadListener, final CopyStreamListener copyStreamListener) throws Exception{
		if (localFilePath == null || ftpUploadListener == null) {
			return;
		}
		
		File mFile = new File(localFilePath);
    	if (!mFile.exists() || mFile.length() == 0 || !mUploadList.add(localFilePath)) {
			return;
		}
		
		String remoteName = getFileName(localFilePath);
		// For example, "photo.jpg" becomes Base64("<uuid>_photo.jpg"). A path with no '/' makes
		// getFileName return null, which concatenation turns into the text "null".
		remoteName = UUID.randomUUID().toString() + "_" + remoteName;
		String ftpFileName = new String(Base64.encodeNew(remoteName.getBytes()));
		String serverFileUrl = new StringBuilder(generateImageFileServerDir()).append(ftpFileName).toString();
		
		boolean result = false;
		ItemFtp mFtpClient=new ItemFtp();
		try {
			result = mFtpClient.connect("/", IMManager.getImManager().getHost(), serverPort, userName, password);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if(result){
    		mFtpClient.upload(mFile, generateImageFileServerDir(), ftpFileName, copyStreamListener);
    		ftpUploadListener.completed(serverFileUrl);
    		removeAfterListReload(localFilePath);
    	}else{
    		if(mUploadList.contains(localFilePath)){
    			mUploadList.remove(localFilePath);
    		}
    		ftpUploadListener.failed();
    	}
	}
	
	/**
	 * 下载文件
	 * 
	 * @param downloadDir
	 *            下载目录
	 * @param serverFileDir
	 *            服务器文件路径
	 * @param ftpDownloadListener
	 * @throws Exception 
	 */
	public void download(final String downloadDir, final String serverFileDir,
			final FTPDataTransferListener ftpDownloadListener) throws Exception {
		// A null directory or listener returns silently. The in-progress set is keyed by
		// serverFileDir, not by local path.
		if (downloadDir == null || ftpDownloadListener == null) {
			return;
		}
		
		if (!mDownloadList.add(serverFileDir)) {
			return;
		}
		try {
			// The outer finally unlists serverFileDir even when connecting or downloading throws,
			// and the exception still propagates. The inner finally logs out the client on every
			// path out.
			FTPClient ftpClient = mFtpUtil.createClient();
			try {
				// A restart offset of 0 downloads the whole file from its start.
				mFtpUtil.download(ftpClient, downloadDir, serverFileDir, 0, ftpDownloadListener);
			} finally {
				mFtpUtil.logout(ftpClient);
			}
		} finally {
			if (mDownloadList.contains(serverFileDir)) {
				mDownloadList.remove(serverFileDir);
			}
		}
	}
	
	/**
	 * Returns the text after the last '/', so "/a/b.txt" gives "b.txt" and "/a/" gives "". A path
	 * with no '/' gives null.
	 */
	public static String getFileName(String pathandname) {
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.length();
		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, end);
		} else {
			return null;
		}
	}
	
	/**
	 * 获取文件大小
	 * @param fileUrl
	 * @return
	 */
	public static long getFileSize(String fileUrl){
		// Returns 0 for a missing path or a directory, so 0 does not tell these apart from an
		// empty file.
		File file = new File(fileUrl);
		if(file.exists() && file.isFile()){
			return file.length();
		}
		return 0;
	}
	
    /**
     * Gives "/entCC/<id>/common/", or the bare root when the id is null. An empty id is not null,
     * so it yields "/entCC//common/".
     */
    private String generateCommonFileServerDir(){
    	String filePath = null;
    	String userId = getAipimAccount();
    	if(userId != null){
    		filePath = serverRootDir + userId + "/common/";
    	}else{
    		filePath = serverRootDir;
    	}
    	return filePath;
	}
    
    private String generateVoiceFileServerDir(){
    	String filePath = null;
    	String userId = getAipimAccount();
    	if(userId != null){
    		filePath = serverRootDir + userId + "/voice/";
    	}else{
    		// Without an id, voice files go to the shared voice directory instead of the root.
    		filePath = serverRootVoiceDir;
    	}
    	return filePath;
	}
    
    private String generateImageFileServerDir(){
    	String filePath = null;
    	String userId = getAipimAccount();
    	if(userId != null){
    		filePath = serverRootDir + userId + "/image/";
    	}else{
    		filePath = serverRootImageDir;
    	}
    	return filePath;
	}
    
    /**
     * 获取登录用户的企业ID（"#"替换为"_"）
     * @return
     */
    private String getAipimAccount(){
    	// Reads the id of the logged-in user kept by IMApplication. For example, "a#b" becomes
    	// "a_b".
    	String reslut = IMApplication.getInstance().mySelf.getEntId();
    	if(reslut != null && !reslut.equals("")){
    		reslut = reslut.replace("#", "_");
    	}
    	return reslut;
    }
	
	/**
	 * 文件压缩
	 * @param filePath
	 * @param zipName
	 * @return
	 */
	private String zip(String filePath, String zipName){
		// The archive extensions are matched anywhere in the path, not only at its end, and such a
		// path is uploaded unchanged.
		if(filePath.contains(".rar") || filePath.contains(".zip") || filePath.contains(".7z") || filePath.contains(".iso")){
			return filePath;
		}
		ZipHelper mZipHelper = new ZipHelper();
		String zipDir = IMApplication.PROJECT_ZIP_DIR;
		// ZipHelper writes "<zipName>.zip" into PROJECT_ZIP_DIR, and that file is then renamed to
		// ".fenvatia". The method returns the renamed path.
		mZipHelper.createZipFile(zipName, zipDir + File.separator);
		mZipHelper.pack(filePath);
		File zipFile = new File(zipDir + File.separator + zipName + ".zip");
		zipFile.renameTo(new File(zipDir + File.separator + zipName + ".fenvatia"));
		return zipDir + File.separator + zipName + ".fenvatia";
	}

	/**
	 * Of these callbacks, the code in this class calls only completed and failed.
	 */
	public interface FtpDataTransferListener {
		public void started();

		public void transferred(int length);

		public void completed(String serverFilePath);

		public void aborted();

		public void failed();
	}

}
