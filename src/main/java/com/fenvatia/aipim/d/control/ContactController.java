/*
 * Fetches a user's subordinate list and scanned documents from a remote service, using the account
 * and password kept in shared preferences, and turns the JSON replies into in-memory or locally
 * stored objects. getSubEmployeeList fills the departments list and attaches each non-parent entry
 * to the department whose id matches its pId. getNetUerDocList requests only documents newer than
 * the latest update time already stored locally. It downloads missing images through downImage,
 * parses each entry's r3 XML with getR3CharacterInfoList and hands the batch to BizcardManager.
 * getUserdocList reloads docDataList from local storage, and getDocById then searches that list.
 */
package com.fenvatia.aipim.d.control;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.fenvatia.aipim.d.http.HttpApi;
import com.fenvatia.aipim.d.http.HttpRequester;
import com.fenvatia.aipim.d.vo.DCharacterInfo;
import com.fenvatia.aipim.d.vo.Department;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.d.vo.DocumentList;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.views.RecoImageView;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContactController {
	public static ContactController contractController = null;
	/**
	 * Replaced on every getInstance call, so all methods use the Context from the most recent
	 * caller.
	 */
	private static Context mContext = null;
	/**
	 * Filled only by getUserdocList; getDocById searches this list alone, so it finds nothing
	 * until getUserdocList has run.
	 */
	DocumentList docDataList = new DocumentList();
	List<Department> departments = new ArrayList<Department>();
	private static String URL = "http://www.scanservice.example/modules/";

	private static String ACTION_GET_UNDERLINGLIST = "ent_getUnderlingList.action";
	private static String ACTION_GET_DOCS = "ScanDocFile_list2client.action";
	/**
	 * Set as a side effect of getR3CharacterInfoList to the text of the last "er" element parsed;
	 * it is static, so each parse overwrites the previous value.
	 */
	public static String OcrUrl = "";

	private ContactController() {
	}

	public static ContactController getInstance(Context context) {
		if (contractController == null) {
			contractController = new ContactController();
		}
		mContext = context;
		return contractController;
	}

	/**
	 * Returns an HttpApi code: NO_LONGIN when account or password is missing or empty, SERVER_ERR
	 * on a null or empty reply, OP_FAIL on malformed JSON, otherwise OP_SUCCESS. departments is
	 * cleared first, so after a JSON error it holds whatever was added before the error.
	 */
	public int getSubEmployeeList() {
		departments.clear();
		List<Department.MoaContact> contacts = new ArrayList<Department.MoaContact>();
		HashMap<String, String> params = new HashMap<String, String>();
		String url = URL + ACTION_GET_UNDERLINGLIST;
		String loginId = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String password = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
		if (loginId == null || loginId.equals("") || password == null
				|| password.equals("")) {
			return HttpApi.NO_LONGIN;
		}
		params.put("uname", loginId);
		params.put("pass", password);
		String result = HttpRequester.sendPost(url, params);
		if (result == null || result.equals("")) {
			return HttpApi.SERVER_ERR;
		}
		Log.i("json", "result:" + result);
		try {
			JSONObject object = new JSONObject(result);
			// underListJson holds a JSON array encoded as a string, so it is parsed a second time;
			// if the key is absent optString gives "", new JSONArray throws and the method returns
			// OP_FAIL.
			String underListJson = object.optString("underListJson");

			JSONArray jsonArray = new JSONArray(underListJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = (JSONObject) jsonArray.get(i);
				// Entries flagged isParent become departments; all others are collected as
				// contacts for the pass below.
				if (jObject.optBoolean("isParent")) {
					Department department = new Department();
					department.id = jObject.optString("id");
					department.name = jObject.optString("name");
					departments.add(department);
				} else {
					Department.MoaContact contact = new Department.MoaContact();
					contact.setId(jObject.optString("id"));
					contact.setSuperId(jObject.optString("pId"));
					contact.setName(jObject.optString("name"));
					contact.setUsername(jObject.optString("username"));
					contacts.add(contact);
				}
			}
			// Matching runs after the loop because a contact may come before its department in the
			// array. A contact whose pId matches no department id is dropped, and one that matches
			// several departments is added to each.
			for (Department.MoaContact moaContact : contacts) {
				for (Department department : departments) {
					if (moaContact.getSuperId().equals(department.id)) {
						department.contacts.add(moaContact);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return HttpApi.OP_FAIL;
		}

		return HttpApi.OP_SUCCESS;
	}

	/**
	 * If loading throws, the exception is only printed and the cleared list is returned, never
	 * null.
	 */
	public DocumentList getUserdocList(String pim_user, int orderby) {
		docDataList.clear();
		try {
			docDataList.addAll(BizcardManager.get(mContext)
					.doc_getUserBizcards(pim_user, orderby));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return docDataList;
	}

	public int getNetUerDocList(String pim_user, int orderby) {
		// Starts at "0", so a user with no stored documents, or with no numeric dates, requests
		// everything; for example, local updateDates "1500" and "1700" give "1700".
		String lastquerytime = "0";
		DocumentList bizcardList = BizcardManager.get(mContext)
				.doc_getUserBizcards(pim_user, orderby);
		for (Document dBizcard : bizcardList) {
			try {
				// Dates are compared as numbers rather than strings; an updateDate that is not a
				// valid long is skipped.
				if (Long.valueOf(dBizcard.updateDate) > Long.valueOf(lastquerytime))
					lastquerytime = dBizcard.updateDate;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		String url = URL+ACTION_GET_DOCS;
		HashMap<String, String> params = new HashMap<String, String>();
		String loginId = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String password = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD);
		if (loginId == null || loginId.equals("") || password == null
				|| password.equals("")) {
			return HttpApi.NO_LONGIN;
		}
		params.put("uname", loginId);
		params.put("pass", password);
		params.put("groupId", "0");
		params.put("status", "0");
		params.put("username",pim_user);
		params.put("lastquerytime", lastquerytime);

		String result = HttpRequester.sendPost(url, params);
		// An empty reply is not rejected here; it fails JSON parsing below and yields OP_FAIL.
		if (result == null) {
			Log.w("result", "null");
			return HttpApi.SERVER_ERR;
		} else {
			Log.w("result", result);
		}

		try {
			DocumentList docList = new DocumentList();
			JSONObject object = new JSONObject(result);
			JSONArray jsonArray = object.optJSONArray("docScanFile");
			// A reply without a docScanFile array yields OP_FAIL and nothing is stored.
			if (jsonArray == null) {
				return HttpApi.OP_FAIL;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObject = (JSONObject) jsonArray.get(i);
				Document doc = new Document(mContext);
				doc.type=1;
				doc.pimUser = pim_user;
				doc.id = jObject.optLong("id");
				// Backslashes become slashes so the text after the last slash is the file name;
				// for example, "a\\b\\c.jpg" gives filename "c.jpg" and a filepath ending in
				// "a/b/c.jpg".
				String str = jObject.optString("filepath").replace("\\", "/");
				doc.filename = str.substring(str.lastIndexOf("/") + 1);
				doc.filepath = "http://www.scanservice.example/scanfile/doc/"
						+ jObject.optString("filepath").replace("\\", "/");

				doc.imagePath = App.getImagePath(doc.filename);
				// The image is downloaded only when no file exists yet at the local path.
				if (!new File(doc.imagePath).exists()) {
					downImage(doc.filepath, doc.filename);
				}
				// A RecoImageView is used here only to produce icon bytes from the local image
				// file.
				RecoImageView ri=new RecoImageView(mContext);
				ri.setImagePath(doc.imagePath, 0, 0);
				doc.icon=ri.getIconByte(doc.imagePath);
				
				doc.docTitle = jObject.optString("filetitle");
				String r3 = jObject.optString("r3");
				// r3 is XML whose o elements carry a text and a rectangle each; parsing it also
				// updates the static OcrUrl.
				doc.allcharacterInfos = getR3CharacterInfoList(new ByteArrayInputStream(
						r3.getBytes("UTF-8")));
				
				doc.uuid=jObject.optString("r5");
				doc.docContent = jObject.optString("r6");
				doc.enginefilepath = "http://www.scanservice.example/scanfile/doc/" + jObject.optString("r4").replace("\\", "/");
				//下载识别图片
				String ocrImageName=jObject.optString("r4").replace("\\", "/");
				ocrImageName=ocrImageName.substring(ocrImageName.lastIndexOf('/')+1);
				doc.ocrImagePath = App.getImagePath(ocrImageName);
				if (!new File(doc.ocrImagePath).exists()) {
					downImage(doc.enginefilepath, ocrImageName);
				}

				doc.updateDate=jObject.optString("lastModifyTime");
				doc.createDate=jObject.optString("addtime");
				doc.sid=jObject.optString("id");
				doc.status=jObject.optString("status");
				docList.add(doc);
			}
			// The batch is stored only after every entry has been built; a JSON or IO error in any
			// entry returns OP_FAIL and stores none of them.
			BizcardManager.get(mContext).doc_UpdateUserBizcard(docList);

			
		} catch (JSONException e) {
			e.printStackTrace();
			return HttpApi.OP_FAIL;
		} catch (IOException e) {
			e.printStackTrace();
			return HttpApi.OP_FAIL;
		}

		return HttpApi.OP_SUCCESS;

	}

	/**
	 * Builds one DCharacterInfo per o element from its r child (text) and p child (rectangle). On
	 * a parse or IO error the exception is printed and the list built so far is returned; the list
	 * is null if the error comes before START_DOCUMENT is handled.
	 */
	public static List<DCharacterInfo> getR3CharacterInfoList(
			InputStream inputStream) {
		List<DCharacterInfo> characterInfos = null;
		DCharacterInfo characterInfo = null;
		XmlPullParser xpp = null;
		try {
			xpp = XmlPullParserFactory.newInstance().newPullParser();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		try {
			xpp.setInput(inputStream, "UTF-8");

			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					characterInfos = new ArrayList<DCharacterInfo>();
					break;
				case XmlPullParser.START_TAG:
					String name = xpp.getName();
					if ("er".equals(name)) {
						OcrUrl = xpp.nextText();
					} else if ("o".equals(name)) {
						characterInfo = new DCharacterInfo();
					} else if (null != characterInfo) {
						// r and p are read only while an o element is open; outside one they are
						// ignored.
						if ("r".equals(xpp.getName())) {
							characterInfo.setText(xpp.nextText());
						} else if ("p".equals(xpp.getName())) {
							Rect rect = new Rect();
							rect = splitparseText(xpp.nextText());
							characterInfo.setRect(rect);
						}
					}
					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:
					if ("o".equals(xpp.getName())) {
						// The info is added when its o element closes and then reset, so r or p
						// tags outside an o are not applied to it.
						characterInfos.add(characterInfo);
						characterInfo = null;
					}
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return characterInfos;
	}

	/**
	 * Saves the resource under filename in App.getImagesDir(), writing only when the response code
	 * is 200. On any exception the streams are closed, the connection is dropped and the partial
	 * file is deleted, so a later existence check triggers a fresh download.
	 */
	public static void downImage(String path, String filename) {

		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		InputStream is = null;
		File file = null;
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");

			int code = conn.getResponseCode();
			if (code == 200) {
				file = new File(App.getImagesDir(), filename);
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				is = conn.getInputStream();
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}

				fos.close();
				is.close();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(fos);
			closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
			if (file != null) {
				file.delete();
			}

		}
	}
	
	// Parses "left,top;right,bottom" into a Rect.
	private static Rect splitparseText(String value){
		// For example, "10,20;110,60" gives left 10, top 20, right 110 and bottom 60; input with
		// fewer than two parts or numbers throws.
		String[] subparts;
		String[] pointparts;
		Rect rect = new Rect();
		subparts = value.split(";");
		pointparts = subparts[0].split(",");
		rect.left = Integer.parseInt(pointparts[0]);
		rect.top = Integer.parseInt(pointparts[1]);

		pointparts = subparts[1].split(",");
		rect.right = Integer.parseInt(pointparts[0]);
		rect.bottom = Integer.parseInt(pointparts[1]);

		return rect;
	}
    
	/**
	 * Used in downImage's error path, where an IOException from close is printed instead of being
	 * thrown.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search of docDataList; returns null when no document has bizId.
	 */
	public Document getDocById(long bizId) {
		for (Document dBizcard : docDataList) {
			if (dBizcard.id == bizId) {
				return dBizcard;
			}
		}
		return null;
	}
	
	public List<Department> getDepartments() {
		return departments;
	}

	/**
	 * Replaces the list reference; the next getSubEmployeeList clears and refills the list given
	 * here.
	 */
	public void setDepartments(List<Department> departments) {
		this.departments = departments;
	}
}
