/*
 * Checks for app updates and installs them. getOnlineVersion posts a sys.version verification
 * request to the IM server's SrvXMLAPI and builds a VersionEntity from reply tags through a local
 * regex getValue. showUpdataDialog offers the update, and confirming starts downloadApk.
 * downloadApk streams the package into the project directory on a worker thread, posts progress
 * and the result through a main-looper Handler, then opens the system installer on the file.
 */
package com.fenvatia.imdemo.doc_update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.GroupApi;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.util.FenvatiaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 版本检查：向 IM 服务器查询最新版本，提示并下载安装包
 */
public class UpdateManager {
	private static final String ACTION_VERSION = "sys.version";

	/**
	 * 查询服务器上的最新版本，网络失败或服务器返回错误时为 null。会阻塞，不能在主线程调用
	 */
	public static VersionEntity getOnlineVersion() {
		// The URL is rebuilt on every call from the current host and tomcat_port.
		String url = "http://" + IMManager.getImManager().getHost() + ":" + IMManager.tomcat_port + "/SrvXMLAPI";
		String result = GroupApi.sendXmlShortTime(GroupApi.getVerify(ACTION_VERSION).toString().getBytes(), url);
		// An empty reply, or one without an OK status, is logged and gives null.
		if (StringUtil.isEmpty(result) || !result.contains("<status>OK</status>")) {
			FenvatiaLog.d("UpdateManager", "getOnlineVersion==>" + result);
			return null;
		}
		String versionCode = getValue(result, "versionCode");
		// versionCode is required; the other fields may come back as "".
		if (StringUtil.isEmpty(versionCode)) {
			return null;
		}
		VersionEntity entity = new VersionEntity();
		entity.setVersionCode(versionCode);
		entity.setVersionName(getValue(result, "versionName"));
		entity.setUrl(getValue(result, "url"));
		entity.setDescription(getValue(result, "description"));
		return entity;
	}

	private static String getValue(String xml, String tag) {
		// The non-greedy match takes the first occurrence of the tag, and DOTALL lets its content
		// span lines. The tag must have no attributes. &amp; is decoded last, so "&amp;lt;"
		// becomes "&lt;", not "<". A missing tag gives "", not null.
		Matcher matcher = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		if (matcher.find()) {
			return matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
					.replace("&apos;", "'").replace("&amp;", "&").trim();
		}
		return "";
	}

	/**
	 * 提示有新版本，确定后下载安装包并打开安装界面
	 */
	public static void showUpdataDialog(final Context context, final com.fenvatia.aipim.m.entity.VersionEntity versionEntity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本 " + versionEntity.getVersionName());
		builder.setMessage(versionEntity.getDescription());
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk(context, versionEntity);
			}
		});
		// With a null listener, the negative button only closes the dialog.
		builder.setNegativeButton("以后再说", null);
		builder.create().show();
	}

	private static void downloadApk(final Context context, final com.fenvatia.aipim.m.entity.VersionEntity versionEntity) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载新版本...");
		pd.setCancelable(false);
		pd.show();
		// The Handler is bound to the main looper, so progress, dismiss, Toast and startActivity
		// run on the UI thread while the download loop runs on the worker thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = null;
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					String path = versionEntity.getUrl();
					// 不带协议的地址是 IM 服务器上的文件
					if (!path.startsWith("http")) {
						path = "http://" + IMManager.getImManager().getHost() + ":" + IMManager.tomcat_port
								+ (path.startsWith("/") ? "" : "/") + path;
					}
					conn = (HttpURLConnection) new URL(path).openConnection();
					// Waits up to 30 s to connect and 60 s between reads.
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(60000);
					// getContentLength returns -1 when the server sends no length. In that case no
					// progress is posted and the bar stays at 0.
					final int total = conn.getContentLength();
					in = conn.getInputStream();
					File dir = new File(IMApplication.PROJECT_DIR);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The name contains versionCode, so each version gets its own file and a
					// repeat download of one version overwrites it.
					apk = new File(dir, "update_" + versionEntity.getVersionCode() + ".apk");
					out = new FileOutputStream(apk);
					byte[] buffer = new byte[4096];
					int len;
					int count = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						count += len;
						if (total > 0) {
							// 100L makes the multiplication long, so count * 100 cannot overflow
							// int for files above about 21 MB. For example, 2048 of 8192 bytes
							// gives 25.
							final int progress = (int) (count * 100L / total);
							handler.post(new Runnable() {
								@Override
								public void run() {
									pd.setProgress(progress);
								}
							});
						}
					}
					out.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure clears apk, which later makes the UI show the failure Toast.
					apk = null;
				} finally {
					// The finally block releases the streams and the connection on every path;
					// errors while closing are ignored.
					try {
						if (out != null) {
							out.close();
						}
					} catch (Exception ignored) {
					}
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception ignored) {
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				// An effectively final copy, so the inner Runnable can capture it.
				final File apkFile = apk;
				handler.post(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if (apkFile == null) {
							Toast.makeText(context, "下载新版本失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK lets the installer start from a context that is not an
						// Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
						// If no activity can handle the intent, a Toast is shown instead.
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(context, "无法打开安装程序", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
