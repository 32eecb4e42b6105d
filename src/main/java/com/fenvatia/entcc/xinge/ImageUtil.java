package com.fenvatia.entcc.xinge;

/**
 * 下载网络图片（通知的图标），同文档端
 */
public class ImageUtil extends com.fenvatia.aipim.d.xinge.ImageUtil {
}
