/*
 * Settings screen with a permission row and an OCR language row. The permission row opens
 * AuthorityActivity only for managers. The language row shows a label derived from the integer
 * stored under "OcrLang" through SharedPreferencesUtil. initOcrLangue picks that label from the
 * stored code or from the device locale. getSelectedPosition turns the code into a row of the
 * language list, and the picker dialog writes the chosen row's code back. onResume and onPause
 * report page start and end to MobclickAgent under mPageName.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.d.activity.AuthorityActivity;
import com.fenvatia.aipim.d.other.BcrPreference;
import com.fenvatia.aipim.d.views.LollipopDialog;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BSettingActivity extends Activity implements View.OnClickListener {
	private final String mPageName = "BSettingActivity";
	private RelativeLayout permissionLayout;
	private TextView permissionTiltle;
	private TextView tvSettedLang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_setting);
		initView();
		initData();
	}

	private void initView() {
		permissionLayout = (RelativeLayout) findViewById(R.id.rl_permission);
		permissionTiltle = (TextView) findViewById(R.id.setting_vcard_permission_title);
		// Non-managers get placeholder text and no click listener, so the row does nothing for
		// them.
		if (IMApplication.isManager()){
			permissionTiltle.setText(getString(R.string.setting_vcard_permission));
			permissionLayout.setOnClickListener(this);
		}else{
			permissionTiltle.setText("暂无内容");
		}
		findViewById(R.id.d_setting_activity_back_btn).setOnClickListener(this);
		findViewById(R.id.set_orc_lang_layout).setOnClickListener(this);
		tvSettedLang = (TextView) findViewById(R.id.tv_set_orc_lang);
	}

	private void initData() {
		initOcrLangue();
	}
	
	private void initOcrLangue(){
		int Id = SharedPreferencesUtil.getOcrLanguage(this, "OcrLang");
		// 0 means no stored choice. None of the three branches below stores a non-zero value under
		// "OcrLang"; en and zh-CN write only through BcrPreference. So the locale path runs again
		// on every visit until a choice is made in the dialog.
		if (Id == 0) {
			Locale l = Locale.getDefault();
			if ("en".equals(String.format("%s", l.getLanguage()))) {
				tvSettedLang.setText(getResources().getStringArray(R.array.array_ocr_lang_type)[0]);
				BcrPreference.saveKeyLang(this, 1);
				BcrPreference.saveOcrLang(this, 1);
			} else if ("zh-CN".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				tvSettedLang.setText(getResources().getStringArray(R.array.array_ocr_lang_type)[1]);
				BcrPreference.saveKeyLang(this, 2);
				BcrPreference.saveOcrLang(this, 2);
			} else {
				// Other locales read their label from ocr_lang_type rather than
				// array_ocr_lang_type, and get key language 1.
				tvSettedLang.setText(getResources().getStringArray(R.array.ocr_lang_type)[0]);
				BcrPreference.saveKeyLang(this, 1);
				SharedPreferencesUtil.saveOcrLanguage(this, "OcrLang", 0);
			}
		} else {
			showlanguage(Id);
		}
	}
	
	private void showlanguage(int id){
		String country;
		// Codes 1 and 2 take labels from ocr_lang_type. Any other code, e.g. 33, goes through
		// getSelectedPosition to row 6 of array_ocr_lang_type.
		switch (id) {
		case 1:
			country = getResources().getStringArray(R.array.ocr_lang_type)[0];
			tvSettedLang.setText(country);
			break;
		case 2:
			country = getResources().getStringArray(R.array.ocr_lang_type)[1];
			tvSettedLang.setText(country);
			break;
		default:
			country = getResources().getStringArray(R.array.array_ocr_lang_type)[getSelectedPosition(this, "OcrLang")];
			tvSettedLang.setText(country);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the page-start and resume calls in onResume.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_setting_activity_back_btn:
			this.finish();
			break;
		case R.id.rl_permission:
			Intent intent = new Intent(BSettingActivity.this, AuthorityActivity.class);
			intent.putExtra("fromWhere", "vcard");
			startActivity(intent);
			break;
		case R.id.set_orc_lang_layout:
			MobclickAgent.onEvent(BSettingActivity.this, "d_setting_ocrlanguage");
			LollipopDialog dialog = new LollipopDialog(this, new LollipopDialog.OnLollipopDialogCallBackListener() {
				
				@Override
				public void onLollipopDialogResult(String text, int position) {
					tvSettedLang.setText(text);
					// Stores the entry of ocr_lang_type_value at the chosen position, not the
					// position itself; getSelectedPosition maps it back to a row when the dialog
					// next opens.
					SharedPreferencesUtil.saveOcrLanguage(BSettingActivity.this, "OcrLang",
							getResources().getIntArray(R.array.ocr_lang_type_value)[position]);
				}
			}, getString(R.string.language), getOcrLang(), R.style.myDialogTheme, getSelectedPosition(this, "OcrLang"), true);
			dialog.show();
			break;
		}
	}
	
	/**
	 * Maps a stored code to a row of array_ocr_lang_type: 1 to row 0, 2 to 1, 21 to 2, 3 to 3, and
	 * 31 through 38 to rows 4 through 11. Unknown codes fall to row 0. These pairs must agree with
	 * the order of ocr_lang_type_value, or the dialog opens on the wrong row.
	 */
	public int getSelectedPosition(Context context, String key) {
		int Id = SharedPreferencesUtil.getOcrLanguage(context, key);
		int position;
		switch (Id) {
		case 2:
			position = 1;
			break;
		case 1:
			position = 0;
			break;
		case 21:
			position = 2;
			break;
		case 3:
			position = 3;
			break;
		case 31:
			position = 4;
			break;
		case 32:
			position = 5;
			break;
		case 33:
			position = 6;
			break;
		case 34:
			position = 7;
			break;
		case 35:
			position = 8;
			break;
		case 36:
			position = 9;
			break;
		case 37:
			position = 10;
			break;
		case 38:
			position = 11;
			break;
		case 0:
			// With no stored code, the row is derived from the device locale. Language "en" alone
			// gives 0, zh-TW or zh-HK gives 2, and nl-NL gives 11. Any unlisted locale, e.g.
			// ja-JP, falls back to 0.
			Locale l = Locale.getDefault();
			if ("en".equals(String.format("%s", l.getLanguage()))) {
				position = 0;
			} else if ("zh-CN".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				position = 1;
			} else if ("zh-TW".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))
					|| "zh-HK".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				position = 2;
			} else if ("de-DE".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				position = 3;
			} else if ("fr-FR".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				position = 4;
			} else if ("it-IT".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				position = 5;
			} else if ("es-ES".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				position = 6;
			} else if ("sv-SE".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				position = 7;
			} else if ("fi-FI".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				position = 8;
			} else if ("da-DK".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				position = 9;
			} else if ("pt-PT".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				position = 10;
			} else if ("nl-NL".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
				position = 11;
			} else {
				position = 0;
			}
			break;
		default:
			position = 0;
			break;
		}
		return position;
	}
	
	public List<String> getOcrLang() {
		List<String> result = new ArrayList<String>();
		// Copies the label array into a new list in array order, so list positions match the rows
		// getSelectedPosition returns.
		String[] temp = getResources().getStringArray(R.array.array_ocr_lang_type);
		for (String str : temp) {
			result.add(str);
		}
		return result;
	}
}
