package com.fenvatia.im.controller;

/**
 * File attachment with a remote and a local path, the file name and its size.
 */
public class File {
	private String netFile;
	private String localFile;
	private String fileName;
	private String size;

	public File(String netFile, String localFile, String fileName, String size) {
		this.netFile = netFile;
		this.localFile = localFile;
		this.fileName = fileName;
		this.size = size;
	}

	public String getNetFile() {
		return netFile;
	}

	public void setNetFile(String netFile) {
		this.netFile = netFile;
	}

	public String getLocalFile() {
		return localFile;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	public String getFileName() {
		return fileName;
	}

	public String getSize() {
		return size;
	}
}
