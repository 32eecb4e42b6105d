/*
 * Fetches a colleague's documents page by page and checks one document for changes. Both requests
 * send map fields through the inherited Controller send and pass the reply to getDocList.
 * getDocList is a pull parser that builds one DDocument per doc element and returns whatever it
 * completed. getInstance keeps one shared instance and ignores its context.
 */
package com.fenvatia.aipim.d.control;

import android.content.Context;
import android.util.Xml;

import com.fenvatia.aipim.m.vo.DDocument;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.controller.consumer.Controller;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.util.HttpUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 下属（或授权我查看的同事）的文档接口
 */
public class UnderlingDocController extends Controller {
	private static UnderlingDocController underlingDocController;

	public static final String ACTION_UNDERLING_DOC_LIST = "scanfile.underlingDocList";
	public static final String ACTION_UNDERLING_DOC_INFO = "scanfile.underlingDocInfo";

	private UnderlingDocController() {
	}

	public static UnderlingDocController getInstance(Context context) {
		if (underlingDocController == null) {
			underlingDocController = new UnderlingDocController();
		}
		return underlingDocController;
	}

	/**
	 * 获取下属的文档，按更新时间从新到旧
	 * 
	 * @param underlingId 下属的名片帐号
	 * @param startnum 从第几条开始（0 起）
	 * @param pageSize 最多几条
	 * @return 请求失败时为 null
	 */
	public List<DDocument> getUnderlingDocList(String underlingId, int startnum, int pageSize,
			HttpUtils.TimeOutCallBack cb) {
		Map<String, String> map = getBody(ACTION_UNDERLING_DOC_LIST);
		map.put("underlingid", underlingId);
		// startnum and pageSize are sent as given; for example, the third page of 20 starts at 40.
		map.put("startnum", String.valueOf(startnum));
		map.put("pagesize", String.valueOf(pageSize));
		String result = send(map, cb);
		if (result == null) {
			return null;
		}
		return getDocList(result);
	}

	/**
	 * 向服务器查询该文档在 doc.docUpdateTime 之后是否改过
	 * 
	 * @return 改过时为服务器上的文档；没改过或请求失败时为 null
	 */
	public DDocument isModifyDoc(DDocument doc, HttpUtils.TimeOutCallBack cb) {
		Map<String, String> map = getBody(ACTION_UNDERLING_DOC_INFO);
		map.put("docid", String.valueOf(doc.docId));
		map.put("updatetime", doc.docUpdateTime);
		String result = send(map, cb);
		if (result == null) {
			return null;
		}
		List<DDocument> docs = getDocList(result);
		// A reply with no doc element is read as unchanged, the same result as a failed request.
		// If several are present, only the first is used.
		if (docs == null || docs.size() == 0) {
			return null;
		}
		return docs.get(0);
	}

	/**
	 * 解析应答中的每个 &lt;doc&gt;
	 */
	private List<DDocument> getDocList(String xml) {
		List<DDocument> docs = new ArrayList<DDocument>();
		XmlPullParser parser = Xml.newPullParser();
		DDocument doc = null;
		try {
			// The string is turned back into UTF-8 bytes and the parser is told UTF-8, so
			// non-ASCII titles survive the round trip.
			parser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// A doc start tag opens a new document. Field tags seen while doc is null are
					// ignored, so wrapper elements around the list do not matter.
					if ("doc".equals(name)) {
						doc = new DDocument();
					} else if (doc != null) {
						if ("docid".equals(name)) {
							// nextText consumes up to this field's end tag, so the next iteration
							// continues after it. A non-numeric docid throws
							// NumberFormatException, which ends parsing in the catch block.
							doc.docId = Long.valueOf(parser.nextText());
						} else if ("title".equals(name)) {
							doc.docTitle = parser.nextText();
						} else if ("content".equals(name)) {
							doc.docContent = parser.nextText();
						} else if ("note".equals(name)) {
							doc.docNote = parser.nextText();
						} else if ("createtime".equals(name)) {
							doc.docCreateTime = parser.nextText();
						} else if ("updatetime".equals(name)) {
							doc.docUpdateTime = parser.nextText();
						} else if ("imagename".equals(name)) {
							doc.docImageName = parser.nextText();
						} else if ("imageurl".equals(name)) {
							doc.docImagePath = parser.nextText();
						} else if ("iconurl".equals(name)) {
							doc.docImageIconPath = parser.nextText();
						} else if ("labels".equals(name)) {
							// labels is kept as one string and is not split into separate names.
							doc.labelNames = parser.nextText();
						}
					}
				} else if (eventType == XmlPullParser.END_TAG && "doc".equals(parser.getName())) {
					// When a doc closes it is marked valid, flagged as imageless if its image URL
					// is empty, and added to the list. Fields that never appeared keep DDocument's
					// defaults.
					doc.docIsValid = 1;
					doc.isNullImage = StringUtil.isEmpty(doc.docImagePath);
					docs.add(doc);
					doc = null;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			FenvatiaLog.e(e.toString());
		}
		return docs;
	}
}
