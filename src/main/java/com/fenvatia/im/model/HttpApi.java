/*
 * Moves files between the device and an HTTP server. The two upload methods post a local file to
 * the server's fileUpload path and turn the XML reply into a download URL, and downFile copies a
 * URL into a local file. When a listener is given, each method reports progress as a whole
 * percentage, starting with a 0 call before any bytes move. The uploads differ in how they handle
 * body length: uploadFile1 declares File.length() and sets no streaming mode, while uploadFile
 * streams chunked with a length taken from available().
 */
package com.fenvatia.im.model;

import android.os.Build;

import com.fenvatia.im.controller.FileTransmissionListener;
import com.fenvatia.im.controller.IMException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HttpApi {
	
	/**
	 * Returns the stored file's URL, or null for a non-200 reply or a reply with no filepath
	 * element; a status other than ok throws IMException with its text.
	 */
	public static String uploadFile1(String server, int port, String localPath, FileTransmissionListener fileTransmissionListener) throws IOException, IMException, ParserConfigurationException, SAXException {
		if (server == null) {
			throw new NullPointerException("server is null");
		}
		if (localPath == null) {
			throw new NullPointerException("path is null");
		}
		if (port <= 0) {
			throw new IMException("port <= 0");
		}
		
		File f= new File(localPath);
		// File.length() is 0 for a missing file; the FileInputStream below then throws, and the
		// catch disconnects and rethrows.
		long len = f.length();
		HttpURLConnection conn = (HttpURLConnection)new URL("http://" + server + ":" + port + "/fileUpload").openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Length", String.valueOf(len));
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		try {
		// The inner finally closes both streams before any IOException from the copy loop reaches
		// the outer catch.
		DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
		byte[] buffer = new byte[1024];
		long count = 0;
		FileInputStream fileInputStream = new FileInputStream(f);
		try {
		int nrOfBytes;
		if (fileTransmissionListener != null) {
			fileTransmissionListener.processProgress(localPath, 0);
		}
		while ((nrOfBytes = fileInputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, nrOfBytes);
			outStream.flush();
			count += nrOfBytes;
			if (fileTransmissionListener != null) {
				// The percentage is computed in long arithmetic before the cast: a 2500-byte file
				// reports 40, 81 and 100 after 1024, 2048 and 2500 bytes.
				fileTransmissionListener.processProgress(localPath, (int)((count * 100) / len));
			}
		}
		} finally {
			fileInputStream.close();
			outStream.close();
		}
		} catch (IOException e) {
			conn.disconnect();
			throw e;
		}

		String strResult = null;
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(conn.getInputStream());
			Element root = doc.getDocumentElement();

			// Only the root's direct children are checked, in document order; whitespace #text
			// nodes match neither name, and a non-ok status throws even after a filepath was read.
			NodeList items = root.getChildNodes();
			for (int j = 0; j < items.getLength(); j++) {
				Node item = items.item(j);
				String nodeName = item.getNodeName();

				if (nodeName.equals("status")) {
					String data = item.getFirstChild().getNodeValue();

					if ("ok".equalsIgnoreCase(data)) {
						// 上传成功
					} else {
						// 上传失败
						throw new IMException(data);
					}

				} else if (nodeName.equals("filepath")) {
					strResult = item.getFirstChild().getNodeValue();
					// Backslashes become slashes, so files\a.jpg is appended after the host and
					// port as files/a.jpg.
					strResult = "http://" + server + ":" + port + "/" + (strResult.replace("\\", "/"));
				}
			}
		}

		conn.disconnect();
		return strResult;
	}
	
	/**
	 * Opens the file before connecting, so a missing path fails before any connection is made;
	 * request and reply handling otherwise match uploadFile1.
	 */
	public static String uploadFile(String server, int port, String path, FileTransmissionListener fileTransmissionListener) throws IOException, IMException, ParserConfigurationException, SAXException {
		if (server == null) {
			throw new NullPointerException("server is null");
		}
		if (path == null) {
			throw new NullPointerException("path is null");
		}
		if (port <= 0) {
			throw new IMException("port <= 0");
		}

		FileInputStream fileInputStream = new FileInputStream(path);
		HttpURLConnection conn;
		try {
		// Progress is scaled by available() on the freshly opened stream, not by file metadata.
		long len = fileInputStream.available();
		conn = (HttpURLConnection)new URL("http://" + server + ":" + port + "/fileUpload").openConnection();
		conn.setChunkedStreamingMode(0);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Length", String.valueOf(len));
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		// setRequestProperty replaces the earlier Keep-Alive value, so these API levels send
		// close.
		if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) { 
		    conn.setRequestProperty("Connection", "close"); 
		} 
		DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
		byte[] buffer = new byte[1024];
		long count = 0;
		int nrOfBytes;
		if (fileTransmissionListener != null) {
			fileTransmissionListener.processProgress(path, 0);
		}
		while ((nrOfBytes = fileInputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, nrOfBytes);
			outStream.flush();
			count += nrOfBytes;
			if (fileTransmissionListener != null) {
				fileTransmissionListener.processProgress(path, (int)((count * 100) / len));
			}
		}
		// Closing the output stream finishes the body before getResponseCode; the finally closes
		// the file stream on every path.
		outStream.close();
		} finally {
			fileInputStream.close();
		}

		String strResult = null;
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(conn.getInputStream());
			Element root = doc.getDocumentElement();

			NodeList items = root.getChildNodes();
			for (int j = 0; j < items.getLength(); j++) {
				Node item = items.item(j);
				String nodeName = item.getNodeName();

				if (nodeName.equals("status")) {
					String data = item.getFirstChild().getNodeValue();

					if ("ok".equalsIgnoreCase(data)) {
						// 上传成功
					} else {
						// 上传失败
						throw new IMException(data);
					}

				} else if (nodeName.equals("filepath")) {
					strResult = item.getFirstChild().getNodeValue();
					strResult = "http://" + server + ":" + port + "/" + (strResult.replace("\\", "/"));
				}
			}
		}

		conn.disconnect();
		return strResult;
	}

	/**
	 * Writes into localPath plus .bak and renames it to localPath after the copy loop ends, so an
	 * interrupted download leaves its partial data under the .bak name.
	 */
	public static void downFile(String path, String localPath, FileTransmissionListener fileTransmissionListener) throws IOException {
		if (path == null) {
			throw new NullPointerException("path is null");
		}
		if (localPath == null) {
			throw new NullPointerException("localPath is null");
		}

		HttpURLConnection urlConn = (HttpURLConnection)new URL(path).openConnection();
		// getInputStream issues the default GET and throws for error statuses before any local
		// file is touched.
		InputStream inputStream = urlConn.getInputStream();
		try {

		byte[] bytes = new byte[1024];
		if (fileTransmissionListener != null) {
			fileTransmissionListener.processProgress(path, 0);
		}
		String dirPath = localPath;
		// The parent is everything before the last slash, so a/b/c.jpg creates a/b when it is
		// missing; a failure here is only printed.
		int dindex = localPath.lastIndexOf("/");
		if(dindex > 0){
			dirPath = localPath.substring(0, dindex);
		}
		File dir = new File(dirPath);   
		
		try {
		        if(!dir.exists()){
		
		                dir.mkdirs();   
		
		        }   
		    }
		catch (Exception e) {
		        e.printStackTrace();
		    }   
		// 先写入临时文件，下载完成后再改名
		FileOutputStream fileOutputStream = new FileOutputStream(localPath+".bak");
		try {
		int res;
		String contentLength = urlConn.getHeaderField("Content-Length");
		// Without a Content-Length header, len is -1 and only the initial 0 is reported; with 4096
		// bytes, a 1024-byte read reports 25.
		long len = contentLength != null ? Long.parseLong(contentLength) : -1;
		long count = 0;
		while ((res = inputStream.read(bytes)) != -1) {
			fileOutputStream.write(bytes, 0, res);
			count += res;
			if (fileTransmissionListener != null && len > 0) {
				fileTransmissionListener.processProgress(path, (int)((count * 100) / len));
			}
		}
		} finally {
			fileOutputStream.close();
		}
		
		File file = new File(localPath+".bak");
		File newfile= new File(localPath);
		file.renameTo(newfile);
		
		
		} finally {
			// Runs even when writing fails, so the response stream closes and the connection is
			// released.
			inputStream.close();
			urlConn.disconnect();
		}
	}
}
