/*
 * Lets the user correct recognized card text one character at a time, while the scanned image
 * shows a red box around the current character. characterInfos holds one DCharacterInfo per
 * character of the EditText, so text position i refers to entry i. wordState 1 paints a character
 * red and wordState 2 paints it light green. Startup loads the entries, either from the card's OCR
 * data or from the static isCorrectionInfos when the intent's editFirst is false. It then decodes
 * a downsampled image and asks the DOcrEngine on a worker thread which characters look wrong,
 * before jumping to the first one. Taps, the left/right buttons, suggestion buttons and typed
 * edits all move index, rewrite characterInfos, redraw the coloured text and the box, rebuild the
 * suggestion rows and push a snapshot onto a short undo list. The back button or key closes the
 * engine, copies the entries into isCorrectionInfos and returns the edited text plus a changed
 * flag as the activity result.
 */
package com.fenvatia.aipim.d.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.d.engine.DOcrEngine;
import com.fenvatia.aipim.d.other.BcrPreference;
import com.fenvatia.aipim.d.sync.DSyncConfig;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.CorrectImageView;
import com.fenvatia.aipim.d.views.MyKeyboardLayout;
import com.fenvatia.aipim.d.views.MyProgressBarDialog;
import com.fenvatia.aipim.d.vo.CorrectionStoreData;
import com.fenvatia.aipim.d.vo.DCharacterInfo;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.entcc.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Methods share the fields below instead of passing state around, so the order in which they set
 * index, nocreid and the suggestion lists matters. Click handlers built for suggestion buttons
 * read those fields when the button is clicked, not when it is built.
 */
public class DContentCorrectionActivity extends Activity
{
	private final String mPageName = "DContentCorrectionActivity";
	/**
	 * Used as a set: a character counts as English when its text is found in this string. Only
	 * ASCII digits and letters take the English word paths; every other character uses the
	 * single-character candidate paths.
	 */
	public static final String ENGLISH_CHARACTER = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private LinearLayout correctionBackBtn;
	private RelativeLayout rescindBtn, keyboardBtn;
	private Button rescindBut;
	private LinearLayout	showImageLayout, bottomLayout;
	private TextView        check;
	private LinearLayout check_layout;
	/**
	 * Static, so it outlives this activity. correction_saveData fills it with the final entries,
	 * and a later launch with editFirst false starts from them instead of reloading the card's OCR
	 * data.
	 */
	public static List<DCharacterInfo> isCorrectionInfos = new ArrayList<DCharacterInfo>();
	private CorrectImageView correctionImage;
	private TextView	leftBtn, rightBtn;
	private TextView correction_noocrimg_tip;
	private EditText  correction_ocrcontent;
	private LinearLayout correction_suggest_layout,left_word_association_layout, right_word_association_layout;
	
	private LinearLayout allsuggest_layout;
	
	private Button   lastBtn, nextBtn;
	private ImageView spaceBtn, deleteBtn;

	private int screenWidth;
	private int screenHeigh;
	private float correctImageHeigh;
	public static String tempContentData = "";
	private InputMethodManager keyboardIMM;
	private MyKeyboardLayout mainView;
	/**
	 * 名片ID
	 */
	private String bizId;
	/**
	 * Navigation, undo, typing and the tap handler also move it. The tap handler sets it to the
	 * selection end minus one, so a cursor at the very start gives -1.
	 */
	private int index;                 // 点击当前字符位置(点击时的)
	private Drawable  drawableLeft = null;

	/**
	 * Both are set just before showDialog(CHANGE_CHARACTER_DIALOG). The first holds the character
	 * being corrected and the second holds the id of the clicked suggestion view.
	 */
	private int change_dialog_nocrenum;
	private int change_dialog_settxt;

	/**
	 * bitmap is the decoded, possibly downsampled, card image. newBitmap is a same-sized ARGB_4444
	 * overlay that drawOcrBitmap refills from bitmap on each call. Both are recycled when the
	 * screen is left.
	 */
	private Bitmap bitmap = null;
	private Bitmap newBitmap = null;
	private Document bizcard;
	private DOcrEngine	 mOcrEngine;
	private MyProgressBarDialog progressDialog;
	private static final int CHECK_ID = 2;                    // 不再提示标记
	/**
	 * Eight also caps how many left and right neighbour suggestions appear and sets the cell width
	 * of Chinese rows. Three sets the cell width of English word rows.
	 */
	private static final int CHINESE_CHACTER_COLUMN = 8;      // 中文候选字列数
	private static final int ENGLISH_CHARACTER_COLUMN = 3;    // 左右两边联想词列数
	private static final int CHANGE_CHARACTER_DIALOG = 1;     // 中文候选字弹窗
	/**
	 * Sent as msg.what to mHandler 30 ms after each tap on the text field.
	 */
	private static final int IS_NOCRECHARACTER_END = 3;       // 判断输入框是否点击或者滑动事件
	private static final int SAVE_CHARACTER_DIALOG = 4;       // 中文候选字弹窗(保存点击无错字时候的弹窗)
	/**
	 * Kept in step with the EditText: each entry supplies the first character of its text, or a
	 * space when its text is empty. wordState 1 is painted red and counted as an error by the
	 * left/right navigation. wordState 2 is set after a chosen suggestion or a typed edit and is
	 * painted light green.
	 */
	private List<DCharacterInfo> characterInfos = new ArrayList<DCharacterInfo>();    // 切分信息
	/**
	 * Rebuilt from wordState == 1 by walking characterInfos from the front before each use, so it
	 * is always in ascending order.
	 */
	private ArrayList<Integer> nocrecharacterInfoIds = new ArrayList<Integer>();      // 错字下标
	private boolean setKeyBoard = false;                // 是否显示键盘
	/**
	 * Built once in initData. correction_saveData compares it with the final field text to set
	 * isCorrection.
	 */
	private StringBuilder unmodifiedtxt = new StringBuilder();         // 未修改前的OCR识别结果
	/**
	 * Written by the worker thread in initOcrEngine with the return value of startOCR.
	 */
	private int initOcrResult;                          // 初始化ocr引擎标志
	public boolean isCorrection = false;                // 判断是否修改

	/**
	 * Ratio of decoded to full image size, set by checkImage and used to map OCR rectangles onto
	 * the decoded bitmap. It stays 1 when no image is loaded.
	 */
	private float matWidth = 1f;
	private float matHeight = 1f;

	/**
	 * Read from the intent: true loads entries from the card's OCR data, and false reuses
	 * isCorrectionInfos.
	 */
	private boolean editFirst = true;

	private float zoomScale = 1.0f;                     // 图片拉伸比例
	private boolean isExpand = true;

    private Animation offAnimation;

	private int nocretextid;
	/**
	 * The character whose suggestion rows are currently shown. getnocreText sets it, and the
	 * Chinese suggestion click handlers read it when their button is pressed.
	 */
	private int nocreid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_content_correction);
		// PADING and MAGING must be set before initData, because the suggestion cells built during
		// startup use them for padding and margins. initView must run before initData, which
		// writes into the views it looks up.
		PADING = Utils.dip2px(this, 6);
        MAGING = Utils.dip2px(this, 4);
		initView();
		initData();

	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with the calls in onPause, bracketing this screen's visible period for
		// MobclickAgent.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Looks up the views and attaches the shared click listener and text watcher. The keyboard
	 * listener shows the image panel while the soft keyboard is up and hides it when the keyboard
	 * goes away.
	 */
	@SuppressLint("NewApi")
	private void initView(){
		keyboardIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mainView = (MyKeyboardLayout)findViewById(R.id.mainView);
		mainView.setOnSoftKeyboardListener(new MyKeyboardLayout.OnSoftKeyboardListener() {
            @Override
            public void onShown() {
                Log.d("tag", "-----111->>");
                showImageLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHidden() {
                Log.d("tag", "-----222->>");
                showImageLayout.setVisibility(View.GONE);
            }
        });

		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		showImageLayout = (LinearLayout)findViewById(R.id.d_show_image_layout);
		leftBtn = (TextView) findViewById(R.id.d_left_btn);
		rightBtn = (TextView) findViewById(R.id.d_right_btn);
		leftBtn.setOnClickListener(listener);
		rightBtn.setOnClickListener(listener);
		correctionImage = (CorrectImageView)findViewById(R.id.correction_image);
		correction_noocrimg_tip = (TextView)findViewById(R.id.correction_noocrimg_tip);
		correction_ocrcontent = (EditText)findViewById(R.id.correction_ocrcontent);
		correction_ocrcontent.setOnClickListener(listener);
		correction_ocrcontent.addTextChangedListener(watcher);
		correction_suggest_layout = (LinearLayout)findViewById(R.id.correction_suggest_layout);
		left_word_association_layout = (LinearLayout)findViewById(R.id.left_word_association_layout);
		right_word_association_layout = (LinearLayout)findViewById(R.id.right_word_association_layout);
		allsuggest_layout = (LinearLayout)findViewById(R.id.allsuggest_layout);
		correctionBackBtn = (LinearLayout)findViewById(R.id.d_correction_back_btn);
		correctionBackBtn.setOnClickListener(listener);
		rescindBtn = (RelativeLayout)findViewById(R.id.d_rescind_btn);
		rescindBut = (Button)findViewById(R.id.d_rescind_but);
		rescindBtn.setOnClickListener(listener);
		keyboardBtn = (RelativeLayout)findViewById(R.id.d_keyboard_btn);
		keyboardBtn.setOnClickListener(listener);
		spaceBtn = (ImageView)findViewById(R.id.d_space_btn);
		deleteBtn = (ImageView)findViewById(R.id.d_delete_btn);
		spaceBtn.setOnClickListener(listener);
		deleteBtn.setOnClickListener(listener);
	}

	private void initData(){
		long startTime0 = System.currentTimeMillis();
		initOcrEngine();
		// On API 10 and below, TYPE_NULL keeps the soft keyboard from opening while the cursor
		// stays visible. On newer versions setShowSoftInputOnFocus(false) is called by reflection,
		// and setSoftInputShownOnFocus is tried if the first lookup or call throws. If both fail,
		// the error is only printed.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            /**禁止input获取焦点 */ /** 禁止软键盘输入 */ /** 禁止弹出软键盘拷贝等 */ correction_ocrcontent.setInputType(InputType.TYPE_NULL);
            correction_ocrcontent.setSingleLine(false);
            correction_ocrcontent.setCursorVisible(true);
        }else {
            Class<EditText> cls = EditText.class;
            Method method;
            try {
                method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(correction_ocrcontent, false);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                    method.setAccessible(true);
                    method.invoke(correction_ocrcontent, false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }
		// Sets the stored flag that makes suggestion clicks apply at once. While it is false,
		// onClickSuggestWord and the left/right English handlers open CHANGE_CHARACTER_DIALOG
		// instead.
		DSyncConfig.saveACorrectionCheck(this, true);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		correctImageHeigh = getResources().getDimension(R.dimen.func_bar_height);

		// bizId selects the card. Its ocrImagePath and ocrLanguage are used later for the image
		// and for decoding suggestion bytes.
		bizId    = getIntent().getStringExtra("bizId");
		editFirst = getIntent().getBooleanExtra("editFirst", true);

		bizcard = BizcardManager.get(this).doc_getBizcardById(bizId);

		if (!editFirst) {
			// If the static list is empty here, characterInfos stays empty and initLoadImgAndText
			// does nothing, leaving the field blank.
			if (isCorrectionInfos != null && isCorrectionInfos.size() > 0) {
				characterInfos.clear();
				characterInfos.addAll(isCorrectionInfos);
			}
		}else {
			characterInfos = BizcardManager.get(this).docGetOcrData(bizcard.ocrImagePath);
			// An image with no OCR result still gets one blank entry with a zero rectangle, so
			// later code that reads entry 0 finds one.
			if (characterInfos.size() == 0) {
				List<DCharacterInfo> characterInfoList = new ArrayList<DCharacterInfo>();
				DCharacterInfo characterInfo = new DCharacterInfo();
				characterInfo.setText("");
				characterInfo.setRowcount(1);
				characterInfo.setTextCredibility(888);
				characterInfo.setTextStr("");
				characterInfo.setRect(new Rect(0,0,0,0));
				characterInfoList.add(characterInfo);
				characterInfos.clear();
				characterInfos.addAll(characterInfoList);
			}
		}

		// English characters are never flagged here. Any other character whose credibility is
		// above 0 and below 500 gets wordState 1. For example, credibility 320 on a Chinese
		// character marks it red, while 0 or 500 leaves it unflagged.
		for (int i = 0; i < characterInfos.size(); i++) {
			if (ENGLISH_CHARACTER.indexOf(characterInfos.get(i).getText()) != -1) {

			}else if(characterInfos.get(i).getTextCredibility() > 0 && characterInfos.get(i).getTextCredibility() < 500){
				characterInfos.get(i).setWordState(1);
			}

            // Builds the initial text one character per entry, so text position i matches entry i.
            // An empty text becomes a space, and a null text adds nothing.
            if (characterInfos.get(i).getText() != null) {
                if ( characterInfos.get(i).getText().length() > 0) {
                    unmodifiedtxt.append(characterInfos.get(i).getText().charAt(0));
                }else {
                    unmodifiedtxt.append(" ");
                }
            }
		}

		// checkImage leaves bitmap null when the path is null or the file is missing. Then, or if
		// creating the overlay throws, newBitmap is null and the display code shows
		// correction_noocrimg_tip instead of the image.
		checkImage();
		if (bitmap != null) {
			int bgWidth = bitmap.getWidth();
			int bgHeight = bitmap.getHeight();
			try {
				newBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_4444);
			} catch (Exception e) {
				newBitmap = null;
			}
		}else {
			newBitmap = null;
		}
		long endTime0 = System.currentTimeMillis();
		Log.d("time==>0", endTime0-startTime0 +"ms");
		initLoadImgAndText(unmodifiedtxt.toString());
	}

	/** OCR中所画的框 */
	private void drawOcrBitmap(DCharacterInfo searchCharacter){
		// Copies the whole image into the overlay first, so only the current character's box is
		// visible. The OCR rectangle is in full-size image pixels and is scaled by matWidth and
		// matHeight. With inSampleSize 2, matWidth is 0.5, so a box from x 400 to 460 is drawn
		// from 200 to 230.
		if (newBitmap != null) {
			Canvas canvas = new Canvas(newBitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);
			Paint myPaint = new Paint();
			myPaint.setStyle(Paint.Style.STROKE);
			myPaint.setARGB(255, 255, 0, 0);
			canvas.drawRect(searchCharacter.getRect().left * matWidth, searchCharacter.getRect().top * matHeight,
					searchCharacter.getRect().right * matWidth, searchCharacter.getRect().bottom * matHeight, myPaint);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}
	}

	/**
	 * Draws the box for one character and refreshes its suggestions without touching the text. An
	 * argument of -1 only clears the three suggestion rows. When an image is present, an index
	 * past the end returns before anything is drawn.
	 */
	private void LoadImagAndText(int indexnum){

		if (indexnum == -1) {
			correction_suggest_layout.removeAllViews();
			left_word_association_layout.removeAllViews();
			right_word_association_layout.removeAllViews();
		}
		if (indexnum > -1 && characterInfos != null && characterInfos.size() > 0) {
			if (bitmap != null  && newBitmap != null) {
				if (indexnum >= characterInfos.size()) {
					return;
				}
				if (characterInfos.get(indexnum).getRect() != null) {
					drawOcrBitmap(characterInfos.get(indexnum));
				}

				if (characterInfos != null && characterInfos.size() > 0) {
					correctionImage.setImageBitmap(newBitmap);
					correctionImage.showRectImage(characterInfos.get(indexnum).getRect(),matWidth,correctImageHeigh);         // 图片显示中央
				}
			}else {
				correction_noocrimg_tip.setVisibility(View.VISIBLE);
			}

			getnocreText(indexnum);
		}
	}

	/**
	 * Runs the engine's wrong-word check off the UI thread, behind a loading dialog. Back on the
	 * UI thread it sets the coloured text, selects the first flagged character and records the
	 * starting undo snapshot. Nothing happens when characterInfos is empty.
	 */
	private void initLoadImgAndText(final String orccontent){
		if (characterInfos != null && characterInfos.size() > 0) {
			progressDialog = new MyProgressBarDialog(DContentCorrectionActivity.this,getResources().getString(R.string.main_loading),false,false);
			progressDialog.show();
			new Thread(){
				public void run() {
					byte[] inputText = null;
					try {
						// The engine takes a zero-terminated GBK buffer. The appended "0" encodes
						// to one byte, and overwriting that last byte with 0 leaves the text
						// followed by a single terminator. getWordAssociation,
						// getEnglishWordAssociation and checkWrongWord build their engine input
						// the same way.
						inputText =( orccontent+ "0").getBytes("GBK");
						inputText[inputText.length - 1] = 0;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// res holds 1-based character positions and ends at the first 0. Positions
					// outside the list are ignored, and blank characters are not flagged. For
					// example, res = {3, 7, 0} with 5 entries flags entry 2 only, provided it is
					// not blank.
					int []res = mOcrEngine.checkWrongWord(inputText, BcrPreference.getOcrLang(DContentCorrectionActivity.this));
					for (int i = 0; i < res.length; i++) {
						if (res[i] == 0) {
							break;
						}
						if (res[i]-1 >=0 && res[i]-1 < characterInfos.size()) {
							if (!"".equals(characterInfos.get(res[i]-1).getText().trim())) {
								characterInfos.get(res[i]-1).setWordState(1);
							}
						}
					}

					// Each span is one character wide, at the same position as its entry. Text of
					// length 1 or less gets no colour, and entries in other states keep the
					// default colour.
					final SpannableString spannable = new SpannableString(orccontent.toString());
					for(int i = 0; i < characterInfos.size(); i++){
						if (i < spannable.length() && spannable.length() > 1) {
							try {
								if (1 == characterInfos.get(i).getWordState()) {
									spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), i, i + 1,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}else if(2 == characterInfos.get(i).getWordState()){
									spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.d_light_green_font)), i, i + 1,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}catch (Exception e) {

							}
						}
					}
					// With no flagged character, index keeps the field's initial 0. The left
					// button starts disabled because the selection is the first flagged character.
					runOnUiThread(new Runnable() {
						public void run() {
							int wrongIndex = hasWrongWord();
							progressDialog.dismiss();
							if (wrongIndex != -1) {
								index = wrongIndex;
								leftBtn.setEnabled(false);
								rightBtn.setEnabled(true);
							}else {
								leftBtn.setEnabled(false);
								rightBtn.setEnabled(false);
							}

							// setText notifies the TextWatcher synchronously, so its onTextChanged
							// runs before the following lines.
							correction_ocrcontent.setText(spannable);
							correction_ocrcontent.setSelection(index + 1);
							if (bitmap != null  && newBitmap != null) {
								if (characterInfos.get(index).getRect() != null) {
									drawOcrBitmap(characterInfos.get(index));
								}

								if (characterInfos != null && characterInfos.size() > 0) {
									correctionImage.setImageBitmap(newBitmap);
									correctionImage.showRectImage(characterInfos.get(index).getRect(),matWidth,correctImageHeigh);         // 图片显示中央
								}
							}else {
								correction_noocrimg_tip.setVisibility(View.VISIBLE);
							}

							// A null rectangle clears the suggestion rows; otherwise the rows are
							// rebuilt for the selected character.
							if (characterInfos.get(index).getRect() == null || "".equals(characterInfos.get(index).getRect())) {
								correction_suggest_layout.removeAllViews();
								left_word_association_layout.removeAllViews();
								right_word_association_layout.removeAllViews();
							}else{
								getnocreText(index);
							}
							// The first snapshot is the undo baseline. Disabling rescind here
							// keeps the user from undoing past it, and backPreviousModify also
							// refuses to drop the last snapshot.
							saveModifyedData(index, characterInfos);
							rescindBtn.setEnabled(false);
							rescindBut.setEnabled(false);
						}
					});
				};
			}.start();
		}
	}

	/**
	 * Used after typed edits and flag-4 picks. It walks left from indexnum - 1 over English
	 * entries to find a word start, then right from there over English entries, marking each as
	 * wordState 1. It then draws the box, refreshes suggestions and lets checkWrongWord turn the
	 * run green if the engine reports no error. For entries 你,c,a,t,好 and indexnum 3, the run is
	 * entries 1 to 3 and the word checked is "cat".
	 */
	private void showImgAndText(int indexnum){
		Log.d("showImgAndText========>", indexnum+"");
		StringBuffer sb = new StringBuffer();
		// Because the left scan begins one before indexnum, a word ending right before a
		// non-English indexnum is still picked up. Typing 好 right after c,a,t rechecks "cat".
		// Blank entries stop both scans.
		int leftIndex = Math.max(indexnum, 0);
		for (int m = 1; indexnum-m >= 0; m++) {
			if (!"".equals(characterInfos.get(indexnum-m).getText().trim())) {
				if (ENGLISH_CHARACTER.indexOf(characterInfos.get(indexnum-m).getText()) == -1) {
					break;
				}else{
					leftIndex = indexnum-m;
				}
			}else {
				break;
			}
		}

		for (int n = 0; leftIndex+n < characterInfos.size(); n++) {
			if (!"".equals(characterInfos.get(leftIndex+n).getText().trim())) {
				if (ENGLISH_CHARACTER.indexOf(characterInfos.get(leftIndex+n).getText()) == -1) {
					break;
				}else{
					characterInfos.get(leftIndex + n).setWordState(1);
					sb.append(characterInfos.get(leftIndex+n).getText());
				}
			}else {
				break;
			}
		}

		// With -1 the rows are cleared and an empty rectangle is centred; the text is not redrawn.
		if (indexnum == -1) {
			correction_suggest_layout.removeAllViews();
			left_word_association_layout.removeAllViews();
			right_word_association_layout.removeAllViews();
		}
		if (indexnum > -1 && characterInfos != null && characterInfos.size() > 0) {
			if (bitmap != null  && newBitmap != null) {
				if (indexnum >= characterInfos.size()) {
					return;
				}
				if (characterInfos.get(indexnum).getRect() != null) {
					drawOcrBitmap(characterInfos.get(indexnum));
				}

				if (characterInfos != null && characterInfos.size() > 0) {
					correctionImage.setImageBitmap(newBitmap);
					correctionImage.showRectImage(characterInfos.get(indexnum).getRect(),matWidth,correctImageHeigh);         // 图片显示中央
				}
			}else {
				correction_noocrimg_tip.setVisibility(View.VISIBLE);
			}
			if (characterInfos.get(indexnum).getRect() == null || "".equals(characterInfos.get(indexnum).getRect())) {
				correction_suggest_layout.removeAllViews();
				left_word_association_layout.removeAllViews();
				right_word_association_layout.removeAllViews();
			}else{
				getnocreText(indexnum);
			}
			// Passing leftIndex lets checkWrongWord colour exactly the scanned run when the engine
			// accepts it.
			checkWrongWord(indexnum,sb.toString(),leftIndex);
		}else {
			Rect rect = new Rect(0, 0, 0, 0);
			correctionImage.showRectImage(rect,matWidth,correctImageHeigh);
		}
	}

	/**
	 * Redraws the box for indexnum and rebuilds the whole field from characterInfos, painting each
	 * character red, green or black by wordState. The cursor goes after the field index rather
	 * than indexnum, and every caller passes index.
	 */
	private void LoadImgAndText(int indexnum) {

		Log.d("index========>", indexnum+"");
		if (indexnum == -1) {
			correction_suggest_layout.removeAllViews();
			left_word_association_layout.removeAllViews();
			right_word_association_layout.removeAllViews();
		}
		if (indexnum > -1 && characterInfos != null && characterInfos.size() > 0) {
			if (bitmap != null  && newBitmap != null) {
				if (indexnum >= characterInfos.size()) {
					return;
				}

				if (characterInfos.get(indexnum).getRect() != null) {
					Log.d("indexnum", indexnum+"<==>"+characterInfos.get(indexnum).getText());
					drawOcrBitmap(characterInfos.get(indexnum));
				}

				if (characterInfos != null && characterInfos.size() > 0) {
					correctionImage.setImageBitmap(newBitmap);
					correctionImage.showRectImage(characterInfos.get(indexnum).getRect(),matWidth,correctImageHeigh);         // 图片显示中央
				}
			} else {
				correction_noocrimg_tip.setVisibility(View.VISIBLE);
			}

			StringBuilder orccontent = new StringBuilder();
			for (int i = 0; i < characterInfos.size(); i++) {
                if (characterInfos.get(i).getText() != null) {
                    if ( characterInfos.get(i).getText().length() > 0) {
                        orccontent.append(characterInfos.get(i).getText().charAt(0));
                    }else {
                        orccontent.append(" ");
                    }
                }
			}


			SpannableString spannable = new SpannableString(orccontent.toString());
			for(int i = 0; i < characterInfos.size(); i++){
				if (i < spannable.length() && spannable.length() > 1) {
					try {
						if (1 == characterInfos.get(i).getWordState()) {
							spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), i, i + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}else if(2 == characterInfos.get(i).getWordState()){
							spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.d_light_green_font)), i, i + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}else {
							spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.add_dialog_text_color_black)), i, i + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}catch (Exception e) {

					}

				}
			}

			// The TextWatcher's outer check skips a setText that keeps the length, so re-colouring
			// here does not rebuild characterInfos.
			correction_ocrcontent.setText(spannable);
			correction_ocrcontent.setSelection(index + 1);
		}
	}

	/**
	 * Every caller passes isChangeImage false, so with an image present only checkWrongWord runs.
	 * Without an image, the no-image tip is shown first.
	 */
	private void loadImgAndEnlishText(int indexnum, String word, int wordIndex, boolean isChangeImage) {
		if (indexnum > -1 && characterInfos != null && characterInfos.size() > 0) {
			Log.e("4", "characterInfos  " + characterInfos.size());
			if (bitmap != null && newBitmap != null) {
                if (isChangeImage) {
                    if (indexnum < characterInfos.size() && characterInfos.get(indexnum).getRect() != null) {
                        drawOcrBitmap(characterInfos.get(indexnum));
                    }
                    if (characterInfos != null && characterInfos.size() > 0) {
                        correctionImage.setImageBitmap(newBitmap);
                        correctionImage.showRectImage(characterInfos.get(indexnum).getRect(), matWidth, correctImageHeigh);         // 图片显示中央
                    }
                }
			} else {
				correction_noocrimg_tip.setVisibility(View.VISIBLE);
			}
			checkWrongWord(indexnum, word, wordIndex);
		}


	}
	/**
	 * Divides by the screen density and rounds half up: 31 px at density 2.0 gives 15.5 + 0.5,
	 * which truncates to 16.
	 */
	public static int px2dip(Context context, float pxValue) {
	     final float scale = context.getResources().getDisplayMetrics().density;
	     return (int) (pxValue / scale + 0.5f);
	}
	/** 在TextView显示类似联想词匹配 */
	private int PADING = 10;
    /**
     * PADING and MAGING hold defaults only. onCreate replaces both with values from Utils.dip2px
     * before any suggestion cell is built.
     */
    private int MAGING = 10;
	/**
	 * Called after the left/right English picks. A non-English character at nocrenum gets
	 * neighbour suggestions from the entries beside it: only the right one at position 0, only the
	 * left one at the end. An English character gets the English word row via
	 * getEnWordAssociation. Any exception, such as a missing neighbour in a one-entry list, is
	 * printed and leaves the rows empty.
	 */
	private void getEnNocreText(int nocrenum) {
		try {
			correction_suggest_layout.removeAllViews();
			left_word_association_layout.removeAllViews();
			right_word_association_layout.removeAllViews();
			if (ENGLISH_CHARACTER.indexOf(characterInfos.get(nocrenum).getText()) == -1) {
				if (nocrenum == characterInfos.size() - 1) {
					getWordAssociation(characterInfos.get(nocrenum-1).getText(), "");
				}else if(nocrenum == 0){
					getWordAssociation("", characterInfos.get(nocrenum+1).getText());
				}else{
					getWordAssociation(characterInfos.get(nocrenum-1).getText(), characterInfos.get(nocrenum+1).getText());
				}
			}else{
				getEnWordAssociation(nocrenum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Filled by getnocreText from the entry's textStr. Chinese suggestion buttons use their view
     * id as an index into it.
     */
    List<String> candidateChacters = new ArrayList<>();
	/** 在TextView显示获取非英文联想词匹配 */
	private void getnocreText(int nocrenum) {
		// Rebuilds the three suggestion rows for one character and records it in nocreid. A
		// non-English character gets up to five candidates from its textStr in the middle row and
		// neighbour-based suggestions in the side rows. An English character gets word suggestions
		// for the whole English run around it. An empty text makes charAt(0) throw, which is
		// caught and leaves the rows cleared.
		Log.d("index===>", nocrenum+"");
		candidateChacters.clear();

		try {
			nocreid = nocrenum;
			correction_suggest_layout.removeAllViews();
			left_word_association_layout.removeAllViews();
			right_word_association_layout.removeAllViews();
			
			{
				if (ENGLISH_CHARACTER.indexOf(characterInfos.get(nocrenum).getText().charAt(0)) == -1) {
					if (characterInfos.get(nocrenum).getTextStr() != null) {
						for (int i = 0; i < characterInfos.get(nocrenum).getTextStr().length(); i++) {
							// Replacing ASCII spaces with ideographic spaces lets one contains
							// check drop both kinds of space from the candidates.
							if (!characterInfos.get(nocrenum).getTextStr().substring(i, i+1).replace(" ", "　").contains("　")) {
								candidateChacters.add(String.valueOf(characterInfos.get(nocrenum).getTextStr().charAt(i)));
							}
						}
					}
					// A one-entry list has no neighbours, so the side rows stay empty.
					if (nocreid == 0) {
						if (characterInfos.size() == 1) {
						}else {
							getWordAssociation("", characterInfos.get(nocreid+1).getText());
						}
					}else if(nocreid == characterInfos.size() - 1){
						getWordAssociation(characterInfos.get(nocreid-1).getText(), "");
					}else{
						getWordAssociation(characterInfos.get(nocreid-1).getText(), characterInfos.get(nocreid+1).getText());
					}

					if (candidateChacters.size() > 0) {
						for (int i = 0; i < 5 && i < candidateChacters.size(); i++) {
							TextView suggesttxt = new TextView(this);
							suggesttxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.correction_text_size));
							suggesttxt.setText(candidateChacters.get(i));
							float scale=getResources().getDisplayMetrics().density;
							// Eight equal columns span the screen width minus 20 dp and both
							// margins of each cell. At 1080 px wide, density 3 and MAGING 12 px,
							// that is (1080 - 60 - 192) / 8 = 103 px per cell.
							LayoutParams layoutParams = new LayoutParams((screenWidth - (int)(20*scale) - MAGING * 2 * CHINESE_CHACTER_COLUMN)/CHINESE_CHACTER_COLUMN, LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(MAGING, 0, MAGING, 0);
							suggesttxt.setLayoutParams(layoutParams);
							suggesttxt.setGravity(Gravity.CENTER);
							suggesttxt.setBackgroundResource(R.drawable.d_btn_bg);
							suggesttxt.setTextColor(getResources().getColor(R.color.black));
							suggesttxt.setId(i);
							suggesttxt.getPaint().setFakeBoldText(true);
							suggesttxt.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									onClickSuggestWord(v,nocreid,1);
								}
							});
							suggesttxt.setPadding(PADING, PADING, PADING, PADING);
							correction_suggest_layout.addView(suggesttxt);
						}
					}else {
						// With no candidates the row gets one blank cell.
						addOneTextView(correction_suggest_layout, CHINESE_CHACTER_COLUMN);
					}
				}else{
					// For English, the left scan starts at nocreid itself and the right scan
					// collects the run. For h,i,space,w,r,l,d and nocreid 4, the run is entries 3
					// to 6 and the word is "wrld".
					StringBuffer sb = new StringBuffer();
					int leftIndex = 0;
					for (int k = 0; nocreid-k >= 0; k++) {
						if (!"".equals(characterInfos.get(nocreid-k).getText().trim())) {
							if (ENGLISH_CHARACTER.indexOf(characterInfos.get(nocreid-k).getText()) == -1) {
								break;
							}else{
                                leftIndex = nocreid-k;
                            }
						}else {
							break;
						}
					}

					int rightIndex = 0;
					for (int j = 0; leftIndex+j < characterInfos.size(); j++) {
						if (!"".equals(characterInfos.get(leftIndex+j).getText().trim())) {
							if (ENGLISH_CHARACTER.indexOf(characterInfos.get(leftIndex+j).getText()) == -1) {
								break;
							}else{
                                rightIndex = leftIndex + j;
                                sb.append(characterInfos.get(leftIndex+j).getText());
                            }
						}else {
							break;
						}
					}
					getEnglishWordAssociation(nocrenum, sb.toString(), leftIndex, rightIndex);
				}

			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the engine, then compares the field with the initial text and copies the entries to
	 * the static list. It returns the text and the isCorrection flag with RESULT_OK. The bitmaps
	 * are recycled and their fields nulled, so the recyclebmp calls in onDestroy find nothing to
	 * do.
	 */
	private void correction_saveData(){
		if (mOcrEngine != null) {
			mOcrEngine.closeOCR();
		}
		if (!unmodifiedtxt.toString().equals(correction_ocrcontent.getText().toString())) {
			isCorrection = true;
		}else {
			isCorrection = false;
		}

		isCorrectionInfos.clear();
		isCorrectionInfos.addAll(characterInfos);

		Intent intent = new Intent();
		if (correction_ocrcontent.getText() != null && !"".equals(correction_ocrcontent.getText().toString())) {
			intent.putExtra("correctionContent",correction_ocrcontent.getText().toString());
		}else {
			intent.putExtra("correctionContent",correction_ocrcontent.getText().toString());
		}
		intent.putExtra("isCorrection", isCorrection);
		//返回数据
		setResult(RESULT_OK, intent);
		if (bitmap != null) {                                              // 释放图片资源
			bitmap.recycle();
			bitmap = null;
		}
		if (newBitmap != null) {                                          // 释放画框
			newBitmap.recycle();
			newBitmap = null;
		}
		this.finish();
	}


	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.d_correction_back_btn:
					correction_saveData();
					break;
				case R.id.correction_ocrcontent:                                // 输入框点击事件
					// A tap is handled 30 ms later by mHandler, which derives index from the
					// selection end at that moment.
					mHandler.sendEmptyMessageDelayed(IS_NOCRECHARACTER_END, 30);
					break;
				case R.id.d_space_btn:
					// Inserts a space at the cursor or replaces the selection with one; an empty
					// field is left alone. The TextWatcher then mirrors the change into
					// characterInfos.
					Editable editable = correction_ocrcontent.getText();
					int start = correction_ocrcontent.getSelectionStart();
					int end = correction_ocrcontent.getSelectionEnd();
					Log.d("start======end", start+"<>"+end);
					if (editable != null && editable.length() > 0) {
						if (start == end) {
							editable.insert(start, " ");
						}else {
							editable.replace(start, end, " ");
						}
					}
					break;
				case R.id.d_delete_btn:
					// Removes the character before a collapsed cursor, or the selected range. With
					// the cursor at 0 and no selection, delete(0, 0) changes nothing.
					Editable editable1 = correction_ocrcontent.getText();
					int start1 = correction_ocrcontent.getSelectionStart();
					int end1 = correction_ocrcontent.getSelectionEnd();
					Log.d("start======end", start1+"<>"+end1);
					if (editable1 != null && editable1.length() > 0) {
						if (start1 > 0 && start1 == end1) {
							editable1.delete(start1-1, start1);
						}else {
							editable1.delete(start1, end1);
						}
					}
					break;
				case R.id.d_rescind_btn:
					// 将数据恢复成上一次修改
					backPreviousModify();
					break;
				case R.id.d_keyboard_btn:           // 开启键盘
					// Closing the keyboard re-applies the same soft-input suppression as initData,
					// then slides the bottom bar up from 400 px below over 200 ms. The rows are
					// shown again at the end only if the keyboard was not reopened in the
					// meantime. Opening the keyboard shows it and hides the suggestion rows.
					if (isOpenKeyboard) {
						isOpenKeyboard = false;
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                            /**禁止input获取焦点 */ /** 禁止软键盘输入 */ /** 禁止弹出软键盘拷贝等 */ correction_ocrcontent.setInputType(InputType.TYPE_NULL);
									correction_ocrcontent.setSingleLine(false);
									correction_ocrcontent.setCursorVisible(true);
                        }else{
                            keyboardIMM.hideSoftInputFromWindow(correction_ocrcontent.getWindowToken(), 0);
                            Class<EditText> cls = EditText.class;
                            Method method;
                            try {
                                method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                                method.setAccessible(true);
                                method.invoke(correction_ocrcontent, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                                    method.setAccessible(true);
                                    method.invoke(correction_ocrcontent, false);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
						}
						
                        TranslateAnimation myAnim=new TranslateAnimation(0, 0, 400, 0);
                        myAnim.setDuration(200);
                        myAnim.setInterpolator(new LinearInterpolator());
                        bottomLayout.startAnimation(myAnim);
                        myAnim.setAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								if (!isOpenKeyboard) {
									allsuggest_layout.setVisibility(View.VISIBLE);
									showImageLayout.setVisibility(View.VISIBLE);
									bottomLayout.setVisibility(View.VISIBLE);
								}
							}
						});
					}else {
						isOpenKeyboard = true;
						keyboardIMM.showSoftInput(correction_ocrcontent, 0);
						allsuggest_layout.setVisibility(View.GONE);
					}
					break;
				case CHECK_ID:
					// Flips the stored flag that decides whether suggestion clicks apply at once
					// or open CHANGE_CHARACTER_DIALOG.
					if (DSyncConfig.getACorrectionCheck(DContentCorrectionActivity.this)) {
						DSyncConfig.saveACorrectionCheck(DContentCorrectionActivity.this, false);
					}else {
						DSyncConfig.saveACorrectionCheck(DContentCorrectionActivity.this, true);
					}
					check.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
					break;
				case R.id.change_text_cancel:
					// Cancelling also clears that flag, so later picks show the dialog again.
					DSyncConfig.saveACorrectionCheck(DContentCorrectionActivity.this, false);
					dismissDialog(CHANGE_CHARACTER_DIALOG);
					break;
				case R.id.d_left_btn:					//左边切换错误字
					// Rebuilds the flagged list, then keeps the last flagged position before index
					// whose own character, or the next one, is not English. Inside an English word
					// only its final flagged letter is a stop. For entries 你,c,a,t,好 flagged 0 to
					// 3 and index 3, it jumps to 0, skipping c and a.
					nocrecharacterInfoIds.clear();
					for (int i = 0; i < characterInfos.size(); i++) {
						if (characterInfos.get(i).getWordState() == 1) {
							nocrecharacterInfoIds.add(i);
						}
					}
					int tempLastIndex = -1;
					 int lastNoCrecharacterIndex = 0;
					for (int j = 0; j < nocrecharacterInfoIds.size(); j++) {
						if (index == nocrecharacterInfoIds.get(j)) {
                            if ((j-1)>=0 && (j-1) < nocrecharacterInfoIds.size() && nocrecharacterInfoIds.get(j-1)+1 < characterInfos.size() && 
                                    (ENGLISH_CHARACTER.indexOf(characterInfos.get(nocrecharacterInfoIds.get(j-1)+1).getText()) == -1
                                    || ENGLISH_CHARACTER.indexOf(characterInfos.get(nocrecharacterInfoIds.get(j-1)).getText()) == -1)) {
                                lastNoCrecharacterIndex = j - 1;
								tempLastIndex = nocrecharacterInfoIds.get(j-1);
							}
						} else if (index > nocrecharacterInfoIds.get(j)){
                            if (j>=0 && j < nocrecharacterInfoIds.size() && nocrecharacterInfoIds.get(j)+1 < characterInfos.size() && 
                                    (ENGLISH_CHARACTER.indexOf(characterInfos.get(nocrecharacterInfoIds.get(j)+1).getText()) == -1
                                    || ENGLISH_CHARACTER.indexOf(characterInfos.get(nocrecharacterInfoIds.get(j)).getText()) == -1)) {
								lastNoCrecharacterIndex = j;
								tempLastIndex = nocrecharacterInfoIds.get(j);
							}
						}
					}

					// When index is past the last flagged position, that position is chosen
					// regardless of the English rule.
					if (nocrecharacterInfoIds.size() > 0 && index > nocrecharacterInfoIds.get(nocrecharacterInfoIds.size()-1)){
						lastNoCrecharacterIndex = nocrecharacterInfoIds.get(nocrecharacterInfoIds.size()-1);
						tempLastIndex = nocrecharacterInfoIds.get(nocrecharacterInfoIds.size()-1);
					}

					// 判断为-1，设置不可点击
					if ( tempLastIndex == -1 ) {                                              
						// With no earlier stop, index stays put and only the button states change.
						if (nocrecharacterInfoIds.size() == 0) {
							leftBtn.setEnabled(false);
							rightBtn.setEnabled(false);
						}else {
							leftBtn.setEnabled(false);
							rightBtn.setEnabled(true);
						}
					}else {
						index = tempLastIndex;
						saveModifyedData(index, characterInfos);
						LoadImgAndText(index);
						getnocreText(index);
						if (nocrecharacterInfoIds.size() == 0) {
							leftBtn.setEnabled(false);
							rightBtn.setEnabled(false);
						}else if(lastNoCrecharacterIndex - 1 >= 0 && lastNoCrecharacterIndex - 1 < nocrecharacterInfoIds.size()) {
							leftBtn.setEnabled(true);
							rightBtn.setEnabled(true);
						}else if(lastNoCrecharacterIndex - 1 >= 0 && lastNoCrecharacterIndex == nocrecharacterInfoIds.get(nocrecharacterInfoIds.size()-1)) {
							leftBtn.setEnabled(true);
							rightBtn.setEnabled(false);
						} else {
							leftBtn.setEnabled(false);
							rightBtn.setEnabled(true);
						}
					}
					break;
				case R.id.d_right_btn:   //右边切换错误字
					// Chooses the first flagged position after index that meets one of three
					// tests: its next character is not English, its own character is not English,
					// or it is the last entry. So within an English word it jumps to the word's
					// last flagged letter. With entries 你,c,a,t,好 flagged at 1, 2 and 3 and index
					// 1, it jumps to 3.
					nocrecharacterInfoIds.clear();
					for (int i = 0; i < characterInfos.size(); i++) {
						if (characterInfos.get(i).getWordState() == 1) {
							nocrecharacterInfoIds.add(i);
						}
					}

					int tempIndex = -1;                            // 判断为-1，设置不可点击
					int noCrecharacterIndex = 0;
					for (int j = 0; j < nocrecharacterInfoIds.size(); j++) {
						if (index == nocrecharacterInfoIds.get(j)) {
							if (j+1 < nocrecharacterInfoIds.size() 
									&& ((nocrecharacterInfoIds.get(j+1)+1 < characterInfos.size() && ENGLISH_CHARACTER.indexOf(characterInfos.get(nocrecharacterInfoIds.get(j+1)+1).getText()) == -1)
                                    || (nocrecharacterInfoIds.get(j+1) < characterInfos.size() && ENGLISH_CHARACTER.indexOf(characterInfos.get(nocrecharacterInfoIds.get(j+1)).getText()) == -1)
                                    || nocrecharacterInfoIds.get(j+1) == characterInfos.size() -1)) {
								noCrecharacterIndex = j+1;
								tempIndex = nocrecharacterInfoIds.get(j+1);
								break;
							}
						} else if (index < nocrecharacterInfoIds.get(j)) {
							if (j< nocrecharacterInfoIds.size() && 
									((nocrecharacterInfoIds.get(j)+1 < characterInfos.size() && ENGLISH_CHARACTER.indexOf(characterInfos.get(nocrecharacterInfoIds.get(j)+1).getText()) == -1) 
                                            || (nocrecharacterInfoIds.get(j) < characterInfos.size() && ENGLISH_CHARACTER.indexOf(characterInfos.get(nocrecharacterInfoIds.get(j)).getText()) == -1)
                                            || nocrecharacterInfoIds.get(j) == characterInfos.size() -1)) {
								noCrecharacterIndex = j;
								tempIndex = nocrecharacterInfoIds.get(j);
								break;
							}
						}
					}

					// When index is before the first flagged position, that position wins even
					// over a stop found above.
					if (nocrecharacterInfoIds.size()> 0 && index < nocrecharacterInfoIds.get(0)) {
						noCrecharacterIndex = 0;
						tempIndex = nocrecharacterInfoIds.get(0);
					}
					Log.d("tempIndex==>", tempIndex+"");

					if ( tempIndex == -1 ) {
						if (nocrecharacterInfoIds.size() == 0) {
							leftBtn.setEnabled(false);
							rightBtn.setEnabled(false);
						}else {
							leftBtn.setEnabled(true);
							rightBtn.setEnabled(false);
						}
					}else {
						index = tempIndex;
						saveModifyedData(index, characterInfos);
						LoadImgAndText(index);
						getnocreText(index);
						if (nocrecharacterInfoIds.size() == 0) {
							leftBtn.setEnabled(false);
							rightBtn.setEnabled(false);
						}else if(noCrecharacterIndex == 0){
							leftBtn.setEnabled(false);
							rightBtn.setEnabled(true);
						}else if(noCrecharacterIndex+1 < nocrecharacterInfoIds.size()){
							leftBtn.setEnabled(true);
							rightBtn.setEnabled(true);
						}else {
							leftBtn.setEnabled(true);
							rightBtn.setEnabled(false);
						}
					}

					// Clears the pick indices recorded by the left and right English word
					// handlers.
					leftCheckIndex = -1;
					rightCheckIndex = -1;
					break;
				case R.id.no_character_confirm_btn:
					dismissDialog(3);
					break;
				default:
					break;
			}
		}
	};

	/** 显示键盘 */
	private void showKeyboard() {
	    InputMethodManager inputManager =  
	              (InputMethodManager)correction_ocrcontent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	    inputManager.showSoftInput(correction_ocrcontent, 0);  

	}

	/** 隐藏键盘 */
	private void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(correction_ocrcontent.getWindowToken(), 0);

	}

	/**
	 * The parameter shadows the field, so the field keeps its reference. System.gc() is only a
	 * request.
	 */
	private void recyclebmp(Bitmap bitmap) {

		if (bitmap != null) {
			bitmap.recycle();
			System.gc();
		}
	}

	/**
	 * Reads the image size first without decoding pixels, picks a sample size from the pixel
	 * count, then decodes. Counts from 1,920,000 to 9,000,000 use 2 and larger ones use 4. A 2448
	 * x 3264 image (7,990,272 pixels) decodes at 1224 x 1632, giving matWidth and matHeight of
	 * 0.5. Without a file nothing is decoded and both ratios stay 1.
	 */
	private void checkImage() {
		if (bizcard.ocrImagePath != null &&
				new File(bizcard.ocrImagePath).exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(bizcard.ocrImagePath, opts);
			int optsoutWidth1 = opts.outWidth;
			int optsoutHeight1 = opts.outHeight;
			Log.d("opts=====>", "optsoutWidth1=>"+optsoutWidth1+"optsoutHeight1=>"+optsoutHeight1);
			if (optsoutWidth1*optsoutHeight1 >= 960*2000 &&
					optsoutWidth1*optsoutHeight1 <= 3000*3000) {
				opts.inSampleSize = 2;
			}else if (optsoutWidth1*optsoutHeight1 > 3000*3000) {
				opts.inSampleSize = 4;
			}
			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(bizcard.ocrImagePath, opts);
			matWidth = opts.outWidth * 1.0f / optsoutWidth1;
			matHeight = opts.outHeight * 1.0f / optsoutHeight1;
		}
	}

	/** 返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: the data is saved, the activity finishes and false is returned.
		// Other keys get the default handling.
		boolean flag = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				correction_saveData();
				flag = false;
				break;

			default:
				flag = super.onKeyDown(keyCode, event);
				break;
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		recyclebmp(bitmap);
		recyclebmp(newBitmap);
		super.onDestroy();
	}

	/** 联想词中左边联想词下标 */
	int leftCheckIndex = -1;
	/** 联想词中右边联想词下标 */
	int rightCheckIndex = -1;
	/**
	 * Bounds of the English word last shown, set by getEnglishWordAssociation and
	 * getEnWordAssociation. The left/right English pick handlers write letters from enLeftIndex
	 * and take back extra entries near enRightIndex.
	 */
	private int enLeftIndex;
	private int enRightIndex;

	char[] leftCharArray = null;
	char[] rightCharArray = null;
	/** 左边联想词 */
	List<String> leftCharList = new ArrayList<String>();
	/** 右边联想词 */
	List<String> rightCharList = new ArrayList<String>();

	/**
	 * selectMode records which handler applied the last pick: 1 for onClickSuggestWord, 2 and 3
	 * for the left and right English handlers. checkText holds the last chosen suggestion, and
	 * getEnWordAssociation limits its scan to that many characters.
	 */
	int selectMode = 1;
	String checkText = "";

	/**
	 * Passes the left and right neighbour texts to the engine, which fills one 30-byte buffer per
	 * side. Each side's characters become up to eight buttons, or one blank cell when the side is
	 * empty. A buffer is read only when its first two bytes are non-zero. It is decoded as Big5
	 * when the card's ocrLanguage is 21, otherwise as GBK.
	 */
	private void getWordAssociation(String leftText, String rightText) {
		leftCharArray = null;
		rightCharArray = null;
		leftCharList.clear();
		rightCharList.clear();
		left_word_association_layout.removeAllViews();
		right_word_association_layout.removeAllViews();
		byte[] pLeftInputText = new byte[30];
		byte[] pRightInputText = new byte[30];
		byte[] leftInputText = null;
		try {
			leftInputText = (leftText + "0").getBytes("GBK");
			leftInputText[leftInputText.length - 1] = 0;
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		byte[] rightInputText = null;
		try {
			rightInputText = (rightText + "0").getBytes("GBK");
			rightInputText[rightInputText.length - 1] = 0;
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		mOcrEngine.wordAssociation(0, 10, leftInputText, rightInputText, pLeftInputText, pRightInputText, bizcard.ocrLanguage);
		String leftTextAfter = null;
		try {
			if (pLeftInputText[0] != 0 && pLeftInputText[1] != 0) {
				if (bizcard.ocrLanguage == 21) {
					leftTextAfter = new String(pLeftInputText, "big5");
				}else {
					leftTextAfter = new String(pLeftInputText, "GBK");
				}
			}
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		String rightTextAfter = null;
		try {
			if (pRightInputText[0] != 0 && pRightInputText[1] != 0) {
				if (bizcard.ocrLanguage == 21) {
					rightTextAfter = new String(pRightInputText, "big5");
				}else {
					rightTextAfter = new String(pRightInputText, "GBK");
				}
			}
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		// Splitting into single characters and dropping blanks also removes the zero bytes that
		// fill the end of the buffer. These decode to U+0000, which trim() reduces to an empty
		// string.
		if (leftTextAfter != null) {
			leftCharArray = leftTextAfter.toCharArray();

			for (char c : leftCharArray) {
				if (!"".equals(String.valueOf(c).trim())) {
					leftCharList.add(String.valueOf(c));
				}
			}
		}
		if (rightTextAfter != null) {
			rightCharArray = rightTextAfter.toCharArray();

			for (char c : rightCharArray) {
				if (!"".equals(String.valueOf(c).trim())) {
					rightCharList.add(String.valueOf(c));
				}
			}
		}

		if (leftCharList != null) {
			int leftCharArrayCount = leftCharList.size();

			// At most one suggestion per column of the row, on each side.
			if (leftCharArrayCount > CHINESE_CHACTER_COLUMN) {
				leftCharArrayCount = CHINESE_CHACTER_COLUMN;
			}
			if (leftCharArrayCount > 0) {
				for (int i = 0; i < leftCharArrayCount; i++) {
					TextView leftWordAssociationTV = new TextView(this);
					leftWordAssociationTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.correction_text_size));
					leftWordAssociationTV.setText(leftCharList.get(i));
					float scale=getResources().getDisplayMetrics().density;
					LayoutParams layoutParams = new LayoutParams((screenWidth - (int)(20*scale) - MAGING * 2 * CHINESE_CHACTER_COLUMN)/CHINESE_CHACTER_COLUMN, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(MAGING, 0, MAGING, 0);
					leftWordAssociationTV.setLayoutParams(layoutParams);
					leftWordAssociationTV.setGravity(Gravity.CENTER);
					leftWordAssociationTV.setBackgroundResource(R.drawable.d_btn_bg);
					leftWordAssociationTV.setTextColor(getResources().getColor(R.color.black));
					leftWordAssociationTV.setId(i);
					leftWordAssociationTV.getPaint().setFakeBoldText(true);
					// Clicks report flag 2, so onClickSuggestWord takes the text from leftCharList
					// by view id. The right row uses flag 3 and rightCharList.
					leftWordAssociationTV.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							onClickSuggestWord(v,nocreid,2);
						}
					});
					leftWordAssociationTV.setPadding(PADING, PADING, PADING, PADING);
					left_word_association_layout.addView(leftWordAssociationTV);
				}
			}else {
				addOneTextView(left_word_association_layout, CHINESE_CHACTER_COLUMN);
			}


		}

		if (rightCharList != null) {
			int rightCharArrayCount = rightCharList.size();
			if (rightCharArrayCount > CHINESE_CHACTER_COLUMN) {
				rightCharArrayCount = CHINESE_CHACTER_COLUMN;
			}

			if (rightCharArrayCount > 0) {
				for (int i = 0; i < rightCharArrayCount; i++) {
					TextView rightWordAssociationTV = new TextView(this);
					rightWordAssociationTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.correction_text_size));
					rightWordAssociationTV.setText(rightCharList.get(i));
					float scale=getResources().getDisplayMetrics().density;
					LayoutParams layoutParams = new LayoutParams((screenWidth - (int)(20*scale) - MAGING * 2 * CHINESE_CHACTER_COLUMN)/CHINESE_CHACTER_COLUMN, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(MAGING, 0, MAGING, 0);
					rightWordAssociationTV.setLayoutParams(layoutParams);
					rightWordAssociationTV.setGravity(Gravity.CENTER);
					rightWordAssociationTV.setBackgroundResource(R.drawable.d_btn_bg);
					rightWordAssociationTV.setTextColor(getResources().getColor(R.color.black));
					rightWordAssociationTV.setId(i);
					rightWordAssociationTV.getPaint().setFakeBoldText(true);
					rightWordAssociationTV.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							onClickSuggestWord(v,nocreid,3);
						}
					});
					rightWordAssociationTV.setPadding(PADING, PADING, PADING, PADING);
					right_word_association_layout.addView(rightWordAssociationTV);
				}
			}else {
				addOneTextView(right_word_association_layout, CHINESE_CHACTER_COLUMN);
			}
		}
	}

	private String enInputText = null;
	private int moreChacterCount = 0;

	List<String> outputEnglishArray = new ArrayList<String>();
	/**
	 * Stores the word and its bounds for the English pick handlers and asks the engine for
	 * replacement words in a 300-byte buffer. It splits the GBK text on spaces into
	 * outputEnglishArray and shows it. moreChacterCount restarts at 0 for the new word.
	 */
	private void getEnglishWordAssociation(int nocrenum, String inputText, int leftIndex, int rightIndex) {
		moreChacterCount = 0;
		Log.d("outputText", inputText);
		enInputText = inputText;
		enLeftIndex = leftIndex;
		enRightIndex = rightIndex;
		correction_suggest_layout.removeAllViews();
		left_word_association_layout.removeAllViews();
		right_word_association_layout.removeAllViews();
		byte[] outputTextArray = new byte[300];
		byte[] inputTextArray = null;
		try {
			inputTextArray = (inputText + "0").getBytes("GBK");
			inputTextArray[inputTextArray.length - 1] = 0;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mOcrEngine.enWordAssociation(8, inputTextArray, outputTextArray);

		String outputText = null;
		try {
			// A result is read only when its first two bytes are non-zero. Otherwise the list
			// stays empty, no word buttons appear and the side rows get blank cells.
			if (outputTextArray[0] != 0 && outputTextArray[1] != 0) {
				outputText =new String(outputTextArray, "GBK");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		outputEnglishArray.clear();
		if (outputText != null) {
			String tempArray[] = outputText.split(" ");
			for (String s : tempArray) {
				if (!"".equals(s.trim())) {
					outputEnglishArray.add(s);
				}
			}
		}

		showEnWordAssociation(nocrenum);
	}

	/**
	 * Works like the English branch of getnocreText, but the right scan stops after
	 * checkText.length() characters. The word it records is therefore no longer than the last
	 * chosen suggestion, and with an empty checkText it is empty. It shows the existing
	 * outputEnglishArray without asking the engine again.
	 */
	private void getEnWordAssociation(int index) {
		StringBuffer sb = new StringBuffer();
		int leftIndex = 0;
		for (int m = 0; index-m >= 0; m++) {
			if (!"".equals(characterInfos.get(index-m).getText())) {
				if (ENGLISH_CHARACTER.indexOf(characterInfos.get(index-m).getText()) == -1) {
					break;
				}else{
					leftIndex = index-m;
				}
			}else {
				break;
			}
		}
		
		int rightIndex = 0;
		for (int n = 0; leftIndex+n < characterInfos.size(); n++) {
			if (!"".equals(characterInfos.get(leftIndex+n).getText().trim()) && n < checkText.length()) {
				if (ENGLISH_CHARACTER.indexOf(characterInfos.get(leftIndex+n).getText()) == -1) {
					break;
				}else{
					rightIndex = leftIndex + n;
					sb.append(characterInfos.get(leftIndex+n).getText());
				}
			}else {
				break;
			}
		}

		enLeftIndex = leftIndex;
		enRightIndex = rightIndex;
		enInputText = sb.toString();

		correction_suggest_layout.removeAllViews();
		left_word_association_layout.removeAllViews();
		right_word_association_layout.removeAllViews();
		showEnWordAssociation(index);
	}

	/**
	 * Undo history. saveModifyedData appends a copy and keeps at most four entries, and
	 * backPreviousModify pops from the end.
	 */
	private List<CorrectionStoreData> correctionStoreDataList = new ArrayList<CorrectionStoreData>();
	/** 回退上一步修改 */
	private void backPreviousModify() {
		// Drops the newest snapshot and restores the one before it, copying each entry into a new
		// object so later edits do not alter the stored copy. It then rebuilds the flagged list,
		// the navigation buttons, the field and the suggestions. With a single snapshot nothing is
		// restored. isRescind is set before the field is rewritten, so the TextWatcher does not
		// mirror that rewrite back into characterInfos.
		Log.d("backPreviousModify===>", correctionStoreDataList.size()+"");
		if (correctionStoreDataList.size() > 0) {
			if (1 == correctionStoreDataList.size()) {
				isRescind = false;
			}else {
				isRescind = true;
				correctionStoreDataList.remove(correctionStoreDataList.size()-1);
				if (correctionStoreDataList.size() > 0) {
					int i = correctionStoreDataList.size() - 1;
					CorrectionStoreData csd = correctionStoreDataList.get(i);
					index = csd.getIndex();
					characterInfos.clear();
					nocrecharacterInfoIds.clear();
					for (int j = 0; j < csd.getCharacterInfos().size(); j++) {
						DCharacterInfo dc =  new DCharacterInfo();
						dc.setRect(csd.getCharacterInfos().get(j).getRect());
						dc.setRowcount(csd.getCharacterInfos().get(j).getRowcount());
						dc.setText(csd.getCharacterInfos().get(j).getText());
						dc.setTextCredibility(csd.getCharacterInfos().get(j).getTextCredibility());
						dc.setTextStr(csd.getCharacterInfos().get(j).getTextStr());
						dc.setWordState(csd.getCharacterInfos().get(j).getWordState());
						characterInfos.add(dc);
						if (csd.getCharacterInfos().get(j).getWordState() == 1) {
							nocrecharacterInfoIds.add(j);
						}
					}
					
					if (nocrecharacterInfoIds != null && nocrecharacterInfoIds.size() > 0) {
						if (index <= nocrecharacterInfoIds.get(0)) {
							leftBtn.setEnabled(false);
							rightBtn.setEnabled(true);
						}else if(index >= nocrecharacterInfoIds.get(nocrecharacterInfoIds.size()-1)){
							leftBtn.setEnabled(true);
							rightBtn.setEnabled(false);
						}else {
							leftBtn.setEnabled(true);
							rightBtn.setEnabled(true);
						}
					}

					LoadImgAndText(index);
					getnocreText(index);

				}
				// Rescind stays enabled only while more than one snapshot remains.
				if (1 == correctionStoreDataList.size()) {
					rescindBtn.setEnabled(false);
					rescindBut.setEnabled(false);
				}else{
					rescindBtn.setEnabled(true);
					rescindBut.setEnabled(true);
				}
			}

		}
	}

	/** 修改成功之后保存数据 */
	private void saveModifyedData(int index, List<DCharacterInfo> characterInfos) {
		// Copies every entry into a new DCharacterInfo, sharing rectangles and strings, so later
		// edits of the live list leave the snapshot unchanged. When four snapshots are already
		// stored the oldest is dropped first; adding a fifth keeps snapshots 2 to 5. Rescind is
		// re-enabled each time, and initLoadImgAndText disables it again right after its baseline
		// snapshot.
		Log.d("saveModifyedData==>", index+"<>"+characterInfos.size());
        List<DCharacterInfo> chInfos = new ArrayList<DCharacterInfo>();
		int in = index;
		for (DCharacterInfo d1 : characterInfos) {
			DCharacterInfo dc = new DCharacterInfo();
			dc.setRect(d1.getRect());
			dc.setRowcount(d1.getRowcount());
			dc.setText(d1.getText());
			dc.setTextCredibility(d1.getTextCredibility());
			dc.setTextStr(d1.getTextStr());
			dc.setWordState(d1.getWordState());
			chInfos.add(dc);
		}
		CorrectionStoreData csd = new CorrectionStoreData(in, chInfos);
		if (correctionStoreDataList.size() > 3) {
			correctionStoreDataList.remove(0);
			correctionStoreDataList.add(csd);
		}else {
			correctionStoreDataList.add(csd);
		}
		rescindBtn.setEnabled(true);
		rescindBut.setEnabled(true);
	}

	/** 初始化OCR引擎 */
	private void initOcrEngine(){
		// Creates the engine on the UI thread and starts it on a worker thread with the key
		// language. The return value lands in initOcrResult.
		mOcrEngine = new DOcrEngine(this);
		new Thread(){
			public void run() {
				initOcrResult = mOcrEngine.startOCR(BcrPreference.getKeyLang(DContentCorrectionActivity.this));
			};
		}.start();
	}

	/**
	 * isSelectEnglishCharacter is set when an English suggestion is applied and lets the
	 * TextWatcher absorb the whole-field rewrite that follows. isRescind is set by undo for the
	 * same purpose.
	 */
	private boolean isSelectEnglishCharacter = false;
	private boolean isRescind = false;
	/**
	 * Applies an English suggestion from the left row, or opens CHANGE_CHARACTER_DIALOG when the
	 * direct-apply flag is off. If an earlier pick changed the entry count and the new suggestion
	 * differs in length from the stored word, that change is reversed first. Letters then
	 * overwrite the stored word from enLeftIndex, and a longer suggestion inserts entries for its
	 * extra letters and counts them. For stored word "teh" at 5 and suggestion "then", entries 5
	 * to 7 become t, h, e, an n is inserted at 8 and moreChacterCount becomes 1.
	 */
	private void onClickEnLeftWord(View v) {
		selectMode = 2;
		leftCheckIndex = v.getId();
		if (moreChacterCount != 0) {
			if (enInputText.length() != outputEnglishArray.get(v.getId()).length()) {
				if (moreChacterCount > 0) {
					for (int i = 0; i < moreChacterCount; i++) {
						characterInfos.remove(enRightIndex+i);
					}
				}else {
					for (int i = 0; i < Math.abs(moreChacterCount); i++) {
						DCharacterInfo dc = new DCharacterInfo();
						dc.setText("");
						characterInfos.add(enRightIndex+1+i, dc);
					}
				}
				moreChacterCount = 0;
			}
		}

		if (!DSyncConfig.getACorrectionCheck(this)) {
			change_dialog_nocrenum = nocreid;
			change_dialog_settxt = v.getId();
			checkText = outputEnglishArray.get(v.getId());
			showDialog(CHANGE_CHARACTER_DIALOG);
		}else {
			isSelectEnglishCharacter = true;
			checkText = outputEnglishArray.get(v.getId());
			
			if (enInputText.length() <= outputEnglishArray.get(v.getId()).length()) {
				int j = 0;
				for (int i = enLeftIndex; i < enLeftIndex+enInputText.length(); i++) {
					if (i < characterInfos.size()) {
						characterInfos.get(i).setText(String.valueOf(outputEnglishArray.get(v.getId()).charAt(j)));
					}else {
						DCharacterInfo dc = new DCharacterInfo();
						dc.setText(String.valueOf(outputEnglishArray.get(v.getId()).charAt(j)));
						characterInfos.add(i, dc);
					}
					j++;
				}

				for (int i = enLeftIndex+enInputText.length(); i < enLeftIndex+outputEnglishArray.get(v.getId()).length(); i++) {
					DCharacterInfo dc = new DCharacterInfo();
					dc.setText(String.valueOf(outputEnglishArray.get(v.getId()).charAt(j)));
					characterInfos.add(i, dc);
					moreChacterCount++;
					j++;
				}
			}else {
				// A shorter suggestion overwrites only as many entries as it has letters; the
				// remaining letters of the old word stay.
				int k = 0;
				for (int i = enLeftIndex; i < enLeftIndex+outputEnglishArray.get(v.getId()).length(); i++) {
					characterInfos.get(i).setText(String.valueOf(outputEnglishArray.get(v.getId()).charAt(k)));
					k++;
				}
			}
			index = nocreid;
			loadImgAndEnlishText(nocreid,outputEnglishArray.get(v.getId()), enLeftIndex, false);
			saveModifyedData(index, characterInfos);
		}
		getEnNocreText(nocreid);
	}

	/**
	 * Same as onClickEnLeftWord for the right row, except that before applying the word it gives
	 * the nocreid entry credibility 800 and wordState 2.
	 */
	private void onClickEnRightWord(View v) {
		selectMode = 3;
		rightCheckIndex = v.getId();
		if (moreChacterCount != 0) {
			if (enInputText.length() != outputEnglishArray.get(v.getId()).length()) {
				if (moreChacterCount > 0) {
					for (int i = 0; i < moreChacterCount; i++) {
						characterInfos.remove(enRightIndex+i);
					}
				}else {
					for (int i = 0; i < Math.abs(moreChacterCount); i++) {
						DCharacterInfo dc = new DCharacterInfo();
						dc.setText("");
						characterInfos.add(enRightIndex+1+i, dc);
					}
				}
				moreChacterCount = 0;
			}
		}
		if (DSyncConfig.getACorrectionCheck(this)) {
			for (int j = 0; j < characterInfos.size(); j++) {
				if (nocreid == j) {
					characterInfos.get(nocreid).setTextCredibility(800);
					characterInfos.get(nocreid).setWordState(2);
				}
			}
			checkText = outputEnglishArray.get(v.getId());
			if (enInputText.length() <= outputEnglishArray.get(v.getId()).length()) {

				int j = 0;
				for (int i = enLeftIndex; i < enLeftIndex+enInputText.length(); i++) {
					if (i < characterInfos.size()) {
						characterInfos.get(i).setText(String.valueOf(outputEnglishArray.get(v.getId()).charAt(j)));
					}else {
						DCharacterInfo dc = new DCharacterInfo();
						dc.setText(String.valueOf(outputEnglishArray.get(v.getId()).charAt(j)));
						characterInfos.add(i, dc);
					}
					j++;
				}

				for (int i = enLeftIndex+enInputText.length(); i < enLeftIndex+outputEnglishArray.get(v.getId()).length(); i++) {
					DCharacterInfo dc = new DCharacterInfo();
					dc.setText(String.valueOf(outputEnglishArray.get(v.getId()).charAt(j)));
					characterInfos.add(i, dc);
					moreChacterCount++;
					j++;
				}
			}else {
				int k = 0;
				for (int i = enLeftIndex; i < enLeftIndex+outputEnglishArray.get(v.getId()).length(); i++) {
					characterInfos.get(i).setText(String.valueOf(outputEnglishArray.get(v.getId()).charAt(k)));
					k++;
				}
			}

			isSelectEnglishCharacter = true;
			index = nocreid;
			loadImgAndEnlishText(nocreid, outputEnglishArray.get(v.getId()), enLeftIndex, false);
			saveModifyedData(index, characterInfos);
		}else {
			change_dialog_nocrenum = nocreid;
			change_dialog_settxt = v.getId();
			checkText = outputEnglishArray.get(v.getId());
			showDialog(CHANGE_CHARACTER_DIALOG);
		}
		getEnNocreText(nocreid);
	}

	/**
	 * Sends the trimmed word to the engine and rebuilds the field text from characterInfos. When
	 * the first result is 0 or less, it sets wordState 2 on entries wordIndex to wordIndex +
	 * length - 1; for word "cat" at wordIndex 4, entries 4, 5 and 6 turn green. Only red and green
	 * spans are applied.
	 */
	private void checkWrongWord(int index, String word, int wordIndex){
		byte[] inputText = null;
		try {
			inputText = (word.trim() + "0").getBytes("GBK");
			inputText[inputText.length - 1] = 0;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int []res = mOcrEngine.checkWrongWord(inputText, BcrPreference.getOcrLang(DContentCorrectionActivity.this));
		StringBuilder orccontent = new StringBuilder();
		for (int i = 0; i < characterInfos.size(); i++) {
            if (characterInfos.get(i).getText() != null) {
                if ( characterInfos.get(i).getText().length() > 0) {
                    orccontent.append(characterInfos.get(i).getText().charAt(0));
                }else {
                    orccontent.append(" ");
                }
            }
			if (res[0] <= 0) {
				if (i >= wordIndex && i < word.trim().length()+wordIndex) {
					characterInfos.get(i).setWordState(2);
				}
			}
		}
		SpannableString spannable = new SpannableString(orccontent.toString());
		for(int i = 0; i < characterInfos.size(); i++){
			if (i < spannable.length() && spannable.length() > 1) {
				if (1 == characterInfos.get(i).getWordState()) {
					spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), i, i + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else if(2 == characterInfos.get(i).getWordState()){
					spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.d_light_green_font)), i, i + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		correction_ocrcontent.setText(spannable);
		try {
			// setSelection throws when index + 1 is past the new text, for example after entries
			// were removed; the cursor then goes to the end.
			correction_ocrcontent.setSelection(index + 1);
		} catch (Exception e) {
			correction_ocrcontent.setSelection(correction_ocrcontent.length());
		}
	}
	
	/**
	 * Returns the first entry with wordState 1, or -1 when there is none. An empty or null list
	 * returns 0.
	 */
	private int hasWrongWord() {
		int hasWrongWord = -1;
		if (characterInfos == null || characterInfos.size() == 0) {
			return 0;
		}else {
			for (int i = 0; i < characterInfos.size(); i++) {
				if (characterInfos.get(i).getWordState() == 1) {
					hasWrongWord = i;
					break;
				}
			}
		}
		return hasWrongWord;
	}

	/**
	 * flag tells what the view id indexes: 1 candidateChacters, 2 leftCharList, 3 rightCharList, 4
	 * one character of the entry's textStr. With the direct-apply flag off it only opens the
	 * dialog, taking checkText from candidateChacters whatever the flag. Otherwise the entry gets
	 * credibility 800, wordState 2 and the new text, and is redrawn and snapshotted. Suggestions
	 * are rebuilt in both cases.
	 */
	private void onClickSuggestWord(View v,int nocreid,int flag){
		selectMode = 1;
		if (!DSyncConfig.getACorrectionCheck(this)) {                // 是否显示标记提示
				change_dialog_nocrenum = nocreid;
				change_dialog_settxt = v.getId();
				checkText = candidateChacters.get(v.getId());
				showDialog(CHANGE_CHARACTER_DIALOG);
		}else {
			index = nocreid;
			characterInfos.get(nocreid).setTextCredibility(800);
			characterInfos.get(nocreid).setWordState(2);
			if (flag == 1) {
				checkText = candidateChacters.get(v.getId());
			}

			if (flag == 2) {
				checkText = leftCharList.get(v.getId());
			}

			if (flag == 3) {
				checkText = rightCharList.get(v.getId());
			}

			if (flag == 4) {
				checkText = characterInfos.get(nocreid).getTextStr().substring(v.getId(), v.getId()+1);
			}

			// The field shows only the first character of each entry, so the rebuilt text keeps
			// its length and the TextWatcher ignores it.
			characterInfos.get(index).setText(checkText);
			if (flag == 4) {
				showImgAndText(nocreid);
			} else {
				LoadImgAndText(index);
			}

			saveModifyedData(index, characterInfos);
		}

		getnocreText(nocreid);
	}

	/**
	 * Up to two words go into the middle row. With more, words 3 to 5 go into the left row and any
	 * from the sixth on into the right row. Empty side rows get one blank cell. Each button
	 * carries its position as view id, and the handler reads outputEnglishArray when clicked.
	 */
	private void showEnWordAssociation(final int index){
		if (outputEnglishArray != null) {
			if (outputEnglishArray.size() <= 2) {
				for (int i = 0; i < outputEnglishArray.size(); i++) {
					TextView leftWordAssociationTV = new TextView(this);
					leftWordAssociationTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.correction_text_size));
					leftWordAssociationTV.setText(outputEnglishArray.get(i));
					float scale=getResources().getDisplayMetrics().density;
					// Three columns: at 1080 px wide, density 3 and MAGING 12 px, (1080 - 60 - 72)
					// / 3 = 316 px per cell.
					LayoutParams layoutParams = new LayoutParams((screenWidth - (int)(20*scale) - MAGING * 2 * ENGLISH_CHARACTER_COLUMN)/ENGLISH_CHARACTER_COLUMN, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(MAGING, 0, MAGING, 0);
					leftWordAssociationTV.setLayoutParams(layoutParams);
					leftWordAssociationTV.setGravity(Gravity.CENTER);
					leftWordAssociationTV.setBackgroundResource(R.drawable.d_btn_bg);
					leftWordAssociationTV.setTextColor(getResources().getColor(R.color.black));
					leftWordAssociationTV.setId(i);
					leftWordAssociationTV.getPaint().setFakeBoldText(true);
					leftWordAssociationTV.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							onClickEnWordAssociation(index, v, outputEnglishArray);
						}
					});
					leftWordAssociationTV.setPadding(PADING, PADING, PADING, PADING);
					correction_suggest_layout.addView(leftWordAssociationTV);
				}

				addOneTextView(left_word_association_layout, ENGLISH_CHARACTER_COLUMN);
				addOneTextView(right_word_association_layout, ENGLISH_CHARACTER_COLUMN);
			}else{
				for (int i = 0; i < 2; i++) {
					TextView suggesttxt = new TextView(this);
					suggesttxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.correction_text_size));
					suggesttxt.setText(outputEnglishArray.get(i));
					float scale=getResources().getDisplayMetrics().density;
					LayoutParams layoutParams = new LayoutParams((screenWidth - (int)(20*scale) - MAGING * 2 * ENGLISH_CHARACTER_COLUMN)/ENGLISH_CHARACTER_COLUMN, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(MAGING, 0, MAGING, 0);
					suggesttxt.setLayoutParams(layoutParams);
					suggesttxt.setGravity(Gravity.CENTER);
					suggesttxt.setBackgroundResource(R.drawable.d_btn_bg);
					suggesttxt.setTextColor(getResources().getColor(R.color.black));
					suggesttxt.setId(i);
					suggesttxt.getPaint().setFakeBoldText(true);
					suggesttxt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							onClickEnWordAssociation(index, v, outputEnglishArray);
						}
					});
					suggesttxt.setPadding(PADING, PADING, PADING, PADING);
					correction_suggest_layout.addView(suggesttxt);
				}

				if ((outputEnglishArray.size() - 2) > 0) {
				for (int i = 2; i < outputEnglishArray.size(); i++) {
					if (i == 5) {
						break;
					}
					TextView leftWordAssociationTV = new TextView(this);
					leftWordAssociationTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.correction_text_size));
					leftWordAssociationTV.setText(outputEnglishArray.get(i));
					float scale=getResources().getDisplayMetrics().density;
					LayoutParams layoutParams = new LayoutParams((screenWidth - (int)(20*scale) - MAGING * 2 * ENGLISH_CHARACTER_COLUMN)/ENGLISH_CHARACTER_COLUMN, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(MAGING, 0, MAGING, 0);
					leftWordAssociationTV.setLayoutParams(layoutParams);
					leftWordAssociationTV.setGravity(Gravity.CENTER);
					leftWordAssociationTV.setBackgroundResource(R.drawable.d_btn_bg);
					leftWordAssociationTV.setTextColor(getResources().getColor(R.color.black));
					leftWordAssociationTV.setId(i);
					leftWordAssociationTV.getPaint().setFakeBoldText(true);
					leftWordAssociationTV.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							onClickEnWordAssociation(index, v, outputEnglishArray);
						}
					});
					leftWordAssociationTV.setPadding(PADING, PADING, PADING, PADING);
					left_word_association_layout.addView(leftWordAssociationTV);
				}
				}

				if ((outputEnglishArray.size() - 5) > 0) {
				for (int i = 5; i < outputEnglishArray.size(); i++) {
					TextView rightWordAssociationTV = new TextView(this);
					rightWordAssociationTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.correction_text_size));
					rightWordAssociationTV.setText(outputEnglishArray.get(i));
					float scale=getResources().getDisplayMetrics().density;
					LayoutParams layoutParams = new LayoutParams((screenWidth - (int)(20*scale) - MAGING * 2 * ENGLISH_CHARACTER_COLUMN)/ENGLISH_CHARACTER_COLUMN, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(MAGING, 0, MAGING, 0);
					rightWordAssociationTV.setLayoutParams(layoutParams);
					rightWordAssociationTV.setGravity(Gravity.CENTER);
					rightWordAssociationTV.setBackgroundResource(R.drawable.d_btn_bg);
					rightWordAssociationTV.setTextColor(getResources().getColor(R.color.black));
					rightWordAssociationTV.setId(i);
					rightWordAssociationTV.getPaint().setFakeBoldText(true);
					rightWordAssociationTV.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							onClickEnWordAssociation(index, v, outputEnglishArray);
						}
					});
					rightWordAssociationTV.setPadding(PADING, PADING, PADING, PADING);
					right_word_association_layout.addView(rightWordAssociationTV);
				}
				}else {
					addOneTextView(right_word_association_layout, ENGLISH_CHARACTER_COLUMN);
				}
			}
		}


	}
	
	/**
	 * Adds one empty cell with a column's width, margins and padding, and no click handler, so an
	 * otherwise empty row still has a cell.
	 */
	private void addOneTextView(LinearLayout fatherLayout, int columnCount){
		TextView leftWordAssociationTV = new TextView(this);
		leftWordAssociationTV.setText("");
		float scale=getResources().getDisplayMetrics().density;
		LayoutParams layoutParams = new LayoutParams((screenWidth - (int)(20*scale) - MAGING * 2 * columnCount)/columnCount, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(MAGING, 0, MAGING, 0);
		leftWordAssociationTV.setLayoutParams(layoutParams);
		leftWordAssociationTV.setGravity(Gravity.CENTER);
		leftWordAssociationTV.setPadding(PADING, PADING, PADING, PADING);
		fatherLayout.addView(leftWordAssociationTV);
	}
	
	/**
	 * Replaces the English run around index with the chosen word, matching entry count to word
	 * length. The start is found by walking left from index over English entries, and l counts the
	 * run from there. Equal lengths overwrite in place. A longer word overwrites l entries and
	 * inserts new entries without a rectangle for the rest. A shorter word overwrites and removes
	 * the surplus. With run "teh" at 5, "then" inserts n at 8 and "te" removes the entry at 7.
	 */
	public void onClickEnWordAssociation(int index, View v, List<String> outputEnglishArray){
		isSelectEnglishCharacter = true;
		int leftIndex = 0;
		for (int k = 0; index-k >= 0; k++) {
			if (!"".equals(characterInfos.get(index-k).getText().trim())) {
				if (ENGLISH_CHARACTER.indexOf(characterInfos.get(index-k).getText().charAt(0)) == -1) {
					break;
				}else{
					leftIndex = index-k;
				}
			}else {
				break;
			}
		}
		int l = 0;
		for (l = 0; leftIndex+l < characterInfos.size(); l++) {
			if (!"".equals(characterInfos.get(leftIndex+l).getText().trim())) {
				if (ENGLISH_CHARACTER.indexOf(characterInfos.get(leftIndex+l).getText().charAt(0)) == -1) {
					break;
				}else{
				}
			}else {
				break;
			}
		}
		
		List<DCharacterInfo> chInfos = new ArrayList<DCharacterInfo>();
		String checkText = outputEnglishArray.get(v.getId());

		if (l == checkText.trim().length()) {
			int m = leftIndex;
			int n = 0;
			for (; m < checkText.trim().length()+leftIndex; m++) {
				characterInfos.get(m).setText(String.valueOf(checkText.charAt(n)));
				n++;
			}
		}else if(l < checkText.trim().length()){
			int m = leftIndex;
			int n = 0;
			for (; m < leftIndex+l; m++) {
				characterInfos.get(m).setText(String.valueOf(checkText.charAt(n)));
				n++;
			}
			
			int a = n;
			for (int b = leftIndex+l; b < checkText.trim().length()+leftIndex; b++) {
				DCharacterInfo dc = new DCharacterInfo();
				dc.setText(String.valueOf(checkText.charAt(a)));
				characterInfos.add(b, dc);
				a++;
			}
			
		}else {
			int m = leftIndex;
			int n = 0;
			for (; m < checkText.trim().length()+leftIndex; m++) {
				characterInfos.get(m).setText(String.valueOf(checkText.charAt(n)));
				n++;
			}
			// 多余的字符都在新词末尾的同一位置，逐个删除
			for (int b = leftIndex+checkText.trim().length(); b < leftIndex+l; b++) {
				characterInfos.remove(leftIndex+checkText.trim().length());
			}
			
		}
		
		// The field rewrite inside checkWrongWord changes the text length when entries were added
		// or removed. isSelectEnglishCharacter, set at the top, lets the TextWatcher absorb that
		// rewrite.
		long startTime = System.currentTimeMillis();
		loadImgAndEnlishText(index, checkText, leftIndex, false);
		long endTime = System.currentTimeMillis();
		Log.d("Time===>", endTime-startTime+"ms");
		saveModifyedData(index, characterInfos);
		chInfos.clear();
	}

	/**
	 * Mirrors field edits into characterInfos. Replaced positions start to start + before - 1 are
	 * dropped, and count new entries are inserted at start with credibility 800 and wordState 2.
	 * index then moves to the last inserted character, and the result is snapshotted, rechecked
	 * and reflected in the navigation buttons. The first three inner branches only reset flags or
	 * clear rows.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("CharSequence", index+"<==>"+start+"<==>"+before+"<==>"+count+"<==>"+isSelectEnglishCharacter);
			int in = 0;
			// Equal-length changes are mirrored only when they cover part of the text. A whole-text
			// setText that keeps the length is not mirrored.
			if (count != before || before < s.length()) {
				// Replacements starting at 0 that grow, or that shrink while
				// isSelectEnglishCharacter is set, only reset that flag. This is how the setText
				// after an English pick, whose entries were already adjusted, is absorbed.
				if (start == 0 && before != 0 && before < count) {
					isSelectEnglishCharacter = false;
				}else if(start == 0 && count != 0 && before > count && isSelectEnglishCharacter){
					isSelectEnglishCharacter = false;
				}else if(isRescind && isSelectEnglishCharacter){
					isRescind = false;
					correction_suggest_layout.removeAllViews();
					left_word_association_layout.removeAllViews();
					right_word_association_layout.removeAllViews();
				}else {
					if (!isRescind) {             // 不点击回复按钮时
						List<Integer> indexList = new ArrayList<Integer>();
						for (int i = start; i < start+before; i++) {
							indexList.add(i);
						}
						List<DCharacterInfo> changecharacterInfos = new ArrayList<DCharacterInfo>();
						// Pure insertion: all entries are kept, because indexList is empty. If the
						// list is empty and index is not -1 or start is not 0, entries are rebuilt
						// from the whole field instead, each with wordState 2.
						if (before == 0 && count != 0) {          // 新增加
							if (characterInfos != null && characterInfos.size() > 0) {
								for (int i = 0; i < characterInfos.size(); i++) {
									if (!indexList.contains(i)) {
										changecharacterInfos.add(characterInfos.get(i));
									}
								}
							}else {
								if (index != -1 || start != 0) {
									for (int i = 0; i < correction_ocrcontent.length(); i++) {
										DCharacterInfo characterInfo = new DCharacterInfo();
										characterInfo.setText(correction_ocrcontent.getText().charAt(i)+"");
										characterInfo.setRect(new Rect(0,0,0,0));
										characterInfo.setRowcount(1);
										characterInfo.setWordState(2);
										changecharacterInfos.add(characterInfo);
									}
								}
							}
							// Inserted characters get entries only when start is not 0, or when
							// index is -1. When start is inside the list, each copies the
							// rectangle and row of the entry before it, so the box still shows the
							// neighbouring character. Typing x at position 3 adds an entry at 3
							// with entry 2's rectangle and sets index to 3.
							if (start != 0 || (index == -1 && start == 0)) {
								Log.d("tip", "新增");
								for (int i = start; i < start+count; i++) {
									DCharacterInfo characterInfo = new DCharacterInfo();
									characterInfo.setText(correction_ocrcontent.getText().charAt(i)+"");

									if (characterInfos != null && characterInfos.size() > 0) {
										if(start != 0 && start < characterInfos.size()){
											characterInfo.setRect(characterInfos.get(start-1).getRect());
											characterInfo.setRowcount(characterInfos.get(start-1).getRowcount());
											characterInfo.setTextCredibility(800);
											characterInfo.setWordState(2);
										}else {
											characterInfo.setRect(new Rect(0,0,0,0));
											characterInfo.setRowcount(1);
											characterInfo.setTextCredibility(800);
											characterInfo.setWordState(2);
										}
									}else {
										characterInfo.setRect(new Rect(0,0,0,0));
										characterInfo.setRowcount(1);
										characterInfo.setTextCredibility(800);
										characterInfo.setWordState(2);
									}
									if (i < changecharacterInfos.size()) {
										changecharacterInfos.add(i, characterInfo);
									}else {
										changecharacterInfos.add(changecharacterInfos.size(), characterInfo);
									}
								}

								in = start+count-1;
								index = in;
							}
						}else if(before != 0){                       // 删减
							Log.d("删减==========>", "yes===>"+characterInfos.size());
							for (int i = 0; i < characterInfos.size(); i++) {
								if (!indexList.contains(i)) {
									changecharacterInfos.add(characterInfos.get(i));
								}
							}
							if (count != 0) {
								for (int i = start; i < start+count; i++) {
									DCharacterInfo characterInfo = new DCharacterInfo();
									characterInfo.setText(correction_ocrcontent.getText().charAt(i)+"");

									if (characterInfos != null && characterInfos.size() > 0 && start != 0) {
										if(start < characterInfos.size()){
											characterInfo.setRect(characterInfos.get(start-1).getRect());
											characterInfo.setRowcount(characterInfos.get(start-1).getRowcount());
											characterInfo.setTextCredibility(800);
											characterInfo.setWordState(2);
										}else {
											characterInfo.setRect(new Rect(0,0,0,0));
											characterInfo.setRowcount(1);
											characterInfo.setTextCredibility(800);
											characterInfo.setWordState(2);
										}
									}else {
										characterInfo.setRect(new Rect(0,0,0,0));
										characterInfo.setRowcount(1);
										characterInfo.setTextCredibility(800);
										characterInfo.setWordState(2);
									}
									changecharacterInfos.add(i, characterInfo);

								}
							}
							in = start+count-1;
							index = in;
						}

						// The snapshot is taken from the new list before it replaces
						// characterInfos. showImgAndText then marks and rechecks the English run
						// at index.
						saveModifyedData(in, changecharacterInfos);
						characterInfos.clear();
						characterInfos.addAll(changecharacterInfos);
						showImgAndText(index);
						nocrecharacterInfoIds.clear();
						for (int i = 0; i < characterInfos.size(); i++) {
							if (characterInfos.get(i).getWordState() == 1) {
								nocrecharacterInfoIds.add(i);
							}
						}
						// Checked in this order: no flagged entries disables both buttons, index
						// at or before the first flagged entry disables left, and index at or
						// after the last disables right.
						if (nocrecharacterInfoIds.size() == 0) {
							leftBtn.setEnabled(false);
							rightBtn.setEnabled(false);
						}else if(index <= nocrecharacterInfoIds.get(0)){
							leftBtn.setEnabled(false);
							rightBtn.setEnabled(true);
						}else if(index >= nocrecharacterInfoIds.get(nocrecharacterInfoIds.size()-1)){
							leftBtn.setEnabled(true);
							rightBtn.setEnabled(false);
						}else {
							leftBtn.setEnabled(true);
							rightBtn.setEnabled(true);
						}
					}else {
						isRescind = false;
					}
				}
			}

			// isRescind is cleared after every notification, so an undo suppresses only the first
			// text change that follows it.
			if (isRescind) {
				isRescind = false;
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	/** 系统复制粘贴全选回调 */
	@SuppressLint("NewApi")
	private ActionMode.Callback mCallback = new ActionMode.Callback() {
		// Hides the suggestion rows while the copy/paste action mode is shown and shows them again
		// when it closes. Returning false from onActionItemClicked reports the item as not handled
		// here.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			allsuggest_layout.setVisibility(View.GONE);
			Log.e("fuck", "系统复制粘贴全选弹出");
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			Log.e("fuck", "系统复制粘贴全选关闭");
			allsuggest_layout.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			Log.e("fuck", "onCreateActionMode系统复制粘贴全选弹出");
			allsuggest_layout.setVisibility(View.GONE);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Log.e("fuck", "系统复制粘贴全选点击了某项");
			return false;
		}
	};

	private Handler showHandler = new Handler();

	/** 是否显示键盘标志 */
	private boolean isOpenKeyboard = false;

	/**
	 * Handles the delayed tap. index becomes the selection end minus one: a cursor after the third
	 * character gives 2, and a cursor at the start gives -1, which clears the rows. It then
	 * rebuilds the flagged list, redraws the current character when index is inside the list, sets
	 * the navigation buttons and adds a snapshot. Each tap therefore also takes a place in the
	 * four-entry undo history.
	 */
	private  Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case IS_NOCRECHARACTER_END:
					// isOpenKeyboard is true while the keyboard button has the soft keyboard open.
					// Taps then also show the image panel and the keyboard again.
					if (isOpenKeyboard) {
						showImageLayout.setVisibility(View.VISIBLE);
						keyboardIMM.showSoftInput(correction_ocrcontent, 0);
					}
					index = correction_ocrcontent.getSelectionEnd()-1;
					leftCheckIndex = -1;
					rightCheckIndex = -1;
					
					if (-1 == index) {
						correction_suggest_layout.removeAllViews();
						left_word_association_layout.removeAllViews();
						right_word_association_layout.removeAllViews();
					}
					nocrecharacterInfoIds.clear();
					for (int i = 0; i < characterInfos.size(); i++) {
						if (characterInfos.get(i).getWordState() == 1) {
							nocrecharacterInfoIds.add(i);
						}
					}

					if (index < characterInfos.size() && index > -1) {
						LoadImgAndText(index);
					}

					if (nocrecharacterInfoIds != null && nocrecharacterInfoIds.size() > 0) {
						if (index <= nocrecharacterInfoIds.get(0)) {
							leftBtn.setEnabled(false);
							rightBtn.setEnabled(true);
						}else if(index >= nocrecharacterInfoIds.get(nocrecharacterInfoIds.size()-1)){
							leftBtn.setEnabled(true);
							rightBtn.setEnabled(false);
						}else {
							leftBtn.setEnabled(true);
							rightBtn.setEnabled(true);
						}
					}
					saveModifyedData(index, characterInfos);
					break;

				default:
					break;
			}
		};
	};

	/** 是否是删除键 */
	private boolean isDeleteKey = false;
}
