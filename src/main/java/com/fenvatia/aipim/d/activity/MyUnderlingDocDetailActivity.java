/*
 * Shows one document, passed in the intent as "doc", in a two-page pager: page 0 holds the scanned
 * image with its recognized characters, and page 1 holds the title, text, note, label and
 * timestamps. loadDoc fills both pages. When Utils.isMobileConnected reports a connection it first
 * asks UnderlingDocController for a newer copy on a background thread; otherwise it uses the
 * passed copy. The share and export menus produce an image, TXT or PDF file. TXT and PDF files are
 * reused until a text correction sets isNewCreateTXT/isNewCreatePDF to 1. A transfer dialog
 * browses and creates document groups up to three levels deep. The activity returns the current
 * document with result code 1 when it finishes.
 */
package com.fenvatia.aipim.d.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.d.adapter.DDocAdapter;
import com.fenvatia.aipim.d.adapter.DTransGroupAdapter;
import com.fenvatia.aipim.d.control.UnderlingDocController;
import com.fenvatia.aipim.d.engine.DOcrEngine;
import com.fenvatia.aipim.d.http.DDownImage;
import com.fenvatia.aipim.d.other.BcrPreference;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.util.blur.FastBlur;
import com.fenvatia.aipim.d.views.DBizcardImageView;
import com.fenvatia.aipim.d.views.EmojiEditText;
import com.fenvatia.aipim.d.views.LollipopDialog;
import com.fenvatia.aipim.d.views.LollipopDialog.OnLollipopDialogCallBackListener;
import com.fenvatia.aipim.d.views.LollipopDialogWithEditText;
import com.fenvatia.aipim.d.views.LollipopDialogWithEditText.OnLollipopDialogWithEditTextClickListener;
import com.fenvatia.aipim.d.views.MyAlertDialog;
import com.fenvatia.aipim.d.views.MyDialog;
import com.fenvatia.aipim.d.views.MyProgressBarDialog;
import com.fenvatia.aipim.d.views.MyRelayout;
import com.fenvatia.aipim.d.views.MyScrollView;
import com.fenvatia.aipim.d.views.MyView;
import com.fenvatia.aipim.d.views.MyViewPaper;
import com.fenvatia.aipim.d.vo.DCharacter;
import com.fenvatia.aipim.d.vo.DGroup;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.aipim.m.vo.DDocument;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for clicks, scrolling, pager changes and the two touch
 * callbacks (downTouch, downTouchDoc), so every view wired in initView reports straight back here.
 */
public class MyUnderlingDocDetailActivity extends Activity implements View.OnClickListener, MyScrollView.OnScrollListener
		, ViewPager.OnPageChangeListener, DBizcardImageView.OnTouchImageListen, MyRelayout.OnTouchDocInfoListen {

	private static String Tag = "MyUnderlingDocDetailActivity";
	/**
	 * onActivityResult acts on REQUEST_DOCEDIT_TO_CORRECTION alone; results for the other codes
	 * fall through its switch and are ignored.
	 */
	public static final int REQUEST_CODE_FROM_IMAGE_OR_CAM = 1;
	public static final int REQUEST_DOCEDIT_TO_CORRECTION = 2;
	public static final int REQUEST_DOCEDIT_TO_EDITIMAGE = 3;
	/**
	 * Dialog中的分组操作的控件
	 */
	private TextView mTransferCancleButton = null; // 分组页面取消
	private TextView mTransferEnterButton = null; // 分组页面确定
	/**
	 * Header of the transfer dialog; tapping it jumps back to the top-level group list.
	 */
	private TextView mTransferGroupname = null;
	/**
	 * Hidden when the browsed depth reaches 3, or when the entered group has id 1 or -1.
	 */
	private ImageButton mTransferCreateGroup = null; // 转移分组页
	private ListView mTransGroupListView = null;
	// 转移对话框中的分组
	private ArrayList<DGroup> mTransGroups = new ArrayList<DGroup>();
	// 转移对话框中的临时分组列表
	private ArrayList<DGroup> mTransTempGroups = new ArrayList<DGroup>();
	/**
	 * Arrow before the breadcrumb path; refreshTransDocToGroupData shows it once a group is
	 * entered, and the header click hides it again.
	 */
	private TextView mTransferJiantouView = null;
	/**
	 * Depth of the group currently browsed in the transfer dialog, where 0 is the top-level list.
	 * It is static, so every instance of this activity shares it, and each dialog open resets it
	 * to 0.
	 */
	private static int groupLevel = 0;

	/**
	 * doc is the document on screen; export, share and correction write paths and flags into it,
	 * and finishActivity hands it back to the caller.
	 */
	private DDocument doc, document;
	private MyScrollView docScrollView;
	private EmojiEditText docTitle, docNote;
	// doc表现层
	private TextView docContent;
	private DBizcardImageView docImage;
	private RelativeLayout defaltImageIayout;
	private ProgressBar progressBar;
	private View docImageView, docContentView;
	private MyViewPaper editViewpager;
	/**
	 * Pager pages in a fixed order: index 0 is the image page and index 1 is the text page, which
	 * the arrow buttons rely on.
	 */
	private List<View> viewList;
	private LinearLayout backBtn, collectBtnLayout, recognizeBtnLayout, shareBtnLayout, editBtnLayout, saveBtnLayout;

	private InputMethodManager openIMM;
	/**
	 * Set once createGroup has stored a new group.
	 */
	private boolean isCreateFile = false;
	private String bizId, searchString;
	private boolean isSearch;
	/**
	 * True only for the first launch of the correction screen from this activity; onClick clears
	 * it right after passing it along.
	 */
	private boolean editFirst = true;
	private String correctionContent;
	private boolean isCorrection;
	private boolean isSave = false;
	/**
	 * shareExportPDF refuses to build a PDF while this is true.
	 */
	private boolean isNullImage = false;
	private boolean isModified = false;
	/**
	 * Set after an accepted correction; downTouchDoc then stops showing the right-hand arrow hint.
	 */
	private boolean isEdit = false;
	private boolean isNewBiz = false;
	private boolean isUpdateMark = false;
	private TextView collectBtn,storageLocationTV,createTimeTV,updateTimeTV;
	private ImageView leftImage, rightImage;
	private FrameLayout editHelpLayout;
	private PopupWindow moreOptionPopWindow;
	private LinearLayout propertyBackBtn,moreBtnLayout,propertyBtnLayout,exportBtnLayout;
	private RelativeLayout propertyLayout;
	private LinearLayout editLayout;
	private RelativeLayout functionLayout;
	private TextView docGroup, docLabel;
	/**
	 * Recreated by initOcrEngine and closed before the correction screen opens, so it is reopened
	 * in onActivityResult.
	 */
	private DOcrEngine mOcrEngine;
	// 手机的宽度
	private int mScreenWidth;
	// 手机的高度
	private int mScreanHeight;
	/**
	 * Shared by TXT and PDF generation; each run replaces it, and the UI-thread callbacks cancel
	 * whichever instance is current.
	 */
	private MyProgressBarDialog progressDialog;

	/**
	 * Message codes for MyHandler, carrying a generated PDF path (empty on failure) in msg.obj.
	 */
	private static final int GENERATE_PDF_RESULT = 1;
	private static final int SHARE_GENERATE_PDF_RESULT = 2;
	public static final int NOTIFY_EDIT_COUNT_1=5;
	public static final int NOTIFY_EDIT_COUNT_2=15;
	public static final int NOTIFY_EDIT_COUNT_3=25;
	public static final int NOTIFY_PDF_COUNT_1=5;
	public static final int NOTIFY_PDF_COUNT_2=10;
	public static final int NOTIFY_PDF_COUNT_3=15;
	public static final int PDF_COUNT=20;
	public static final int EDIT_COUNT=50;

	/**
	 * initView must run before initData, because initData hands the inflated page views to the
	 * pager and writes into them through loadDoc.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_underling_doc_activity);

		initView();
		initData();

	}

	/**
	 * Looks up and wires every view. The two pager pages are inflated separately here and are only
	 * attached by the pager adapter later.
	 */
	private void initView() {
		propertyLayout = (RelativeLayout) findViewById(R.id.d_property_layout);
		editLayout = (LinearLayout) findViewById(R.id.d_edit_layout);
		propertyBackBtn = (LinearLayout) findViewById(R.id.d_property_back_btn);
		// Leaves the property panel by swapping visibility back to the edit layout; onKeyDown does
		// the same for the back key.
		propertyBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				propertyLayout.setVisibility(View.GONE);
				editLayout.setVisibility(View.VISIBLE);
			}
		});
		storageLocationTV = (TextView) findViewById(R.id.d_storage_location_tv);
		createTimeTV = (TextView) findViewById(R.id.d_create_time_tv);
		updateTimeTV = (TextView) findViewById(R.id.d_update_time_tv);
		
		View moreOptionView = LayoutInflater.from(this).inflate(R.layout.d_underling_doc_moreoption, null);
		exportBtnLayout=(LinearLayout) moreOptionView.findViewById(R.id.d_edit_export_layout);
		propertyBtnLayout=(LinearLayout) moreOptionView.findViewById(R.id.d_edit_property_layout);
		moreOptionPopWindow=new PopupWindow(moreOptionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A PopupWindow needs a background drawable for the outside-touch setting to close it; the
		// empty BitmapDrawable supplies one without drawing anything.
		moreOptionPopWindow.setBackgroundDrawable(new BitmapDrawable());
		moreOptionPopWindow.setOutsideTouchable(true);
		moreOptionPopWindow.setFocusable(true);
		exportBtnLayout.setOnClickListener(this);
		propertyBtnLayout.setOnClickListener(this);
		
		
		backBtn = (LinearLayout) findViewById(R.id.d_back_btn);
		backBtn.setOnClickListener(this);
		editHelpLayout = (FrameLayout) findViewById(R.id.d_edit_help_layout);
		editHelpLayout.setOnClickListener(this);
		collectBtnLayout = (LinearLayout) findViewById(R.id.d_collect_btn_layout);
		collectBtn = (TextView) findViewById(R.id.d_collect_btn);
		recognizeBtnLayout = (LinearLayout) findViewById(R.id.d_recognize_btn_layout);
		shareBtnLayout = (LinearLayout) findViewById(R.id.d_share_btn_layout);
		editBtnLayout = (LinearLayout) findViewById(R.id.d_edit_btn_layout);
		moreBtnLayout = (LinearLayout) findViewById(R.id.d_more_btn_layout);
		saveBtnLayout = (LinearLayout) findViewById(R.id.d_save_btn_layout);
		functionLayout = (RelativeLayout) findViewById(R.id.d_function_layout);
		collectBtnLayout.setOnClickListener(this);
		recognizeBtnLayout.setOnClickListener(this);
		shareBtnLayout.setOnClickListener(this);
		editBtnLayout.setOnClickListener(this);
		moreBtnLayout.setOnClickListener(this);
		saveBtnLayout.setOnClickListener(this);
		editViewpager = (MyViewPaper) findViewById(R.id.d_edit_viewpager);
		

		// Image page: the document image view plus a placeholder layout with a progress bar, shown
		// while the image is missing or downloading.
		docImageView = getLayoutInflater().inflate(R.layout.d_underling_doc_image_edit, null);
		docImage = (DBizcardImageView) docImageView.findViewById(R.id.d_underling_doc_edit_image);
		leftImage = (ImageView) docImageView.findViewById(R.id.d_left_image);
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left arrow on the image page switches to the text page.
				editViewpager.setCurrentItem(1);
			}
		});
		defaltImageIayout=(RelativeLayout) docImageView.findViewById(R.id.d_defalt_image_layout);
		progressBar=(ProgressBar) docImageView.findViewById(R.id.d_progressbar);

		// Text page: MyView reports touches to downTouchDoc, and MyScrollView reports scrolls to
		// onScroll.
		docContentView = getLayoutInflater().inflate(R.layout.d_doc_content_edit, null);
		myView=(MyView) docContentView.findViewById(R.id.d_touch_view);
		myView.setOnTouchDocInfoListen(this);
		rightImage = (ImageView) docContentView.findViewById(R.id.d_right_image);
		rightImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right arrow on the text page switches back to the image page.
				editViewpager.setCurrentItem(0);
			}
		});
		docLabel = (TextView) docContentView.findViewById(R.id.doc_tv_label);
		docScrollView = (MyScrollView) docContentView.findViewById(R.id.d_edit_scrollview);
		docScrollView.setOnScrollListener(this);
		docTitle = (EmojiEditText) docContentView.findViewById(R.id.doc_edit_title);
		docContent = (TextView) docContentView.findViewById(R.id.doc_edit_content);
		docNote = (EmojiEditText) docContentView.findViewById(R.id.doc_edit_note);
	}
	/**
	 * Order matters: handler and viewList must exist before the adapter is set and before loadDoc
	 * starts background work that posts back to the UI.
	 */
	private void initData() {
		handler=new MyHandler();
		openIMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		viewList=new ArrayList<View>();
		viewList.clear();
		viewList.add(docImageView);
		viewList.add(docContentView);
		editViewpager.setAdapter(new PagerAdapter());
		editViewpager.setCurrentItem(0);
		editViewpager.setOnPageChangeListener(this);
		// Starts the OCR engine on a background thread; later PDF generation calls into this
		// engine.
		initOcrEngine();
		// Flashes the left arrow once with the alpha animation as a hint that the image page can
		// be swiped.
		leftImage.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.alpha);
		leftImage.startAnimation(animation);
		// The caller must pass a DDocument extra under "doc"; loadDoc reads its fields without a
		// null check.
		doc = (DDocument)getIntent().getSerializableExtra("doc");
		loadDoc(doc,true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doc_edit_content:
			MobclickAgent.onEvent(this, "d_edit_correction");
			// The OCR engine is closed before the correction screen opens; onActivityResult builds
			// a fresh one when that screen returns.
			if (mOcrEngine != null) {
				mOcrEngine.closeOCR();
			}
			Intent correctionIntent = new Intent(this, DContentCorrectionActivity.class);
			correctionIntent.putExtra("bizId", bizId);
			correctionIntent.putExtra("editFirst", editFirst);
			// Cleared after being sent, so later correction launches receive false.
			editFirst = false;
			startActivityForResult(correctionIntent, REQUEST_DOCEDIT_TO_CORRECTION);
			break;
		case R.id.doc_tv_group:
			// Each opening of the dialog starts again at the top level with an empty path and no
			// selection. queryDocsGroup also reloads the full group list that child lookups
			// filter.
			groupLevel = 0;
			mTransGroups.clear();
			mTransTempGroups.clear();
			selectedGroup = null;
			mTransGroups.addAll(queryDocsGroup());
			transferDialog = new MyDialog(this, R.style.myDialogTheme);
			View view = LayoutInflater.from(this).inflate(R.layout.d_transfer_dialog1, null);
			mTransferCancleButton = (TextView) view.findViewById(R.id.transfer_cancel);
			mTransferCreateGroup = (ImageButton) view.findViewById(R.id.trans_add_group);
			mTransferEnterButton = (TextView) view.findViewById(R.id.transfer_enter);
			mTransferGroupname = (TextView) view.findViewById(R.id.trans_group_name_tv);
			mTransferJiantouView = (TextView) view.findViewById(R.id.jiantou_view);
			mTransferGroupFilesLayout = (LinearLayout) view.findViewById(R.id.trans_group_files_layout);
			mTransferGroupname.setText(getResources().getString(R.string.d_doc_move_to));

			String cancelText = getString(R.string.d_cancel_but);
			String confirmText = getString(R.string.d_confirm_but);
			// Button labels are trimmed and upper-cased before display.
			mTransferCancleButton.setText(cancelText.trim().toUpperCase());
			mTransferEnterButton.setText(confirmText.trim().toUpperCase());

			// Resets the dialog to its opening state: depth 0, empty breadcrumb, no selected group
			// and the top-level groups reloaded from the database.
			mTransferGroupname.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					groupLevel = 0;
					selectedGroup = null;
					mTransferJiantouView.setVisibility(View.INVISIBLE);
					mTransferCreateGroup.setVisibility(View.VISIBLE);
					mTransTempGroups.clear();
					mTransferGroupFilesLayout.removeAllViews();
					mTransGroups.clear();
					mTransGroups.addAll(queryDocsGroup());
					mTransGroupAdapter.notifyDataSetChanged();
					mTransferGroupname.setText(MyUnderlingDocDetailActivity.this.getResources().getString(
							R.string.d_doc_move_to));
				}
			});

			mTransGroupListView = (ListView) view.findViewById(R.id.trans_group_list);
			mTransGroupAdapter = new DTransGroupAdapter(this, mTransGroups);
			mTransGroupListView.setAdapter(mTransGroupAdapter);
			// Entering a group goes one level deeper. The group is pushed onto the breadcrumb path
			// and becomes the parent for any new group. The list is then replaced in place by that
			// group's children, so the adapter, which holds mTransGroups, sees the change after
			// notifyDataSetChanged.
			mTransGroupListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					groupLevel++;
					DGroup group = mTransGroups.get(position);
					// groupLevel is already incremented here. Entering a group from depth 2 gives
					// 3 and hides the create button. It is also hidden for groups with id 1 or -1.
					if ((groupLevel != 3 && group.id != 1 && group.id != -1)) {
						mTransferCreateGroup.setVisibility(View.VISIBLE);
					} else {
						mTransferCreateGroup.setVisibility(View.GONE);
					}
					mTransTempGroups.add(group);
					selectedGroup = group;
					refreshTransDocToGroupData(position);
					List<DGroup> temp = queryChildGroup(group.id);
					mTransGroups.clear();
					mTransGroups.addAll(temp);
					mTransGroupAdapter.notifyDataSetChanged();
					// After the increment the level is at least 1 when it started at 0, so in that
					// case the header shows the root-directory string.
					if (groupLevel == 0) {
						mTransferGroupname.setText(MyUnderlingDocDetailActivity.this.getResources().getString(
								R.string.d_doc_move_to));
					} else {
						mTransferGroupname.setText(MyUnderlingDocDetailActivity.this.getResources().getString(
								R.string.d_root_dir));
					}
				}
			});
			// The dialog buttons route back to this onClick, where the create and cancel ids have
			// their own cases.
			mTransferCancleButton.setOnClickListener(this);
			mTransferCreateGroup.setOnClickListener(this);
			mTransferEnterButton.setOnClickListener(this);
			transferDialog.setCanceledOnTouchOutside(true);
			transferDialog.setContentView(view);
			transferDialog.show();
			
			break;
		case R.id.d_back_btn:
			finishActivity();
			break;
		case R.id.d_share_btn_layout:
			// The chosen index follows getShareWayData: 0 shares the image, 1 the TXT and 2 the
			// PDF.
			LollipopDialog dialog = new LollipopDialog(this, new OnLollipopDialogCallBackListener() {
				@Override
				public void onLollipopDialogResult(String resultStr, int dialogId) {
					switch (dialogId) {
					case 0:
						MobclickAgent.onEvent(MyUnderlingDocDetailActivity.this, "d_edit_share_doc_image");
						// The image is shared only when the document has an image path.
						// Utils.getImagePath returning "" means no local file, and a toast is
						// shown instead.
						if (doc!=null&&doc.docImagePath!=null&&!"".equals(doc.docImagePath)) {
							String imagePath = Utils.getImagePath(doc.docImageName);
							if (!"".equals(imagePath)) {
								Intent share = new Intent(Intent.ACTION_SEND);
								Uri uri = Uri.fromFile(new File(imagePath));
								share.setType("image/jpg");
								share.putExtra(Intent.EXTRA_STREAM, uri);
								try {
									// Exceptions from startActivity, such as no app handling
									// ACTION_SEND, are swallowed, so the tap does nothing.
									startActivity(share);
								} catch (Exception e) {
								}
							} else {
								ToastUtil.showLollipopToast(getString(R.string.file_not_exist), MyUnderlingDocDetailActivity.this);
							}
						}
						break;
					case 1:
						MobclickAgent.onEvent(MyUnderlingDocDetailActivity.this, "d_edit_share_doc_txt");
						if (doc!=null) {
							shareExportTXT();
						}
						break;
					case 2:
						MobclickAgent.onEvent(MyUnderlingDocDetailActivity.this, "d_edit_share_doc_pdf");
						shareExportPDF();
						break;
					default:
						break;
					}
				}
			}, getResources().getString(R.string.share_title), getShareWayData(), R.style.myDialogTheme, 0, false);
			dialog.show();
			break;
		case R.id.d_more_btn_layout:
			// Drops the popup below the More button, shifted up by 50dp converted to pixels.
			moreOptionPopWindow.showAsDropDown(moreBtnLayout, 0, Utils.dip2px(this, -50));
			break;
		case R.id.d_edit_help_layout:
			editHelpLayout.setVisibility(View.GONE);
			break;
		case R.id.d_edit_export_layout:
			if (moreOptionPopWindow!=null&&moreOptionPopWindow.isShowing()) {
				moreOptionPopWindow.dismiss();
			}
			// Same three choices as sharing, but each one copies a file out through
			// Utils.exportFile and shows where it went. Confirming the dialog then opens that file
			// with ACTION_VIEW.
			LollipopDialog exportDialog = new LollipopDialog(this, new OnLollipopDialogCallBackListener() {
				@Override
				public void onLollipopDialogResult(String resultStr, int dialogId) {
					switch (dialogId) {
					case 0:
						//保存到本地文件存储卡，显示文件路径
						if (doc!=null&&doc.docImagePath!=null&&!"".equals(doc.docImagePath)) {
							// The second argument is 1 for the image, 2 for TXT and 3 for PDF in
							// the branches below. The returned path is cut to begin at
							// "DocsMatterExportedFiles" for display, e.g.
							// ".../DocsMatterExportedFiles/a.jpg" becomes
							// "DocsMatterExportedFiles/a.jpg".
							String newFilePath = Utils.exportFile(App.getImagesDir()+"/"+doc.docImageName,1);
							newFilePath = newFilePath.substring(newFilePath.indexOf("DocsMatterExportedFiles"));
							MyAlertDialog deleteDocDialog = new MyAlertDialog(MyUnderlingDocDetailActivity.this, getResources().getString(R.string.d_save_tip), newFilePath+","+getResources().getString(R.string.d_save_msg),
									true, true, true, new MyAlertDialog.OnMyAlertDialogClickListener() {
								@Override
								public void onConfrim() {
									Intent intent =new Intent(Intent.ACTION_VIEW); 
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
									// The viewer opens the image in the app's images directory,
									// not the exported copy.
									Uri uri = Uri.fromFile(new File(App.getImagesDir()+"/"+doc.docImageName)); 
									intent.setDataAndType(uri, "image/*"); 
									try  
							        {  
										startActivity(intent); 
							        } catch (Exception e) {
							        }  
								}
								@Override
								public void onCancel() {
								}
							});
							deleteDocDialog.show();
						}
						break;
					case 1:
						//保存到本地文件存储卡，显示文件路径
						if (doc!=null&&doc.txtPath!=null&&!"".equals(doc.txtPath)&&doc.isNewCreateTXT==0) {
							String newFilePath = Utils.exportFile(doc.txtPath,2);
							newFilePath = newFilePath.substring(newFilePath.indexOf("DocsMatterExportedFiles"));
							MyAlertDialog deleteDocDialog = new MyAlertDialog(MyUnderlingDocDetailActivity.this, getResources().getString(R.string.d_save_tip), newFilePath+","+getResources().getString(R.string.d_save_msg),
									true, true, true, new MyAlertDialog.OnMyAlertDialogClickListener() {
								@Override
								public void onConfrim() {
									Intent intent =new Intent(Intent.ACTION_VIEW); 
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
									Uri uri = Uri.fromFile(new File(doc.txtPath)); 
									intent.setDataAndType(uri,"text/plain");
									try  
							        {  
										startActivity(intent); 
							        } catch (Exception e) {
							        	e.printStackTrace();
							        }  
								}
								@Override
								public void onCancel() {
								}
							});
							deleteDocDialog.show();
						}else {
						// The file name is the title plus the creation time with '-', ' ' and ':'
						// removed. For example, a time formatted "yyyy-MM-dd HH:mm:ss" becomes the
						// digits "yyyyMMddHHmmss", giving txt_ocr/<title>_<digits>.txt.
						String txtDir = App.SDCARD_BASE_PATH+"/txt_ocr";
						String stime = doc.docCreateTime.replace("-","").replace(" ","").replace(":","");
						final String txtPath = txtDir+"/"+doc.docTitle+"_"+stime+".txt";
						File f = new File(txtDir);
						if (!f.exists()) {
							f.mkdir();
						}
						progressDialog = new MyProgressBarDialog(MyUnderlingDocDetailActivity.this, getResources().getString(R.string.generate_txt), true, false);
						progressDialog.show();
						// The file is written off the UI thread. The path and flag are recorded,
						// and the copy is exported, only in the UI-thread callback after the
						// write.
						new Thread(new Runnable() {
							@Override
							public void run() {
								FileUtil.writeFile(txtPath, doc.docContent);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressDialog.cancel();
										doc.txtPath=txtPath;
										doc.isNewCreateTXT=0;
										//保存到本地文件存储卡，显示文件路径
										String newFilePath = Utils.exportFile(doc.txtPath,2);
										newFilePath = newFilePath.substring(newFilePath.indexOf("DocsMatterExportedFiles"));
										MyAlertDialog deleteDocDialog = new MyAlertDialog(MyUnderlingDocDetailActivity.this, getResources().getString(R.string.d_save_tip), newFilePath+","+getResources().getString(R.string.d_save_msg),
												true, true, true, new MyAlertDialog.OnMyAlertDialogClickListener() {
											@Override
											public void onConfrim() {
												Intent intent =new Intent(Intent.ACTION_VIEW); 
												intent.addCategory(Intent.CATEGORY_DEFAULT);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
												Uri uri = Uri.fromFile(new File(doc.txtPath)); 
												intent.setDataAndType(uri,"text/plain");
												try  
										        {  
													startActivity(intent); 
										        } catch (Exception e) {
										        	e.printStackTrace();
										        }  
											}
											@Override
											public void onCancel() {
											}
										});
										deleteDocDialog.show();
									}
								});
							}
						}).start();
						}
						break;
					case 2:
						// A PDF is rebuilt when there is no path, the file is gone, or a
						// correction marked it stale; otherwise the existing file is exported
						// directly.
						if (doc.pdfPath==null||"".equals(doc.pdfPath)||!new File(doc.pdfPath).exists()||doc.isNewCreatePDF==1) {
							exportAndSavePDF();
						}else {
							//保存到本地文件存储卡，显示文件路径
							String newFilePath = Utils.exportFile(doc.pdfPath, 3);
							newFilePath = newFilePath.substring(newFilePath.indexOf("DocsMatterExportedFiles"));
							MyAlertDialog deleteDocDialog = new MyAlertDialog(MyUnderlingDocDetailActivity.this, getResources().getString(R.string.d_save_tip), newFilePath+","+getResources().getString(R.string.d_save_msg),
									true, true, true, new MyAlertDialog.OnMyAlertDialogClickListener() {
								@Override
								public void onConfrim() {
									Intent intent =new Intent(Intent.ACTION_VIEW); 
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
									Uri uri = Uri.fromFile(new File(doc.pdfPath)); 
									intent.setDataAndType(uri,"application/pdf");
									try  
							        {  
										startActivity(intent); 
							        } catch (Exception e) {
							        	e.printStackTrace();
							        	ToastUtil.showLollipopToast(getString(R.string.not_install_pdf_tool), MyUnderlingDocDetailActivity.this);
							        }  
								}
								@Override
								public void onCancel() {
								}
							});
							deleteDocDialog.show();
						}
						break;
					default:
						break;
					}
				}
			}, getResources().getString(R.string.d_save_tip), getShareWayData(), R.style.myDialogTheme, 0, false);
			exportDialog.show();
			break;
		// Shows the property panel (location and create/update times) in place of the edit layout.
		case R.id.d_edit_property_layout:
			if (moreOptionPopWindow!=null&&moreOptionPopWindow.isShowing()) {
				moreOptionPopWindow.dismiss();
			}
			propertyLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
			break;
		case R.id.trans_add_group:
			// 显示创建分组对话框
			Log.d(Tag, "转移创建分组");
			showCreateFolderDialog();
			break;
		case R.id.transfer_cancel:
			// 关闭转移对话框
			Log.d(Tag, "转移取消");
			// The transfer dialog exists only after doc_tv_group was tapped, hence the null check.
			if (transferDialog != null) {
				transferDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * The pager callbacks are required by ViewPager.OnPageChangeListener but do nothing here.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int page) {
	}

	// 高亮显示--关键字
	private SpannableString strreplace(String str, String searchword) {
		StringBuffer strb = new StringBuffer();
		// s keeps the original text and receives the blue spans; s2 is only searched.
		SpannableString s = new SpannableString(str);
		// 忽略大小写
		SpannableString s2 = new SpannableString(DDocAdapter.toUpperSameLength(str));
		// The search word is upper-cased and matched against an upper-cased copy of the text, so
		// matching ignores case. A lone "." is escaped so it matches a literal dot. Any other
		// search word is compiled as a regular expression exactly as given. Spans are placed at
		// offsets found in the upper-cased copy, which is upper-cased one character at a time so
		// that they line up with the original.
		Matcher m3 = Pattern.compile((".".equals(searchword) ? "\\." : searchword).trim().toUpperCase()).matcher(s2);
		// Each non-overlapping match gets a blue span; with no match the text is returned
		// unstyled.
		while (m3.find()) {

			int start = m3.start();
			int end = m3.end();
			s.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		return s;
	}

	/**
	 * 滑动滚动条隐藏键盘
	 */
	@Override
	public void onScroll(int scrollY) {
		// Any scroll of the text page hides the soft keyboard, using the title field's window
		// token.
		openIMM.hideSoftInputFromWindow(docTitle.getWindowToken(), 0);
	}
	





	// 刷新转移对话框中的分组路径
	private void refreshTransDocToGroupData(int position) {
		// 清空数据
		mTransferGroupFilesLayout.removeAllViews();
		// Rebuilds the breadcrumb from mTransTempGroups: each group but the last becomes a
		// clickable name followed by "/", and the last is shown in gray without a click handler.
		// An empty path leaves only the arrow visible.
		mTransferJiantouView.setVisibility(View.VISIBLE);
		if (mTransTempGroups != null) {
			if (mTransTempGroups.size() > 0) {
				for (DGroup gp : mTransTempGroups) {
					TextView tvName = null, tvTwig = null;
					// The last entry is found by comparing ids, so a group repeated in the path
					// with the same id as the last one would also be drawn as last.
					if (mTransTempGroups.get(mTransTempGroups.size() - 1).id != gp.id) {
						tvName = new TextView(this);
						tvName.setText(gp.name);
						tvName.setEllipsize(TextUtils.TruncateAt.END);
						tvName.setSingleLine();
						// Earlier path entries are capped at 50dp wide and ellipsized, so a deep
						// path stays on one line.
						tvName.setMaxWidth(Utils.dip2px(this, 50));
						tvName.setTextColor(this.getResources().getColor(R.color.black33));
						tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						tvName.setBackgroundResource(R.drawable.d_trans_group_selector);
						// The view id carries the group id; the click handler below uses v.getId()
						// to list that group's children.
						tvName.setId((int) gp.id);
						tvName.setTag(gp);
						tvName.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								DGroup gg = (DGroup) v.getTag();
								selectedGroup = gg;
								// Clicking a crumb cuts the path back to that group. For example,
								// path [A, B, C] with A clicked keeps [A], sets groupLevel to 1
								// and lists A's children. Clicking the last crumb would leave the
								// path unchanged.
								int index = mTransTempGroups.indexOf(gg);
								if (index != -1 && index != (mTransTempGroups.size() - 1)) {
									ArrayList<DGroup> tempList = new ArrayList<DGroup>();
									tempList.addAll(mTransTempGroups);
									mTransTempGroups.clear();
									for (int i = 0; i <= index; i++) {
										mTransTempGroups.add(tempList.get(i));
									}
								}
								// The depth is taken from the path length, and the create button
								// is hidden at depth 3 to match the item-click rule.
								groupLevel = mTransTempGroups.size();
								if (groupLevel==3) {
									mTransferCreateGroup.setVisibility(View.GONE);
								}else {
									mTransferCreateGroup.setVisibility(View.VISIBLE);
								}
								// The breadcrumb is redrawn from the shortened path before the
								// list is refilled with the clicked group's children.
								refreshTransDocToGroupData(position);
								List<DGroup> temp = queryChildGroup(v.getId());
								mTransGroups.clear();
								mTransGroups.addAll(temp);
								mTransGroupAdapter.notifyDataSetChanged();
							}
						});
						tvTwig = new TextView(this);
						tvTwig.setText("/");
						tvTwig.setPadding(0, 0, 0, 0);
						tvTwig.setTextColor(this.getResources().getColor(R.color.d_text_gray));
						tvTwig.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					} else {
						tvName = new TextView(this);
						tvName.setText(gp.name);
						tvName.setEllipsize(TextUtils.TruncateAt.END);
						tvName.setSingleLine();
						tvName.setTextColor(this.getResources().getColor(R.color.d_text_gray));
						tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						tvName.setBackgroundResource(R.drawable.d_trans_group_selector);
						tvName.setId((int) gp.id);
						tvName.setTag(gp);
					}
					mTransferGroupFilesLayout.addView(tvName);
					if (tvTwig != null) {
						mTransferGroupFilesLayout.addView(tvTwig);
					}

				}
			}
		}
	}

	/**
	 * Flat list of every document group; queryChildGroup filters it by pid, and queryDocsGroup and
	 * loadGroup refill it.
	 */
	private ArrayList<DGroup> groupList = new ArrayList<DGroup>();
	private LinearLayout mTransferGroupFilesLayout;
	private DTransGroupAdapter mTransGroupAdapter;
	/**
	 * Created on each doc_tv_group tap and dismissed by the cancel button.
	 */
	private MyDialog transferDialog;

	// 加载pid的分组
	private List<DGroup> queryChildGroup(long gid) {
		// Returns the groups in groupList whose pid equals gid, in list order; an unknown id
		// yields an empty list.
		List<DGroup> temp = new ArrayList<DGroup>();
		for (DGroup g : groupList) {
			if (g.pid == gid) {
				temp.add(g);
			}
		}
		return temp;
	}

	// 刷新文档分组数据，返回顶级分组
	private ArrayList<DGroup> queryDocsGroup() {
		// groupList is replaced by the list from BizcardManager, and the groups with pid 0 are
		// returned as the top level.
		groupList.clear();
		groupList = BizcardManager.get(this).getAllDocsGroups();
		ArrayList<DGroup> temp = new ArrayList<DGroup>();
		for (DGroup g : groupList) {
			if (g.pid == 0) {
				temp.add(g);
			}
		}
		return temp;
	}

	/**
	 * 创建分组
	 */
	private void showCreateFolderDialog() {
		// Asks for a name and creates the group under the selected group, or at the top level when
		// nothing is selected.
		LollipopDialogWithEditText dialog = new LollipopDialogWithEditText(this, getResources().getString(R.string.main_dialog_newgroup),
				getResources().getString(R.string.main_dialog_groupname), "", true, true,
				new OnLollipopDialogWithEditTextClickListener() {
			@Override
			public void onConfrim(String newGroupName) {
				Log.w(Tag, "创建分组");
				String name = newGroupName;
				DGroup group = null;
				// selectedGroup is the group last entered or clicked in the breadcrumb; null means
				// the dialog is at the top level, so pid 0 is used.
				if (selectedGroup != null) {
					DGroup pGroup = selectedGroup;
					group = createGroup((int) pGroup.id, name);
				} else {
					group = createGroup(0, name);
				}
				// On success groupList is rebuilt and the new group is appended to the list on
				// screen, since it belongs to the level being browsed.
				if (group != null) {
					loadGroup();
					if (mTransGroups != null) {
						mTransGroups.add(group);
					}
					if (mTransGroupAdapter != null) {
						mTransGroupAdapter.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void onCancel() {
			}
		}, true);
		dialog.show();
	}

	/**
	 * Parent for groups made with the create button; the dialog resets it on open and when
	 * returning to the root.
	 */
	private DGroup selectedGroup;

	/**
	 * Checks run in order: empty name, a name containing an apostrophe, a name that already
	 * exists, then the depth limit. Each failure shows a toast and returns null.
	 */
	private DGroup createGroup(int pid, String name) {
		if (name == null || "".equals(name)) {
			ToastUtil.showLollipopToast(getString(R.string.main_group_name_null), this);
		} else if (name.contains("'")) {
			ToastUtil.showLollipopToast(getString(R.string.main_group_name_illegal), this);
		} else if (BizcardManager.get(this).doc_groupExists(name)) {
			ToastUtil.showLollipopToast(getString(R.string.main_group_name_exists), this);
		} else if (groupLevel <= 3) {
			DGroup group = new DGroup(this);
			group.name = name;
			group.isValid = 1;
			group.pid = pid;

			// The id assigned by BizcardManager is stored on the returned group, so it can be
			// entered and listed right away.
			group.id = BizcardManager.get(this).doc_addGroup(group);
			isCreateFile = true;
			return group;
		} else {
			ToastUtil.showLollipopToast(getString(R.string.main_group_level_limit), this);
		}
		return null;
	}

	/**
	 * Rebuilds groupList depth-first for three levels: each top-level group, then each of its
	 * children, each followed by that child's own children. For example, A(pid 0), B(pid A), C(pid
	 * B) gives [A, B, C]. Deeper groups are not added.
	 */
	private void loadGroup() {
		ArrayList<DGroup> temp = BizcardManager.get(this).doc_getGroups();
		if (groupList != null) {
			groupList.clear();
		}
		for (int i = 0; i < temp.size(); i++) {
			// Only groups with pid 0 start a branch.
			if (temp.get(i).pid == 0) { // 查询父分组
				DGroup gp = temp.get(i);
				groupList.add(gp);
				for (int j = 0; j < temp.size(); j++) {
					if (temp.get(j).pid == gp.id) { // 查询子分组
						groupList.add(temp.get(j));
						for (DGroup group : temp) {
							if (group.pid == temp.get(j).id) { // 查询子-子分组
								groupList.add(group);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The order of these labels defines the dialogId values 0, 1 and 2 that the share and export
	 * dialogs switch on.
	 */
	private List<String> getShareWayData(){
		List<String> result =new ArrayList<String>();
		result.add(getResources().getString(R.string.doc_picture));
		result.add(getResources().getString(R.string.d_export_txt));
		result.add(getResources().getString(R.string.d_export_pdf));
		return result;
	}
	
	
	/**
	 * 分享PDF
	 */
	public void shareExportPDF() {
		// PDF sharing needs an image: the flag must be clear, the document must have an image
		// path, and the image file must exist in the images directory. Otherwise a file-not-found
		// toast is shown.
		if (!isNullImage&&doc.docImagePath!=null&&""!=doc.docImagePath && new File(App.getImagesDir() + "/" + doc.docImageName).exists()) {
			// A missing, deleted or stale PDF is regenerated by the OCR engine on a background
			// thread. MyHandler shares it when SHARE_GENERATE_PDF_RESULT arrives.
			if (doc.pdfPath==null||"".equals(doc.pdfPath)||!new File(doc.pdfPath).exists()||doc.isNewCreatePDF == 1) {
				// 生成PDF
				progressDialog = new MyProgressBarDialog(this, getResources().getString(R.string.generate_pdf), true, false);
				progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						String pdfResult = mOcrEngine.generatePDF(doc);
						Message message = new Message();
						message.obj = pdfResult;
						message.what = SHARE_GENERATE_PDF_RESULT;
						handler.sendMessage(message);
					}
				}).start();
			}else {
				// A PDF that exists and is current is shared directly as a generic binary stream,
				// with the title as subject.
				File file = new File(doc.pdfPath);
				if (!file.exists()) {
					ToastUtil.showLollipopToast(getResources().getString(R.string.file_not_exist), this);
				} else {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra("subject", doc.docTitle);
					intent.putExtra("body",getResources().getString(R.string.d_come_from_flag));
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					intent.setType("application/octet-stream");
					startActivity(intent);
				}
			}
		}else {
			ToastUtil.showLollipopToast(getResources().getString(R.string.file_not_exist),this);
		}
	}

	/**
	 * 导出PDF
	 */
	public void exportAndSavePDF() {
		// 生成PDF
		progressDialog = new MyProgressBarDialog(this, getResources().getString(R.string.generate_pdf), true, false);
		// The progress dialog is shown on the UI thread before the worker starts. Each outcome of
		// the worker cancels it on the UI thread.
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("bizcard.ocrImagePath", String.valueOf(doc.docImagePath));
				// The image file is checked again on the worker thread; if it is absent, no PDF is
				// attempted and only a toast is shown.
				if (doc.docImagePath!=null&&""!=doc.docImagePath && new File(App.getImagesDir() + "/" + doc.docImageName).exists()) {
					final String pdfResult = mOcrEngine.generatePDF(doc);
					Log.d("pdfResult", pdfResult);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.cancel();
							}
							// An empty result from generatePDF means failure. Otherwise the path
							// is stored, the stale flag is cleared and the file is exported like
							// an existing PDF.
							if (!"".equals(pdfResult)) {
								doc.pdfPath=pdfResult;
								doc.isNewCreatePDF=0;
								//保存到本地文件存储卡，显示文件路径
								String newFilePath = Utils.exportFile(doc.pdfPath, 3);
								newFilePath = newFilePath.substring(newFilePath.indexOf("DocsMatterExportedFiles"));
								MyAlertDialog deleteDocDialog = new MyAlertDialog(MyUnderlingDocDetailActivity.this, getResources().getString(R.string.d_save_tip), newFilePath+","+getResources().getString(R.string.d_save_msg),
										true, true, true, new MyAlertDialog.OnMyAlertDialogClickListener() {
									@Override
									public void onConfrim() {
										Intent intent =new Intent(Intent.ACTION_VIEW); 
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
										Uri uri = Uri.fromFile(new File(doc.pdfPath)); 
										intent.setDataAndType(uri,"application/pdf");
										try  
								        {  
											startActivity(intent); 
								        } catch (Exception e) {
								        	e.printStackTrace();
								        	ToastUtil.showLollipopToast(getString(R.string.not_install_pdf_tool), MyUnderlingDocDetailActivity.this);
								        }  
									}
									@Override
									public void onCancel() {
									}
								});
								deleteDocDialog.show();
							}else {
								ToastUtil.showLollipopToast(getResources().getString(R.string.file_not_exist),MyUnderlingDocDetailActivity.this);
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.cancel();
							}
							ToastUtil.showLollipopToast(getString(R.string.file_not_exist),MyUnderlingDocDetailActivity.this);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 分享TXT
	 */
	public void shareExportTXT() {
		// Reuses the TXT file while isNewCreateTXT is 0. Otherwise it writes the current text to a
		// new file, named as in the export branch, on a worker thread, then shares it from the UI
		// thread.
		if (doc.txtPath!=null&&!"".equals(doc.txtPath)&&doc.isNewCreateTXT==0) {
			File file = new File(doc.txtPath);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra("subject", doc.docTitle);
			intent.putExtra("body", getResources().getString(R.string.d_come_from_flag));
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intent.setType("application/octet-stream");
			startActivity(intent);
		}else{
		String txtDir = App.SDCARD_BASE_PATH+"/txt_ocr";
		String stime = doc.docCreateTime.replace("-","").replace(" ","").replace(":","");
		final String txtPath = txtDir+"/"+doc.docTitle+"_"+stime+".txt";
		File f = new File(txtDir);
		if (!f.exists()) {
			f.mkdir();
		}
		progressDialog = new MyProgressBarDialog(this, getResources().getString(R.string.generate_txt), true, false);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtil.writeFile(txtPath, doc.docContent);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.cancel();
						doc.txtPath=txtPath;
						doc.isNewCreateTXT=0;
						File file = new File(doc.txtPath);
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra("subject", doc.docTitle);
						intent.putExtra("body", getResources().getString(R.string.d_come_from_flag));
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						intent.setType("application/octet-stream");
						startActivity(intent);
					}
				});
			}
		}).start();
		}
	}

	/**
	 * Scales the bitmap to 1/1.01 of its size, blurs it with FastBlur at radius 10 and sets the
	 * result as the view's background. For example, a 1010x2020 bitmap gives a 1000x2000 overlay.
	 */
	@SuppressLint("NewApi")
	private void blur(Bitmap bkg, View view) {
		long startMs = System.currentTimeMillis();
		float radius = 10;
		Log.e("getMeasuredWidth", mScreenWidth + "宽");
		Log.e("getMeasuredWidth", mScreanHeight + "高");
		Bitmap overlay = Bitmap.createBitmap((int) (bkg.getWidth() / 1.01), (int) (bkg.getHeight() / 1.01),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.translate(0, 0);
		canvas.scale(1, 1);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);
		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
		Log.i("blurdebug", "blur time:" + (System.currentTimeMillis() - startMs));
	}

	/**
	 * The back key first closes the property panel if it is open, and otherwise finishes with the
	 * document as the result. It is not passed to the superclass, so the default finish does not
	 * also run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 判断是否按下的是返回键
			if (propertyLayout.getVisibility()==View.VISIBLE) {
				propertyLayout.setVisibility(View.GONE);
				editLayout.setVisibility(View.VISIBLE);
			} else {
				finishActivity();
			}
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}



	/**
	 * Result code 1 with the document as "doc" lets the caller pick up paths and content changed
	 * here.
	 */
	private void finishActivity() {
		Intent intent = new Intent();
		intent.putExtra("doc", doc);
		setResult(1, intent);
		finish();
	}

	/**
	 * Only the correction request is handled. The OCR engine is rebuilt in every case, because it
	 * was closed before the correction screen opened.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_DOCEDIT_TO_CORRECTION:
			initOcrEngine();
			if (data != null) {
				correctionContent = data.getStringExtra("correctionContent");
				isCorrection = data.getBooleanExtra("isCorrection", false);
				if (isCorrection) {
					isModified = true;
					docContent.setText(correctionContent);
					// A correction replaces the text and marks both the TXT and PDF as stale, so
					// the next export or share regenerates them from the new text.
					doc.docContent = correctionContent;
					doc.isNewCreateTXT = 1;
					doc.isNewCreatePDF = 1;
					isEdit=true;
				}
			}
			break;
		}
	}
	/**
	 * Each call builds a new engine and starts it on a background thread with the preferred
	 * language. The start code lands in initOcrResult for mOcrHandler.
	 */
	private void initOcrEngine() {
		mOcrEngine = new DOcrEngine(MyUnderlingDocDetailActivity.this);
		new Thread() {
			public void run() {
				// Written by the worker thread and read later on the UI thread by mOcrHandler.
				initOcrResult = mOcrEngine.startOCR(BcrPreference.getKeyLang(MyUnderlingDocDetailActivity.this));
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		if (mOcrEngine != null) {
			mOcrEngine.closeOCR();
		}
		super.onDestroy();
	}

	private int initOcrResult = 0;

	/**
	 * Message -2 turns the last OCR start code into a toast: 100, 200 and 0 each have their own
	 * string, and any other value uses reco_dialog_blur_1.
	 */
	private Handler mOcrHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				if (initOcrResult == 100) {
					ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_3),
							MyUnderlingDocDetailActivity.this);
				} else if (initOcrResult == 200) {
					ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_4),
							MyUnderlingDocDetailActivity.this);
				} else if (initOcrResult == 0) {
					ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_5),
							MyUnderlingDocDetailActivity.this);
				} else {
					ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_1),
							MyUnderlingDocDetailActivity.this);
				}
				break;
			}
		}
	};
	/**
	 * Touching the image page flashes the left arrow again, the same hint initData shows on start.
	 */
	@Override
	public void downTouch() {
		leftImage.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		leftImage.startAnimation(animation);
	}
	/**
	 * Touching the text page flashes the right arrow, unless a correction has been accepted.
	 */
	@Override
	public void downTouchDoc() {
		if (!isEdit) {
			rightImage.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
			rightImage.startAnimation(animation);
		}
	}

	/**
	 * Serves the two prebuilt pages from viewList. The page view itself is the key, so
	 * isViewFromObject is a plain identity check.
	 */
	private class PagerAdapter extends android.support.v4.view.PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The view is removed from the pager but stays in viewList, so instantiateItem can add the
		 * same instance back later.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}
	}
	/**
	 * Receives PDF results from worker threads. GENERATE_PDF_RESULT opens the PDF in a viewer, and
	 * SHARE_GENERATE_PDF_RESULT sends it with ACTION_SEND.
	 */
	class MyHandler extends android.os.Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GENERATE_PDF_RESULT:
				String pdfPath = msg.obj.toString();
				Log.d("pdfPath","========>"+pdfPath);
				// A non-empty path is stored on the document and clears the stale flag before the
				// viewer opens it. If no viewer exists, a toast is shown and the method returns.
				if (!"".equals(pdfPath)) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					doc.pdfPath=pdfPath;
					doc.isNewCreatePDF=0;
					Intent intent =new Intent(Intent.ACTION_VIEW); 
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					Uri uri = Uri.fromFile(new File(pdfPath)); 
					intent.setDataAndType(uri,"application/pdf");
					try  
			        {  
						startActivity(intent); 
			        } catch (Exception e) {
			        	e.printStackTrace();
			        	ToastUtil.showLollipopToast(getString(R.string.not_install_pdf_tool), MyUnderlingDocDetailActivity.this);
			        	return;
			        }  
				} else {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					ToastUtil.showLollipopToast(getString(R.string.pdf_fail),MyUnderlingDocDetailActivity.this);
				}
				break;
			case SHARE_GENERATE_PDF_RESULT:
				String pdf = msg.obj.toString();
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				// The progress dialog is cancelled first in both outcomes. Success records the
				// path, as in GENERATE_PDF_RESULT, then shares the file.
				if (!"".equals(pdf)) {
					doc.pdfPath=pdf;
					doc.isNewCreatePDF=0;
					File file = new File(doc.pdfPath);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra("subject", doc.docTitle);
					intent.putExtra("body",getResources().getString(R.string.d_come_from_flag));
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					intent.setType("application/octet-stream");
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				} else {
					ToastUtil.showLollipopToast(getResources().getString(R.string.file_not_exist),MyUnderlingDocDetailActivity.this);
					return;
				}
				break;
			}
			// Reached only on the paths that break out of the switch; the early returns skip it.
			super.handleMessage(msg);
		}
	}
	/**
	 * Created in initData; the worker threads of shareExportPDF post to it.
	 */
	private MyHandler handler;
	private MyView myView;
	
	/**
	 * Shows the placeholder, downloads the image on a worker thread, then loads it with the
	 * document's character data on the UI thread. If the load fails, the placeholder returns with
	 * its spinner hidden.
	 */
	private void showImageThread(final DDocument doc){
		defaltImageIayout.setVisibility(View.VISIBLE);
		docImage.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				DDownImage.get(MyUnderlingDocDetailActivity.this);
				 // The download runs on the worker thread; loadImage reads the file from the
				 // images directory afterwards.
				 DDownImage.downImage(doc.docImagePath,doc.docImageName);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						defaltImageIayout.setVisibility(View.GONE);
						docImage.setVisibility(View.VISIBLE);
						boolean isLoadImageSuccess = docImage.loadImage(doc.allcharacterInfos,searchString,
								App.getImagesDir()+"/"+doc.docImageName,editViewpager,
								MyUnderlingDocDetailActivity.this);
						if (!isLoadImageSuccess) {
							defaltImageIayout.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							docImage.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Offline, the passed document is shown at once. Online, a loading dialog (when isShowDialog)
	 * covers a worker thread that asks the controller for a newer copy. Both paths then build the
	 * text from characters if needed, normalize the update time, fill the fields and load or fetch
	 * the image.
	 */
	private void loadDoc(final DDocument docu, final boolean isShowDialog) {
		if (!Utils.isMobileConnected(this)) {
			ToastUtil.showLollipopToast(getString(R.string.main_No_network), this);
			// When there is no text but character data exists, the text is the characters' strings
			// joined in order.
			if (docu.allcharacterInfos!=null&&docu.docContent==null) {
				StringBuilder sb = new StringBuilder();
				for (DCharacter c : docu.allcharacterInfos) {
					sb.append(c.getText());
				}
				docu.docContent = sb.toString();
			}
			// An update time without '-' is read as epoch milliseconds and formatted as
			// "yyyy-MM-dd HH:mm:ss"; a time that is already formatted keeps its dashes and is left
			// as is.
			if (docu.docUpdateTime!=null&&!docu.docUpdateTime.contains("-")) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				docu.docUpdateTime=format.format(new Date(Long.valueOf(docu.docUpdateTime)));
			}
			// With a non-empty search string, the title, text and note are highlighted by
			// strreplace. Otherwise they are set as plain text.
			if (isSearch) {
				if(!"".equals(searchString)){ 
					docTitle.setText(strreplace(docu.docTitle, searchString));
					docContent.setText(strreplace(docu.docContent, searchString));
					docNote.setText(strreplace(docu.docNote, searchString));
					createTimeTV.setText(docu.docCreateTime);
					updateTimeTV.setText(docu.docUpdateTime);
					docLabel.setText(docu.getLabelNames());
				}else {
					docTitle.setText(docu.docTitle);
					docContent.setText(docu.docContent);
					docNote.setText(docu.docNote);
					createTimeTV.setText(docu.docCreateTime);
					updateTimeTV.setText(docu.docUpdateTime);
					docLabel.setText(docu.getLabelNames());
				}
			}else {
				docTitle.setText(docu.docTitle);
				docContent.setText(docu.docContent);
				docNote.setText(docu.docNote);
				createTimeTV.setText(docu.docCreateTime);
				updateTimeTV.setText(docu.docUpdateTime);
				docLabel.setText(docu.getLabelNames());
			}
			// Offline, only a local image can be shown; without one the placeholder stays with its
			// spinner hidden.
			if (new File(App.getImagesDir()+"/"+docu.docImageName).exists()) {
				defaltImageIayout.setVisibility(View.GONE);
				docImage.setVisibility(View.VISIBLE);
				docImage.loadImage(docu.allcharacterInfos,searchString,
						App.getImagesDir()+"/"+docu.docImageName,editViewpager,
						MyUnderlingDocDetailActivity.this);
			}else {
				defaltImageIayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				docImage.setVisibility(View.GONE);
			}
		}else {
			final LoadingDialog dialog = new LoadingDialog(this,
					getString(R.string.bcr_file_progressbar_load_title));
			if (isShowDialog) {
				dialog.show();
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					UnderlingDocController controller = UnderlingDocController.getInstance(MyUnderlingDocDetailActivity.this);
					// The timeout callback dismisses the loading dialog from the UI thread even if
					// the request has not returned yet.
					final DDocument tempDoc = controller.isModifyDoc(docu, new HttpUtils.TimeOutCallBack() {
						@Override
						public void callBack() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							});
						}
					});
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The dialog is dismissed here only when it was shown, and the
							// isShowing check covers the case where the timeout already closed it.
							if (isShowDialog) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
							// A non-null result from the controller replaces the displayed
							// document; null keeps the one passed in.
							if (tempDoc != null) {
								doc = tempDoc;
							} else {
								doc = docu;
							}
							// Same text and time normalization as the offline path, applied to
							// whichever document won.
							if (doc.allcharacterInfos!=null&&doc.docContent==null) {
								StringBuilder sb = new StringBuilder();
								for (DCharacter c : doc.allcharacterInfos) {
									sb.append(c.getText());
								}
								doc.docContent = sb.toString();
							}
							if (doc.docUpdateTime!=null&&!doc.docUpdateTime.contains("-")) {
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								doc.docUpdateTime=format.format(new Date(Long.valueOf(doc.docUpdateTime)));
							}
							if (isSearch) {
								if(!"".equals(searchString)){
									docTitle.setText(strreplace(doc.docTitle, searchString));
									docContent.setText(strreplace(doc.docContent, searchString));
									docNote.setText(strreplace(doc.docNote, searchString));
									createTimeTV.setText(doc.docCreateTime);
									updateTimeTV.setText(doc.docUpdateTime);
									docLabel.setText(doc.getLabelNames());
								}else{
									docTitle.setText(doc.docTitle);
									docContent.setText(doc.docContent);
									docNote.setText(doc.docNote);
									createTimeTV.setText(doc.docCreateTime);
									updateTimeTV.setText(doc.docUpdateTime);
									docLabel.setText(doc.getLabelNames());
								}
							}else{
								docTitle.setText(doc.docTitle);
								docContent.setText(doc.docContent);
								docNote.setText(doc.docNote);
								createTimeTV.setText(doc.docCreateTime);
								updateTimeTV.setText(doc.docUpdateTime);
								docLabel.setText(doc.getLabelNames());
							}
							// Online, an image that is not stored locally is downloaded through
							// showImageThread rather than left as a placeholder.
							if (new File(App.getImagesDir()+"/"+doc.docImageName).exists()) {
								defaltImageIayout.setVisibility(View.GONE);
								docImage.setVisibility(View.VISIBLE);
								boolean isLoadImageSuccess = docImage.loadImage(doc.allcharacterInfos,searchString,
										App.getImagesDir()+"/"+doc.docImageName,editViewpager,
										MyUnderlingDocDetailActivity.this);
								if (!isLoadImageSuccess) {
									defaltImageIayout.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.GONE);
									docImage.setVisibility(View.GONE);
								}
							}else {
								showImageThread(doc);
							}
						}
					});
				}
			}).start();
		}
	}
}
