/*
 * Turns XML reply strings from the document sync server into objects: session headers, lists of
 * documents, groups and labels, upload mappings and sync times, some of which it stores through
 * DSyncConfig. Each parser builds an Android pull parser over the string, reads START_TAG events,
 * fills one record from the tags found between an element's opening and closing tags, and appends
 * that record when the element closes. Document parsing also builds image URLs from the host and
 * port that IMManager holds, downloads missing images, and decodes Base64 text and nested OCR
 * character XML. Some parsers also change static counters here and on MyDocMainActivity. XML and
 * I/O errors are printed, and most parsers then return what they had built so far.
 */
package com.fenvatia.aipim.d.sync;

import android.content.Context;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.fenvatia.aipim.d.activity.MyDocMainActivity;
import com.fenvatia.aipim.d.vo.DCharacterInfo;
import com.fenvatia.aipim.d.vo.DGroup;
import com.fenvatia.aipim.d.vo.DGroupList;
import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.d.vo.DocumentList;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.other.Base64;
import com.fenvatia.aipim.m.other.CharacterInfo;
import com.fenvatia.aipim.m.views.RecoImageView;
import com.fenvatia.im.controller.IMManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Instances carry only the three reply-header values; every parser and helper is static and shares
 * no instance state.
 */
public class ReturnData {
	private String status;
	private String syncType;
	private String sessionId;
	/**
	 * Incremented once per mapping element that parseDocUpload reads. Nothing in this class resets
	 * it, so it keeps counting across calls.
	 */
	public static int num = 0;
	/**
	 * 文档图片的地址前缀，服务器地址取自 IMManager
	 */
	private static String getImageUrl() {
		return "http://" + IMManager.getImManager().getHost() + ":" + IMManager.tomcat_port + "/scanfile/doc/";
	}
	/**
	 * Holds the text of the most recent er element read by getR3CharacterInfoList. It is one
	 * static value shared by all parses.
	 */
	public static String OcrUrl = "";

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSyncType() {
		return syncType;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}


	/**
	 * nextText must be called while the parser sits on a START_TAG. It returns the element's text
	 * and leaves the parser on the matching END_TAG. On any parser or I/O error it prints the
	 * trace and returns "" instead of throwing, so callers get an empty value.
	 */
	public static String getText(XmlPullParser pullParser) {
		try {
			return pullParser.nextText();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 解析返回xml中的status、synctype、sessionid
	 */
	public static ReturnData parseGroupStart(String pat) {
		ReturnData returnData = new ReturnData();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			// getBytes uses the platform default charset, which on Android is UTF-8, the same
			// encoding given to the parser. A null pat throws NullPointerException here, and
			// neither catch clause handles it.
			pullParser.setInput(new ByteArrayInputStream(pat.getBytes()),
					"utf-8");
			int eventCode = pullParser.getEventType();
			// Tags other than the three header names are ignored. A repeated tag overwrites the
			// earlier value, and a missing tag leaves its field null.
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if ("status".equals(name)) {
						returnData.setStatus(getText(pullParser));
					} else if ("synctype".equals(name)) {
						returnData.setSyncType(getText(pullParser));
					} else if ("sessionid".equals(name)) {
						returnData.setSessionId(getText(pullParser));
					}
					break;
				}
				eventCode = pullParser.next();
			}

			return returnData;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an XML or I/O error. The caller gets the partly filled object, never
		// null.
		return returnData;
	}

	/**
	 * 解析返回xml中的status、synctype、sessionid
	 */
	public static ReturnData parseLabelStart(String pat) {
		// Same header parsing as parseGroupStart, applied to the label-sync reply.
		ReturnData returnData = new ReturnData();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(pat.getBytes()),
					"utf-8");
			int eventCode = pullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if ("status".equals(name)) {
						returnData.setStatus(getText(pullParser));
					} else if ("synctype".equals(name)) {
						returnData.setSyncType(getText(pullParser));
					} else if ("sessionid".equals(name)) {
						returnData.setSessionId(getText(pullParser));
					}
					break;
				}
				eventCode = pullParser.next();
			}

			return returnData;

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnData;
	}

	/**
	 * 解析返回xml中的status、synctype、sessionid
	 */
	public static ReturnData parseSyncStart(String pat) {
		// Same header parsing as parseGroupStart, applied to the document-sync reply.
		ReturnData returnData = new ReturnData();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(pat.getBytes()),
					"utf-8");
			int eventCode = pullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if ("status".equals(name)) {
						returnData.setStatus(getText(pullParser));
					} else if ("synctype".equals(name)) {
						returnData.setSyncType(getText(pullParser));
					} else if ("sessionid".equals(name)) {
						returnData.setSessionId(getText(pullParser));
					}
					break;
				}
				eventCode = pullParser.next();
			}
			return returnData;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnData;
	}

	/**
	 * 解析返回的文档列表xml
	 */
	public static DocumentList parseSyncEngine(String pat, Context context) {
		DocumentList bizcardList = new DocumentList();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(pat.getBytes()),
					"utf-8");
			int eventCode = pullParser.getEventType();
			// Stays null outside a doc element, so child tags found between docs are dropped.
			// totalCount is checked before this and is read wherever it appears.
			Document bizcard = null;

			while (XmlPullParser.END_DOCUMENT != eventCode) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if ("totalCount".equals(name)) {
						bizcardList.totalCount = getText(pullParser);
					}
					if ("doc".equals(name)) {
						bizcard = new Document(context);
					} else if (bizcard != null) {
						if ("status".equals(name)) {
							bizcard.status = getText(pullParser);
						} else if ("cid".equals(name)) {
							// A cid is read only when the status is not "N", so status must come
							// before cid inside a doc. When cid is skipped, id keeps its default
							// and the following next() steps into the unread text. A non-numeric
							// cid throws NumberFormatException, which neither catch clause
							// handles.
							if (!"N".equals(bizcard.status)) {
								bizcard.id = Integer
										.parseInt(getText(pullParser));
							}

						} else if ("sid".equals(name)) {
							bizcard.sid = getText(pullParser);
						} else if ("cgid".equals(name)) {
							try {
								// A cgid that is not a number, including "" from a failed read,
								// becomes -1.
								bizcard.groupId = Integer
										.valueOf(getText(pullParser));
							} catch (NumberFormatException ex) {
								bizcard.groupId = -1;
							}
						} else if ("filepath".equals(name)) {
							// filepath is a server-relative path; it becomes a full URL by
							// prefixing getImageUrl().
							bizcard.filepath = getImageUrl()+getText(pullParser);

						} else if ("filename".equals(name)) {
							bizcard.filename = getText(pullParser);
							bizcard.imagePath = App
									.getImagePath(bizcard.filename);
							// Reads bizcard.filepath, so filepath must come before filename in the
							// XML for the download to get a URL.
							File file = new File(bizcard.imagePath);
							if (!file.exists()) {
								// The download runs on the calling thread and blocks it. If it
								// fails nothing is reported, and the icon is still requested from
								// the same local path.
								downImage(bizcard.filepath, bizcard.filename);
							}
							RecoImageView recoImageView = new RecoImageView(
									context);
							bizcard.icon = recoImageView
									.getIconByte(bizcard.imagePath);
						} else if ("filetitle".equals(name)) {
							// Base64 decoding with flag 0. The resulting bytes become a String in
							// the platform default charset.
							bizcard.docTitle = new String(Base64.decode(
									getText(pullParser),
									0));
						} else if ("r5".equals(name)) {
							bizcard.uuid = getText(pullParser);
						} else if ("r6".equals(name)) {
							bizcard.docContent = new String(Base64.decode(
									getText(pullParser),
									0));
						} else if ("memo".equals(name)) {
							bizcard.note = new String(Base64.decode(
									getText(pullParser),
									0));
						} else if ("lastmodifytime".equals(name)) {
							// lastmodifytime is read as epoch milliseconds and formatted in the
							// device's time zone. For example, 0 becomes "1970-01-01 00:00:00" on
							// a UTC device.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							bizcard.updateDate = sdf.format(
									new Date(Long.parseLong(getText(pullParser))));
						}
					}
					break;

				case XmlPullParser.END_TAG:
					name = pullParser.getName();
					if ("doc".equals(name)) {
						// Status "D" marks the document invalid (0) and any other status marks it
						// valid (1). needSync is cleared because the record came from the server.
						if ("D".equals(bizcard.status)) {
							bizcard.isValid = 0;
						} else {
							bizcard.isValid = 1;
						}
						bizcard.needSync = 0;
						bizcardList.add(bizcard);
						// Cleared so that tags after this doc are not attached to it.
						bizcard = null;

					}
					break;
				}
				eventCode = pullParser.next();
			}
			return bizcardList;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bizcardList;
	}

	/**
	 * Builds a DGroupList from group elements. The list of ids is used only to lower
	 * MyDocMainActivity.unconfirmedUploadCount as each group closes.
	 */
	public static DGroupList parseGroupEngine(ArrayList<Long> list, String pat,
			Context context) {
		DGroupList grouplist = new DGroupList();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(pat.getBytes()),
					"utf-8");
			int eventCode = pullParser.getEventType();
			DGroup group = null;
			long id = 0;
			while (XmlPullParser.END_DOCUMENT != eventCode) {
				switch (eventCode) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if ("group".equals(name)) {
						group = new DGroup(context);

					} else if (group != null) {
						if ("status".equals(name)) {
							group.status = getText(pullParser);
						} else if ("cgid".equals(name)) {
							// Same rule as cid in parseSyncEngine: cgid is skipped when the status
							// is "N", so status must come first.
							if (!"N".equals(group.status)) {
								group.id = Integer
										.parseInt(getText(pullParser));
							}

						} else if ("sgid".equals(name)) {
							// sgid, spid and cpid use Integer.parseInt with no guard, so a
							// non-numeric value throws out of the method.
							group.sgid = Integer.parseInt(getText(pullParser));

						} else if ("spid".equals(name)) {
							group.spid = Integer.parseInt(getText(pullParser));

						} else if ("cpid".equals(name)) {
							group.pid = Integer.parseInt(getText(pullParser));

						} else if ("gname".equals(name)) {
							group.name = new String(Base64.decode(
									getText(pullParser),
									0));

						} else if ("lastmodifytime".equals(name)) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");

							String lastmodifytime = getText(pullParser);

							// The order matters. updateDate first holds the formatted date, which
							// is copied to creatDate, and then updateDate is replaced by the raw
							// milliseconds. For "1000", creatDate gets the formatted date and
							// updateDate becomes "1000". Swapping these steps would copy the
							// milliseconds into creatDate.
							group.updateDate = sdf.format(
									new Date(Long.parseLong(lastmodifytime)));
							group.creatDate = group.updateDate;
							group.updateDate = String.valueOf(Long
									.parseLong(lastmodifytime));
							Log.i("lastmodifytime",
									"lastmodifytime  " + group.updateDate
											+ "  " + group.creatDate);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = pullParser.getName();
					if ("group".equals(name)) {
						if ("D".equals(group.status)) {
							group.isValid = 0;

						} else {
							group.isValid = 1;

							// For each group that is not deleted, MyDocMainActivity.unconfirmedUploadCount drops by one
							// for every entry in list equal to its id. An id listed twice is
							// counted twice.
							for (int j = 0; j < list.size(); j++) {
								id = list.get(j);
								// id is a long and group.id is widened to long for this
								// comparison.
								if (id == group.id) {
									MyDocMainActivity.unconfirmedUploadCount--;
								}
							}
						}
						group.needSync = 0;
						grouplist.add(group);
						group = null;
					}
					break;
				}
				eventCode = pullParser.next();
			}
			return grouplist;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return grouplist;
	}

	/**
	 * Builds DLabel records from label elements. The list of ids is used only to lower
	 * MyDocMainActivity.unconfirmedUploadCount, as in parseGroupEngine.
	 */
	public static List<DLabel> parseLabelEngine(ArrayList<Integer> list,
			String pat, Context context) {
		List<DLabel> labelList = new ArrayList<DLabel>();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			int id = 0;
			pullParser.setInput(new ByteArrayInputStream(pat.getBytes()),
					"utf-8");
			int eventCode = pullParser.getEventType();
			DLabel dLabels = null;
			while (XmlPullParser.END_DOCUMENT != eventCode) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if ("label".equals(name)) {
						dLabels = new DLabel();
					} else if (dLabels != null) {
						// Label status comes in a tag named labelStatus, not status. The "N" check
						// on cid below depends on it coming first.
						if ("labelStatus".equals(name)) {
							dLabels.status = getText(pullParser);
						} else if ("cid".equals(name)) {
							if (!"N".equals(dLabels.status)) {
								dLabels.setLabelId(Integer
										.parseInt(getText(pullParser)));
							}
						} else if ("sid".equals(name)) {
							String serverId = getText(pullParser);
							dLabels.setServerLabelId(serverId);
						} else if ("labelName".equals(name)) {
							dLabels.setLabelName(new String(Base64.decode(
									getText(pullParser), 0)));
						} else if ("lastmodifytime".equals(name)) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String lastmodifytime = getText(pullParser);
							// getText also returns "" on a read error, so both an empty tag and a
							// failed read fall back to the current time in milliseconds. The break
							// leaves the switch and skips the parse below.
							if (lastmodifytime == null
									|| "".equals(lastmodifytime)) {
								dLabels.updateDate = String.valueOf(System
										.currentTimeMillis());
								break;
							}
							// Parsing and re-printing normalises the number, so "007" becomes "7".
							// Non-digit text throws NumberFormatException, which neither catch
							// clause handles.
							dLabels.updateDate = String.valueOf(Long
									.parseLong(lastmodifytime));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = pullParser.getName();
					if ("label".equals(name)) {
						if ("D".equals(dLabels.status)) {
							dLabels.setIsValid(0);
						} else {
							dLabels.setIsValid(1);
							// This counts against MyDocMainActivity.unconfirmedUploadCount in the same way as in
							// parseGroupEngine: once per matching entry in list.
							for (int k = 0; k < list.size(); k++) {
								id = list.get(k);
								if (id == dLabels.getLabelId()) {
									MyDocMainActivity.unconfirmedUploadCount--;
								}
							}
						}
						dLabels.needSync = 0;
						labelList.add(dLabels);
						dLabels = null;
					}
					break;
				}
				eventCode = pullParser.next();
			}
			return labelList;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return labelList;
	}

	/**
	 * Each synctime found is passed to DSyncConfig.saveDocSyncTime in document order. A
	 * non-numeric value throws NumberFormatException out of the method.
	 */
	public static void parseMapping(Context context, String pat) {
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(pat.getBytes()),
					"utf-8");
			int eventCode = pullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if ("synctime".equals(name)) {
						DSyncConfig.saveDocSyncTime(context,
								Long.parseLong(getText(pullParser)));
					}
					break;
				}
				eventCode = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true as soon as the first synctime is saved, and any later ones are not read.
	 * Returns false when there is none, on XML or I/O errors, and on any other exception, such as
	 * a non-numeric synctime or a failure inside the save.
	 */
	public static boolean parseGroupMapping(Context context, String pat) {
		boolean result = false;

		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(pat.getBytes()),
					"utf-8");
			int eventCode = pullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if ("synctime".equals(name)) {
						DSyncConfig.saveGroupSyncTime(context,
								Long.parseLong(getText(pullParser)));
						return true;
					}
					break;
				}
				eventCode = pullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			return result;
		}
		return result;
	}

	public static void downImage(String path, String imageName) {

		try {

			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set. No read timeout is set, so a stalled transfer can
			// keep the calling thread waiting.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// Any status other than 200 writes nothing and returns quietly.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				File saveFile = new File(App.getImagesDir(), imageName);
				// Canonical paths resolve ".." and links, so a name such as "../x.jpg" lands
				// outside the images directory and the method returns before creating a file.
				if (!isInsideDir(new File(App.getImagesDir(), "."), saveFile)) {
					return;
				}
				FileOutputStream outStream = new FileOutputStream(saveFile);
				InputStream inStream = null;
				// Set only after the whole body has been copied. The innermost finally deletes the
				// file unless done is true, so a download that fails midway leaves no partial
				// image.
				boolean done = false;
				try {
					// 获取输入流
					byte[] buffer = new byte[1024];
					int len;
					inStream = conn.getInputStream();
					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					done = true;
				} finally {
					// The nested finally blocks make sure the input stream is closed and the
					// cleanup runs even when closing the output stream throws.
					try {
						outStream.close();
					} finally {
						try {
							if (inStream != null) {
								inStream.close();
							}
						} finally {
							if (!done) {
								saveFile.delete();
							}
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	public static void downOcrImage(String path, String imageName) {
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The file goes under hotcard/ocr_save_images/ on external storage. The directory
				// is not created here, so if it is missing FileOutputStream throws and the trace
				// is printed.
				File saveDir = new File(Environment.getExternalStorageDirectory() + "/" + "hotcard/ocr_save_images/");
				File saveFile = new File(saveDir, imageName);
				if (!isInsideDir(saveDir, saveFile)) {
					return;
				}
                FileOutputStream outStream = new FileOutputStream(saveFile);
				InputStream inStream = null;
				// There is no completion flag here, so a copy that stops partway leaves the
				// written bytes in place.
				try {
					// 获取输入流
					byte[] buffer = new byte[1024];
					int len;
					inStream = conn.getInputStream();
					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					try {
						outStream.close();
					} finally {
						if (inStream != null) {
							inStream.close();
						}
					}
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// Appending the separator stops a sibling directory from matching. With base "/a/images",
		// the file "/a/images2/x" would otherwise pass the startsWith check. getCanonicalPath can
		// throw IOException, which both callers absorb in their catch-all.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Parses a page of documents that this device must still sync, collecting every cid into ids,
	 * the final flag, the total count, and full Document records.
	 */
	public static DocumentList parseDocStart(Context context, String pat) {

		DocumentList bizcardList = new DocumentList();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(pat.getBytes()),
					"utf-8");
			int eventCode = pullParser.getEventType();
			Document bizcard = null;

			while (XmlPullParser.END_DOCUMENT != eventCode) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					// Logs the name of every start tag through Debug.
					Debug.e(name);
					if ("totalCount".equals(name)) {
						bizcardList.totalCount = getText(pullParser);
						// numberdown is set only while it is still 0, so the first page's total
						// sticks. For example, "25" with numberdown 0 sets it to 25, and a later
						// page leaves it at 25. A non-numeric total throws NumberFormatException.
						if(MyDocMainActivity.numberdown==0){
							MyDocMainActivity.numberdown  = Integer.parseInt(bizcardList.totalCount);	
						}
						
					}
					if ("final".equals(name)) {
						bizcardList.isFinal = Integer.valueOf(getText(pullParser));
					}
					if ("doc".equals(name)) {
						bizcard = new Document(context);
					}else{
						if("cid".equals(name)){
							bizcardList.ids.add(getText(pullParser));
						}
						
					}
					// A separate if, not an else, so the doc tag itself and tags already consumed
					// above also pass through here and simply match no case.
					if (bizcard != null) {
						if ("status".equals(name)) {
							bizcard.status = getText(pullParser);
						} else if ("sid".equals(name)) {
							bizcard.sid = getText(pullParser);
						} else if ("cgid".equals(name)) {
							try {
								bizcard.groupId = Integer
										.valueOf(getText(pullParser));
							} catch (NumberFormatException ex) {
								bizcard.groupId = -1;
							}
							// Group ids below 1, including 0 and failed parses, are all stored as
							// -1. For example, "0" becomes -1.
							if (bizcard.groupId < 1) {
								bizcard.groupId = -1;
							}
						}  else if ("enginefilepath".equals(name)) {
							// Backslashes in server paths are turned into forward slashes before
							// they are appended to getImageUrl(). For example, "a\b.jpg" becomes
							// getImageUrl() + "a/b.jpg".
							bizcard.enginefilepath = getImageUrl() + getText(pullParser).replace("\\", "/");
							Debug.d("enginefilepath = ", bizcard.enginefilepath);
						}else if ("filepath".equals(name)) {
							bizcard.filepath = getImageUrl()
                                    +getText(pullParser).replace("\\", "/");
							Debug.d("filepath = ", bizcard.filepath);

						} else if ("filename".equals(name)) {
							bizcard.filename = getText(pullParser);
							Debug.e("filename = " + bizcard.filename);
							// An empty name or the literal "null" leaves imagePath unset. Unlike
							// parseSyncEngine, nothing is downloaded here, and the icon is loaded
							// only when the local file already exists.
							if (bizcard.filename != null&& !bizcard.filename.equals("")&& !bizcard.filename.equals("null")) {
								bizcard.imagePath = App.getImagePath(bizcard.filename);
								Log.d("up", "bizcard.imagePath  "+ bizcard.imagePath);

								// The OCR image path starts out as the same local file as the
								// document image.
								bizcard.ocrImagePath = bizcard.imagePath;

								File file = new File(bizcard.imagePath);
								if (file.exists()) {
									RecoImageView recoImageView = new RecoImageView(context);
									bizcard.icon = recoImageView.getIconByte(bizcard.imagePath);
								}
							}
						} else if ("srcimagepath".equals(name)) {
							bizcard.webSrcImagePath = getImageUrl()+ getText(pullParser).replace("\\", "/");
							Debug.d("webSrcImagePath = ",bizcard.webSrcImagePath);
						} else if ("srcimagename".equals(name)) {
							String srcImageName=getText(pullParser);
							Debug.d("srcImageName = ",srcImageName);
							// Same empty and "null" rules as filename. Only the local path is
							// derived here; no file is checked or fetched.
							if (srcImageName!= null&& !srcImageName.equals("")&& !srcImageName.equals("null")) {
     							bizcard.srcImagePath = App.getImagePath(srcImageName);
     							Log.d("up", "bizcard.srcImagePath  "+ bizcard.srcImagePath);
							}
						}else if ("filetitle".equals(name)) {
							bizcard.docTitle = new String(Base64.decode(getText(pullParser),0));
						} else if ("ocrrect".equals(name)) {
							bizcard.ocrRect = getText(pullParser);
						} else if ("isrecognized".equals(name)) {
							// isrecognized and ocrlanguage use Integer.valueOf with no guard, so
							// an empty or non-numeric value throws out of the method.
							bizcard.isRecognized = Integer.valueOf(getText(pullParser));
						} else if ("ocrlanguage".equals(name)) {
							bizcard.ocrLanguage = Integer.valueOf(getText(pullParser));
						} else if ("r3".equals(name)) {
								// r3 carries Base64-encoded character XML. It is decoded, parsed
								// by getR3CharacterInfoList, and summarised into docContent from
								// the first character of each non-empty item. For example, texts
								// "A", "bc" and "" give "Ab". That parse also overwrites OcrUrl.
								String res = new String(Base64.decode(getText(pullParser),0));
								InputStream is = new ByteArrayInputStream (res.getBytes("UTF-8"));
								bizcard.allcharacterInfos = getR3CharacterInfoList(is);
								StringBuilder sb = new StringBuilder();
								 if(bizcard.allcharacterInfos!=null){
										for(DCharacterInfo dc:bizcard.allcharacterInfos){
											 if(dc.getText().length()>0){
												 if(dc.getText().length()==1){
													 sb.append(dc.getText());
												 }else{
													 sb.append(dc.getText().subSequence(0, 1));
												 }
											 }
										}
									 
									 bizcard.docContent = sb.toString();
									}
						}else if ("r5".equals(name)) {
							bizcard.uuid = getText(pullParser);
						} else if ("r6".equals(name)) {
							// r6 不解析
						} else if ("memo".equals(name)) {
							bizcard.note = new String(Base64.decode(getText(pullParser),0));
						} else if ("lastmodifytime".equals(name)) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyyMMddhhmmssSSS");
							// Stored as the raw epoch milliseconds string, not formatted.
							bizcard.updateDate = String.valueOf(Long.parseLong(getText(pullParser)));
						} else if("mark".equals(name)){
						bizcard.mark = Integer.valueOf(getText(pullParser));
						} else if("addtime".equals(name)){
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// addtime is epoch milliseconds, formatted in the device's time zone.
							bizcard.createDate = sdf.format(new Date(Long.parseLong(getText(pullParser))));
						}else if("labelIds".equals(name)){
							String labelStr=getText(pullParser);
							bizcard.setLabelIds(labelStr);
						}
					}
					break;

				case XmlPullParser.END_TAG:
					name = pullParser.getName();
					if ("doc".equals(name)) {

						if ("D".equals(bizcard.status)) {
							bizcard.isValid = 0;
						} else {
							bizcard.isValid = 1;
						}
						// Documents from this reply are marked needSync = 1, while parseSyncEngine
						// marks them 0.
						bizcard.needSync = 1;

						bizcardList.add(bizcard);
						bizcard = null;

					}
					break;
				}
				eventCode = pullParser.next();
			}
			return bizcardList;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bizcardList;
	}

	/**
	 * Returns the part after the last slash. "a/b/c.jpg" gives "c.jpg", and "a/b/" gives "b"
	 * because split drops trailing empty strings. A string with no slash is returned unchanged.
	 * The regex first turns each run of four slashes into one.
	 */
	public static String getURLfilename(String url) {
		String name=url;
		String[] temp=name.replaceAll("////", "/").split("/");
		if(temp.length>1){
			name=temp[temp.length-1];}
		return name;
	}

	/**
	 * Reads OCR character XML in which each o element is one character item with r (text), p
	 * (box), c (candidates) and s (confidence) children. The list is created on START_DOCUMENT, so
	 * it stays null only if parsing fails before the first event.
	 */
	public static List<DCharacterInfo> getR3CharacterInfoList(InputStream is) {
		List<DCharacterInfo> list = null;
		DCharacterInfo object = null;
		XmlPullParser parser = null;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		// Row numbers start at 1 and go up whenever an item's text holds a line break. The item
		// that carries the break already gets the new row. For example, texts "a", "b\n" and "c"
		// get rows 1, 2 and 2.
		int rowCount = 1;
		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<DCharacterInfo>();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if ("er".equals(name)) {
						ReturnData.OcrUrl = parser.nextText();
					} else if ("o".equals(name)) {
						object = new DCharacterInfo();
					} else if (object != null) {
						if ("r".equals(parser.getName())) {
							String text = parser.nextText();
							if(text.contains("\n")||text.contains("\r\n")){
								rowCount++;
							}
							object.setText(text);
							object.setRowcount(rowCount);

						} else if ("p".equals(parser.getName())) {
							Rect rect = new Rect();
							// p is expected as "left,top;right,bottom". For example, "10,20;30,40"
							// gives Rect(10, 20, 30, 40).
							rect = splitparseText(parser.nextText());
							object.setRect(rect);
						} else if ("c".equals(parser.getName())) {
							// The comma-separated candidates are joined with no separator, so
							// "a,b,c" becomes "abc".
							String textStr = getTextStrSplit(parser.nextText());		
							object.setTextStr(textStr);
						}else if ("s".equals(parser.getName())) {
							// Only the first comma field is kept as the confidence, so "85,70"
							// gives 85.
							int textCredibility = getTextCredibilitySplit(parser.nextText());
							object.setTextCredibility(textCredibility);
						}					
					}
					break;
				case XmlPullParser.END_TAG:
					if ("o".equals(parser.getName())) {
						list.add(object);
						object = null;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			return list;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Lighter version of getR3CharacterInfoList that keeps only the text and box of each o
	 * element. It ignores er, row counting, candidates and confidence, and uses the Android parser
	 * factory instead of XmlPullParserFactory.
	 */
	public static List<CharacterInfo> getR3CharacterInfoText(InputStream is) {
		List<CharacterInfo> list = null;
		CharacterInfo object = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<CharacterInfo>();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if ("o".equals(name)) {
						object = new CharacterInfo();
					} else if (object != null) {
						if ("r".equals(parser.getName())) {
							object.setText(parser.nextText());
						} else if ("p".equals(parser.getName())) {
							Rect rect = new Rect();
							rect = splitparseText(parser.nextText());
							object.setRect(rect);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("o".equals(parser.getName())) {
						list.add(object);
						object = null;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			return list;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private static Rect splitparseText(String str) {
		Rect rect = new Rect();

		// An empty or null string gives a Rect of all zeros. "".equals comes first, so null does
		// not throw at this check. Input without a ";" second half throws
		// ArrayIndexOutOfBoundsException.
		if(!"".equals(str)&&str!=null){
			String[] rs = str.split(";");
			String[] rs2 = rs[0].split(",");

			rect.left = Integer.parseInt(rs2[0]);
			rect.top = Integer.parseInt(rs2[1]);

			rs2 = rs[1].split(",");
			rect.right = Integer.parseInt(rs2[0]);
			rect.bottom = Integer.parseInt(rs2[1]);
		}


		return rect;
	}

	/**
	 * Collects one DMapping per mapping element, keeping cid, sid and lastmodifytime as raw
	 * strings and increasing num for each.
	 */
	public static ArrayList<DMapping> parseDocUpload(String pat) {
		ArrayList<DMapping> bizcardList = new ArrayList<DMapping>();
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(pat.getBytes()),
					"utf-8");
			int eventCode = pullParser.getEventType();
			DMapping bizcard = null;

			while (XmlPullParser.END_DOCUMENT != eventCode) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if ("mapping".equals(name)) {
						bizcard = new DMapping();
					} else if (bizcard != null) {
						if ("cid".equals(name)) {
							bizcard.cid = getText(pullParser);

						} else if ("sid".equals(name)) {
							bizcard.sid = getText(pullParser);
						} else if ("lastmodifytime".equals(name)) {
							bizcard.lastmodifytime = getText(pullParser);
						}
					}
					break;

				case XmlPullParser.END_TAG:
					name = pullParser.getName();
					if ("mapping".equals(name)) {
						bizcardList.add(bizcard);
						num++;
						bizcard = null;

					}
					break;
				}
				eventCode = pullParser.next();
			}
			return bizcardList;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bizcardList;
	}

	/**
	 * Returns the text of the first synctime tag. Returns null when there is none or after an XML
	 * or I/O error, and "" when its text cannot be read.
	 */
	public static String parseDocFinish(String pat) {
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new ByteArrayInputStream(pat.getBytes()),
					"utf-8");
			int eventCode = pullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if ("synctime".equals(name)) {
						return getText(pullParser);
					}
					break;
				}
				eventCode = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static int getTextCredibilitySplit(String date) {
		// 600 is the result for an empty string and for input such as ",", whose split gives no
		// fields. For example, "85,70" gives 85. Non-numeric text throws NumberFormatException and
		// a null argument throws NullPointerException.
		int s2 = 600;
		if(date.length()>0){
		String[] rs = date.split(",");
		if(rs.length>0){
			s2 =Integer.parseInt(rs[0]);
			return s2;
		}
		}
		
		return s2;
	}
	
	public static String getTextStrSplit(String date) {
		String s2="";
		if(date.length()>0){
			String[] rs = date.split(",");
			// Trailing empty fields are dropped by split, which does not change the joined result.
			// For example, "x,,y," gives "xy".
			for(int i = 0;i<rs.length;i++){
				s2 = s2+rs[i];
			}
			return s2;
		}
		return s2;
		
	}
	
	

}
