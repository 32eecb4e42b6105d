/*
 * Sends the label list, add, rename and delete requests through the inherited Controller send.
 * Names are Base64-encoded on the way out and decoded on the way in. Each method starts from
 * getBody with its action and treats a null reply from send as failure.
 */
package com.fenvatia.aipim.d.control;

import android.content.Context;
import android.util.Base64;

import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.im.model.XMLFunctions;
import com.fenvatia.imdemo.controller.consumer.Controller;
import com.fenvatia.imdemo.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 客户标签接口。标签名与客户列表里的一样，以 Base64 传输。
 */
public class LabelController extends Controller {
	private static LabelController labelController;

	public static final String ACTION_LABEL_LIST = "customer.labelList";
	public static final String ACTION_LABEL_ADD = "customer.addLabel";
	public static final String ACTION_LABEL_UPD = "customer.updLabel";
	public static final String ACTION_LABEL_DEL = "customer.delLabel";

	private LabelController() {
	}

	/**
	 * The context argument is not used; one shared instance is created on the first call.
	 */
	public static LabelController getInstance(Context context) {
		if (labelController == null) {
			labelController = new LabelController();
		}
		return labelController;
	}

	/**
	 * 获取客户标签列表
	 * 
	 * @return 每项带服务器标签ID和标签名；请求失败时为 null
	 */
	public List<DLabel> getLabelList(HttpUtils.TimeOutCallBack cb) {
		// The map from getBody is sent unchanged, because listing needs no extra fields.
		String result = send(getBody(ACTION_LABEL_LIST), cb);
		if (result == null) {
			return null;
		}
		List<DLabel> labels = new ArrayList<DLabel>();
		for (String item : XMLFunctions.getXMLValues(result, "item")) {
			labels.add(new DLabel(XMLFunctions.getXMLValue(item, "labelId"),
					decode(XMLFunctions.getXMLValue(item, "labelName"))));
		}
		return labels;
	}

	/**
	 * 添加客户标签
	 * 
	 * @return 服务器标签ID；失败时为 ""
	 */
	public String addLabel(String labelName, HttpUtils.TimeOutCallBack cb) {
		Map<String, String> map = getBody(ACTION_LABEL_ADD);
		map.put("labelName", encode(labelName));
		String result = send(map, cb);
		if (result == null) {
			return "";
		}
		return XMLFunctions.getXMLValue(result, "labelId");
	}

	/**
	 * 把标签改名为 label 当前的名字
	 */
	public boolean updateLabel(DLabel label, HttpUtils.TimeOutCallBack cb) {
		Map<String, String> map = getBody(ACTION_LABEL_UPD);
		map.put("labelId", label.getServerLabelId());
		map.put("labelName", encode(label.getLabelName()));
		// Success means only that send returned a reply; the reply body is not read.
		return send(map, cb) != null;
	}

	/**
	 * 删除标签，服务器同时去掉各客户身上的该标签
	 */
	public boolean deleteLabel(DLabel label, HttpUtils.TimeOutCallBack cb) {
		Map<String, String> map = getBody(ACTION_LABEL_DEL);
		map.put("labelId", label.getServerLabelId());
		return send(map, cb) != null;
	}

	/**
	 * Null becomes "" so the map never holds null. NO_WRAP keeps the Base64 text on one line
	 * inside the XML field. UTF-8 bytes keep Chinese names intact, and for example "ab" encodes to
	 * "YWI=".
	 */
	private static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * DEFAULT accepts line breaks in the reply. If decoding throws, the text is returned as
	 * received, so a name that is not valid Base64 is shown raw.
	 */
	private static String decode(String text) {
		try {
			return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
