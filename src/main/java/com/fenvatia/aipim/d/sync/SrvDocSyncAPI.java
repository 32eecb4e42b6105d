/*
 * Runs one sync of labels and then documents against the XML API, with each step sent as a
 * separate POST whose body getRequest starts with credentials and, after labelStart, the session
 * id. The ReturnData from labelStart carries the session id and sync type into every later call.
 * The mappings from labelEngine go to labelMapping, and the ids from docStart go to docUpload so
 * that documents the server just changed are not sent back. Progress is shared through static
 * counters and flags on MyDocMainActivity and through the syncResult1 counter, and reaches the UI
 * as Handler messages. MyDocMainActivity.cancleSync is checked before each download page and each
 * upload.
 */
package com.fenvatia.aipim.d.sync;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.fenvatia.aipim.d.activity.MyDocMainActivity;
import com.fenvatia.aipim.d.vo.DCharacterInfo;
import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.aipim.d.vo.DLabelMapVo;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.d.vo.DocumentList;
import com.fenvatia.aipim.m.other.Base64;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.MD52;
import com.fenvatia.aipim.m.views.RecoImageView;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.GroupApi;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 文档和标签与服务器的同步。一次同步依次调用
 * labelStart、labelEngine、labelMapping、docStart、docUpload、docFinish。
 * <p>
 * 每一步向 XML 接口（IMManager 的服务器地址与 HTTP 端口上的 /SrvXMLAPI）POST 一段请求：
 * GroupApi.getVerify 给出的 action、rand、t、verify，登录账号 loginid、大写 MD5 的 password，
 * 再加各步的参数；应答的标签见 ReturnData 的各个解析方法。名称、内容、备注、字符列表以 Base64 传递。
 * 本地 id 叫 cid，服务器 id 叫 sid；服务器按 cid 认出本机的标签和文档。
 * <ul>
 * <li>scanfile.labelStart：synctime（上次标签同步时间）→ status（OK 才继续）、synctype（1 为全量同步）、sessionid</li>
 * <li>scanfile.labelSync：sessionid，本机改过的标签 &lt;label&gt; labelStatus（N/U/D）cid sid labelName
 * lastmodifytime → synctime 之后服务器上改过的标签，同样的 &lt;label&gt;；本机刚传的标签以 U 带 cid 回来，
 * 服务器新建的以 N 不带 cid</li>
 * <li>scanfile.labelMapping：sessionid，本机为服务器新标签分配的 &lt;mapping&gt; cid sid → synctime</li>
 * <li>scanfile.docStart：sessionid、synctime（上次文档同步时间）、page（从 1 起）→ totalCount、
 * final（1 为最后一页）、synctime 之后服务器上改过的 &lt;doc&gt;（本机文档带 cid）</li>
 * <li>scanfile.docUpload：sessionid，一个 &lt;doc&gt;，字段同下载，另有图片 filename、image（Base64）
 * 和 srcimagename、srcimage → &lt;mapping&gt; cid sid lastmodifytime</li>
 * <li>scanfile.docFinish：sessionid → synctime</li>
 * </ul>
 */
public class SrvDocSyncAPI {
	/**
	 * Each request passes one of these names to GroupApi.getVerify, and the rest of the request is
	 * appended to the buffer it returns.
	 */
	private static final String ACTION_LABEL_START = "scanfile.labelStart";
	private static final String ACTION_LABEL_SYNC = "scanfile.labelSync";
	private static final String ACTION_LABEL_MAPPING = "scanfile.labelMapping";
	private static final String ACTION_DOC_START = "scanfile.docStart";
	private static final String ACTION_DOC_UPLOAD = "scanfile.docUpload";
	private static final String ACTION_DOC_FINISH = "scanfile.docFinish";

	/**
	 * 全量同步：上传全部标签和文档，下载不看同步时间
	 */
	private static final String SYNC_TYPE_SLOW = "1";

	/**
	 * 同步进度计数，与 BizcardManager 保存下载文档时用的是同一个对象，下载和上传每处理一个文档加一
	 */
	public static DSyncResult syncResult1 = BizcardManager.syncResult1;

	/**
	 * The URL is rebuilt on each call from IMManager's current host, so a host change takes effect
	 * on the next request.
	 */
	private static String getUrl() {
		return "http://" + IMManager.getImManager().getHost() + ":" + IMManager.tomcat_port + "/SrvXMLAPI";
	}

	/**
	 * Every request carries the XML-escaped account as loginid and the upper-cased MD52.getMD5 of
	 * the stored password; a null password is hashed as "" instead of failing.
	 */
	private static StringBuffer getRequest(String action, String sessionId) {
		String password = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
		StringBuffer sb = GroupApi.getVerify(action);
		sb.append("<loginid>").append(text(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)))
				.append("</loginid>");
		sb.append("<password>").append(MD52.getMD5(password == null ? "" : password).toUpperCase()).append("</password>");
		// labelStart passes null because it is the step that obtains the session; every later step
		// passes the session id from its ReturnData.
		if (sessionId != null) {
			sb.append("<sessionid>").append(text(sessionId)).append("</sessionid>");
		}
		return sb;
	}

	/**
	 * 开始同步。应答不是 OK 或请求失败时 synctype 为 null，调用方据此不再同步。
	 */
	public static ReturnData labelStart(Context context) {
		// Resets the shared progress count at the start of each sync, so the running totals that
		// docStart and docUpload report begin from zero.
		syncResult1.setsync(0);
		StringBuffer sb = getRequest(ACTION_LABEL_START, null);
		// Sends the stored label sync time so that the answer can be limited to labels changed
		// since then.
		sb.append("<synctime>").append(DSyncConfig.getGroupSyncTime(context)).append("</synctime>");
		String res = HttpUtils.requestServer(getBytes(sb), getUrl());
		ReturnData returnData = ReturnData.parseLabelStart(res);
		// Any status other than exactly "OK", null included, clears the sync type; callers take a
		// null sync type as the signal to stop.
		if (!"OK".equals(returnData.getStatus())) {
			returnData.setSyncType(null);
		}
		return returnData;
	}

	/**
	 * 上传本机改过的标签（全量同步时为全部有效标签），保存服务器改过的标签。
	 * 上传的条数记入 MyDocMainActivity 的 addCount、updCount、delCount，下载的（不含本机刚传的）记入
	 * addCount1、updCount1、delCount1。
	 * 
	 * @return 本机为服务器新标签分配的 id，交给 labelMapping
	 */
	public static ArrayList<DMapping> labelEngine(Context context, ReturnData returnData, Handler groupUpdata,
			Handler groupDown) {
		BizcardManager manager = BizcardManager.get(context);
		// Sync type "1" takes every label from doc_getSyncSlowLabels(""); any other type takes
		// only the changed labels from doc_getSyncLabels(null).
		List<DLabel> labels = SYNC_TYPE_SLOW.equals(returnData.getSyncType()) ? manager.doc_getSyncSlowLabels("")
				: manager.doc_getSyncLabels(null);
		// uploadIds and uploadStatus are parallel lists: entry k holds the cid and the N/U/D
		// status of the k-th label written into the request, with the two built-in labels left
		// out.
		ArrayList<Integer> uploadIds = new ArrayList<Integer>();
		List<String> uploadStatus = new ArrayList<String>();
		StringBuffer sb = getRequest(ACTION_LABEL_SYNC, returnData.getSessionId());
		sb.append("<labels>");
		for (DLabel label : labels) {
			// “全部”“未标记”两个标签每台设备都有，不同步
			if (label.getLabelId() == BizcardManager.DOC_LABEL_ALL || label.getLabelId() == BizcardManager.DOC_LABEL_NO) {
				continue;
			}
			// For example, an invalid label gives D, a valid one with sid "0" gives N, and a valid
			// one with sid "17" gives U.
			String status = getStatus(label.getIsValid(), label.getServerLabelId());
			sb.append("<label>");
			sb.append("<labelStatus>").append(status).append("</labelStatus>");
			sb.append("<cid>").append(label.getLabelId()).append("</cid>");
			sb.append("<sid>").append(text(label.getServerLabelId())).append("</sid>");
			sb.append("<labelName>").append(base64(label.getLabelName())).append("</labelName>");
			// updateDate is sent in milliseconds through toMillis; a date that cannot be parsed is
			// sent as the current time.
			sb.append("<lastmodifytime>").append(toMillis(label.getUpdateDate())).append("</lastmodifytime>");
			sb.append("</label>");
			uploadIds.add(label.getLabelId());
			uploadStatus.add(status);
		}
		sb.append("</labels>");

		// parseLabelEngine 每遇到一个本机刚传的标签减一，剩下的是服务器没有回的条数
		MyDocMainActivity.unconfirmedUploadCount = uploadIds.size();
		String res = HttpUtils.requestServer(getBytes(sb), getUrl());
		// An empty reply counts as failure: nothing is counted, no label is saved, and an empty
		// mapping list is returned.
		if ("".equals(res)) {
			return new ArrayList<DMapping>();
		}
		// Upload counters are raised only after a non-empty reply, with one message per uploaded
		// label: what 1 for N, 2 for D and 3 for U, and arg1 set to the running total for that
		// kind.
		for (String status : uploadStatus) {
			Message msg = groupUpdata.obtainMessage();
			if ("N".equals(status)) {
				MyDocMainActivity.addCount++;
				MyDocMainActivity.groupupn1 = false;
				msg.what = 1;
				msg.arg1 = MyDocMainActivity.addCount;
			} else if ("D".equals(status)) {
				MyDocMainActivity.delCount++;
				MyDocMainActivity.groupupd1 = false;
				msg.what = 2;
				msg.arg1 = MyDocMainActivity.delCount;
			} else {
				MyDocMainActivity.updCount++;
				MyDocMainActivity.groupupu1 = false;
				msg.what = 3;
				msg.arg1 = MyDocMainActivity.updCount;
			}
			groupUpdata.sendMessage(msg);
		}
		// uploadIds lets parseLabelEngine tell this device's own labels, echoed back by the
		// server, apart from changes made on the server.
		List<DLabel> serverLabels = ReturnData.parseLabelEngine(uploadIds, res, context);
		for (DLabel label : serverLabels) {
			// Echoed labels return as U with their cid, so a non-N label whose id is in uploadIds
			// is not counted as a download; for example, uploaded cid 5 coming back as U is
			// skipped, while N labels are always counted.
			if (!"N".equals(label.status) && uploadIds.contains(label.getLabelId())) {
				continue;
			}
			if ("N".equals(label.status)) {
				MyDocMainActivity.addCount1++;
			} else if ("D".equals(label.status)) {
				MyDocMainActivity.delCount1++;
			} else {
				MyDocMainActivity.updCount1++;
			}
		}
		// All server labels are passed to addOrUpdateLabel, echoed ones included, and its result
		// is the list of local ids that labelMapping sends.
		return manager.addOrUpdateLabel(serverLabels, groupDown);
	}

	/**
	 * 把新标签的本机 id 告诉服务器。得到同步时间（存为标签同步时间）时为 true，此时本机标签都标为已同步。
	 */
	public static boolean labelMapping(Context context, ReturnData returnData, ArrayList<DMapping> mappingList) {
		StringBuffer sb = getRequest(ACTION_LABEL_MAPPING, returnData.getSessionId());
		// With an empty list the request is still sent with no mapping elements, so this step runs
		// even when the server added no labels.
		for (DMapping mapping : mappingList) {
			sb.append("<mapping><cid>").append(text(mapping.cid)).append("</cid><sid>").append(text(mapping.sid))
					.append("</sid></mapping>");
		}
		String res = HttpUtils.requestServer(getBytes(sb), getUrl());
		boolean result = ReturnData.parseGroupMapping(context, res);
		// Local labels are marked synced (status 0) only on a true result; on false their sync
		// status is left unchanged.
		if (result) {
			BizcardManager.get(context).doc_updateLabelSyncStatus(0);
		}
		return result;
	}

	/**
	 * 逐页下载服务器上改过的文档并保存，缺少的图片一并下载；download 先收到消息 5（进度归零），
	 * 每保存一个文档 updataupload 收到当前进度计数。结果的 ids 为服务器改过的本机文档，docUpload 不再上传它们。
	 * 
	 * @return 下载的条数；请求或解析失败时为 null（HttpUtils.httpError 记下原因），取消时为已下载的部分
	 */
	public static DSyncResult docStart(Context context, ReturnData returnData, Handler updataupload,
			Handler download) {
		// Message 5 is sent before any request, so the download side is reset even when the first
		// page fails.
		download.sendEmptyMessage(5);
		BizcardManager manager = BizcardManager.get(context);
		// A full sync asks from time 0 so the server returns everything; otherwise it asks from
		// the saved document sync time.
		long syncTime = SYNC_TYPE_SLOW.equals(returnData.getSyncType()) ? 0 : DSyncConfig.getDocSyncTime(context);
		DSyncResult result = new DSyncResult();
		// Pages start at 1, and cancellation is checked before each page request; a cancel returns
		// what has been merged so far.
		for (int page = 1; !MyDocMainActivity.cancleSync; page++) {
			StringBuffer sb = getRequest(ACTION_DOC_START, returnData.getSessionId());
			sb.append("<synctime>").append(syncTime).append("</synctime>");
			sb.append("<page>").append(page).append("</page>");
			// Failure is read from the static HttpUtils.httpError and not from the returned
			// string; any non-empty error returns null, even if earlier pages were already saved
			// through the manager.
			String res = HttpUtils.uploadData(getBytes(sb), getUrl());
			if (!"".equals(HttpUtils.httpError)) {
				return null;
			}
			DocumentList docs;
			try {
				docs = ReturnData.parseDocStart(context, res);
			} catch (RuntimeException e) {
				e.printStackTrace();
				// A parse failure is written into httpError, so callers see network errors and
				// parse errors through the same null result.
				HttpUtils.httpError = e.toString();
				return null;
			}
			// Images are fetched before saving, so doc.icon, which is set only when the main image
			// arrived, is stored with the document.
			downloadImages(context, docs);
			result.merge(manager.doc_addOrUpdateBizcard(docs, updataupload));
			// The ids of local documents that the server changed are collected across all pages,
			// and the result is what docUpload later receives to skip them.
			result.getIds().addAll(docs.ids);
			// The loop stops on the final flag or on an empty page, so it also ends when a page
			// comes back with no documents.
			if (docs.isFinal == 1 || docs.isEmpty()) {
				break;
			}
		}
		return result;
	}

	private static void downloadImages(Context context, DocumentList docs) {
		for (Document doc : docs) {
			// Deleted documents are not shown, so their images are not fetched.
			if ("D".equals(doc.status)) {
				continue;
			}
			// A download is attempted only when both the local path and the server path are known
			// and the file is not yet on disk; if the file still does not exist afterwards, icon
			// is left as it was.
			if (doc.imagePath != null && doc.filepath != null && !new File(doc.imagePath).exists()) {
				ReturnData.downImage(doc.filepath, doc.filename);
				if (new File(doc.imagePath).exists()) {
					doc.icon = new RecoImageView(context).getIconByte(doc.imagePath);
				}
			}
			// The source image is requested under the file name of its local path, e.g.
			// ".../docs/src_1.jpg" gives "src_1.jpg".
			if (doc.srcImagePath != null && doc.webSrcImagePath != null && !new File(doc.srcImagePath).exists()) {
				ReturnData.downImage(doc.webSrcImagePath, new File(doc.srcImagePath).getName());
			}
		}
	}

	/**
	 * 逐个上传本机待同步的文档（全量同步时为全部有效文档），跳过 ids 中服务器刚改过的；每传完一个，
	 * 存下服务器 id 并标为已同步，updataupload 收到当前进度计数。从没传过的已删除文档不用告诉服务器。
	 * 
	 * @return 上传的条数
	 */
	public static DSyncResult docUpload(Context context, ArrayList<String> ids, ReturnData returnData,
			Handler updataupload) {
		BizcardManager manager = BizcardManager.get(context);
		// A full sync takes every document from getAllDocs; otherwise doc_getSyncBizcards supplies
		// the pending ones.
		DocumentList docs = SYNC_TYPE_SLOW.equals(returnData.getSyncType()) ? manager.getAllDocs()
				: manager.doc_getSyncBizcards();
		List<Document> uploadDocs = new ArrayList<Document>();
		for (Document doc : docs) {
			// Skips documents the server just changed (ids holds them as String.valueOf(doc.id))
			// and deleted documents with no server id; for example, isValid 0 with sid "0" is
			// dropped, while isValid 0 with sid "42" is sent as D.
			if (!ids.contains(String.valueOf(doc.id)) && !(doc.isValid == 0 && !hasServerId(doc.sid))) {
				uploadDocs.add(doc);
			}
		}
		// The skipped, server-changed ids go to doc_updateDeleteSyncStatu before any upload, and
		// only when there are some.
		if (!ids.isEmpty()) {
			manager.doc_updateDeleteSyncStatu(ids);
		}
		// numberupload is the planned total and is set before the loop, so it still counts
		// documents that a cancel or an error later leaves unsent.
		MyDocMainActivity.numberupload = uploadDocs.size();

		DSyncResult result = new DSyncResult();
		// Each document is sent as its own request, and cancellation is checked before each one.
		for (Document doc : uploadDocs) {
			if (MyDocMainActivity.cancleSync) {
				break;
			}
			String status = getStatus(doc.isValid, doc.sid);
			StringBuffer sb = getRequest(ACTION_DOC_UPLOAD, returnData.getSessionId());
			appendDoc(manager, sb, doc, status);
			String res = HttpUtils.uploadData(getBytes(sb), getUrl());
			// A network error stops all remaining uploads; documents not yet sent never reach
			// doc_updateBizcard, so nothing records them as uploaded.
			if (!"".equals(HttpUtils.httpError)) {
				break;
			}
			ArrayList<DMapping> mappings = ReturnData.parseDocUpload(res);
			// A reply with no mapping skips this document without counting it, and the loop moves
			// on to the next one.
			if (mappings.isEmpty()) {
				continue;
			}
			DMapping mapping = mappings.get(0);
			// Only the first mapping is used, and its cid is replaced by this document's local id,
			// so the stored pairing always points at the document just sent.
			mapping.cid = String.valueOf(doc.id);
			manager.doc_updateBizcard(mapping);
			if ("N".equals(status)) {
				result.addUpNCount();
			} else if ("D".equals(status)) {
				result.addUpDCount();
			} else {
				result.addUpUCount();
			}
			// The shared counter continues from the downloads counted during docStart, so
			// updataupload sees one running total across both phases.
			syncResult1.addsync();
			Message msg = updataupload.obtainMessage();
			msg.arg1 = syncResult1.getsync();
			updataupload.sendMessage(msg);
		}
		return result;
	}

	/**
	 * 结束同步，服务器给出的同步时间存为文档同步时间。同步已取消时不结束，下次从原来的时间再同步。
	 */
	public static void docFinish(Context context, ReturnData returnData, Handler updataupload) {
		if (MyDocMainActivity.cancleSync) {
			return;
		}
		StringBuffer sb = getRequest(ACTION_DOC_FINISH, returnData.getSessionId());
		String res = HttpUtils.uploadData(getBytes(sb), getUrl());
		String syncTime = ReturnData.parseDocFinish(res);
		// A null result means no time came back, and the previously saved document sync time is
		// kept.
		if (syncTime != null) {
			DSyncConfig.saveDocSyncTime(context, syncTime);
		}
	}

	/**
	 * 已删除为 D，还没有服务器 id 为 N，否则为 U。文档没有服务器 id 时 sid 为 "0"。
	 */
	private static String getStatus(int isValid, String sid) {
		// Deletion is checked first: an invalid document that has a server id still gets D.
		if (isValid == 0) {
			return "D";
		}
		return hasServerId(sid) ? "U" : "N";
	}

	private static boolean hasServerId(String sid) {
		// For example, null, "" and "0" give false, while "17" gives true.
		return sid != null && !"".equals(sid) && !"0".equals(sid);
	}

	private static void appendDoc(BizcardManager manager, StringBuffer sb, Document doc, String status) {
		sb.append("<doc>");
		sb.append("<status>").append(status).append("</status>");
		sb.append("<cid>").append(doc.id).append("</cid>");
		// A new document sends an empty sid; U and D send the stored sid, escaped.
		sb.append("<sid>").append("N".equals(status) ? "" : text(doc.sid)).append("</sid>");
		sb.append("<lastmodifytime>").append(toMillis(doc.updateDate)).append("</lastmodifytime>");
		// A delete carries only the status, the ids and the time; every content field and both
		// images are left out.
		if (!"D".equals(status)) {
			sb.append("<cgid>").append(doc.groupId).append("</cgid>");
			sb.append("<filetitle>").append(base64(doc.docTitle)).append("</filetitle>");
			// The character list is itself XML, so it is Base64-encoded to travel as plain text
			// inside the r3 element.
			sb.append("<r3>").append(base64(getCharacterXml(manager, doc))).append("</r3>");
			sb.append("<r5>").append(text(doc.uuid)).append("</r5>");
			sb.append("<r6>").append(base64(doc.docContent)).append("</r6>");
			sb.append("<memo>").append(base64(doc.note)).append("</memo>");
			sb.append("<ocrrect>").append(text(doc.ocrRect)).append("</ocrrect>");
			sb.append("<isrecognized>").append(doc.isRecognized).append("</isrecognized>");
			sb.append("<ocrlanguage>").append(doc.ocrLanguage).append("</ocrlanguage>");
			sb.append("<mark>").append(doc.mark).append("</mark>");
			sb.append("<addtime>").append(toMillis(doc.createDate)).append("</addtime>");
			// Label ids are joined by commas, e.g. labels 3 and 8 give "3,8"; a document with no
			// labels sends an empty labelIds element.
			StringBuilder labelIds = new StringBuilder();
			for (DLabelMapVo label : manager.getDocLabelById(doc.id)) {
				if (labelIds.length() > 0) {
					labelIds.append(',');
				}
				labelIds.append(label.getLabelId());
			}
			sb.append("<labelIds>").append(labelIds).append("</labelIds>");
			// Each image is read whole into memory and embedded as Base64; when the file is
			// missing, both of its tags are omitted.
			appendImage(sb, "filename", "image", doc.imagePath);
			appendImage(sb, "srcimagename", "srcimage", doc.srcImagePath);
		}
		sb.append("</doc>");
	}

	/**
	 * 图片存在时写文件名和 Base64 的内容
	 */
	private static void appendImage(StringBuffer sb, String nameTag, String dataTag, String path) {
		if (path == null || !new File(path).isFile()) {
			return;
		}
		// The name tag is appended only after readFile returns, so an IOException leaves both tags
		// out and the document is sent without that image.
		try {
			byte[] data = readFile(new File(path));
			sb.append('<').append(nameTag).append('>').append(text(new File(path).getName())).append("</")
					.append(nameTag).append('>');
			sb.append('<').append(dataTag).append('>').append(new String(Base64.encode(data, android.util.Base64.NO_WRAP)))
					.append("</").append(dataTag).append('>');
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文档内容的字符列表（ReturnData.getR3CharacterInfoList 读的格式），每个字符一个 o：r 为字符，
	 * p 为它在识别图上的位置 "left,top;right,bottom"。识别数据与内容对不上的字符位置为 0。
	 * 下载时文档内容由这个列表还原。
	 */
	private static String getCharacterXml(BizcardManager manager, Document doc) {
		String content = doc.docContent == null ? "" : doc.docContent;
		// Without an OCR image path an empty list is used, so every character gets a zero rect.
		List<DCharacterInfo> ocrData = doc.ocrImagePath == null ? new ArrayList<DCharacterInfo>()
				: manager.docGetOcrData(doc.ocrImagePath);
		StringBuilder sb = new StringBuilder("<ocr>");
		// Characters are paired with OCR entries by index, and position i uses ocrData[i] only
		// when its text starts with the same char and it has a rect; for example, content "ab"
		// with OCR texts "a","x" keeps the rect for "a" and gives "b" the position 0,0;0,0.
		for (int i = 0; i < content.length(); i++) {
			String ch = String.valueOf(content.charAt(i));
			Rect rect = new Rect();
			if (i < ocrData.size() && ocrData.get(i).getText() != null && ocrData.get(i).getText().startsWith(ch)
					&& ocrData.get(i).getRect() != null) {
				rect = ocrData.get(i).getRect();
			}
			// For example, a rect with left 10, top 20, right 30 and bottom 40 is written as
			// "10,20;30,40".
			sb.append("<o><r>").append(text(ch)).append("</r><p>").append(rect.left).append(',').append(rect.top)
					.append(';').append(rect.right).append(',').append(rect.bottom).append("</p></o>");
		}
		sb.append("</ocr>");
		return sb.toString();
	}

	/**
	 * 毫秒数原样返回；"yyyy-MM-dd HH:mm:ss" 换成毫秒；空或无法识别时为当前时间
	 */
	private static long toMillis(String date) {
		// A numeric string is tried first and taken as milliseconds, e.g. "1500" gives 1500; only
		// after that is the "yyyy-MM-dd HH:mm:ss" form tried, read in the device's default time
		// zone.
		if (date != null) {
			try {
				return Long.parseLong(date.trim());
			} catch (NumberFormatException e) {
			}
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
			} catch (ParseException e) {
			}
		}
		// Null or unparsable input gives the current time, so such a record is sent as if it had
		// just been modified.
		return System.currentTimeMillis();
	}

	/**
	 * A null string is sent as an empty element, and other text is taken as its UTF-8 bytes before
	 * encoding.
	 */
	private static String base64(String s) {
		if (s == null) {
			return "";
		}
		try {
			return new String(Base64.encode(s.getBytes("UTF-8"), android.util.Base64.NO_WRAP));
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * XML 转义，null 为 ""
	 */
	private static String text(String s) {
		// Escaping stops names, ids and the session id from breaking the hand-built XML request.
		return s == null ? "" : StringUtils.escapeForXML(s);
	}

	/**
	 * Request bytes are UTF-8, matching the UTF-8 text inside the Base64 fields; the
	 * platform-default fallback runs only if UTF-8 is reported unsupported.
	 */
	private static byte[] getBytes(StringBuffer sb) {
		try {
			return sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return sb.toString().getBytes();
		}
	}

	/**
	 * Reads the whole file into memory in 8 KB chunks; the stream is closed in finally even when a
	 * read fails.
	 */
	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
