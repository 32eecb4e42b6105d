package com.fenvatia.im.controller;

/**
 * Receives progress reports for one file path during upload or download.
 */
public interface FileTransmissionListener {
	/**
	 * 文件传输进度
	 * @param localPath 文件取时的文件路径或者存的时候的路径
	 * @param percent 传输的百分比
	 */
	public void processProgress(String localPath, int percent);
}
