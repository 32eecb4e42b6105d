package com.fenvatia.im.controller;

import com.fenvatia.im.model.HttpApi;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Thin wrapper over HttpApi. Uploads need server and port set first, and downloads use the path
 * alone.
 */
public class FileController {
	/**
	 * 服务器地址
	 */
	private String server;
	/**
	 * 端口
	 */
	private int port;

	/**
	 * description:上传文件
	 * @param path 本地文件路径
	 * @param fileTransmissionListener 文件传输监听
	 * @return 上传结果
	 */
	public String uploadFile(String path,FileTransmissionListener fileTransmissionListener) throws IOException, IMException, ParserConfigurationException, SAXException {
		return HttpApi.uploadFile(server, port, path, fileTransmissionListener);
	}

	/**
	 * description:下载文件
	 * @param path 服务器文件路径
	 * @param localPath 本地保存路径
	 * @param fileTransmissionListener 文件传输监听
	 */
	public void downFile(String path,String localPath,FileTransmissionListener fileTransmissionListener) throws IOException {
		HttpApi.downFile(path, localPath, fileTransmissionListener);
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
