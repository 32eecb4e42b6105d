/*
 * Wraps an ftp4j FTPClient to upload, download, delete and list paths under one base URL with
 * fixed credentials. Public methods without a client parameter open one with createClient, do
 * their work and call logout in a finally block. Methods that take an FTPClient leave connecting
 * and logging out to the caller. Navigation is stateful: mkdirs, uploadFolder, deleteFolder and
 * downloadFolder move the server's working directory, so the order of changeDirectory calls
 * decides where files land. getFileType sorts a path into directory (1), file (0) or missing (-1),
 * and delete and download branch on that value.
 */
package com.fenvatia.ftp;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

/**
 * ftp工具类
 * 
 */
public class FtpUtil {

	/**
	 * The charset createClient() uses when no encoding is given.
	 */
	private static final String UTF_8 = "utf-8";

	private String url = "";
	private String userName = "";
	private String password = "";

	/**
	 * 构造方法
	 * 
	 * @param url
	 *            服务器路径。例如：ftp://127.0.0.1
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 */
	public FtpUtil(String url, String userName, String password) {
		this.url = url;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * @return 返回一个连接
	 * @throws Exception
	 */
	public FTPClient createClient() throws Exception {
		return this.createClient(UTF_8);
	}

	/**
	 * 创建连接
	 * 
	 * @param encoding
	 *            码，防止乱码
	 * @return 返回一个连接
	 * @throws Exception
	 */
	public FTPClient createClient(String encoding) throws Exception {
		// 此命令设置所有数据传输为二进制类型，传送大文件时使用
		FTPClient ftpClient = null;
		ftpClient = new FTPClient();
		ftpClient.setCharset(encoding);
		ftpClient.setType(FTPClient.TYPE_BINARY);
		// 被动模式
		ftpClient.setPassive(true);
		// This is a JVM-wide system property set on every call, so it affects every ftp4j client
		// in the process.
		System.setProperty("ftp4j.activeDataTransfer.acceptTimeout", "60000");
		URL strUrl = new URL(this.url);
		int port = strUrl.getPort();
		port = port < 1 ? 21 : port;
		ftpClient.connect(strUrl.getHost(), port);
		// If login fails, the connection is dropped quietly and the login exception is rethrown,
		// so a caller never gets a connected client that is not logged in.
		try {
			ftpClient.login(this.userName, this.password);
		} catch (Exception e) {
			try {
				ftpClient.disconnect(false);
			} catch (Exception ignored) {
			}
			throw e;
		}
		return ftpClient;
	}

	/**
	 * 注销连接
	 * 
	 * @throws Exception
	 */
	public void logout(FTPClient ftpClient) throws Exception {
		if (ftpClient == null) {
			return;
		}
		// An FTPException from logout is ignored, other exceptions are rethrown, and the finally
		// block disconnects either way if the link is still up.
		try {
			ftpClient.logout();
		} catch (FTPException e) {
		} catch (Exception e) {
			throw e;
		} finally {
			if (ftpClient.isConnected()) {
				ftpClient.disconnect(true);
			}
		}
	}

	/**
	 * 停止当前传输
	 * 
	 * @param ftpClient
	 *            参数
	 * @throws IOException
	 * @throws FTPIllegalReplyException
	 */

	public void abortCurrentDataTransfer(FTPClient ftpClient)
			throws IOException, FTPIllegalReplyException {
		ftpClient.abortCurrentDataTransfer(true);
	}

	/**
	 * 创建文件夹
	 * 
	 * @param ftpClient
	 *            连接
	 * @param path
	 *            文件路径
	 * @throws Exception
	 */
	private void mkdirs(FTPClient ftpClient, String path) throws Exception {
		if (path == null) {
			return;
		}

		// The path is split into folders, and empty pieces from a leading or doubled '/' are
		// skipped. Each folder is created if missing and then entered, relative to the current
		// directory, so "/entCC/x/image/" leaves the client inside entCC/x/image.
		String[] folders = path.replace("//", "/").split("/");
		String folder;
		for (int i = 0; i < folders.length; i++) {
			folder = folders[i];
			if (StringUtil.isEmpty(folder)) {
				continue;
			}
			if (!this.exists(ftpClient, folder)) {
				ftpClient.createDirectory(folder);
			}
			ftpClient.changeDirectory(folder);
		}
	}

	/**
	 * 根据父url地址获取url对象
	 * 
	 * @param parentUrl
	 *            父url地址
	 * @param param
	 *            参数串
	 * @return url对象
	 * @throws Exception
	 */
	private URL getURL(URL parentUrl, String param) throws Exception {
		// Joins the two paths with exactly one '/' between them: parent "/a" with param "/b//c"
		// gives "/a/b/c".
		String path = parentUrl.getPath();
		if (!path.endsWith("/") && !path.endsWith("//")) {
			path = path + "/";
		}
		String newParam = param.replace("//", "/");
		if (newParam.startsWith("/")) {
			newParam = newParam.substring(1);
		}
		path += newParam;
		// The path starts with '/', so the result keeps the parent's protocol, host and port and
		// replaces only its path.
		return new URL(parentUrl, path);
	}

	/**
	 * 根据参数获取url对象
	 * 
	 * @param url
	 *            url参数
	 * @return url对象
	 * @throws Exception
	 */
	private URL getURL(String url) throws Exception {
		// Resolves url against the base URL this instance was built with.
		return this.getURL(new URL(this.url), url);
	}

	/**
	 * 查询路径是否存在
	 * 
	 * @param ftpClient
	 *            连接
	 * @param path
	 *            路径
	 * @return true存在
	 * @throws Exception
	 */
	private boolean exists(FTPClient ftpClient, String path) throws Exception {
		return getFileType(ftpClient, path) != -1;
	}

	/**
	 * 获取文件类型
	 * 
	 * @param ftpClient
	 *            连接
	 * @param path
	 *            路径
	 * @return 1文件夹，0文件，-1不存在
	 * @throws Exception
	 */
	private int getFileType(FTPClient ftpClient, String path) throws Exception {
		FTPFile[] ftpFiles;
		try {
			// A list that throws is read as a missing path.
			ftpFiles = ftpClient.list(path);
		} catch (Exception e) {
			return -1;
		}
		int type = 1;
		// Two or more entries mean a directory, and a single entry that is a directory also leaves
		// type at 1.
		if (ftpFiles.length <= 1) {
			if (ftpFiles.length == 1) {
				FTPFile ftpFile = ftpFiles[0];
				if (ftpFile.getType() != FTPFile.TYPE_DIRECTORY) {
					String url = path + "/" + ftpFile.getName();
					try {
						// Lists path/name. A single result means path was a directory holding one
						// file, while a throw means path named the file itself.
						ftpFiles = ftpClient.list(url);
						if (ftpFiles.length == 1) {
							return 1;
						}
					} catch (Exception e) {
						return 0;
					}

					type = 0;
				}
			} else {
				// An empty listing is either an empty directory or nothing. Entering it and coming
				// back up tells the two apart and restores the working directory.
				try {
					ftpClient.changeDirectory(path);
					ftpClient.changeDirectoryUp();
				} catch (Exception e) {
					return -1;
				}
			}
		}
		return type;
	}

	/**
	 * 上传文件
	 * 
	 * @param ftpClient
	 *            连接
	 * @param path
	 *            上传路径
	 * @param del
	 *            上传后是否删除本地文件
	 * @param file
	 *            要上传的文件
	 * @throws Exception
	 */
	public void upload(FTPClient ftpClient, String path, boolean del,
			File file, long restartAt, FTPDataTransferListener ftpListener)
			throws Exception {
		// Returns without action when StringUtil.isEmpty reports the path or the file empty.
		if (StringUtil.isEmpty(path) || StringUtil.isEmpty(file)) {
			return;
		}

		// mkdirs leaves the client inside path, so the upload lands there. restartAt is the byte
		// offset the transfer resumes from.
		mkdirs(ftpClient, path);
		ftpClient.upload(file, restartAt, ftpListener);
		// ftp4j throws when an upload fails, so the local file is deleted only after a transfer
		// that returned.
		if (del) {
			file.delete();
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param path
	 *            上传路径
	 * @param del
	 *            上传后是否删除本地文件
	 * @param files
	 *            要上传的文件
	 * @throws Exception
	 */
	public void upload(String path, boolean del, File... files)
			throws Exception {
		if (StringUtil.isEmpty(path) || StringUtil.isEmpty(files)) {
			return;
		}

		FTPClient ftpClient = null;
		try {
			ftpClient = this.createClient();
			mkdirs(ftpClient, path);
			// Remembers the target directory, because uploadFolder moves the client away and the
			// next plain file must land back here.
			String targetDir = ftpClient.currentDirectory();
			for (File file : files) {
				if (file.isDirectory()) {
					// getURL resolves path against the base URL's path to give the folder's
					// parent.
					this.uploadFolder(ftpClient, getURL(path), file, del);
					ftpClient.changeDirectory(targetDir);
					continue;
				}
				ftpClient.upload(file);
				if (del) {
					file.delete();
				}
			}
		} finally {
			// logout accepts null, which covers a createClient that threw.
			logout(ftpClient);
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param path
	 *            上传路径
	 * @param files
	 *            要上传的文件
	 * @throws Exception
	 */
	public void upload(String path, File... files) throws Exception {
		// Same as the three-argument form with local files kept.
		upload(path, false, files);
	}

	/**
	 * 上传文件
	 * 
	 * @param path
	 *            上传路径
	 * @param del
	 *            上传后是否删除本地文件
	 * @param paths
	 *            上传文件路径串
	 * @throws Exception
	 */

	public void upload(String path, boolean del, String... paths)
			throws Exception {
		if (StringUtil.isEmpty(paths)) {
			return;
		}

		// Wraps each path as a File; existence is checked later by the upload itself.
		File[] files = new File[paths.length];
		for (int i = 0; i < paths.length; i++) {
			files[i] = new File(paths[i]);
		}
		this.upload(path, del, files);
	}

	/**
	 * 上传文件
	 * 
	 * @param path
	 *            上传路径
	 * @param paths
	 *            上传文件路径串
	 * @throws Exception
	 */
	public void upload(String path, String... paths) throws Exception {
		// Same as the three-argument form with local files kept.
		upload(path, false, paths);
	}

	/**
	 * 上传整个文件夹
	 * 
	 * @param ftpClient
	 *            连接
	 * @param parentUrl
	 *            父Url
	 * @param folder
	 *            文件夹
	 * @param del
	 *            是否删除本地文件
	 * @throws Exception
	 */
	private void uploadFolder(FTPClient ftpClient, URL parentUrl, File folder,
			boolean del) throws Exception {
		// Enters the parent, creates the folder if it is missing and enters it. Each child
		// directory recurses with this folder's URL as its parent.
		ftpClient.changeDirectory(parentUrl.getPath());
		String folderName = folder.getName();
		URL url = getURL(parentUrl, folderName);
		if (!exists(ftpClient, url.getPath())) {
			ftpClient.createDirectory(folderName);
		}
		ftpClient.changeDirectory(folderName);
		File[] files = folder.listFiles();
		File file;
		for (int i = 0; i < files.length; i++) {
			file = files[i];
			if (file.isDirectory()) {
				this.uploadFolder(ftpClient, url, file, del);
				continue;
			}
			// A recursion for an earlier subfolder may have moved the client, so it returns to
			// this folder before each file.
			ftpClient.changeDirectory(url.getPath());
			ftpClient.upload(file);
			if (del) {
				file.delete();
			}
		}
	}

	/**
	 * 删除
	 * 
	 * @param paths
	 *            删除路径列表
	 * @throws Exception
	 */
	public void delete(String... paths) throws Exception {
		if (StringUtil.isEmpty(paths)) {
			return;
		}

		FTPClient ftpClient = null;
		try {
			ftpClient = this.createClient();
			for (String path : paths) {
				// Every path starts from the root, so the directory a previous path left behind
				// does not change where it resolves. Missing paths (-1) are skipped silently.
				ftpClient.changeDirectory("/");
				int type = getFileType(ftpClient, path);
				if (type == 0) {
					ftpClient.deleteFile(path);
				} else if (type == 1) {
					deleteFolder(ftpClient, getURL(path));
				}
			}
		} finally {
			logout(ftpClient);
		}
	}

	/**
	 * 删除整个文件夹
	 * 
	 * @param ftpClient
	 *            连接
	 * @param url
	 *            地址
	 * @throws Exception
	 */
	private void deleteFolder(FTPClient ftpClient, URL url) throws Exception {
		// Deletes depth-first: it enters the folder, deletes files by name, and recurses into
		// subfolders with their full URLs.
		String path = url.getPath();
		ftpClient.changeDirectory(path);
		FTPFile[] ftpFiles = ftpClient.list();
		FTPFile ftpFile;
		for (int i = 0; i < ftpFiles.length; i++) {
			ftpFile = ftpFiles[i];
			String ftpName = ftpFile.getName();
			// Skipping "." and ".." keeps the recursion from re-entering the same folder or its
			// parent.
			if (".".equals(ftpName) || "..".equals(ftpName)) {
				continue;
			}
			if (ftpFile.getType() == FTPFile.TYPE_DIRECTORY) {
				deleteFolder(ftpClient, getURL(url, ftpFile.getName()));
			} else if (ftpFile.getType() == FTPFile.TYPE_FILE) {
				ftpClient.deleteFile(ftpFile.getName());
			}
		}
		// It steps out first because the directory is deleted by its full path once it is empty.
		ftpClient.changeDirectoryUp();
		ftpClient.deleteDirectory(url.getPath());
	}

	/**
	 * 下载文件
	 * 
	 * @param ftpClient
	 *            连接
	 * @param fileDir文件目录
	 * @param ftpFile
	 *            文件路径
	 * @param restartAt
	 * @param ftpListener
	 *            事件处理器
	 * @throws Exception
	 */
	public void download(FTPClient ftpClient, String fileDir, String ftpFile,
			long restartAt, FTPDataTransferListener ftpListener)
			throws Exception {
		if (StringUtil.isEmpty(ftpFile)) {
			return;
		}
		File fileDir2 = new File(fileDir);
		if (!fileDir2.exists()) {
			fileDir2.mkdirs();
		}

		ftpClient.changeDirectory("/");
		// The local name is fileDir joined to the remote base name with no separator, so fileDir
		// must end in one: "/sdcard/d/" plus "a.jpg".
		String file = fileDir + new File(ftpFile).getName();

		// restartAt is the offset to resume from, and the listener receives ftp4j's progress
		// events.
		ftpClient.download(ftpFile, new File(file), restartAt, ftpListener);
	}

	/**
	 * 下载指定目录中所有文件
	 * 
	 * @param localFileDir
	 *            本地文件目录
	 * @param paths
	 *            远程路径串
	 * @throws Exception
	 */
	public void download(String localFileDir, String... paths)
			throws Exception {
		if (StringUtil.isEmpty(paths)) {
			return;
		}

		FTPClient ftpClient = null;
		try {
			ftpClient = this.createClient();

			File fileDir = new File(localFileDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			for (String path : paths) {
				// Each path resolves from the root. A file (0) is saved under its base name, a
				// folder (1) is copied recursively, and a missing path is skipped.
				ftpClient.changeDirectory("/");
				int type = getFileType(ftpClient, path);
				if (type == 0) {
					String file = localFileDir + "/" + new File(path).getName();
					ftpClient.download(path, new File(file));
				} else {
					if (type == 1) {
						this.downloadFolder(ftpClient, getURL(path),
								localFileDir);
					}
				}
			}
		} finally {
			logout(ftpClient);
		}
	}

	/**
	 * @param ftpClient
	 *            参数
	 * @param url
	 *            地址
	 * @param fileDir文件目录
	 * @throws Exception
	 */
	private void downloadFolder(FTPClient ftpClient, URL url, String fileDir)
			throws Exception {
		String path = url.getPath();
		ftpClient.changeDirectory(path);
		// Mirrors the remote folder as a local subfolder of the same name, then keeps working with
		// its absolute path.
		File file = new File(fileDir + "/" + new File(path).getName());
		if (!file.exists()) {
			file.mkdirs();
		}
		fileDir = file.getAbsolutePath();

		FTPFile[] ftpFiles = ftpClient.list();
		FTPFile ftpFile;
		String ftpName;
		for (int i = 0; i < ftpFiles.length; i++) {
			ftpFile = ftpFiles[i];
			ftpName = ftpFile.getName();
			if (".".equals(ftpName) || "..".equals(ftpName)) {
				continue;
			}
			if (ftpFile.getType() == FTPFile.TYPE_DIRECTORY) {
				this.downloadFolder(ftpClient, getURL(url, ftpFile.getName()),
						fileDir);
			} else if (ftpFile.getType() == FTPFile.TYPE_FILE) {
				// Files are fetched by bare name, relative to the remote folder entered above.
				ftpClient.download(ftpName,
						new File(fileDir + "/" + ftpName));
			}
		}
		// Steps back to the parent so the caller's next relative step starts where it expects.
		ftpClient.changeDirectoryUp();
	}

	/**
	 * 列出文件目录
	 * 
	 * @param path
	 *            目录
	 * @return 文件名列表
	 * @throws Exception
	 */
	public String[] list(String path) throws Exception {
		FTPClient ftpClient = null;
		try {
			ftpClient = this.createClient();
			ftpClient.changeDirectory(path);
			String[] fileNames = ftpClient.listNames();
			if (fileNames != null) {
				// Sorts names case-insensitively, so "b.txt" comes after "A.txt".
				Arrays.sort(fileNames, new Comparator<String>() {

					@Override
					public int compare(String arg0, String arg1) {

						return arg0.compareToIgnoreCase(arg1);
					}
				});
			}
			return fileNames;
		} catch (FTPException fe) {
			// A reply carrying code 550 (shown as "code=550" in the exception text) is answered
			// with an empty array. Any other FTP error is rethrown after logout.
			String mark = "code=550";
			if (fe.toString().indexOf(mark) != -1) {
				return new String[0];
			} else {
				throw fe;
			}
		} finally {
			logout(ftpClient);
		}

	}

	/**
	 * 列出文件目录
	 * 
	 * @param path
	 *            目录
	 * @return 文件列表
	 * @throws Exception
	 */
	public FTPFile[] listFile(String path) throws Exception {
		FTPClient ftpClient = null;
		FTPFile[] files = null;
		try {
			ftpClient = this.createClient();
			// The path is passed to list as given, relative to the login directory. An exception
			// leaves files unreturned and propagates after logout.
			files = ftpClient.list(path);
		} catch (Exception e) {
			throw e;
		} finally {
			logout(ftpClient);
		}

		return files;
	}
}
