/*
 * Shows one stored document on a two-page pager, with the scanned image at index 0 and the
 * recognized text, title, labels and note at index 1, and lets the user edit, recognize, share,
 * export, label, send for approval or delete it. onCreate runs initView to find and inflate views,
 * then initData loads the record named by the "bizId" extra into doc, copies its fields into the
 * DDocument mirror that is handed back to the caller, and fills the views. Most taps land in
 * onClick: saving writes doc back through BizcardManager, and finishActivity chooses between a
 * save prompt, leaving edit mode, or returning a result intent. OCR, PDF, TXT and RTF work runs on
 * plain threads that report back through runOnUiThread, MyHandler or mOcrHandler. Free accounts
 * (pay status 0) are held to edit and PDF quotas kept in DSyncConfig.
 */
package com.fenvatia.aipim.d.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.d.adapter.DDocAdapter;
import com.fenvatia.aipim.d.adapter.DTransGroupAdapter;
import com.fenvatia.aipim.d.adapter.DocLabelSelectAdapter;
import com.fenvatia.aipim.d.engine.DOcrEngine;
import com.fenvatia.aipim.d.other.BcrPreference;
import com.fenvatia.aipim.d.sync.DSyncConfig;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.util.blur.FastBlur;
import com.fenvatia.aipim.d.views.DBizcardImageView;
import com.fenvatia.aipim.d.views.EmojiEditText;
import com.fenvatia.aipim.d.views.LollipopDialog;
import com.fenvatia.aipim.d.views.LollipopDialogEditText;
import com.fenvatia.aipim.d.views.LollipopDialogWithEditText;
import com.fenvatia.aipim.d.views.MyAlertDialog;
import com.fenvatia.aipim.d.views.MyDialog;
import com.fenvatia.aipim.d.views.MyProgressBarDialog;
import com.fenvatia.aipim.d.views.MyRelayout;
import com.fenvatia.aipim.d.views.MyScrollView;
import com.fenvatia.aipim.d.views.MyView;
import com.fenvatia.aipim.d.views.MyViewPaper;
import com.fenvatia.aipim.d.vo.DCharacterInfo;
import com.fenvatia.aipim.d.vo.DDocument;
import com.fenvatia.aipim.d.vo.DGroup;
import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.aipim.d.vo.DLabelMapVo;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.d.vo.WordVO;
import com.fenvatia.aipim.d.xinge.NotificationBarInfo;
import com.fenvatia.aipim.d.xinge.TipBuyNotificationListenerReceiver;
import com.fenvatia.aipim.d.xinge.db.NotificationController;
import com.fenvatia.aipim.d.xinge.db.XGNotification;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.EventUtil;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.approve.ApproveController;
import com.fenvatia.imdemo.controller.approve.model.EventTypeModel;
import com.fenvatia.imdemo.ui.approval.ApplyActivity;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.view.approvedialog.EventTypeListDialog;
import com.fenvatia.imdemo.view.approvedialog.OnEventTypeMenuListDialogCallBackListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as the listener for clicks, for scrolling of the content page, for page
 * changes of the two-page pager, and for the touch callbacks downTouch and downTouchDoc from the
 * image and content views. The fields below hold view references found in initView, together with
 * editing state that click handlers, worker threads and finishActivity all read and write.
 */
public class DNewDocEditActivity extends Activity implements View.OnClickListener, MyScrollView.OnScrollListener, ViewPager.OnPageChangeListener, DBizcardImageView.OnTouchImageListen, MyRelayout.OnTouchDocInfoListen {
    /**
     * Edit quota for accounts whose pay status is 0. The save paths refuse once DSyncConfig's edit
     * count reaches this value. At the NOTIFY_EDIT_COUNT thresholds a notification reports
     * EDIT_COUNT minus the threshold: 45 remaining at 5, 35 at 15, and 25 at 25.
     */
    public static final int EDIT_COUNT = 50;
    /**
     * Message code that MyHandler handles. It is a Message.what value, so sharing the number 1
     * with REQUEST_CODE_FROM_IMAGE_OR_CAM does not clash, because that constant is an activity
     * request code.
     */
    private static final int GENERATE_PDF_RESULT = 1;
    public static final int NOTIFY_EDIT_COUNT_1 = 5;
    public static final int NOTIFY_EDIT_COUNT_2 = 15;
    public static final int NOTIFY_EDIT_COUNT_3 = 25;
    /**
     * PDF quota thresholds used by shareExportPDF and exportAndSavePDF. At counts 5, 10 and 15 the
     * notification reports PDF_COUNT minus the threshold, giving 15, 10 and 5 remaining, and at 20
     * or more the request is refused with a toast.
     */
    public static final int NOTIFY_PDF_COUNT_1 = 5;
    public static final int NOTIFY_PDF_COUNT_2 = 10;
    public static final int NOTIFY_PDF_COUNT_3 = 15;
    public static final int PDF_COUNT = 20;
    /**
     * Request codes passed to startActivityForResult. onActivityResult acts only on
     * REQUEST_DOCEDIT_TO_CORRECTION and REQUEST_DOCEDIT_TO_EDITIMAGE, and both of those cases
     * restart the OCR engine first.
     */
    public static final int REQUEST_CODE_FROM_IMAGE_OR_CAM = 1;
    public static final int REQUEST_DOCEDIT_TO_CORRECTION = 2;
    public static final int REQUEST_DOCEDIT_TO_EDITIMAGE = 3;
    private static final int SHARE_GENERATE_PDF_RESULT = 2;
    private static String Tag = "DNewDocEditActivity";
    /**
     * Document id string taken from the launching intent. It loads doc, goes to the correction
     * activity, and is returned in every result intent except the one from the discard path. The
     * delete path parses it with Long.valueOf, so for existing documents it must be numeric.
     */
    private String bizId;
    /**
     * Set when the screen is opened from a search. While searchString is non-empty, title, content
     * and note are shown through strreplace so that matches appear in blue, and the search term is
     * also handed to the image view.
     */
    private boolean isSearch;
    private String searchString;
    /**
     * Text returned by the correction activity. Once it is non-null, both save paths replace
     * doc.allcharacterInfos with the static DContentCorrectionActivity.isCorrectionInfos list.
     */
    private String correctionContent;
    /**
     * Filled only in showEditHelp from the default display size, and only written to the log in
     * blur.
     */
    private int mScreenWidth;
    private int mScreanHeight;
    private TextView docLabel;
    private TextView addLabelBut;
    private TextView docContent;
    private EmojiEditText docNote;
    private DBizcardImageView docImage;
    /**
     * OCR character records loaded for doc.ocrImagePath. When the stored content is null they are
     * concatenated into it, and in search mode they are passed to the image view together with the
     * search term.
     */
    private List<DCharacterInfo> characterInfos;
    private MyScrollView docScrollView;

    private LinearLayout deleteBtnLayout;
    private LinearLayout exportBtnLayout;
    private LinearLayout propertyBtnLayout;
    private PopupWindow moreOptionPopWindow;
    private LollipopDialogEditText editDialog;
    private RelativeLayout propertyLayout;
    private LinearLayout editLayout;
    private LinearLayout backBtn;
    private TextView createTimeTV;
    private TextView updateTimeTV;
    private TextView storageLocationTV;
    private LinearLayout propertyBackBtn;
    private boolean isCorrection;
    private View docImageView;
    private View docContentView;
    private LinearLayout approvalBtnLayout;
    private LinearLayout recognizeBtnLayout;
    private LinearLayout shareBtnLayout;
    private LinearLayout editBtnLayout;
    private LinearLayout moreBtnLayout;
    private LinearLayout saveBtnLayout;
    private RelativeLayout functionLayout;
    private FrameLayout editHelpLayout;
    /**
     * Pager holding exactly two pages, the image page at 0 and the content page at 1.
     * setScanScroll(false) locks swiping while in edit mode, and the save and back paths turn
     * swiping on again.
     */
    private MyViewPaper editViewpager;
    /**
     * Sent to the correction activity as "editFirst" and then cleared, so only the first
     * correction visit after a save reports true. A save sets it back to true, and a successful
     * recognition clears it.
     */
    private boolean editFirst = true;// 是否初次编辑
    private MyRelayout myRelayout;
    private MyView myView;
    /**
     * Sent in result intents as "isLocalChildFile" alongside isCreateFile.
     */
    private boolean isLocalChildFile = false;
    private EmojiEditText docTitle;
    private InputMethodManager openIMM;
    /**
     * Parcelable-style mirror of doc returned to the caller under the "doc" extra. Save paths
     * update its title, note, content, update time and icon whenever they change doc, so the
     * caller sees the edited values.
     */
    private DDocument document;
    /**
     * Becomes true once createGroup adds a group. finishActivity reports it so the caller can tell
     * that the group tree changed.
     */
    private boolean isCreateFile = false;
    /**
     * finishActivity shows a save prompt only when isModified is true and isSave is false. A
     * successful save sets isSave. Title or note text that differs from doc at exit forces
     * isModified true and isSave false again.
     */
    private boolean isSave = false;
    /**
     * Read as a guard before PDF generation and recognition. It is separate from the
     * isNullImage(String) method, which decodes a file and is what decides whether the placeholder
     * image is shown.
     */
    private boolean isNullImage = false;
    private boolean isModified = false;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView defaltImage;
    /**
     * Working record loaded from BizcardManager. Edits are copied into its fields and written back
     * with doc_updateBizcard. initImageAndData replaces it with a freshly loaded instance, and
     * worker threads read it and set its paths.
     */
    private Document doc;

    /**
     * True while the content page is in edit mode. The back path first leaves edit mode instead of
     * finishing, and downTouchDoc hides the right-arrow hint while it is set.
     */
    private boolean isEdit = false;
    /**
     * Comes from the "isNewBiz" extra. For new documents the first successful save finishes at
     * once, delete uses doc_deleteBizcardById2 with doc.id, and every exit reports isModified as
     * true.
     */
    private boolean isNewBiz = false;
    private boolean isUpdateMark = false;

    // 0：图片页，1：内容页
    private int activityType = 0;

    private int[] cropRect = new int[8];
    private static int groupLevel = 0;
    private List<View> viewList;
    /**
     * Created in initData on the main thread. The PDF worker thread in shareExportPDF posts
     * SHARE_GENERATE_PDF_RESULT to it with the generated path in obj.
     */
    private MyHandler handler;
    private SharedPreferences perference;
    /**
     * Receives PDF generation results posted from worker threads. It is created in initData on the
     * main thread, so its code runs there. GENERATE_PDF_RESULT opens the PDF in a viewer and
     * SHARE_GENERATE_PDF_RESULT sends it. obj carries the generated path, and an empty string means
     * generation failed.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GENERATE_PDF_RESULT:
                String pdfPath = msg.obj.toString();
                Log.d("pdfPath", "========>"+pdfPath);
                if (!"".equals(pdfPath)) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // Stores the new path and clears isNewCreatePDF. updateDocPDF persists both,
                    // so later share or export calls reuse the file instead of generating it
                    // again.
                    doc.pdfPath = pdfPath;
                    doc.isNewCreatePDF = 0;
                    BizcardManager.get(DNewDocEditActivity.this).updateDocPDF(doc);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK is added to the intent, and startActivity is wrapped in a try
                    // block: if no app can view PDFs, the catch shows the not-installed toast
                    // instead of crashing.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromFile(new File(pdfPath));
                    intent.setDataAndType(uri, "application/pdf");
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showLollipopToast(getString(R.string.not_install_pdf_tool),
                                DNewDocEditActivity.this);
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    ToastUtil.showLollipopToast(getString(R.string.pdf_fail),
                            DNewDocEditActivity.this);
                }

                break;
            case SHARE_GENERATE_PDF_RESULT:
                // Unlike GENERATE_PDF_RESULT, this case closes the progress dialog before it
                // checks the path. An empty path therefore only closes the dialog and shows no
                // message.
                String pdfPath1 = msg.obj.toString();
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                if (!"".equals(pdfPath1)) {
                    doc.pdfPath = pdfPath1;
                    doc.isNewCreatePDF = 0;
                    BizcardManager.get(DNewDocEditActivity.this).updateDocPDF(doc);
                    File file = new File(doc.pdfPath);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The plain string keys "subject" and "body" go to the chooser target as
                    // extras. The file travels as EXTRA_STREAM under a generic binary MIME type,
                    // so any app that accepts files can be picked.
                    intent.putExtra("subject", doc.docTitle);
                    intent.putExtra("body", getResources().getString(R.string.d_come_from_flag));
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent.setType("application/octet-stream");
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    }



    private TextView labelCancleButton = null;
    private TextView labelEnterButton = null;
    private TextView labelName = null;
    private ImageButton addLabelBtn = null;
    private MyDialog labelDialog;
    /**
     * All labels, each flagged checked when it is mapped to this document. The label dialog edits
     * tempList, which is a field-by-field copy; confirming copies tempList back into this list and
     * persists the mapping, and cancelling leaves this list unchanged.
     */
    private List<DLabel> allLabelList = new ArrayList<DLabel>();
    private List<DLabelMapVo> labelMapList = new ArrayList<DLabelMapVo>();
    private DocLabelSelectAdapter docLabelSelectAdapter;
    private ListView labelListview;
    private LinearLayout labelLayout;
    private List<DLabel> tempList = new ArrayList<DLabel>();

    /**
     * Approval event types supplied by ApproveController in initData. The approval dialog indexes
     * into this list with the position that was tapped.
     */
    private List<EventTypeModel> eventTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData writes into the views that initView
        // looks up and builds the pager from the inflated page views.
        setContentView(R.layout.d_docedit_activity);
        initView();
        initData();
    }
    @SuppressLint("InflateParams")
    private void initView() {
        propertyLayout = (RelativeLayout) findViewById(R.id.d_property_layout);
        editLayout = (LinearLayout) findViewById(R.id.d_edit_layout);
        propertyBackBtn = (LinearLayout) findViewById(R.id.d_property_back_btn);
        // Leaves the property panel and shows the edit layout again. onKeyDown does the same when
        // back is pressed while the panel is visible.
        propertyBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                propertyLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            }
        });

        storageLocationTV = (TextView) findViewById(R.id.d_storage_location_tv);
        createTimeTV = (TextView) findViewById(R.id.d_create_time_tv);
        updateTimeTV = (TextView) findViewById(R.id.d_update_time_tv);

        // 更多操作  布局
        final View moreOptionView = LayoutInflater.from(this).inflate(
                R.layout.d_edit_moreoption, null);
        deleteBtnLayout = (LinearLayout) moreOptionView
                .findViewById(R.id.d_edit_delete_layout);
        exportBtnLayout = (LinearLayout) moreOptionView
                .findViewById(R.id.d_edit_export_layout);
        propertyBtnLayout = (LinearLayout) moreOptionView
                .findViewById(R.id.d_edit_property_layout);
        moreOptionPopWindow = new PopupWindow(moreOptionView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup gets a background drawable, can be touched outside and takes focus, so a tap
        // outside it or the back key dismisses it. On older platform versions outside-touch
        // dismissal needs a background drawable.
        moreOptionPopWindow.setBackgroundDrawable(new BitmapDrawable());

        moreOptionPopWindow.setOutsideTouchable(true);
        moreOptionPopWindow.setFocusable(true);
        deleteBtnLayout.setOnClickListener(this);
        exportBtnLayout.setOnClickListener(this);
        propertyBtnLayout.setOnClickListener(this);

        backBtn = (LinearLayout) findViewById(R.id.d_back_btn);
        backBtn.setOnClickListener(this);

        editHelpLayout = (FrameLayout) findViewById(R.id.d_edit_help_layout);
        editHelpLayout.setOnClickListener(this);

        approvalBtnLayout = (LinearLayout) findViewById(R.id.d_approval_btn_layout);
        recognizeBtnLayout = (LinearLayout) findViewById(R.id.d_recognize_btn_layout);
        shareBtnLayout = (LinearLayout) findViewById(R.id.d_share_btn_layout);
        editBtnLayout = (LinearLayout) findViewById(R.id.d_edit_btn_layout);
        moreBtnLayout = (LinearLayout) findViewById(R.id.d_more_btn_layout);
        saveBtnLayout = (LinearLayout) findViewById(R.id.d_save_btn_layout);
        functionLayout = (RelativeLayout) findViewById(R.id.d_function_layout);
        approvalBtnLayout.setOnClickListener(this);
        recognizeBtnLayout.setOnClickListener(this);
        shareBtnLayout.setOnClickListener(this);
        editBtnLayout.setOnClickListener(this);
        moreBtnLayout.setOnClickListener(this);
        saveBtnLayout.setOnClickListener(this);

        editViewpager = (MyViewPaper) findViewById(R.id.d_edit_viewpager);
        docImageView = getLayoutInflater().inflate(R.layout.d_doc_image_edit,
                null);
        docImage = (DBizcardImageView) docImageView
                .findViewById(R.id.d_doc_edit_image);
        leftImage = (ImageView) docImageView.findViewById(R.id.d_left_image);
        // The arrow on the image page jumps to the content page (index 1), and the arrow on the
        // content page jumps back to index 0.
        leftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editViewpager.setCurrentItem(1);
            }
        });
        defaltImage = (ImageView) docImageView.findViewById(R.id.d_defalt_image);
        docContentView = getLayoutInflater().inflate(
                R.layout.d_doc_content_edit, null);
        myView = (MyView) docContentView.findViewById(R.id.d_touch_view);
        myView.setOnTouchDocInfoListen(this);
        myRelayout = (MyRelayout) docContentView.findViewById(R.id.d_my_relayout);
        rightImage = (ImageView) docContentView
                .findViewById(R.id.d_right_image);
        rightImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editViewpager.setCurrentItem(0);
            }
        });
        docScrollView = (MyScrollView) docContentView
                .findViewById(R.id.d_edit_scrollview);
        docScrollView.setOnScrollListener(this);
        docTitle = (EmojiEditText) docContentView.findViewById(R.id.doc_edit_title);
        docLabel = (TextView) docContentView.findViewById(R.id.doc_tv_label);
        addLabelBut = (TextView) docContentView.findViewById(R.id.tv_add_label_icon);
        docContent = (TextView) docContentView.findViewById(R.id.doc_edit_content);
        docNote = (EmojiEditText) docContentView.findViewById(R.id.doc_edit_note);
        // Tapping the recognized text opens the correction activity through the doc_edit_content
        // case in onClick. The add-label text opens the label dialog.
        docContent.setOnClickListener(this);
        addLabelBut.setOnClickListener(this);


    }

    private void initData() {
        // Order matters here. The handler and the pager are set up before the document is loaded.
        // viewList must be filled before setAdapter, because getCount reads its size.
        eventTypes = ApproveController.getInstance().getEventTypeInfoHasFJ();
        handler = new MyHandler();
        openIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        viewList = new ArrayList<View>();
        viewList.clear();
        viewList.add(docImageView);
        viewList.add(docContentView);
        editViewpager.setAdapter(new PagerAdapter());
        editViewpager.setCurrentItem(0);
        editViewpager.setOnPageChangeListener(this);
        bizId = getIntent().getStringExtra("bizId");
        isSearch = getIntent().getBooleanExtra("isSearch", false);
        searchString = getIntent().getStringExtra("searchword");
        isNewBiz = getIntent().getBooleanExtra("isNewBiz", false);
        // Every following step uses doc without a null check, so bizId has to name a stored
        // document. The OCR characters, the label mappings and the full label list are all loaded
        // from the same manager.
        doc = BizcardManager.get(this).doc_getSimpleBizcardById(bizId);

        characterInfos = BizcardManager.get(this).docGetOcrData(doc.ocrImagePath);
        labelMapList = BizcardManager.get(this).getDocLabelById(doc.getId());
        allLabelList = BizcardManager.get(this).getLabelsNotContainAll();
        doc.allcharacterInfos = characterInfos;
        // Runs only when the stored content is null and OCR data exists. The characters are joined
        // in order with no separators; for example, characters "A", "b", "c" give "Abc".
        if (characterInfos != null && doc.docContent == null) {
            StringBuilder sb = new StringBuilder();
            for (DCharacterInfo c:characterInfos) {
                sb.append(c.getText());
            }
            doc.docContent = sb.toString();
        }

        // The mirror is filled before updateDate is reformatted, so document keeps the raw stored
        // value while the property panel shows the formatted one.
        document = new DDocument();
        document.setDocId(doc.id);
        document.setDocGroupId(doc.groupId);
        document.setDocContent(doc.docContent);
        document.setDocTitle(doc.docTitle);
        document.setDocNote(doc.note);
        document.setDocImageDegrees(doc.imageDegrees);
        document.setDocIsValid(doc.isValid);
        document.setDocFilterString(doc.filterString);
        document.setDocMark(doc.mark);
        document.setDocUpdateTime(doc.updateDate);
        document.setDocImageIcon(doc.icon);
        // Save paths store updateDate as a millisecond count written as a string. A value with no
        // '-' is taken as milliseconds and formatted as "yyyy-MM-dd HH:mm:ss" in local time for
        // display. A value that is already formatted is kept as it is.
        if (!doc.updateDate.contains("-")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            doc.updateDate = sdf.format(new Date(Long.valueOf(doc.updateDate)));
        }

        // The search branch highlights matches only when searchString is non-empty. Its loadImage
        // call also passes the OCR characters, the search term and the OCR image path; the plain
        // branch passes only the document, the rotation and the pager.
        if (isSearch) {
            if (!"".equals(searchString)) {
                docTitle.setText(strreplace(doc.docTitle,searchString));
                docContent.setText(strreplace(doc.docContent,searchString));
                docNote.setText(strreplace(doc.note,searchString));
                createTimeTV.setText(doc.createDate);//时间格式不处理
                updateTimeTV.setText(doc.updateDate);
            }else {
                docTitle.setText(doc.docTitle);
                docContent.setText(doc.docContent);
                docNote.setText(doc.note);
                createTimeTV.setText(doc.createDate);
                updateTimeTV.setText(doc.updateDate);
            }

            // isNullImage(String) really decodes the file. If decoding fails, the placeholder
            // image is shown and docImage is hidden and never loaded, and doImageRecoginze later
            // refuses to run while the placeholder is visible.
            if (isNullImage(doc.imagePath)) {
                defaltImage.setVisibility(View.VISIBLE);
                docImage.setVisibility(View.GONE);
            } else {
                defaltImage.setVisibility(View.GONE);
                docImage.setVisibility(View.VISIBLE);
                docImage.loadImage(doc, doc.imageDegrees, characterInfos, searchString, doc.ocrImagePath, editViewpager, this);
            }

        }else {
            docTitle.setText(doc.docTitle);
            docContent.setText(doc.docContent);
            docNote.setText(doc.note);
            createTimeTV.setText(doc.createDate);//时间格式不处理
            updateTimeTV.setText(doc.updateDate);
            if (isNullImage(doc.imagePath)) {
                defaltImage.setVisibility(View.VISIBLE);
                docImage.setVisibility(View.GONE);
            } else {
                defaltImage.setVisibility(View.GONE);
                docImage.setVisibility(View.VISIBLE);
                docImage.loadImage(doc, doc.imageDegrees, editViewpager, this);
            }
        }
        // Builds the label line as each mapped name followed by ';', for example "Work;Tax;". At
        // the same time it sets the checked flag on every entry of allLabelList whose labelId
        // matches a mapping, and that flag is what the label dialog starts from.
        StringBuilder sb = new StringBuilder();
        if (labelMapList != null && labelMapList.size()>0) {
            for (DLabelMapVo d:labelMapList) {
                sb.append(d.getLabelName()).append(";");
                for (DLabel dl:allLabelList) {
                    if (d.getLabelId() == dl.getLabelId()) {
                        dl.setChecked(true);
                    }
                }
            }
        }
        docLabel.setText(sb.toString());

        // Fades in the left arrow as a hint that the content page can be reached by swiping or
        // tapping. downTouch repeats this hint.
        leftImage.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        leftImage.startAnimation(animation);

    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.tv_add_label_icon:
                // Each label is copied field by field into tempList, so toggling checks in the
                // dialog does not touch allLabelList until confirm. The docIdList reference is
                // shared with the original rather than rebuilt.
                tempList.clear();
                for (DLabel dl : allLabelList) {
                    DLabel d = new DLabel();
                    d.setLabelId(dl.getLabelId());
                    d.setDocIdList(dl.getDocIdList());
                    d.setChecked(dl.isChecked());
                    d.setIsValid(dl.getIsValid());
                    d.setLabelName(dl.getLabelName());
                    d.setNeedSync(dl.getNeedSync());
                    d.setServerLabelId(dl.getServerLabelId());
                    d.setStatus(dl.status);
                    d.setUpdateDate(dl.getUpdateDate());
                    d.setUserName(dl.getUserName());
                    tempList.add(d);
                }
                labelDialog = new MyDialog(this, R.style.myDialogTheme);
                LayoutInflater tranInflater = LayoutInflater.from(this);
                View view = tranInflater.inflate(
                        R.layout.d_label_edit_dialog, null);
                labelCancleButton = (TextView) view
                        .findViewById(R.id.label_cancel);
                addLabelBtn = (ImageButton) view.findViewById(R.id.add_label);
                labelEnterButton = (TextView) view
                        .findViewById(R.id.label_enter);
                labelName = (TextView) view.findViewById(R.id.label_name_tv);
                labelLayout = (LinearLayout) view.findViewById(R.id.label_layout);

                String  cancelText = getString(R.string.d_cancel_but), confirmText = getString(R.string.d_confirm_but);
                // The cancel and confirm captions are trimmed and upper-cased before being shown.
                labelCancleButton.setText(cancelText.trim().toUpperCase());
                labelEnterButton.setText(confirmText.trim().toUpperCase());

                labelListview = (ListView) view.findViewById(R.id.label_listview);
                docLabelSelectAdapter = new DocLabelSelectAdapter(this, tempList, true);
                labelListview.setAdapter(docLabelSelectAdapter);
                labelListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // A tap flips the checked flag on the copy in tempList, and
                        // notifyDataSetChanged redraws the list to show it.
                        DLabel label = tempList.get(position);
                        if (label.isChecked()) {
                            label.setChecked(false);
                        } else {
                            label.setChecked(true);
                        }
                        docLabelSelectAdapter.notifyDataSetChanged();
                    }
                });
                // The three dialog buttons route back into this same onClick through the
                // label_cancel, add_label and label_enter cases.
                labelCancleButton.setOnClickListener(this);
                addLabelBtn.setOnClickListener(this);
                labelEnterButton.setOnClickListener(this);

                labelDialog.setContentView(view);
                labelDialog.show();
                break;

        case R.id.doc_edit_content:
            // Records an analytics event and then closes the OCR engine before it leaves for the
            // correction activity. onActivityResult starts the engine again with initOcrEngine
            // when that activity returns.
            MobclickAgent.onEvent(this, "d_edit_correction");
            if (mOcrEngine != null) {
                mOcrEngine.closeOCR();
            }

            Intent correctionIntent = new Intent(this,
                    DContentCorrectionActivity.class);
            correctionIntent.putExtra("bizId", bizId);
            correctionIntent.putExtra("editFirst", editFirst);
            editFirst = false;
            startActivityForResult(correctionIntent, REQUEST_DOCEDIT_TO_CORRECTION);
            break;

            case R.id.d_back_btn:
                finishActivity();
                break;
            case R.id.d_save_btn_layout:
                // Steps in order: hide the keyboard, apply the free-account quota, ignore a double
                // tap, check the title (non-empty, no apostrophe, not a duplicate), detect
                // changes, leave edit mode, and persist when something changed or the record is
                // still invalid.
                InputMethodManager closeBackIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                closeBackIMM.hideSoftInputFromWindow(
                        docTitle.getWindowToken(), 0);
                if (DSyncConfig.getPayStatus(this) == 0) {
                    // Notifies only when the count is exactly 5, 15 or 25; the literals 5 and 25
                    // equal NOTIFY_EDIT_COUNT_1 and NOTIFY_EDIT_COUNT_3. The remaining count is
                    // formatted into the resource string, and Html.fromHtml reduces any markup to
                    // plain text before it is shown.
                    if (DSyncConfig.getEditCount(this)==5||DSyncConfig.getEditCount(this)==NOTIFY_EDIT_COUNT_2 || DSyncConfig.getEditCount(this)==25) {
                        String title = getResources().getString(R.string.d_notify_tip);
                        String content = getResources().getString(R.string.d_edit_notify_content);
                        int count = 0;
                        if (DSyncConfig.getEditCount(this)==5) {
                            count = EDIT_COUNT - NOTIFY_EDIT_COUNT_1;
                        }else if (DSyncConfig.getEditCount(this) == NOTIFY_EDIT_COUNT_2) {
                            count = EDIT_COUNT - NOTIFY_EDIT_COUNT_2;
                        }else if (DSyncConfig.getEditCount(this) == 25) {
                            count = EDIT_COUNT - NOTIFY_EDIT_COUNT_3;
                        }
                        CharSequence source = Html.fromHtml(String.format(content,
                                new StringBuilder().append(count)
                                        .toString()));
                        NotificationBarInfo notificationBarInfo = new NotificationBarInfo(
                                new Random().nextInt(10000), title, title,
                                source.toString(), "");
                        showNotification(this, notificationBarInfo, 2);
                    }
                    // At 50 or more the save is refused. Below that the counter goes up by one: a
                    // count of 49 becomes 50, and the next save is refused.
                    if (DSyncConfig.getEditCount(this) >= EDIT_COUNT) {
                        ToastUtil.showLollipopToast(getString(R.string.d_more_edit_tip), this);
                        return;
                    } else {
                        DSyncConfig.setEditCount(this, DSyncConfig.getEditCount(this) + 1);
                    }
                }
				if (EventUtil.isDoubleClick()) {
					return;
				}
                if ("".equals(docTitle.getText().toString().trim())) {
                    ToastUtil.showLollipopToast(
                            getString(R.string.d_edit_no_title), this);
                    docTitle.requestFocus();
                    return;
                }
                // A title containing an apostrophe is rejected. createGroup applies the same rule
                // to group names.
                if (docTitle.getText().toString().contains("'")) {
                    ToastUtil.showLollipopToast(
                            getString(R.string.d_doc_name_invalid), this);
                    return;
                }

                // A title counts as a duplicate only when another document uses it. Keeping the
                // document's own unchanged title passes. On a duplicate the field is reset to the
                // stored title.
                if (BizcardManager.get(this).doc_isBizcardRename(docTitle.getText().toString())) {
                    if (!doc.docTitle.equals(docTitle.getText().toString())) {
                        ToastUtil.showLollipopToast(
                                getString(R.string.d_edit_repeat_title), this);
                        docTitle.setText(doc.docTitle);
                        return;
                    }
                }
                // Any difference in title, note or content marks the PDF, Word and TXT outputs
                // stale (isNewCreate* = 1), so export and share rebuild them instead of reusing
                // old files. Content is copied into doc only in the persist branch below.
                if (!docTitle.getText().toString().equals(doc.docTitle)
                        || !docNote.getText().toString().equals(doc.note)||
                        !docContent.getText().toString().equals(doc.docContent)) {
                    isModified = true;
                    doc.isNewCreatePDF = 1;
                    doc.isNewCreateWord = 1;
                    doc.isNewCreateTXT = 1;
                    doc.docTitle = docTitle.getText().toString();
                    doc.note = docNote.getText().toString();
                    document.setDocTitle(doc.docTitle);
                    document.setDocNote(doc.note);
                }
                // Leaves edit mode whether or not anything is persisted: swiping is allowed again,
                // the fields are disabled, the function bar comes back and the save button is
                // hidden.
                editViewpager.setScanScroll(true);
                // 不可编辑，可拖动
                docTitle.setEnabled(false);
                docLabel.setEnabled(false);
                docContent.setEnabled(false);
                docNote.setEnabled(false);
                addLabelBut.setVisibility(View.GONE);
                functionLayout.setVisibility(View.VISIBLE);
                saveBtnLayout.setVisibility(View.GONE);
                isEdit = false;
                editFirst = true;
                // Persists when an edit was made or when the record is still marked invalid, for
                // example a newly created document. The update time is stored as milliseconds, and
                // initData converts it back for display.
                if (isModified || doc.isValid == 0) {
                    doc.isValid = 1;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    doc.updateDate = String.valueOf(System.currentTimeMillis());
                    document.setDocUpdateTime(doc.updateDate);
                    document.setDocImageIcon(doc.icon);
                    Log.d("docContent.getText()", docContent.getText().toString());
                    doc.groupId = document.getDocGroupId();
                    doc.docContent = docContent.getText().toString();
                    document.setDocContent(doc.docContent);
                    // A correction visit has happened, so its character list replaces the
                    // document's list. A new list is created first if the document had none.
                    if (correctionContent != null) {
                        if (doc.allcharacterInfos != null) {
                            doc.allcharacterInfos.clear();
                        }else {
                            doc.allcharacterInfos = new ArrayList<DCharacterInfo>();
                        }
                        doc.allcharacterInfos.addAll(DContentCorrectionActivity.isCorrectionInfos);
                    }
                    if (DContentCorrectionActivity.tempContentData != null && !"".equals(DContentCorrectionActivity.tempContentData) ) {
                        DContentCorrectionActivity.tempContentData = "";
                    }
                    isSave = true;
                    doc.pimUser = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
                    BizcardManager.get(this).doc_updateBizcard(doc);
                    // For a new document the first save ends the screen at once, returning result
                    // code 1 with bizId and isModified set to true.
                    if (isNewBiz) {
                        isModified = true;
                        Intent data = new Intent();
                        data.putExtra("bizId", bizId);
                        data.putExtra("isModified", isModified);
                        setResult(1, data);
                        finish();
                    }

                }
                break;
            // 审批
            case R.id.d_approval_btn_layout:
                    // Shows the approval types. The chosen index picks the type's name and code
                    // from eventTypes, and ApplyActivity opens in create mode with the document
                    // image path.
                    EventTypeListDialog eventTypeListDialog = new EventTypeListDialog(this, eventTypes, new OnEventTypeMenuListDialogCallBackListener() {
                        @Override
                        public void onMenuListDialogItemClick(int index) {
                            //审批详情传文件imagePath
                            Intent intent = new Intent(DNewDocEditActivity.this, ApplyActivity.class);
                            intent.putExtra("doc_image", doc.imagePath);
                            intent.putExtra("op_mode", ApplyActivity.OP_MODE_CREATE);
                            intent.putExtra("eventtypename", eventTypes.get(index).getName());
                            intent.putExtra("eventtype", eventTypes.get(index).getCode());
                            startActivity(intent);
                        }
                    }, R.style.myDialogTheme, getString(R.string.approval_type));
                    eventTypeListDialog.show();

                break;
            case R.id.d_recognize_btn_layout:
                // A document that was already recognized asks for confirmation first, because
                // recognition replaces docContent and the character list. Cancelling does nothing.
                if (doc.isRecognized == 1) {
                    // 有识别过
                    MyAlertDialog docDialog = new MyAlertDialog(
                            DNewDocEditActivity.this,
                            getResources().getString(R.string.d_tip_title),
                            getResources().getString(R.string.d_recogizing_tip),
                            true, true, true,
                            new MyAlertDialog.OnMyAlertDialogClickListener() {


                                @Override
                                public void onConfrim() {
                                    doImageRecoginze();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    docDialog.show();
                }else {
                    doImageRecoginze();
                }


                break;
            case R.id.d_share_btn_layout:
                // Positions follow getShareWayData: 0 shares the image, 1 the text as TXT, and 2 a
                // PDF. Each choice records its own analytics event.
                final LollipopDialog dialog = new LollipopDialog(this,
                        new LollipopDialog.OnLollipopDialogCallBackListener() {

                                @Override
                                public void onLollipopDialogResult(String result,
                                                                   int position) {
                                    switch (position) {
                                        case 0:
                                            MobclickAgent.onEvent(DNewDocEditActivity.this,
                                                    "d_edit_share_doc_image");
                                            // 图片
                                            if (doc != null
                                                    && doc.imagePath != null
                                                    && !"".equals(doc.imagePath) && new File(doc.imagePath).exists()) {
                                                // Utils.getImagePath supplies the file to send. An
                                                // empty result skips sharing without any message.
                                                String imagePath = Utils.getImagePath(doc);
                                                if (!"".equals(imagePath)) {
                                                    Intent share = new Intent(
                                                            Intent.ACTION_SEND);
                                                    Uri uri = Uri.fromFile(new File(imagePath));
                                                    share.setType("image/jpg");
                                                    share.putExtra(Intent.EXTRA_STREAM,
                                                            uri);
                                                    try {
                                                        startActivity(share);
                                                    } catch (Exception e) {
                                                        ToastUtil.showLollipopToast(getResources()
                                                        .getString(R.string.gal_load_error_image_not_exists),
                                                                DNewDocEditActivity.this);
                                                    }
                                                }
                                            } else {
                                                ToastUtil
                                                        .showLollipopToast(
                                                                getResources()
                                                                        .getString(
                                                                                R.string.gal_load_error_image_not_exists),
                                                                DNewDocEditActivity.this);
                                            }
                                            break;
                                        case 1:
                                            MobclickAgent.onEvent(DNewDocEditActivity.this,
                                                    "d_edit_share_doc_txt");
                                            // txt
                                            if (doc != null) {
                                                shareExportTXT();
                                            }
                                            break;
                                        case 2:
                                            MobclickAgent.onEvent(DNewDocEditActivity.this,
                                                    "d_edit_share_doc_pdf");
                                            // pdf
                                            shareExportPDF();
                                            break;
                                        default:
                                            break;

                                    }
                                }
                            }, getResources().getString(R.string.share_title),
                        getShareWayData(), R.style.myDialogTheme, 0, false);
                dialog.show();

                break;
            case R.id.d_edit_btn_layout:
                MobclickAgent.onEvent(this, "d_edit_modify");
                // On the image page (activityType 0) the engine is closed and DReturnRecognize
                // opens with the document id; its result reloads doc through initImageAndData. On
                // the content page it enters edit mode instead and locks swiping, so the pager
                // stays on the text.
                if (activityType == 0) {
                    if (mOcrEngine != null) {
                        mOcrEngine.closeOCR();
                    }
                    Intent intent = new Intent(this, DReturnRecognize.class);
                    intent.putExtra("docId", String.valueOf(doc.id));
                    startActivityForResult(intent,
                            REQUEST_DOCEDIT_TO_EDITIMAGE);
                }else {
                    isEdit = true;
                    editViewpager.setScanScroll(false);
                    functionLayout.setVisibility(View.GONE);
                    saveBtnLayout.setVisibility(View.VISIBLE);
                    docTitle.setEnabled(true);
                    docLabel.setEnabled(true);
                    addLabelBut.setVisibility(View.VISIBLE);
                    docContent.setEnabled(true);
                    docNote.setEnabled(true);
                }
                break;
            case R.id.d_more_btn_layout:
                // 更多
                // 下拉列表显示
                moreOptionPopWindow.showAsDropDown(moreBtnLayout, 0,
                        Utils.dip2px(this, -50));
                break;
            // 使用帮助
            case R.id.d_edit_help_layout:
                editHelpLayout.setVisibility(View.GONE);
                break;
            // 删除
            case R.id.d_edit_delete_layout:
                // The popup is dismissed before the confirmation dialog opens, so the two are
                // never shown together.
                if (moreOptionPopWindow != null) {
                    if (moreOptionPopWindow.isShowing()) {
                        moreOptionPopWindow.dismiss();
                    }
                }
                // 删除操作，返回上个页面刷新
                new MyAlertDialog(
                        this,
                        getResources().getString(R.string.del),
                        getResources().getString(R.string.main_isdelete_doc),
                        true, true,
                        new MyAlertDialog.OnMyAlertDialogClickListener() {
                            @Override
                            public void onConfrim() {
                                if (mOcrEngine != null) {
                                    mOcrEngine.closeOCR();
                                }
                                // New documents are deleted by doc.id through
                                // doc_deleteBizcardById2. Older ones are deleted by the numeric
                                // bizId through doc_deleteBizcardById.
                                if (isNewBiz) {
                                    // 新增加的document
                                    Log.i("delete", "new data");
                                    BizcardManager.get(DNewDocEditActivity.this).doc_deleteBizcardById2(doc.id);
                                } else {
                                    // 老数据
                                    Log.i("delete", "old data");
                                    BizcardManager.get(DNewDocEditActivity.this).doc_deleteBizcardById(Long.valueOf(bizId));
                                }

                                if (doc.imagePath != null && !"".equals(doc.imagePath)) {
                                    FileUtil.deleteFile(doc.imagePath);
                                    // Also removes a sibling image whose name is the path minus
                                    // its last two characters plus "_1". For example "/x/abc_0"
                                    // gives "/x/abc_1".
                                    String sourceImagePath = doc.imagePath.substring(0, doc.imagePath.length()-2)+"_1";
                                    FileUtil.deleteFile(sourceImagePath);
                                }
                                // The caller receives the mirror with isValid 0 and result code
                                // RESULT_OK. The other exit paths return result code 1.
                                document.setDocIsValid(0);
                                isModified = true;
                                Intent data = new Intent();
                                data.putExtra("bizId", bizId);
                                data.putExtra("doc", document);
                                data.putExtra("isModified", isModified);
                                setResult(RESULT_OK, data);
                                finish();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();
                break;
                // 导出
            case R.id.d_edit_export_layout:
                if (moreOptionPopWindow != null) {
                    if (moreOptionPopWindow.isShowing()) {
                        moreOptionPopWindow.dismiss();
                    }
                }

                // Offers the same three entries as sharing, in the same order: 0 exports the
                // original image, 1 a TXT file, and 2 a PDF.
                new LollipopDialog(this, new LollipopDialog.OnLollipopDialogCallBackListener() {
                    @Override
                    public void onLollipopDialogResult(String result, int position) {
                        switch (position){
                            case 0:
                                // 导出  原图片
                                if (doc != null && doc.imagePath != null
                                        && !"".equals(doc.imagePath) && new File(doc.imagePath).exists()) {
                                    // Utils.exportFile copies the file under a type code (1 image,
                                    // 2 TXT, 3 PDF, 4 Word). The returned path is cut to start at
                                    // "DocsMatterExportedFiles" so the dialog shows a short
                                    // location.
                                    String newFilePath = Utils.exportFile(doc.imagePath,1);
                                    newFilePath = newFilePath.substring(newFilePath.indexOf("DocsMatterExportedFiles"));
                                    MyAlertDialog deleteDocDialog = new MyAlertDialog(
                                            DNewDocEditActivity.this,
                                            getResources().getString(R.string.d_save_tip),
                                            newFilePath + ","
                                                    + getResources().getString(R.string.d_save_msg),
                                            true, true,true,
                                            new MyAlertDialog.OnMyAlertDialogClickListener() {
                                                @Override
                                                public void onConfrim() {
                                                    // 导出
                                                    Intent intent = new Intent(
                                                            Intent.ACTION_VIEW);
                                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    Uri uri = Uri.fromFile(new File(doc.imagePath));
                                                    intent.setDataAndType(uri, "image/*");
                                                    try {
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                    deleteDocDialog.show();
                                } else {
                                    ToastUtil.showLollipopToast(getString(R.string.gal_load_error_image_not_exists), DNewDocEditActivity.this);
                                }
                                break;
                            case 1:
                                // 导出 txt
                                if (doc != null && doc.txtPath != null
                                        && !"".equals(doc.txtPath) && doc.isNewCreateTXT == 0) {
                                    String newFilePath = Utils.exportFile(doc.txtPath,2);
                                    newFilePath = newFilePath.substring(newFilePath.indexOf("DocsMatterExportedFiles"));
                                    MyAlertDialog deleteDocDialog = new MyAlertDialog(
                                            DNewDocEditActivity.this,
                                            getResources().getString(R.string.d_save_tip),
                                            newFilePath + ","
                                                    + getResources().getString(R.string.d_save_msg),
                                            true, true,true,
                                            new MyAlertDialog.OnMyAlertDialogClickListener() {
                                                @Override
                                                public void onConfrim() {
                                                    // 导出
                                                    Intent intent = new Intent(
                                                            Intent.ACTION_VIEW);
                                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    Uri uri = Uri.fromFile(new File(doc.txtPath));
                                                    intent.setDataAndType(uri, "text/plain");
                                                    try {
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
                                } else {// 重新生成文件
                                    // The TXT name is the title, an underscore, and createDate
                                    // with '-', ' ' and ':' removed. For example, title "Memo"
                                    // with createDate "12-34 56:78" gives
                                    // txt_ocr/Memo_12345678.txt.
                                    String txtDir = App.SDCARD_BASE_PATH + "/txt_ocr";
                                    String stime = doc.createDate.replace("-", "")
                                            .replace(" ", "").replace(":", "");
                                    final String txtPath = txtDir + "/"
                                            + doc.docTitle + "_" + stime + ".txt";
                                    final File directory = new File(txtDir);
                                    if (!directory.exists()) {
                                        directory.mkdirs();
                                    }
                                    progressDialog = new MyProgressBarDialog(
                                            DNewDocEditActivity.this,
                                            getResources().getString(R.string.generate_txt),
                                            true, false);
                                    progressDialog.show();
                                    // The file is written on a worker thread. Back on the UI
                                    // thread the path is recorded, the file is marked current, the
                                    // record is persisted, and only then is a copy exported and
                                    // the open dialog shown.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FileUtil.writeFile(txtPath, doc.docContent);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progressDialog.cancel();
                                                    doc.txtPath = txtPath;
                                                    doc.isNewCreateTXT = 0;
                                                    BizcardManager.get(DNewDocEditActivity.this).updateDocTXT(doc);
                                                    String newFilePath = Utils.exportFile(doc.txtPath,2);
                                                    newFilePath = newFilePath.substring(newFilePath.indexOf("DocsMatterExportedFiles"));
                                                    MyAlertDialog deleteDocDialog = new MyAlertDialog(
                                                            DNewDocEditActivity.this,
                                                            getResources().getString(R.string.d_save_tip),
                                                            newFilePath + ","
                                                                    + getResources().getString(R.string.d_save_msg),
                                                            true, true,true,
                                                            new MyAlertDialog.OnMyAlertDialogClickListener() {
                                                                @Override
                                                                public void onConfrim() {
                                                                    // 导出
                                                                    Intent intent = new Intent(
                                                                            Intent.ACTION_VIEW);
                                                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    Uri uri = Uri.fromFile(new File(doc.txtPath));
                                                                    intent.setDataAndType(uri, "text/plain");
                                                                    try {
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
                                // 导出 pdf
                                if (doc.pdfPath != null
                                        && !"".equals(doc.pdfPath) && new File(doc.pdfPath).exists() && doc.isNewCreatePDF != 1) {
                                    String newFilePath = Utils.exportFile(doc.pdfPath,3);
                                    newFilePath = newFilePath.substring(newFilePath.indexOf("DocsMatterExportedFiles"));
                                    MyAlertDialog deleteDocDialog = new MyAlertDialog(
                                            DNewDocEditActivity.this,
                                            getResources().getString(R.string.d_save_tip),
                                            newFilePath + ","
                                                    + getResources().getString(R.string.d_save_msg),
                                            true, true,true,
                                            new MyAlertDialog.OnMyAlertDialogClickListener() {
                                                @Override
                                                public void onConfrim() {
                                                    // 导出
                                                    Intent intent = new Intent(
                                                            Intent.ACTION_VIEW);
                                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    Uri uri = Uri.fromFile(new File(doc.pdfPath));
                                                    intent.setDataAndType(uri, "application/pdf");
                                                    try {
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        ToastUtil.showLollipopToast(getString(R.string.not_install_pdf_tool), DNewDocEditActivity.this);
                                                    }
                                                }
                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                    deleteDocDialog.show();
                                } else {// 重新生成文件
                                    exportAndSavePDF();
                                }
                                break;
                            default:break;

                        }

                    }
                },getResources().getString(R.string.d_save_tip),
                        getShareWayData(), R.style.myDialogTheme, 0, false).show();


                break;
            // 属性
            case R.id.d_edit_property_layout:
                if (moreOptionPopWindow != null) {
                    if (moreOptionPopWindow.isShowing()) {
                        moreOptionPopWindow.dismiss();
                    }
                }
                // 文件属性页面
                propertyLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                break;

                case R.id.add_label:
                    // Blank or duplicate names show a toast and leave the dialog open. A valid
                    // name is added to the database at once, and the returned long id is cast to
                    // int. It is appended to both lists, but this document's mapping is saved only
                    // when the label dialog is confirmed.
                    editDialog = new LollipopDialogEditText(DNewDocEditActivity.this, getResources().getString(R.string.more_label), "", "", true, true, new LollipopDialogEditText.OnLollipopDialogEditTextClickListener() {
                        @Override
                        public void onConfrim(String result) {
                            String newName = result;
                            if ("".equals(newName.trim())) {
                                ToastUtil.showLollipopToast(getResources()
                                        .getString(R.string.label_blank),
                                        DNewDocEditActivity.this);
                            } else if (BizcardManager.get(DNewDocEditActivity.this).isDocLabelRename(newName)) {
                                ToastUtil.showLollipopToast(getResources()
                                        .getString(R.string.label_repeat),
                                        DNewDocEditActivity.this);

                            } else {

                                if (editDialog != null) {
                                    editDialog.dismiss();
                                }
                                int labelId = (int) BizcardManager.get(DNewDocEditActivity.this).addDocLabel(newName);
                                isModified = true;
                                tempList.add(new DLabel(labelId, newName));
                                allLabelList.add(new DLabel(labelId, newName));
                                docLabelSelectAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, false);
                    editDialog.show();
                break;
            case R.id.label_cancel:
                if (labelDialog != null) {
                    labelDialog.dismiss();
                }
                break;
            case R.id.label_enter:
                // Makes the edited copy the current list and persists the mapping for the whole
                // list. The label line is then rebuilt from the checked entries only, for example
                // "Work;".
                allLabelList.clear();
                allLabelList.addAll(tempList);
                BizcardManager.get(this).addDocLabelMap(doc.getId(), allLabelList);
                StringBuilder sb = new StringBuilder();
                if (allLabelList != null && allLabelList.size()>0) {
                    for (DLabel d:allLabelList) {
                        if (d.isChecked()) {
                            sb.append(d.getLabelName()).append(";");
                        }
                    }
                }
                docLabel.setText(sb.toString());
                if (labelDialog != null) {
                    labelDialog.dismiss();
                }
                break;

            case R.id.trans_add_group:
                // Opens the new-group dialog. The group is created under selectedGroup, or at the
                // top level when it is null.
                Log.d(Tag, "转移创建分组");
                showCreateFolderDialog();
                break;

            default:
                break;
        }
    }
    @Override
    public void onPageScrollStateChanged(int pState) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // arg1 is the page offset fraction, and it is 0.0 only when the pager has settled. The
        // bottom buttons are disabled in between, so a tap during a swipe cannot act on a
        // half-shown page.
        if (arg1 == 0.0) {
            approvalBtnLayout.setEnabled(true);
            recognizeBtnLayout.setEnabled(true);
            shareBtnLayout.setEnabled(true);
            editBtnLayout.setEnabled(true);
            moreBtnLayout.setEnabled(true);
        }else {
            approvalBtnLayout.setEnabled(false);
            recognizeBtnLayout.setEnabled(false);
            shareBtnLayout.setEnabled(false);
            editBtnLayout.setEnabled(false);
            moreBtnLayout.setEnabled(false);
        }
    }
    @Override
    public void onPageSelected(int pState) {
        // Any page other than 0 is treated as the content page. This holds because the adapter has
        // only two pages.
        if (pState == 0) {
            activityType = 0;
        }else {
            activityType = 1;
        }

    }
    /**
     * Highlights every case-insensitive occurrence of dest in blue. Matching runs on an
     * upper-cased copy and the offsets are applied to the original; the copy is upper-cased one
     * character at a time, so it keeps the length. Example: source "Abc
     * abc" with dest " b " gives spans at 1-2 and 5-6.
     */
    private SpannableString strreplace(String source, String dest){
        StringBuffer sb = new StringBuffer();
        SpannableString s = new SpannableString(source);
        SpannableString t = new SpannableString(DDocAdapter.toUpperSameLength(source));
        // 按字面匹配搜索词，忽略大小写
        Pattern p = Pattern.compile(Pattern.quote(dest.trim().toUpperCase()));
        Matcher m = p.matcher(t);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            s.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
    @Override
    public void onScroll(int scrollY) {
        // Any scroll of the content page hides the soft keyboard that was opened from the title
        // field's window.
        openIMM.hideSoftInputFromWindow(docTitle.getWindowToken(), 0);
    }

    private MyDialog transferDialog;
    private ListView mTransGroupListView = null;
    private ArrayList<DGroup> mTransGroups = new ArrayList<DGroup>();
    private DTransGroupAdapter mTransGroupAdapter;
    private ArrayList<DGroup> mTransTempGroups = new ArrayList<DGroup>();
    private LinearLayout transferDeleteLayout;

    private TextView mTransferJiantouView = null;
    private DGroup selectedGroup;
    private ArrayList<DGroup> groupList = new ArrayList<DGroup>();
    /**
     * Created lazily in several places, some of them worker threads. It is closed before the
     * correction and image-editing activities start and when leaving, and initOcrEngine starts it
     * again afterwards.
     */
    private DOcrEngine       mOcrEngine;
    private MyProgressBarDialog progressDialog;
    /**
     * Created while the activity is constructed on the main thread, so its toasts run on the UI
     * thread. Message -2 chooses its text from initOcrResult: 100, 200 and 0 each have their own
     * string, and any other value falls back to the generic one.
     */
    private Handler mOcrHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case -2:// 图片太大，OOM

                    if (initOcrResult == 100) {
                        ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_3), DNewDocEditActivity.this);
                    }else if (initOcrResult == 200) {
                        ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_4), DNewDocEditActivity.this);
                    }else if (initOcrResult == 0) {
                        ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_5), DNewDocEditActivity.this);
                    }else {
                        ToastUtil.showLollipopToast(getString(R.string.reco_dialog_blur_1), DNewDocEditActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showCreateFolderDialog() {
        // On confirm, createGroup validates the name and stores it. A non-null result reloads the
        // flattened group list and appends the new group to the transfer list, refreshing its
        // adapter if one exists.
        LollipopDialogWithEditText dialog = new LollipopDialogWithEditText(
                this,
                getResources().getString(R.string.main_dialog_newgroup),
                getResources().getString(R.string.main_dialog_groupname), "",
                true, true,
                new LollipopDialogWithEditText.OnLollipopDialogWithEditTextClickListener() {

                    @Override
                    public void onConfrim(String result) {

                        Log.w(Tag, "创建分组");
                        String name = result;
                        DGroup group;

                        if (selectedGroup != null) {
                            DGroup pGroup = selectedGroup;
                            group = createGroup((int)pGroup.id, name);

                        } else {
                            group = createGroup(0, name);
                        }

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

    private DGroup createGroup(int pid, String name) {
        // Checks run in order: empty name, apostrophe, existing name, depth limit. Each failure
        // shows its own toast and returns null. On success the id returned by doc_addGroup is
        // stored in the group and isCreateFile is set.
        if (name == null || "".equals(name)) {
            ToastUtil.showLollipopToast(getString(R.string.main_group_name_null),
                    DNewDocEditActivity.this);
        } else if (name.contains("'")) {
            ToastUtil.showLollipopToast(getString(R.string.main_group_name_illegal),
                    DNewDocEditActivity.this);
        } else if (BizcardManager.get(this).doc_groupExists(name)) {
            ToastUtil.showLollipopToast(getString(R.string.main_group_name_exists),
                    DNewDocEditActivity.this);
        }
        else {
            if (groupLevel <= 3) {
                DGroup group = new DGroup(this);
                group.name = name;
                group.isValid = 1;
                group.pid = pid;
                group.id = BizcardManager.get(this).doc_addGroup(group);
                isCreateFile = true;
                return group;
            } else {
                ToastUtil.showLollipopToast(getString(R.string.main_group_level_limit),
                        DNewDocEditActivity.this);
            }
        }
        return null;
    }

    private void loadGroup() {
        // Flattens the stored groups into at most three levels in depth-first order: each
        // top-level group (pid 0), then each child, each followed by its own children. For
        // example, A(id 1), B(pid 1, id 2) and C(pid 2) give [A, B, C]; anything deeper is left
        // out.
        ArrayList<DGroup> temp = BizcardManager.get(this).doc_getGroups();
        if (groupList != null) {
            groupList.clear();
        }
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).pid == 0) {
                DGroup gp = temp.get(i);
                groupList.add(gp);
                for (int j = 0; j < temp.size(); j++) {
                    if (temp.get(j).pid == gp.id) {
                        groupList.add(temp.get(j));
                        for (DGroup group : temp) {
                            if (group.pid == temp.get(j).id) {
                                groupList.add(group);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     *
     * @param context
     * @param notificationBarInfo
     * @param messageType	类型 1 PDF，其他 编辑
     */
    private void showNotification(Context context,
                                  NotificationBarInfo notificationBarInfo, int messageType) {
        // Builds a broadcast PendingIntent for TipBuyNotificationListenerReceiver, with the action
        // chosen by messageType. Because the two actions differ, PDF and edit tips get separate
        // PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
        Intent intent = new Intent(context,
                TipBuyNotificationListenerReceiver.class);
        if (1 == messageType) {
            intent.setAction("com.fenvatia.android.aipim.action_PDF_notification");
        }else {
            intent.setAction("com.fenvatia.android.aipim.action_edit_notification");
        }
        intent.putExtra("NotificationBarInfo",
                notificationBarInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent mPI = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notif = new Notification(R.drawable.icon, getString(R.string.d_tip_title),
                System.currentTimeMillis());
        notif.flags = Notification.FLAG_AUTO_CANCEL;
        CharSequence contentTitle = getString(R.string.app_name);
        CharSequence contentText = notificationBarInfo.getContentText();
        notif.setLatestEventInfo(this, contentTitle, contentText, mPI);
        // The fixed notification id 0 makes each tip replace the previous one in the status bar.
        // The tip is also saved through NotificationController with a new UUID and the current
        // time.
        notificationManager.notify(0, notif);
        XGNotification notification = new XGNotification();
        notification.setTitle(notificationBarInfo.getContentTitle());
        notification.setContent(notificationBarInfo.getContentText());
        notification.setNotificationActionType(1);
        notification.setUuid(UUID.randomUUID().toString());
        notification.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                format(Calendar.getInstance().getTime()));
        notification.setGenerate_time(System.currentTimeMillis());
        NotificationController notificationController = NotificationController
                .getInstance(context);
        notificationController.save(notification);
    }

    private void checkHasLoginOrProUserDialog() {
        // Both buttons have empty callbacks, so the dialog only informs the user and triggers no
        // further action.
        MyAlertDialog tipDialog = new MyAlertDialog(this,
                getResources().getString(R.string.d_tip_title),
                getResources().getString(R.string.d_use_function_tip),
                getResources().getString(R.string.d_no_btn_text),
                getResources().getString(R.string.d_ok_btn_text),
                true, true, new MyAlertDialog.OnMyAlertDialogClickListener() {

            @Override
            public void onConfrim() {
            }
            @Override
            public void onCancel() {
            }
        });
        tipDialog.show();
    }
    private List<String> getShareWayData() {
        // The order of this list fixes the positions that the share and export dialogs switch on:
        // image, TXT, PDF.
        List<String> result = new ArrayList<String>();
        result.add(getResources().getString(R.string.doc_picture));
        result.add(getResources().getString(R.string.d_export_txt));
        result.add(getResources().getString(R.string.d_export_pdf));
        return result;
    }

    public void shareExportPDF() {
        // Applies the same PDF quota notices and limit as exportAndSavePDF. A current PDF that
        // exists is sent at once; otherwise one is generated on a worker thread and the result
        // reaches MyHandler as SHARE_GENERATE_PDF_RESULT.
        if (DSyncConfig.getPayStatus(this) == 0) {
            if (DSyncConfig.getPDFCount(this) == NOTIFY_PDF_COUNT_1 || DSyncConfig.getPDFCount(this) == NOTIFY_PDF_COUNT_2 || DSyncConfig.getPDFCount(this) == NOTIFY_PDF_COUNT_3) {
                String title = getResources().getString(R.string.d_notify_tip);
                String content = getResources().getString(R.string.d_pdf_notify_content);
                int count = 0;
                if (DSyncConfig.getPDFCount(this) == NOTIFY_PDF_COUNT_1) {
                    count = PDF_COUNT-NOTIFY_PDF_COUNT_1;
                }else if(DSyncConfig.getPDFCount(this) == NOTIFY_PDF_COUNT_2) {
                    count = PDF_COUNT-NOTIFY_PDF_COUNT_2;
                }else if(DSyncConfig.getPDFCount(this) == NOTIFY_PDF_COUNT_3) {
                    count = PDF_COUNT-NOTIFY_PDF_COUNT_3;
                }
                String contentData = String.format(content, new StringBuilder()
                        .append(count).toString());
                CharSequence source = Html.fromHtml(contentData);
                NotificationBarInfo notificationBarInfo = new NotificationBarInfo(
                        new Random().nextInt(10000), title, title,
                        source.toString(), "");

                showNotification(this, notificationBarInfo, 1);
            }
            if (DSyncConfig.getPDFCount(this) >= PDF_COUNT) {
                ToastUtil.showLollipopToast(getString(R.string.d_more_pdf_tip), this);
                return;
            }
        }
        // Generation goes ahead only when the OCR image file exists on disk. Otherwise the
        // file-not-exist toast is shown.
        if (!isNullImage && doc.ocrImagePath != null && (""+"") != doc.ocrImagePath && new File(doc.ocrImagePath).exists()) {
            if (doc.pdfPath != null
                    && !"".equals(doc.pdfPath) &&new File(doc.pdfPath).exists() && doc.isNewCreatePDF != 1) {
                File file = new File(doc.pdfPath);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra("subject", doc.docTitle);
                intent.putExtra("body", getResources().getString(R.string.d_come_from_flag));
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.setType("application/octet-stream");
                startActivity(intent);
            } else {
                // 生成并发送
                progressDialog = new MyProgressBarDialog(this, getResources()
                        .getString(R.string.generate_pdf), true, false);
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The engine may be created on this worker thread when no earlier step has
                        // created it.
                        if (mOcrEngine == null) {
                            mOcrEngine = new DOcrEngine(
                                    DNewDocEditActivity.this);
                        }
                        String pdfResult = mOcrEngine.generatePDF(doc);
                        Message message = new Message();
                        message.obj = pdfResult;
                        message.what = SHARE_GENERATE_PDF_RESULT;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        } else {
            ToastUtil.showLollipopToast(
                    getResources().getString(R.string.file_not_exist),
                    this);
        }
    }

    /**
     * 导出pdf
     */
    public void exportAndSavePDF() {
        // Generates a PDF on a worker thread. On the UI thread it closes the progress dialog,
        // stores the path, marks the file current, exports a copy and offers to open it. An empty
        // result only closes the dialog.
        if (DSyncConfig.getPayStatus(this) == 0) {
            if (DSyncConfig.getPDFCount(this) == NOTIFY_PDF_COUNT_1 || DSyncConfig.getPDFCount(this) == NOTIFY_PDF_COUNT_2 || DSyncConfig.getPDFCount(this) == NOTIFY_PDF_COUNT_3) {
                String title = getResources().getString(R.string.d_notify_tip);
                String content = getResources().getString(R.string.d_pdf_notify_content);
                int count = 0;
                if (DSyncConfig.getPDFCount(this) == NOTIFY_PDF_COUNT_1) {
                    count = PDF_COUNT-NOTIFY_PDF_COUNT_1;
                }else if(DSyncConfig.getPDFCount(this) == NOTIFY_PDF_COUNT_2) {
                    count = PDF_COUNT-NOTIFY_PDF_COUNT_2;
                }else if(DSyncConfig.getPDFCount(this) == NOTIFY_PDF_COUNT_3) {
                    count = PDF_COUNT-NOTIFY_PDF_COUNT_3;
                }
                String contentData = String.format(content, new StringBuilder()
                        .append(count).toString());
                CharSequence source = Html.fromHtml(contentData);
                NotificationBarInfo notificationBarInfo = new NotificationBarInfo(
                        new Random().nextInt(10000), title, title,
                        source.toString(), "");

                showNotification(this, notificationBarInfo, 1);
            }
            if (DSyncConfig.getPDFCount(this) >= PDF_COUNT) {
                ToastUtil.showLollipopToast(getString(R.string.d_more_pdf_tip), this);
                return;
            }
        }
        //判断OCR图片是否存在
        if (!isNullImage && doc.ocrImagePath != null && (""+"") != doc.ocrImagePath && new File(doc.ocrImagePath).exists()) {
            progressDialog = new MyProgressBarDialog(this, getResources()
                    .getString(R.string.generate_pdf), true, false);
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String pdfResult;
                    Log.d("bizcard.ocrImagePath", doc.ocrImagePath);
                    if (doc.ocrImagePath != null && (""+"") != doc.ocrImagePath && new File(doc.ocrImagePath).exists()) {
                        if (mOcrEngine == null) {
                            mOcrEngine = new DOcrEngine(
                                    DNewDocEditActivity.this);
                        }
                        pdfResult = mOcrEngine.generatePDF(doc);
                    }else {
                        ToastUtil.showLollipopToast(getString(R.string.file_not_exist), DNewDocEditActivity.this);
                        return;
                    }
                    Log.d("pdfResult", pdfResult);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            if (!"".equals(pdfResult)) {
                                doc.pdfPath = pdfResult;
                                doc.isNewCreatePDF = 0;
                                BizcardManager.get(DNewDocEditActivity.this).updateDocPDF(doc);

                                String newFilePath = Utils.exportFile(doc.pdfPath,3);
                                newFilePath = newFilePath.substring(newFilePath.indexOf("DocsMatterExportedFiles"));
                                MyAlertDialog deleteDocDialog = new MyAlertDialog(
                                        DNewDocEditActivity.this,
                                        getResources().getString(R.string.d_save_tip),
                                        newFilePath + ","
                                                + getResources().getString(R.string.d_save_msg),
                                        true, true,true,
                                        new MyAlertDialog.OnMyAlertDialogClickListener() {
                                            @Override
                                            public void onConfrim() {
                                                // 导出
                                                Intent intent = new Intent(
                                                        Intent.ACTION_VIEW);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                Uri uri = Uri.fromFile(new File(doc.pdfPath));
                                                intent.setDataAndType(uri, "application/pdf");
                                                try {
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    ToastUtil.showLollipopToast(getString(R.string.not_install_pdf_tool), DNewDocEditActivity.this);
                                                }
                                            }
                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                                deleteDocDialog.show();
                            }
                        }
                    });
                }
            }).start();
        } else {
            ToastUtil.showLollipopToast(
                    getResources().getString(R.string.file_not_exist),
                    this);
        }

    }
    /**
     * 分享txt
     */
    public void shareExportTXT() {
        // A TXT is reused only when its path is set, it is not stale and the file exists.
        // Otherwise the content is written to txt_ocr, named from the title and createDate as in
        // export, recorded as current and then sent.
        if (doc.txtPath != null
                && !"".equals(doc.txtPath) &&doc.isNewCreateTXT==0 && new File(doc.txtPath).exists()) {
            File file = new File(doc.txtPath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra("subject", doc.docTitle);
            intent.putExtra("body", getResources().getString(R.string.d_come_from_flag));
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("application/octet-stream");
            startActivity(intent);
        } else {
            // 生成并发送
            String txtDir = App.SDCARD_BASE_PATH + "/txt_ocr";
            String stime = doc.createDate.replace("-", "")
                    .replace(" ", "").replace(":", "");
            final String txtPath = txtDir + "/"
                    + doc.docTitle + "_" + stime + ".txt";
            final File directory = new File(txtDir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            progressDialog = new MyProgressBarDialog(this, getResources()
                    .getString(R.string.generate_txt), true, false);
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.writeFile(txtPath, doc.docContent);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();
                            doc.txtPath = txtPath;
                            doc.isNewCreateTXT = 0;
                            BizcardManager.get(DNewDocEditActivity.this).updateDocTXT(doc);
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

    private void showEditHelp() {
        // After a 500 ms pause on a background thread it continues on the UI thread. It captures
        // the root layout's drawing cache, shows the help overlay and uses a blurred copy of the
        // capture as the overlay's background.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                            mScreenWidth = wm.getDefaultDisplay().getWidth();
                            mScreanHeight = wm.getDefaultDisplay().getHeight();
                            View view = findViewById(R.id.d_doc_edit_activity_layout);
                            view.setDrawingCacheEnabled(true);
                            view.buildDrawingCache(true);
                            Bitmap bmp1 = view.getDrawingCache();
                            editHelpLayout.setVisibility(View.VISIBLE);
                            //blur 模糊化  editHelpLayout
                            Log.d("bmp1", ""+bmp1);
                            if (bmp1 != null) {
                                blur(bmp1, findViewById(R.id.d_edit_help_bg));
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @SuppressLint("NewApi")
    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();
        float radius = 10;
        Log.e("getMeasuredWidth",mScreenWidth+"宽"); ///手机屏幕的宽度
        Log.e("getMeasuredWidth",mScreanHeight+"高"); ///手机屏幕的高度

        // The overlay is the capture divided by 1.01 and truncated. For example, 1080x1920 gives
        // 1069x1900. The capture is drawn unscaled at the origin, so the right and bottom edges
        // are cut off, and FastBlur then blurs it with radius 10.
        Bitmap overlay = Bitmap.createBitmap((int)(bkg.getWidth()/1.01),
                (int)(bkg.getHeight()/1.01), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-0, -0);
        canvas.scale(1, 1);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);
        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
        Log.i("tobias", "blur time:" + (System.currentTimeMillis() - startMs));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isEevent =false;
        // Back closes the property panel when it is open, and otherwise runs finishActivity. It
        // returns false without calling super, so the default back handling does not also finish
        // the activity. All other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (propertyLayout.getVisibility() == View.VISIBLE) {
                propertyLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            }else {
                finishActivity();
            }
        } else {
            isEevent = super.onKeyDown(keyCode, event);
        }
        return isEevent;
    }

    /**
     * 结束
     */
    private void finishActivity() {
        // A null stored title becomes "" so the comparison with the text field works. Title or
        // note text that differs from doc at exit forces the save prompt; content changes reach
        // the prompt through isModified, which correction and recognition set.
        if (doc != null) {
            if (doc.docTitle == null) {
                doc.docTitle = "";
            }
            if (!docTitle.getText().toString().equals(doc.docTitle) || !docNote.getText().toString().equals(doc.note)) {
                isModified = true;
                isSave = false;
            }
        }
        // One of three outcomes: a save prompt when there are unsaved changes; otherwise leaving
        // edit mode when editing; otherwise returning the result intent and finishing.
        if (isModified && !isSave) {

            MyAlertDialog deleteDocDialog = new MyAlertDialog(
                    DNewDocEditActivity.this,
                    getResources().getString(R.string.save),
                    getResources().getString(R.string.doc_save_msg), true,
                    true, true,
                    new MyAlertDialog.OnMyAlertDialogClickListener() {
                        @Override
                        public void onConfrim() {
                            // The confirm path applies the edit quota (without the notification),
                            // then the same title checks as the save button. A failed check shows
                            // a toast and keeps the screen open. On success it writes every field,
                            // clears the shared correction list after copying it, recycles the
                            // image and returns result 1.
                            if (DSyncConfig.getPayStatus(DNewDocEditActivity.this) == 0) {
                                if (DSyncConfig.getEditCount(DNewDocEditActivity.this)>=EDIT_COUNT) {
                                    ToastUtil.showLollipopToast(getString(R.string.d_more_edit_tip), DNewDocEditActivity.this);
                                    return;
                                }else {
                                    int editCount = DSyncConfig.getEditCount(DNewDocEditActivity.this) + 1;
                                    DSyncConfig.setEditCount(DNewDocEditActivity.this,editCount );
                                }
                            }
                            if ("".equals(docTitle.getText().toString().trim())) {
                                ToastUtil.showLollipopToast(
                                        getString(R.string.d_edit_no_title), DNewDocEditActivity.this);
                                docTitle.requestFocus();
                            } else if (docTitle.getText().toString().contains("'")) {
                                ToastUtil.showLollipopToast(
                                        getString(R.string.d_doc_name_invalid), DNewDocEditActivity.this);
                            } else if (BizcardManager.get(DNewDocEditActivity.this).doc_isBizcardRename(docTitle.getText().toString())
                                    && !doc.docTitle.equals(docTitle.getText().toString())) {
                                ToastUtil.showLollipopToast(
                                        getString(R.string.d_edit_repeat_title), DNewDocEditActivity.this);
                                docTitle.setText(doc.docTitle);
                            } else {
                                if (mOcrEngine != null) {
                                    mOcrEngine.closeOCR();
                                }
                                doc.isValid = 1;
                                doc.groupId = document.getDocGroupId();
                                doc.docTitle = docTitle.getText().toString();
                                doc.note = docNote.getText().toString();
                                doc.docContent = docContent.getText().toString();
                                document.setDocTitle(doc.docTitle);
                                document.setDocNote(doc.note);
                                document.setDocContent(doc.docContent);
                                doc.updateDate = String.valueOf(System.currentTimeMillis());
                                document.setDocUpdateTime(doc.updateDate);
                                document.setDocImageIcon(doc.icon);
                                if (correctionContent != null && DContentCorrectionActivity.isCorrectionInfos != null) {
                                    if (doc.allcharacterInfos != null) {
                                        doc.allcharacterInfos.clear();
                                    }else {
                                        doc.allcharacterInfos = new ArrayList<DCharacterInfo>();
                                    }
                                    doc.allcharacterInfos.addAll(DContentCorrectionActivity.isCorrectionInfos);
                                }
                                if (DContentCorrectionActivity.tempContentData != null && !"".equals(DContentCorrectionActivity.tempContentData) ) {
                                    DContentCorrectionActivity.tempContentData = "";
                                }
                                doc.pimUser = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
                                BizcardManager.get(DNewDocEditActivity.this).doc_updateBizcard(doc);
                                // isCorrectionInfos is a static list shared with the correction
                                // activity. It is emptied here after the copy above, so it does
                                // not carry over to the next document.
                                if (DContentCorrectionActivity.isCorrectionInfos != null) {
                                    DContentCorrectionActivity.isCorrectionInfos.clear();
                                }
                                if (isNewBiz) {
                                    isModified = true;
                                }
                                docImage.recycleBitmap();
                                Intent data = new Intent();
                                data.putExtra("bizId", bizId);
                                data.putExtra("isModified", isModified);
                                data.putExtra("isCreateFile", isCreateFile);
                                data.putExtra("isLocalChildFile", isLocalChildFile);
                                data.putExtra("doc", document);
                                setResult(1, data);
                                finish();
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Discarding still writes the current time into updateDate and
                            // persists it with updateDocMark. The result intent carries only
                            // isModified, and only for new documents.
                            if (mOcrEngine != null) {
                                mOcrEngine.closeOCR();
                            }
                            doc.updateDate = String.valueOf(System.currentTimeMillis());
                            BizcardManager.get(DNewDocEditActivity.this).updateDocMark(doc);
                            Intent data = new Intent();
                            if (isNewBiz) {
                                data.putExtra("isModified", true);
                            }
                            setResult(1, data);
                            finish();
                        }
                    });
            deleteDocDialog.show();
        } else {
            // Without unsaved changes, the first back press out of edit mode only restores
            // read-only mode, the function bar and swiping. A later press returns the result and
            // finishes.
            if (isEdit) {
                isEdit = false;
                docTitle.setEnabled(false);
                docLabel.setEnabled(false);
                docContent.setEnabled(false);
                docNote.setEnabled(false);
                addLabelBut.setVisibility(View.GONE);
                functionLayout.setVisibility(View.VISIBLE);
                saveBtnLayout.setVisibility(View.GONE);
                editViewpager.setScanScroll(true);
            }else {
                if (mOcrEngine != null) {
                    mOcrEngine.closeOCR();
                }
                Intent data = new Intent();
                data.putExtra("bizId", bizId);
                if (isNewBiz) {
                    isModified = true;
                }
                data.putExtra("isModified", isModified);
                data.putExtra("doc", document);
                data.putExtra("isCreateFile", isCreateFile);
                data.putExtra("isLocalChildFile", isLocalChildFile);
                setResult(1, data);
                finish();
            }


        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        switch (requestCode) {

            case REQUEST_DOCEDIT_TO_CORRECTION:

                // The engine was closed before the correction activity started, so it is restarted
                // here even when no data came back. Text is applied only when "isCorrection" is
                // true; the content is then marked modified and isEdit is set.
                initOcrEngine();
                if (data != null) {
                    correctionContent = data.getStringExtra("correctionContent");
                    isCorrection = data.getBooleanExtra("isCorrection", false);
                    if (isCorrection) {
                        isModified = true;
                        docContent.setText(correctionContent);
                        isEdit = true;
                    }
                }
                break;

            case REQUEST_DOCEDIT_TO_EDITIMAGE:
                // After image editing, a non-null result reloads doc, its OCR characters and the
                // views from storage through initImageAndData.
                initOcrEngine();
                if (data != null) {
                    initImageAndData();

                }
                break;
            default:
                break;
        }

    }

    /**
     * Written by the worker threads in initOcrEngine and doImageRecoginze, and read by mOcrHandler
     * when it chooses a toast. Only the value 1 is treated as a successful start.
     */
    private int initOcrResult = 0;
    public void doImageRecoginze() {
        // Runs only when the image decoded (the placeholder is hidden) and the OCR image file
        // exists. On the worker thread the engine is started with the key language. After a
        // successful start it runs OCR, and then on the UI thread it shows the content page with
        // the resulting docContent.
        if (!isNullImage && defaltImage.getVisibility() != View.VISIBLE) {
            if (doc.ocrImagePath != null && (""+"") != doc.ocrImagePath && new File(doc.ocrImagePath).exists()) {
                progressDialog = new MyProgressBarDialog(DNewDocEditActivity.this, getResources().getString(R.string.gal_progressbar_recog_single_content), false, false);
                progressDialog.show();
                new Thread() {
                    @Override
                    public void run() {
                        if (mOcrEngine == null) {
                            mOcrEngine = new DOcrEngine(DNewDocEditActivity.this);
                        }
                        initOcrResult = mOcrEngine.startOCR(BcrPreference.getKeyLang(DNewDocEditActivity.this));
                        if (1 == initOcrResult) {// 初始化成功
                            try {
                                byte[] imagePathByte = null;
                                StringBuffer pathBuffer = new StringBuffer(doc.ocrImagePath);
                                // One spare character is appended before encoding to GBK, so the
                                // last byte can then be overwritten with 0. For example, path "ab"
                                // encodes to 'a','b','0', which becomes 'a','b',NUL.
                                pathBuffer.append('0');
                                try {
                                    imagePathByte = pathBuffer.toString().getBytes("gbk");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // 以 0 结尾，供引擎按 C 字符串读取
                                imagePathByte[imagePathByte.length - 1] = 0;
                                int result = mOcrEngine.doImageOCR(imagePathByte, BcrPreference.getOcrLang(DNewDocEditActivity.this), BcrPreference.getKeyLang(DNewDocEditActivity.this), doc);
                                // On success the static DOcrEngine.allcharacterInfos is joined
                                // into the new content. PDF, TXT and Word outputs are marked
                                // stale, and the characters are copied into the correction list so
                                // a later correction visit starts from them.
                                if (result == 1) {
                                    String contentStr = "";
                                    for (int i = 0; i < DOcrEngine.allcharacterInfos.size(); i++) {
                                        contentStr += DOcrEngine.allcharacterInfos.get(i).getText();
                                    }
                                    doc.allcharacterInfos = DOcrEngine.allcharacterInfos;
                                    doc.docContent = contentStr;
                                    doc.isRecognized = 1;
                                    doc.isNewCreatePDF = 1;
                                    doc.isNewCreateTXT = 1;
                                    doc.isNewCreateWord = 1;
                                    isModified = true;
                                    editFirst = false;
                                    DContentCorrectionActivity.isCorrectionInfos.clear();
                                    DContentCorrectionActivity.isCorrectionInfos.addAll(doc.allcharacterInfos);
                                }
                            } catch (OutOfMemoryError e) {
                                // Running out of memory closes the engine and posts -2 for a
                                // toast. The UI update below still runs afterwards and shows
                                // whatever content doc holds.
                                if (mOcrEngine != null) {
                                    mOcrEngine.closeOCR();
                                }
                                mOcrHandler.sendEmptyMessage(-2);
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    editViewpager.setCurrentItem(1);
                                    docContent.setText(doc.docContent);
                                }
                            });
                        } else {// 初始化失败
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                            // Start results 100, 200 and 0 post -2, so mOcrHandler shows a
                            // matching toast. Any other failed start only closes the progress
                            // dialog.
                            if (100 == initOcrResult) {
                                mOcrHandler.sendEmptyMessage(-2);
                            }else if (200 == initOcrResult) {
                                mOcrHandler.sendEmptyMessage(-2);
                            }else if (initOcrResult == 0 ) {
                                mOcrHandler.sendEmptyMessage(-2);
                            }
                        }
                    }
                }.start();
            }else {
                ToastUtil.showLollipopToast(getResources().getString(R.string.reco_dialog_fail), this);
            }
        }else {
            ToastUtil.showLollipopToast(getResources().getString(R.string.reco_dialog_fail), this);
        }
    }

    private void initImageAndData() {
        // Replaces doc with a freshly loaded record and reloads its OCR characters. The DDocument
        // mirror is not refreshed here. In search mode the image gets the character overlay only
        // when OCR data exists; otherwise the image is loaded without it.
        doc = BizcardManager.get(this).doc_getSimpleBizcardById(bizId);
        characterInfos = BizcardManager.get(this).docGetOcrData(doc.ocrImagePath);
        if (isSearch) {
            if (!"".equals(searchString)) {
                docTitle.setText(strreplace(doc.docTitle, searchString));
                docContent.setText(strreplace(doc.docContent, searchString));
                docNote.setText(strreplace(doc.note, searchString));
            }else {
                docTitle.setText(doc.docTitle);
                docContent.setText(doc.docContent);
                docNote.setText(doc.note);
            }

            if (doc.ocrImagePath == null || "".equals(doc.ocrImagePath)
                    || characterInfos == null || characterInfos.size() == 0) {// 重新加载原图
                docImage.loadImage(doc, doc.imageDegrees, this);
            }
            else {// 加载OCR裁剪后的图片，画坐标
                docImage.loadImage(doc, doc.imageDegrees, characterInfos, searchString, doc.ocrImagePath, this);
            }
        }else {
            docTitle.setText(doc.docTitle);
            docContent.setText(doc.docContent);
            docNote.setText(doc.note);

            docImage.loadImage(doc, doc.imageDegrees, this);
        }
    }

    public void shareWord() {
        // A current Word file that exists is sent directly. Otherwise generateRTF runs on a worker
        // thread, and on the UI thread the path is stored, marked current and saved with
        // updateDoc, then exported with an open dialog whose displayed path is not shortened.
        if (doc.wordPath != null
                && !"".equals(doc.wordPath) && doc.isNewCreateWord == 0 && new File(doc.wordPath).exists()) {
            File file = new File(doc.wordPath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra("subject", doc.docTitle);
            intent.putExtra("body", getResources().getString(R.string.d_come_from_flag));
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("application/octet-stream");
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showLollipopToast(getString(R.string.not_install_word_tool), this);
            }
        } else {
            String txtDir = App.SDCARD_BASE_PATH + "/word_ocr";
            final File directory = new File(txtDir);
            if (!directory.exists()) {
                directory.mkdir();
            }
            new Thread(){
                @Override
                public void run() {
                    if (mOcrEngine == null) {
                        mOcrEngine = new DOcrEngine(DNewDocEditActivity.this);
                    }
                    final String rtfResult = mOcrEngine.generateRTF(doc);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doc.wordPath = rtfResult;
                            doc.isNewCreateWord = 0;
                            BizcardManager.get(DNewDocEditActivity.this).updateDoc(doc);
                            if (doc.wordPath != null
                                    && !"".equals(doc.wordPath) &&new File(doc.wordPath).exists()) {
                                // 导出
                                String newWordFilePath = Utils.exportFile(doc.wordPath,4);
                                MyAlertDialog docDialog = new MyAlertDialog(
                                        DNewDocEditActivity.this,
                                        getResources().getString(R.string.d_save_tip),
                                        newWordFilePath + ","+
                                                getResources().getString(R.string.d_save_msg),
                                        true, true,true,
                                        new MyAlertDialog.OnMyAlertDialogClickListener() {
                                            @Override
                                            public void onConfrim() {
                                                Intent wordIntent = new Intent(Intent.ACTION_VIEW);
                                                wordIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                wordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                Uri uri = Uri.fromFile(new File(doc.wordPath));
                                                wordIntent.setDataAndType(uri, "application/msword");
                                                try {
                                                    startActivity(wordIntent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    ToastUtil.showLollipopToast(getString(R.string.not_install_word_tool), DNewDocEditActivity.this);
                                                }

                                            }
                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                                docDialog.show();
                            }
                        }
                    });
                }
            }.start();

        }
    }

    public void exportWord() {
        // Reuses a current Word file, like shareWord. Generating a new one first requires
        // Utils.isMobileConnected; without it only the no-network toast is shown. The rest follows
        // shareWord's generate, store, export and open flow.
        if (doc.wordPath != null
                && !"".equals(doc.wordPath) &&doc.isNewCreateWord==0 && new File(doc.wordPath).exists()) {
            String newWordFilePath = Utils.exportFile(doc.wordPath,4);
            newWordFilePath = newWordFilePath.substring(newWordFilePath.indexOf("DocsMatterExportedFiles"));

            MyAlertDialog docDialog = new MyAlertDialog(
                    DNewDocEditActivity.this,
                    getResources().getString(R.string.d_save_tip),
                    newWordFilePath + ","+
                            getResources().getString(R.string.d_save_msg),
                    true, true,true,
                    new MyAlertDialog.OnMyAlertDialogClickListener() {
                        @Override
                        public void onConfrim() {
                            Intent wordIntent = new Intent(Intent.ACTION_VIEW);
                            wordIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            wordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = Uri.fromFile(new File(doc.wordPath));
                            wordIntent.setDataAndType(uri, "application/msword");
                            try {
                                startActivity(wordIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showLollipopToast(getString(R.string.not_install_word_tool), DNewDocEditActivity.this);
                            }
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
            docDialog.show();
        } else {
            if (!Utils.isMobileConnected(this)) {
                ToastUtil.showLollipopToast(
                        getString(R.string.main_No_network), this);
            } else {
                String txtDir = App.SDCARD_BASE_PATH + "/word_ocr";
                final File directory = new File(txtDir);
                if (!directory.exists()) {
                    directory.mkdir();
                }
                new Thread(){
                    @Override
                    public void run() {
                        if (mOcrEngine == null) {
                            mOcrEngine = new DOcrEngine(DNewDocEditActivity.this);
                        }
                        final String rtfResult = mOcrEngine.generateRTF(doc);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doc.wordPath = rtfResult;
                                doc.isNewCreateWord = 0;
                                BizcardManager.get(DNewDocEditActivity.this).updateDoc(doc);
                                if (doc.wordPath != null
                                        && !"".equals(doc.wordPath) &&new File(doc.wordPath).exists()) {
                                    // 导出
                                    String newWordFilePath = Utils.exportFile(doc.wordPath,4);
                                    MyAlertDialog docDialog = new MyAlertDialog(
                                            DNewDocEditActivity.this,
                                            getResources().getString(R.string.d_save_tip),
                                            newWordFilePath + ","+
                                                    getResources().getString(R.string.d_save_msg),
                                            true, true,true,
                                            new MyAlertDialog.OnMyAlertDialogClickListener() {
                                                @Override
                                                public void onConfrim() {
                                                    Intent wordIntent = new Intent(Intent.ACTION_VIEW);
                                                    wordIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                    wordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    Uri uri = Uri.fromFile(new File(doc.wordPath));
                                                    wordIntent.setDataAndType(uri, "application/msword");
                                                    try {
                                                        startActivity(wordIntent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        ToastUtil.showLollipopToast(getString(R.string.not_install_word_tool), DNewDocEditActivity.this);
                                                    }
                                                }
                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                    docDialog.show();
                                }
                            }
                        });
                    }
                }.start();
            }
        }
    }

    /**
     * Serves the two prebuilt views from viewList. instantiateItem adds the view and returns the
     * view itself, so isViewFromObject can compare by identity, and destroyItem removes the same
     * view.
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
     * 将Java对象转换成JSON串
     */
    public static String javaToJSON(WordVO wordVO) throws JSONException {
        JSONArray jsonArr = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("type", wordVO.getType());
        jsonObj.put("text", wordVO.getText());
        jsonObj.put("fontsize",wordVO.getFontSize());
        jsonObj.put("fontname",wordVO.getFontName());
        jsonObj.put("fontcolor", wordVO.getFontColor());
        jsonObj.put("alignment", wordVO.getAlignment());
        jsonArr.put(jsonObj);
        JSONObject jsonOb = new JSONObject();
        jsonOb.put("word", jsonArr);
        System.out.println("java--->json \n" + jsonOb.toString());
        return jsonOb.toString();

    }
    private boolean isNullImage(String imagePath) {
        // Decodes the whole image at one quarter sampling, not just its bounds, and frees the
        // result at once. It returns true when BitmapFactory cannot produce a bitmap from the
        // path.
        boolean isNullImage = false;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 4;
        opts.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(imagePath, opts);
        if (bmp == null) {
            isNullImage = true;
        }else {
            bmp.recycle();
        }
        return isNullImage;
    }
    private void initOcrEngine() {
        // The engine is created on the UI thread if it does not exist, but started on a background
        // thread. The start result lands in initOcrResult for doImageRecoginze and mOcrHandler to
        // use.
        if (mOcrEngine == null) {
            mOcrEngine = new DOcrEngine(this);
        }
        new Thread() {
            @Override
            public void run() {
                initOcrResult = mOcrEngine.startOCR(BcrPreference.getKeyLang(DNewDocEditActivity.this));
            }
        }.start();
    }

    //滑动到左界面
    @Override
    public void downTouch() {
        // Shows the left arrow with the fade animation. downTouchDoc does the same for the right
        // arrow, but only while not editing, so the hint does not appear over editable text.
        leftImage.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        leftImage.startAnimation(animation);
    }
    //滑动到右界面
    @Override
    public void downTouchDoc() {
        if (!isEdit) {
            rightImage.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
            rightImage.startAnimation(animation);
        }
    }


    private void parseDocJson() {
        // Reads a fixed path line by line, joining the lines without newlines, and writes the
        // result to the log. Any IOException is swallowed, and the log then shows whatever was
        // read before it.
        String jsonPath = "/json_ocr/20151118101135763_3.txt";
        StringBuilder json = new StringBuilder();
        try {
            FileReader reader = new FileReader(jsonPath);
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line = null;
            while ((line=bufferedReader.readLine()) !=null) {
                json.append(line);
            }
            reader.close();
            bufferedReader.close();
        } catch (IOException e) {
        }
        Log.d("json===>", json.toString());

    }
}
