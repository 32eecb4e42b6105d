/*
 * Collects stateless Android helpers: locale and storage queries, soft keyboard control, sizing a
 * ListView to its rows, building SMS and file-viewing intents, and writing a business card into
 * the device contacts. Each works only on the Context, views or data passed in.
 * saveContactInfoToLocal relies on the private data builder to link each detail row to the raw
 * contact inserted first in the same batch.
 */
package com.fenvatia.imdemo.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvatia.imdemo.controller.vo.Address;
import com.fenvatia.imdemo.controller.vo.ContactsData;
import com.fenvatia.imdemo.controller.vo.Email;
import com.fenvatia.imdemo.controller.vo.Organization;
import com.fenvatia.imdemo.controller.vo.Phone;
import com.fenvatia.imdemo.controller.vo.Website;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SystemUtil {

	/**
	 * 系统语言，形如 "zh_CN"、"en_US"
	 */
	public static String getCurrentSystemLanguage() {
		return Locale.getDefault().toString();
	}

	public static boolean isSdCardExist() {
		// External storage counts as present only in the MEDIA_MOUNTED state; a read-only or
		// shared card returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 收起当前有焦点的控件的软键盘
	 */
	public static void forceHideSoftInput(Activity activity) {
		// Without a focused view there is no window token to hide from, so nothing happens.
		View view = activity.getCurrentFocus();
		if (view != null) {
			forceHideSoftInput(activity, view);
		}
	}

	public static void forceHideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void forceShowSoftInput(Context context, View view) {
		// Focus is requested first so the view can receive input when the keyboard opens.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * ListView 放在 ScrollView 里时，按全部条目的高度设置它的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row just for measuring;
			// measure(0, 0) is UNSPECIFIED on both axes, so each row reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three 50-pixel rows with a 2-pixel divider give 150 plus
		// 2 times 2, so 154.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 打开短信编辑界面，收件人为 numbers，正文为 content
	 */
	public static void sendSMS(Context context, List<String> numbers, String content) {
		StringBuilder to = new StringBuilder();
		for (String number : numbers) {
			// Numbers are joined with semicolons, so ["a", "b"] becomes the URI smsto:a;b.
			if (to.length() > 0) {
				to.append(";");
			}
			to.append(number);
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
		intent.putExtra("sms_body", content);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
		// startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 按扩展名取 MIME 类型，生成查看该文件的 Intent
	 */
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		return intent;
	}

	/**
	 * 把名片存为手机通讯录里的新联系人：姓名、电话、邮箱、地址、单位职务、网址、生日
	 */
	public static void saveContactInfoToLocal(Context context, ContactsData cd) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Operation 0 inserts a raw contact with no account type or name, giving a local contact;
		// the data rows refer back to its id by this index, so it must stay first.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		// Name and birthday rows are added only when non-empty; every phone, email, address,
		// organization and website entry becomes its own row.
		if (!StringUtil.isEmpty(cd.name.fullName)) {
			ops.add(data(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, cd.name.fullName).build());
		}
		for (Phone phone : cd.phone) {
			ops.add(data(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Phone.NUMBER, phone.number)
					.withValue(CommonDataKinds.Phone.TYPE, phone.type).build());
		}
		for (Email email : cd.email) {
			ops.add(data(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Email.DATA, email.email)
					.withValue(CommonDataKinds.Email.TYPE, email.type).build());
		}
		for (Address address : cd.address) {
			ops.add(data(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address.address)
					.withValue(CommonDataKinds.StructuredPostal.TYPE, address.type).build());
		}
		for (Organization organization : cd.organization) {
			ops.add(data(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Organization.COMPANY, organization.name)
					.withValue(CommonDataKinds.Organization.TITLE, organization.title)
					.withValue(CommonDataKinds.Organization.TYPE, organization.type).build());
		}
		for (Website website : cd.website) {
			ops.add(data(CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Website.URL, website.website).build());
		}
		if (!StringUtil.isEmpty(cd.birthday.birthday)) {
			ops.add(data(CommonDataKinds.Event.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Event.START_DATE, cd.birthday.birthday)
					.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY).build());
		}
		// All operations go to the contacts provider in one call; its RemoteException or
		// OperationApplicationException reaches the caller through throws Exception.
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	private static ContentProviderOperation.Builder data(String mimeType) {
		// withValueBackReference fills RAW_CONTACT_ID with the id produced by operation 0 when the
		// batch runs.
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType);
	}
}
