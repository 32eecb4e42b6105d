/*
 * Shows the user's scanned documents for one label in a list and lets the user search, sort,
 * multi-select, delete and share them as images, text files or PDFs, add new ones from the camera
 * or gallery, and run a server sync on a second screen in the same layout. Loading runs through
 * getDataAndFreshUI or getDataAndFreshUINoProgressBar: loadData queries BizcardManager off the
 * main thread, and freshUI copies the result into allDocsList, which the adapter displays, and
 * into docListCache, which search filters from and restores. The adapter and worker threads report
 * back through handler, whose cases reload, rename or remove rows and start share intents once
 * files are ready. Sync runs in syncLoadData's AsyncTask through SrvDocSyncAPI and keeps its
 * progress counters and state flags in public static fields that are reset around each run.
 * onCreate must call initView before initData, because initData binds the adapter to the list view
 * and writes the label name.
 */
package com.fenvatia.aipim.d.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenvatia.aipim.d.adapter.DDocAdapter;
import com.fenvatia.aipim.d.engine.DOcrEngine;
import com.fenvatia.aipim.d.interfaces.ListItemOnclick;
import com.fenvatia.aipim.d.other.BcrPreference;
import com.fenvatia.aipim.d.sync.DMapping;
import com.fenvatia.aipim.d.sync.DSyncResult;
import com.fenvatia.aipim.d.sync.HttpUtils;
import com.fenvatia.aipim.d.sync.ReturnData;
import com.fenvatia.aipim.d.sync.SrvDocSyncAPI;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.LollipopDialog;
import com.fenvatia.aipim.d.views.LollipopDialogWithEditText;
import com.fenvatia.aipim.d.views.MyAlertDialog;
import com.fenvatia.aipim.d.views.MyProgressBarDialog;
import com.fenvatia.aipim.d.views.TasksCompletedView;
import com.fenvatia.aipim.d.views.raymenu.RayMenu;
import com.fenvatia.aipim.d.vo.DCharacterInfo;
import com.fenvatia.aipim.d.vo.DConst;
import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.aipim.d.vo.DocsAndLabelListData;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.d.vo.DocumentList;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.EventUtil;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.aipim.m.util.StringUtil;
import com.fenvatia.android.bcr.vo.BizcardInfo;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.approve.ApproveController;
import com.fenvatia.imdemo.controller.approve.model.EventTypeModel;
import com.fenvatia.imdemo.controller.consumer.ConsumerController;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.ui.consumer.AddConsumerActivity;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.view.LabelSelectPopupWindow;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.MoreSelectPopupWindow;
import com.fenvatia.imdemo.view.ViewSelectPopupWindow;
import com.fenvatia.ocr.business_card.Recognize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyDocMainActivity extends Activity implements View.OnClickListener, ListItemOnclick, TextWatcher {

    /**
     * Request code for DNewDocEditActivity, opened from a list row. Its result always reloads the
     * labels, and reloads the list only when the editor reports isModified.
     */
    private static final int ACTIVITY_REQUEST_SEARCH_DOC = 1;
    private static final int HANDLER_REFRESH_DATA = 1;
    /**
     * mainActivityLayout and syncActivityLayout are switched between visible and gone to move
     * between the document list and the sync screen. whichActivity records which of the two is
     * showing.
     */
    private RelativeLayout mainActivityLayout;
    private LinearLayout syncActivityLayout;
    /**
     * Passed to every load query. initData loads the saved order, and showSortDialog sets it to
     * 1 to 4 when the user picks one.
     */
    private int sortType = 0;
    /**
     * Message codes for mHandler. RECO_FAIL carries its text in msg.obj, and that text is shown as
     * a toast.
     */
    private static final int RECO_SUCCESS = 0X00000002;
    private static final int HANDLER_ERROR_MSG = 0X00000005;
    private static final int RECO_FAIL = 10000;
    private LinearLayout mainLayout;
    private LinearLayout allpickBtn, shareBtn, delBtn;

    public static boolean groupupn1 = true, groupupd1 = true, groupupu1 = true,
    groupdownn1 = true, groupdownd1 = true, groupdownu1 = true; //标志位

    /**
     * List the adapter displays. The adapter receives this instance in initData, so every reload,
     * search and delete changes it in place (clear, addAll, remove) and never assigns a new list
     * to the field.
     */
    private DocumentList allDocsList = new DocumentList();

    /**
     * Full list for the current label as loaded from the database. Search filters from it into
     * allDocsList, and closeSearch copies it back, so it is kept in step when rows are renamed or
     * deleted.
     */
    private DocumentList docListCache = new DocumentList();

    private DDocAdapter allDocsAdapter = null;

    private RelativeLayout progressLayout, longClickTopLayout;

    private LinearLayout noAllDocsLayout;

    private LinearLayout labelLayout;

    private TextView labelNameTv, checkedCountTv, lastSyncTime, lastSyncCount;

    private RelativeLayout searchResultLayout;

    private LinearLayout grayLayout;

    private LinearLayout checkOkButton;

    private LinearLayout allNotFindDocsLayout;

    private LinearLayout searchImageButton;

    private LinearLayout mainSearchArea;

    private ImageView searchDel;

    private LinearLayout underlingBtn;

    private TasksCompletedView tasksView;

    private TextView syncBtn;

    private RayMenu noAddFolderRayMenu;

    private ListView allDocumentsListView;

    private ProgressBar progressBar;

    /**
     * True while the search bar is open. afterTextChanged ignores edits unless it is set, and the
     * back key and the check-ok button combine it with isChecked to decide which mode to leave.
     */
    private boolean isSearch = false;

    /**
     * True while the multi-select toolbar is shown. Row taps then toggle selection instead of
     * opening the editor.
     */
    private boolean isChecked = false;

    /**
     * Text of the search box from just before the latest edit, saved by beforeTextChanged so that
     * an edit adding an emoji can be undone.
     */
    private String tempSearchText = "";

    /**
     * Toggle state of the select-all button. It is cleared whenever selection mode ends.
     */
    private boolean isSelectAll = false;

    /**
     * Outcome of the combined PDF build in shareMoreToOnePDF. It is set true before the worker
     * starts, set false by the worker on any failure, and read on the main thread to decide
     * whether to share.
     */
    private boolean isSuccessBatchPDF = false;

    private EditText searchEditText;

    private int whichid = 0;

    /**
     * mHandler message that carries JPEG bytes in msg.obj and starts recognition on them.
     */
    private static final int IMPORT_IMAGE = 4;

    private LinearLayout syncBackBtn;

    public static final String TAG = MyDocMainActivity.class.getSimpleName();

    /**
     * REQUEST_CODE_GET_IMAGE is used for the gallery pick, and REQUEST_CODE_CAMERA for the in-app
     * DAcamera screen.
     */
    private static final int REQUEST_CODE_GET_IMAGE = 3;

    private static final int REQUEST_CODE_CAMERA = 4;

    /**
     * Loading dialog shown while mHandler's recognition runs. Both RECO_SUCCESS and RECO_FAIL
     * dismiss it.
     */
    private LoadingDialog dialog;

    /**
     * Created on the first PDF export and reused by every later export.
     */
    private DOcrEngine mOcrEngine;

    private MyProgressBarDialog generateFileDialog;

    private List<DLabel> allLabelList = new ArrayList<DLabel>();

    private ImageView importImageBtn;

    /**
     * Bytes handed over by the most recent IMPORT_IMAGE message.
     */
    private byte[] jpegData = null;

    /**
     * File name of the image being captured or imported. It is set before the camera or the copy
     * starts and read in onActivityResult, so it has to hold its value until the result arrives.
     */
    private String imageName;

    /**
     * Label whose documents are listed; every load query filters by it. It starts as the first
     * label found in initData, or stays 0 when there are no labels.
     */
    private int labelId;

    /**
     * 1 while the document list shows and 2 while the sync screen shows. The back key and sync
     * completion branch on it.
     */
    private int whichActivity = 1;

    /**
     * Set when a sync finishes, so that leaving the sync screen reloads the list. It is cleared
     * when that reload starts and again when a new sync begins.
     */
    private boolean isSyncFlag = false;

    /**
     * True from the sync task's onPreExecute until its onPostExecute. The drawer progress thread
     * runs while it is set, and the cancel thread waits on it.
     */
    public static boolean isSync = false;

    private LinearLayout mainSortLayout;

    /**
     * Set when the user confirms cancelling a sync. Here it selects the cancel title in
     * showSyncFinishDialog. It is cleared at the end of each sync, after an upload or finish
     * exception, or when the cancel wait passes its timeout.
     */
    public static boolean cancleSync = false;

    private TextView allpickTV;

    private PopupWindow mMoreOption;

    /**
     * Number of changes from the last sync. It is shown in the finish dialog and reset when that
     * dialog is confirmed or a new sync starts.
     */
    private int syncFinishCount = 0;

    private LinearLayout mMoreLayout;

    private DSyncResult syncreu;

    /**
     * Progress dialog shared by the TXT, PDF and cancel-sync flows. Each flow creates a new one,
     * so only the most recent dialog is referenced.
     */
    private MyProgressBarDialog myProgressDialog;

    private MyAlertDialog myAlertDialog;

    /**
     * Time of the last row tap that opened the editor. It is static, so the one-second guard also
     * spans activity instances.
     */
    private static long lastClickSecond = 0;

    private TextView syncCancelBtn;

    /**
     * Has the same value, 5, as the what code that the image-share threads send to handler.
     */
    public static final int THREAD_ID_SHARE_IMGORTEXT = 0x00000005;

    private MyProgressBarDialog wtdialog;

    private List<EventTypeModel> eventTypes = new ArrayList<EventTypeModel>();

    private boolean isFromUnderlingConsumerActivity = false;

    /**
     * down and upload hold the latest count reported by each sync progress handler, and each
     * handler adds the other one's value to its own to get the total progress. Both are reset
     * before and after every sync.
     */
    public static int down = 0;

    public static int upload = 0;

    /**
     * Extra add, update and delete counts. onPostExecute of the sync adds them to the DSyncResult
     * totals and zeroes them after a successful sync.
     */
    public static int delCount = 0;

    public static int delCount1 = 0;

    public static int addCount = 0;

    public static int addCount1 = 0;

    public static int updCount = 0;

    public static int updCount1 = 0;

    /**
     * Their sum is the denominator of the progress percentage. While the sum is 0, the progress
     * handlers leave the bar unchanged.
     */
    public static int numberupload = 0;

    public static int numberdown = 0;

    /**
     * Documents still to be confirmed by the server in the current upload: SrvDocSyncAPI sets it
     * to the number of uploaded ids and ReturnData counts it down as their groups come back.
     */
    public static int unconfirmedUploadCount = 0;

    /**
     * REQUEST_CODE_IMAGE_CAPTURE is used for the system camera and is also reused after a
     * successful gallery copy. REQUEST_CODE_RECOG is for DRecognize and REQUEST_CODE_LABEL for
     * DocLabelActivity.
     */
    public static final int REQUEST_CODE_IMAGE_CAPTURE = 2;
    public static final int REQUEST_CODE_RECOG = 5;
    public static final int REQUEST_CODE_LABEL = 6;

    public static final int OP_TYPE_DEL = 1;
    public static final int OP_TYPE_UDP = 2;
    public static final int OP_TYPE_ADD = 3;

    /**
     * Builds the views, binds the adapter and the first label, then starts the first asynchronous
     * load. The order matters: initData uses views from initView, and the load uses the labelId
     * set by initData.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doc_main);
        initView();
        initData();
        getDataAndFreshUI();
    }

    @SuppressWarnings("WrongConstant")
    private void initView() {
        longClickTopLayout = (RelativeLayout) this.findViewById(R.id.doc_long_click_top_layout);
        checkedCountTv = (TextView) this.findViewById(R.id.checked_doc_count_tv);
        checkOkButton = (LinearLayout) this.findViewById(R.id.doc_check_ok_imagebtn);
        checkOkButton.setOnClickListener(this);

        allpickBtn = (LinearLayout) this.findViewById(R.id.d_doc_allpick_btn);
        allpickTV = (TextView) this.findViewById(R.id.d_doc_allpick_tv);
        shareBtn = (LinearLayout) this.findViewById(R.id.d_doc_share_btn);

        delBtn = (LinearLayout) this.findViewById(R.id.d_doc_del_btn);
        allpickBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);

        labelLayout = (LinearLayout) this.findViewById(R.id.label_layout);

        mainLayout = (LinearLayout) this.findViewById(R.id.main_layout);
        searchResultLayout = (RelativeLayout) this.findViewById(R.id.d_search_result_layout);
        noAllDocsLayout = (LinearLayout) this.findViewById(R.id.ll_no_docs);

        mainSearchArea = (LinearLayout) this.findViewById(R.id.ll_main_search_area);
        allNotFindDocsLayout = (LinearLayout) this.findViewById(R.id.d_all_not_find_docs_layout);
        grayLayout = (LinearLayout) this.findViewById(R.id.d_gray_layout);

        syncActivityLayout = (LinearLayout) this.findViewById(R.id.d_sync_activity_layout);
        mainActivityLayout = (RelativeLayout) this.findViewById(R.id.d_main_activity_layout);
        progressLayout = (RelativeLayout) this.findViewById(R.id.rl_main_drawer_progress);

        syncBackBtn = (LinearLayout) this.findViewById(R.id.d_sync_back_btn);
        syncBackBtn.setOnClickListener(this);
        tasksView = (TasksCompletedView) this.findViewById(R.id.d_task_view);
        lastSyncTime = (TextView) this.findViewById(R.id.d_last_sync_time_tv);
        lastSyncCount = (TextView) this.findViewById(R.id.d_last_sync_success_count_tv);
        syncBtn = (TextView) this.findViewById(R.id.d_sync_btn);
        syncBtn.setOnClickListener(this);
        syncCancelBtn = (TextView) this.findViewById(R.id.d_sync_cancel_btn);
        // The cancel label is trimmed and upper-cased before it is displayed.
        String cancelText = getString(R.string.d_cancel_but);
        syncCancelBtn.setText(cancelText.trim().toUpperCase());
        syncCancelBtn.setOnClickListener(this);

        labelNameTv = (TextView) this.findViewById(R.id.tv_label_name);
        labelNameTv.setOnClickListener(this);
        searchImageButton = (LinearLayout) this.findViewById(R.id.d_main_search_imagebtn);
        mMoreLayout = (LinearLayout) this.findViewById(R.id.more_linearlayout);
        mMoreLayout.setOnClickListener(this);
        searchImageButton.setOnClickListener(this);
        findViewById(R.id.ll_doc_back_btn).setOnClickListener(this);
        findViewById(R.id.ll_search_back_btn).setOnClickListener(this);
        searchEditText = (EditText) this.findViewById(R.id.bcr_main_search_edit);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnClickListener(this);
        searchDel = (ImageView) this.findViewById(R.id.d_search_del);
        searchDel.setOnClickListener(this);

        allDocumentsListView = (ListView) findViewById(R.id.lv_my_doc);

        underlingBtn = (LinearLayout) findViewById(R.id.btn_my_underling_doc);
        underlingBtn.setOnClickListener(this);

        // The floating menu gets two image items, with ids -1 (take a picture) and -2 (add a
        // picture). onClick switches on those ids to start the camera or the gallery.
        noAddFolderRayMenu = (RayMenu) findViewById(R.id.ray_menu_no_add_folder);
        noAddFolderRayMenu.setHolderSide(true, Utils.dip2px(this, 10));
        ImageView item11 = new ImageView(this);
        item11.setImageResource(R.drawable.d_ray_menu_take_pic);
        item11.setId(-1);
        ImageView item22 = new ImageView(this);
        item22.setImageResource(R.drawable.d_raymenu_add_pic);
        item22.setId(-2);
        noAddFolderRayMenu.addItem(item11, this);
        noAddFolderRayMenu.addItem(item22, this);
    }

    private void initData() {

        // eventTypes is loaded before the adapter is created because it is passed to the adapter's
        // constructor.
        eventTypes = ApproveController.getInstance().getEventTypeInfoHasFJ();
        sortType = PreferencesBCR.getSortType(this);

        allDocsAdapter = new DDocAdapter(this, allDocsList, handler, this, true, eventTypes);
        allDocumentsListView.setAdapter(allDocsAdapter);
        // The first label becomes the current filter. With no labels, labelId stays 0 and the
        // label text keeps its layout value.
        allLabelList = BizcardManager.get(this).getAllLabels();
        if (allLabelList != null && allLabelList.size() > 0) {
            labelId = allLabelList.get(0).getLabelId();
            labelNameTv.setText(allLabelList.get(0).getLabelName());
        }

    }

    /**
     * Handles image recognition on the main thread. IMPORT_IMAGE starts a Recognize thread that is
     * given this handler. The success and failure cases close the loading dialog, then either open
     * AddConsumerActivity with the card or show a toast.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case RECO_SUCCESS: {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                BizcardInfo bizcardInfo = (BizcardInfo) msg.obj;
                // A success message without a BizcardInfo is turned into a RECO_FAIL with the
                // generic error text, so both kinds of failure end the same way.
                if (bizcardInfo != null) {
                    Intent intent = new Intent(MyDocMainActivity.this, AddConsumerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("BIZCARDINFO", bizcardInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    MyDocMainActivity.this.mHandler.obtainMessage(RECO_FAIL,
                            getString(R.string.recognize_error)).sendToTarget();
                }
                break;
            }
            case IMPORT_IMAGE:
                dialog = new LoadingDialog(MyDocMainActivity.this, getString(R.string.recognizing), true);
                dialog.show();
                jpegData = (byte[]) msg.obj;
                // Empty or missing bytes never reach Recognize. They go straight to RECO_FAIL,
                // which also dismisses the dialog that was just shown.
                if (jpegData != null && jpegData.length > 0) {
                    new Recognize(getBaseContext(), MyDocMainActivity.this.mHandler, jpegData).start();
                } else {
                    MyDocMainActivity.this.mHandler.obtainMessage(RECO_FAIL,
                            getString(R.string.recognize_error)).sendToTarget();
                }
                break;
            case HANDLER_ERROR_MSG:
                // The error text comes from the error code held by ConsumerController, not from
                // the message.
                Toast.makeText(MyDocMainActivity.this,
                        ErrorMsg.getErrMsg(ConsumerController.getInstance(MyDocMainActivity.this).getErrorCode()),
                        Toast.LENGTH_SHORT).show();
                break;
            case RECO_FAIL: {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                String str = String.valueOf(msg.obj);
                Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
            }
            return false;
        }
    });

    /**
     * Main-thread handler passed to the adapter and used by worker threads. Its cases reload,
     * rename or delete rows, and start share intents once files are ready.
     */
    final Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case DConst.HANDLER_DATA_REFRESH:
                getDataAndFreshUI();
                break;
            case DConst.HANDLER_RENAME_DATA_REFRESH:
                docListCache.clear();
                // The cache is reloaded from the database for the current label. The rename is
                // then applied by id to both lists, so the visible row changes without a full
                // reload.
                docListCache = BizcardManager.get(MyDocMainActivity.this).getDocsByLabelId(labelId, sortType);
                if (msg.obj != null) {
                    int id = msg.arg1;
                    String newName = msg.obj.toString();
                    for (Document dBizcard : docListCache) {
                        if (dBizcard.id == id) {
                            dBizcard.docTitle = newName;
                            break;
                        }
                    }
                    for (Document dBizcard : allDocsList) {
                        if (dBizcard.id == id) {
                            dBizcard.docTitle = newName;
                            break;
                        }
                    }
                    allDocsAdapter.notifyDataSetChanged();
                }
                break;
            case 5:
                // Case 5 receives the image URIs built by the picture-share threads in shareDocs
                // and sends them in one ACTION_SEND_MULTIPLE intent. An empty list, or a share
                // activity that fails to start, shows the file-missing toast.
                ArrayList<Uri> uris = (ArrayList<Uri>) msg.obj;
                if (uris != null && uris.size()>0) {
                    Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    send.setType("image/*");
                    try {
                        startActivity(send);
                    } catch (Exception e) {
                        ToastUtil.showLollipopToast(MyDocMainActivity.this
                                                .getString(R.string.file_not_exist),
                                                MyDocMainActivity.this);
                    }
                } else {
                    ToastUtil.showLollipopToast(MyDocMainActivity.this
                                        .getString(R.string.file_not_exist),
                                        MyDocMainActivity.this);
                }
                break;
            case DConst.HANDLER_DELETE_ITEM_DATA_REFRESH:
                // msg.obj holds the deleted id as text. That id is removed from docListCache and
                // from allDocsList, each loop stopping right after its removal, and the
                // empty-state layout is then updated.
                long reid = Long.valueOf(msg.obj.toString());
                for (Document doc : docListCache) {
                    if (reid == doc.id) {
                        docListCache.remove(doc);
                        break;
                    }
                }
                for (Document doc : allDocsList) {
                    if (reid == doc.id) {
                        allDocsList.remove(doc);
                        break;
                    }
                }
                if (allDocsList != null && allDocsList.size() > 0) {
                    allDocumentsListView.setVisibility(View.VISIBLE);
                    noAllDocsLayout.setVisibility(View.GONE);
                } else {
                    allDocumentsListView.setVisibility(View.GONE);
                    noAllDocsLayout.setVisibility(View.VISIBLE);
                }
                allDocsAdapter.notifyDataSetChanged();
                break;
            case DConst.SHARE_GENERATE_PDF_RESULT:
                // Result posted by the worker in shareExportPDF. An empty path skips the share.
                // Otherwise isNewCreatePDF is set to 0 and saved, so the next share of this
                // document reuses the file.
                if (myProgressDialog != null && myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                Document bizcard = (Document) msg.obj;
                String pdfPath = bizcard.pdfPath;
                if (!"".equals(pdfPath)) {
                    bizcard.pdfPath = pdfPath;
                    bizcard.isNewCreatePDF = 0;
                    // 更新数据库路径
                    BizcardManager.get(MyDocMainActivity.this).doc_updateBizcard(bizcard);
                    File file = new File(bizcard.pdfPath);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra("subject", bizcard.docTitle);
                    intent.putExtra("body",
                                    MyDocMainActivity.this.getResources().getString(
                                            R.string.d_come_from_flag)); // 邮件正文
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent.setType("application/octet-stream");
                    startActivity(intent);
                }
                break;
            case 16:
                // Puts tempSearchText back in the search box. If the text then contains "()", its
                // last two characters are dropped, so "abc()" becomes "abc".
                searchEditText.setText(tempSearchText);
                if (searchEditText.getText().toString().contains("()")) {
                    tempSearchText = searchEditText.getText().toString()
                            .substring(0, searchEditText.getText().toString().length() - 2);
                    searchEditText.setText(tempSearchText);
                }
                break;
            case DConst.HANDLER_SHARE_IMAGE:
                String imgPath = msg.obj.toString();
                if (!"".equals(imgPath)) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    Uri uri = Uri.fromFile(new File(imgPath));
                    share.setType("image/jpg");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    try {
                        startActivity(share);
                    } catch (Exception e) {
                        ToastUtil.showLollipopToast(MyDocMainActivity.this
                                .getString(R.string.file_not_exist),
                                MyDocMainActivity.this);
                    }
                }
                break;
            case -2: {
                // msg.obj holds a numeric result code that selects one of four toast texts. 100,
                // 200 and 0 each have their own text, and any other value uses the first one.
                int res = Integer.valueOf(msg.obj.toString());
                if (res == 100) {
                    ToastUtil.showLollipopToast(MyDocMainActivity.this
                            .getString(R.string.reco_dialog_blur_3), MyDocMainActivity.this);
                } else if (res == 200) {
                    ToastUtil.showLollipopToast(MyDocMainActivity.this
                            .getString(R.string.reco_dialog_blur_4), MyDocMainActivity.this);
                } else if (res == 0) {
                    ToastUtil.showLollipopToast(MyDocMainActivity.this
                            .getString(R.string.reco_dialog_blur_5), MyDocMainActivity.this);
                } else {
                    ToastUtil.showLollipopToast(MyDocMainActivity.this
                            .getString(R.string.reco_dialog_blur_1), MyDocMainActivity.this);
                }
                break;
            }
            default:
                break;
            }
            return false;

        }
    });

    /**
     * Reloads the list behind a blocking progress dialog. A dialog left from an earlier call is
     * dismissed first, so repeated reloads leave only one on screen; freshUI dismisses the new one
     * when the load completes.
     */
    public void getDataAndFreshUI() {
        new AsyncTask<Void ,Void ,DocsAndLabelListData>(){
            protected void onPreExecute() {
                if (wtdialog != null) {
                    wtdialog.dismiss();
                }
                wtdialog = new MyProgressBarDialog(MyDocMainActivity.this,
                        MyDocMainActivity.this.getResources()
                                .getString(R.string.main_loading), true, false);
                wtdialog.setCanceledOnTouchOutside(false);
                wtdialog.show();
            }
            @Override
            protected DocsAndLabelListData doInBackground(Void... params) {
                // Runs on a background thread, so the database query does not block the UI.
                return loadData();
            }

            @Override
            protected void onPostExecute(DocsAndLabelListData result) {
                freshUI(result);
            }
        }.execute();
    }

    /**
     * Queries the documents for the current labelId in the current sortType order and wraps them
     * for freshUI. It reads both fields when the query starts.
     */
    public DocsAndLabelListData loadData() {
        DocumentList tempDocListCache = BizcardManager.get(this).getDocsByLabelId(labelId,sortType);
        DocsAndLabelListData docsListData = new DocsAndLabelListData();
        docsListData.setAllDocsList(tempDocListCache);
        return docsListData;
    }

    /**
     * Replaces the contents of both lists with the loaded documents. A null result leaves both
     * empty, which shows the no-documents layout.
     */
    private void freshUI(DocsAndLabelListData docsListData) {
        allDocsList.clear();
        docListCache.clear();
        if (docsListData != null) {
            allDocsList.addAll(docsListData.getAllDocsList());
            docListCache.addAll(docsListData.getAllDocsList());
        }
        if (wtdialog != null) {
            // Exceptions from dismissing the dialog are ignored so that the list still refreshes.
            try {
                wtdialog.dismiss();
            } catch (Exception e) {
            }
        }
        allDocsAdapter.clearPsFlagAndFreshUI();
        if (allDocsList != null && allDocsList.size() > 0) {
            allDocumentsListView.setVisibility(View.VISIBLE);
            noAllDocsLayout.setVisibility(View.GONE);
        } else {
            allDocumentsListView.setVisibility(View.GONE);
            noAllDocsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first event of a press is handled here; repeat events go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isChecked && !isSearch) {
                this.closeChecked();
                return flag;
            }
            else if (isSearch) {
                // Inside search, leaving selection keeps the search bar open and the normal
                // toolbar hidden, which closeChecked would not do.
                if (isChecked) {
                    isChecked = false;
                    underlingBtn.setVisibility(View.GONE);
                    longClickTopLayout.setVisibility(View.GONE);
                    labelLayout.setVisibility(View.GONE);
                    mMoreLayout.setVisibility(View.GONE);
                    searchImageButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    noAddFolderRayMenu.setVisibility(View.GONE);
                    mainSearchArea.setVisibility(View.VISIBLE);
                    allDocsAdapter.setChecked(false);
                    allDocsList.unSelectAll();
                    allDocsAdapter.notifyDataSetChanged();
                    return flag;
                } else {
                    this.closeSearch();
                    return flag;
                }
            } else if (this.whichActivity == 2) {
                // The view switches back after 300 ms, while the reload for a finished sync starts
                // at once.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        whichActivity = 1;
                        syncActivityLayout.setVisibility(View.GONE);
                        mainActivityLayout.setVisibility(View.VISIBLE);
                    }
                }, 300);
                if (isSyncFlag == true) {
                    isSyncFlag = false;
                    getDataAndFreshUINoProgressBar();
                }
                return flag;
            } else if (allDocsAdapter != null && allDocsAdapter.getPsFlag() != -1) {
                allDocsAdapter.clearPsFlagAndFreshUI();
                return flag;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches clicks by view id, including the two floating-menu items with the negative ids
     * set in initView.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case -2:
            // A second tap soon after the first is dropped, and lastClickTime is reset to 0 so
            // that the next tap is accepted.
            if (EventUtil.isDoubleClick()) {
                Log.d("DoubleClick", "ok");
                EventUtil.lastClickTime = 0;
                break;
            }
            try {
                Intent mIntent = new Intent(Intent.ACTION_PICK);
                mIntent.setType("image/*");
                startActivityForResult(mIntent, REQUEST_CODE_GET_IMAGE);
            } catch (Exception e) {
                Debug.e("", e);
            }
            break;
        case -1:
            {
                if (EventUtil.isDoubleClick()) {
                    Log.d("DoubleClick", "ok");
                    EventUtil.lastClickTime = 0;
                    break;
                }
                // Camera mode 0 uses the system camera and writes the photo to App.getImagesDir
                // under imageName. Any other mode opens the in-app DAcamera screen.
                if (PreferencesBCR.getCamaraMode(MyDocMainActivity.this) == 0) {
                    try {
                        Intent sysCamera = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        sysCamera.putExtra("android.intent.extra.screenOrientation", 0);
                        // 照片命名
                        imageName = FileUtil.newImageName() + "_1";
                        // 指定调用相机拍照后照片的储存路径
                        File f = new File(App.getImagesDir());
                        // The images directory is created if it is missing; an exception from that
                        // step is ignored.
                        try {
                            if (!f.exists())
                                f.mkdirs();
                        } catch (Exception e) {
                        }
                        File imageFile = new File(App.getImagesDir(), imageName);
                        Log.d("path", "path = " + imageName);
                        Uri uri = Uri.fromFile(imageFile);
                        sysCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // The intent asks for a size limit of 1,920,000 bytes.
                        sysCamera.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1920*1000);
                        startActivityForResult(sysCamera, REQUEST_CODE_IMAGE_CAPTURE);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showLollipopToast(getString(R.string.camera_not_installed), this);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, DAcamera.class);
                    intent.putExtra(App.OCR_TYPE_KEY, 0);
                    intent.putExtra("groupId", 1);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                }
                break;
            }
        case R.id.ll_doc_back_btn:
            finish();
            break;
        case R.id.tv_label_name:
            // An adapter psFlag other than -1 is cleared before the label popup opens.
            if (allDocsAdapter.getPsFlag() != -1) {
                allDocsAdapter.clearPsFlagAndFreshUI();
            }
            LabelSelectPopupWindow labelSelectPopupWindow = new LabelSelectPopupWindow(
                    this, allLabelList,
                    new LabelSelectPopupWindow.OnLabelSelectPopupWindowClickListener() {

                        @Override
                        public void onButtonClick(AdapterView<?> parent, View view, int position, long id) {
                            // Choosing a label switches the filter and reloads from the database,
                            // which also replaces docListCache.
                            labelId = allLabelList.get(position).getLabelId();
                            labelNameTv.setText(allLabelList.get(position).getLabelName());
                            getDataAndFreshUI();
                        }
                    });

            labelSelectPopupWindow.showAsDropDown(labelNameTv, 0, DensityUtil.dip2px(this, 4));
            break;
        case R.id.d_main_search_imagebtn:
            // Entering search hides the toolbar, list and floating menu, and shows a gray layer
            // until the first filter result replaces it. The soft keyboard is opened for the
            // search box.
            isSearch = true;
            searchEditText.requestFocus();
            labelLayout.setVisibility(View.GONE);
            mMoreLayout.setVisibility(View.GONE);
            searchImageButton.setVisibility(View.GONE);
            noAddFolderRayMenu.setVisibility(View.GONE);
            allDocumentsListView.setVisibility(View.GONE);
            underlingBtn.setVisibility(View.GONE);
            grayLayout.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.VISIBLE);
            mainSearchArea.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);

            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(searchEditText, 0);

            break;
        case R.id.more_linearlayout:
            if (allDocsAdapter.getPsFlag() != -1) {
                allDocsAdapter.clearPsFlagAndFreshUI();
            }
            MoreSelectPopupWindow moreSelectPopupWindow = new MoreSelectPopupWindow(
                    this, new MoreSelectPopupWindow.OnMoreSelectPopupWindowClickListener() {

                @Override
                public void onButtonClick(int clickItem) {
                    // Menu items: 1 enters selection mode with the current count, 2 opens label
                    // management, 3 opens the sort dialog, 4 shows the sync screen.
                    switch (clickItem) {
                    case 1:
                        isChecked = true;
                        underlingBtn.setVisibility(View.GONE);
                        longClickTopLayout.setVisibility(View.VISIBLE);
                        labelLayout.setVisibility(View.GONE);
                        mMoreLayout.setVisibility(View.GONE);
                        searchImageButton.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        noAddFolderRayMenu.setVisibility(View.GONE);
                        checkedCountTv.setText(allDocsList.checkedNum + " ");

                        if (allDocsAdapter != null) {
                            allDocsAdapter.setChecked(true);
                            allDocsAdapter.clearPsFlagAndFreshUI();
                        }
                        break;

                    case 2:
                        Intent intent = new Intent(MyDocMainActivity.this, DocLabelActivity.class);
                        intent.putExtra("labelId", labelId);
                        startActivityForResult(intent, REQUEST_CODE_LABEL);
                        break;

                    case 3:
                        showSortDialog();
                        break;

                    case 4:
                        whichActivity = 2;
                        syncActivityLayout.setVisibility(View.VISIBLE);
                        mainActivityLayout.setVisibility(View.GONE);
                        // The sync screen's progress, button and last-sync text are reset only
                        // when no sync is running, so reopening the screen during a sync keeps the
                        // live progress.
                        if (isSync == false) {
                            tasksView.setProgress(0);
                            tasksView.setStartSyncFlag(false);
                            syncBtn.setVisibility(View.VISIBLE);
                            String synctimeDate = "";
                            // An empty stored sync time leaves the label blank; otherwise the time
                            // is formatted for the current language.
                            if (!"".equals(BcrPreference.getDSynctime(MyDocMainActivity.this))) {
                                synctimeDate = Utils
                                        .getCurrentLanguageOfTime(MyDocMainActivity.this, BcrPreference
                                                .getDSynctime(MyDocMainActivity.this));
                            }

                            lastSyncTime.setText(synctimeDate);
                            lastSyncCount
                                    .setText(BcrPreference.getDSyncSuccessCount(MyDocMainActivity.this)
                                            + " "
                                            + MyDocMainActivity.this.getResources().getString(R.string.d_count_unit));
                        }

                        break;
                    }
                }
            });
                moreSelectPopupWindow.showAsDropDown(findViewById(R.id.more_linearlayout), 0,
                        DensityUtil.dip2px(this, 4));
                break;
        case R.id.ll_search_back_btn:
                this.closeSearch();
                break;
        case R.id.d_search_del:
            searchEditText.setText("");
            break;

        case R.id.doc_check_ok_imagebtn:
            // The check-ok button mirrors the back key. Outside search it closes selection; inside
            // search it leaves selection but keeps the search bar.
            if (isChecked && !isSearch) {
                this.closeChecked();
            } else if (isSearch && isChecked) {
                isChecked = false;
                underlingBtn.setVisibility(View.GONE);
                longClickTopLayout.setVisibility(View.GONE);
                labelLayout.setVisibility(View.GONE);
                mMoreLayout.setVisibility(View.GONE);
                searchImageButton.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                noAddFolderRayMenu.setVisibility(View.GONE);
                mainSearchArea.setVisibility(View.VISIBLE);
                allDocsAdapter.setChecked(false);
                allDocsList.unSelectAll();
                allDocsAdapter.notifyDataSetChanged();
            }
            break;
        case R.id.d_doc_del_btn:
            // Deletion needs at least one checked document and a confirmation from the user.
            if (allDocsList.checkedNum > 0) {
                MyAlertDialog deleteDocDialog = new MyAlertDialog(
                        this,
                        getResources().getString(R.string.d_dialog_del),
                        getResources().getString(R.string.main_isdelete_doc),
                        true, true, new MyAlertDialog.OnMyAlertDialogClickListener() {

                            @Override
                            public void onConfrim() {
                                // Checked ids go to the database delete first. The cache is pruned
                                // by iterating a copy, so entries can be removed from docListCache
                                // during the loop. Only after that is the checked state cleared
                                // and the normal toolbar restored.
                                BizcardManager.get(MyDocMainActivity.this).doc_batchDelBizcard(
                                        allDocsList.getCheckedBizIds());
                                allDocsList.deleteCheckedDocs(allDocsList);
                                List<Long> idList = allDocsList.getCheckedBizIds();
                                DocumentList docListCacheTempList = new DocumentList();
                                docListCacheTempList.addAll(docListCache);
                                for (Document doc : docListCacheTempList) {
                                    if (idList.contains(doc.id)) {
                                        docListCache.remove(doc);
                                    }
                                }
                                allDocsList.removeChecked();
                                allDocsAdapter.setChecked(false);
                                allDocsList.unSelectAll();
                                checkedCountTv.setText(allDocsList.checkedNum + " ");
                                if (allDocsList != null && allDocsList.size() > 0) {
                                    allDocumentsListView.setVisibility(View.VISIBLE);
                                    noAllDocsLayout.setVisibility(View.GONE);
                                } else {
                                    allDocumentsListView.setVisibility(View.GONE);
                                    noAllDocsLayout.setVisibility(View.VISIBLE);
                                }
                                isChecked = false;
                                isSelectAll = false;
                                longClickTopLayout.setVisibility(View.GONE);
                                noAddFolderRayMenu.setVisibility(View.VISIBLE);
                                underlingBtn.setVisibility(View.VISIBLE);
                                labelLayout.setVisibility(View.VISIBLE);
                                mMoreLayout.setVisibility(View.VISIBLE);
                                searchImageButton.setVisibility(View.VISIBLE);
                                // The drawer progress is shown again only while a sync runs.
                                if (isSync == true) {
                                    progressLayout.setVisibility(View.VISIBLE);
                                }
                                underlingBtn.setVisibility(View.VISIBLE);
                                allDocsAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {

                            }
                });
                deleteDocDialog.show();
            } else {
                ToastUtil.showLollipopToast(getApplicationContext().getResources()
                        .getString(R.string.main_unselected), getApplicationContext());
            }
            break;
        case R.id.d_doc_share_btn:
            shareDocs(allDocsList);
            break;
        case R.id.d_doc_allpick_btn:

            // With an empty list the button only shows a toast.
            if (allDocsList.size() == 0) {
                ToastUtil.showLollipopToast(getString(R.string.file_not_exist), this);
                return;
            }

            // The button toggles between selecting and clearing every document, and updates its
            // check icon and the count text to match.
            if (isSelectAll == false) {
                isSelectAll = true;
                allDocsList.selectAll();

                findViewById(R.id.d_doc_all_check).setBackgroundResource(
                        R.drawable.d_child_group_top_check_all);
            } else {
                isSelectAll = false;
                findViewById(R.id.d_doc_all_check).setBackgroundResource(
                        R.drawable.d_child_group_top_un_check_all);

                allDocsList.unSelectAll();
            }
        allDocsAdapter.notifyDataSetChanged();
        checkedCountTv.setText(allDocsList.checkedNum + " ");

            break;
        case R.id.btn_my_underling_doc:
            Intent underlingIntent = new Intent(this,
                    MyUnderlingActivity.class);
            underlingIntent.putExtra("fromWhere", "docmatter");
            startActivity(underlingIntent);
            break;
        case R.id.d_sync_cancel_btn:
            // Confirming the cancel sets cancleSync and starts a thread that waits, behind a
            // progress dialog, until the sync ends or the timeout passes.
            myAlertDialog = new MyAlertDialog(this,
                    MyDocMainActivity.this.getResources().getString(R.string.d_sync_cancle),
                    MyDocMainActivity.this.getResources().getString(R.string.d_sync_cancel_content),
                    true, false, new MyAlertDialog.OnMyAlertDialogClickListener() {

                        @Override
                        public void onConfrim() {
                            cancleSync = true;
                            myAlertDialog.dismiss();
                            tasksView.setStartSyncFlag(false);

                            myProgressDialog = new MyProgressBarDialog(MyDocMainActivity.this,
                                    MyDocMainActivity.this.getResources()
                                            .getString(R.string.d_cancel_sync), false, false);
                            myProgressDialog.show();

                            final long currentTime = System.currentTimeMillis();
                            laterTime = 0;
                            new Thread() {

                                @Override
                                public void run() {

                                    // Polls every 500 ms while both flags hold. The elapsed time
                                    // is divided into whole seconds, so the timeout fires only
                                    // after more than 10 full seconds: at 10,900 ms the value is
                                    // 10 and the wait goes on, at 11,000 ms it is 11 and
                                    // cancleSync is cleared, which ends the loop.
                                    while (cancleSync && isSync) {
                                        try {
                                            sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        laterTime = System.currentTimeMillis();

                                        Log.d("laterTime", laterTime + "<>" + currentTime);

                                        if ((laterTime - currentTime) / 1000 > 10) {
                                            cancleSync = false;
                                        }

                                    }

                                    // The dialog is dismissed on the main thread once the wait
                                    // ends, whichever condition ended it.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            myProgressDialog.dismiss();
                                        }
                                    });
                                }
                            }.start();
                        }

                        @Override
                        public void onCancel() {
                            myAlertDialog.dismiss();
                        }
                    });
            myAlertDialog.show();
            break;
        case R.id.d_main_sort_layout:
            mMoreOption.dismiss();
            showSortDialog();
            break;
        case R.id.d_sync_back_btn:
            // Leaving the sync screen works like the back key there: the view switches after 300
            // ms, and the list reloads if a sync has finished.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    whichActivity = 1;
                    syncActivityLayout.setVisibility(View.GONE);
                    mainActivityLayout.setVisibility(View.VISIBLE);
                }
            }, 300);
            if (isSyncFlag == true) {
                isSyncFlag = false;
                getDataAndFreshUINoProgressBar();
            }
            break;
        case R.id.d_sync_btn:

            // Sync starts only if Utils.isMobileConnected passes; otherwise a no-network toast is
            // shown and nothing starts.
            if (!Utils.isMobileConnected(this)) {
                ToastUtil.showLollipopToast(getString(R.string.main_No_network), this);
                return;
            }

            // Swaps the sync button for cancel, then clears the last finish count and any stored
            // HTTP error before starting, because the sync task checks HttpUtils.httpError for an
            // empty value before each later step.
            syncBtn.setVisibility(View.GONE);
            syncCancelBtn.setVisibility(View.VISIBLE);

            syncFinishCount = 0;
            isSyncFlag = false;

            tasksView.setStartSyncFlag(true);
            HttpUtils.httpError = "";

            syncLoadData();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

        case ACTIVITY_REQUEST_SEARCH_DOC: {
            // Labels are always reloaded here; the list is reloaded only when isModified is true.
            allLabelList.clear();
            allLabelList = BizcardManager.get(this).getAllLabels();
            if (data != null) {
                boolean isModify = data.getBooleanExtra("isModified", false);
                if (isModify) {
                    getDataAndFreshUI();
                }
            }
            break;
        }

        case REQUEST_CODE_IMAGE_CAPTURE:
            // The captured image name is handed to DRecognize as a one-element list, with groupId
            // passed as a long.
            if (resultCode == Activity.RESULT_OK) {
                Intent aRecognize = new Intent(this, DRecognize.class);
                Log.d("imageName", "imageName========>" + imageName);
                ArrayList<String> imagesName = new ArrayList<String>();
                imagesName.add(imageName);
                aRecognize.putStringArrayListExtra("imagesName", imagesName);
                aRecognize.putExtra("fromCamera", true);
                aRecognize.putExtra("ScreenChangetype", 0);
                aRecognize.putExtra("imageImport", true);
                aRecognize.putExtra("groupId", (long) 1);
                startActivityForResult(aRecognize, REQUEST_CODE_RECOG);
            }
            break;

        case REQUEST_CODE_GET_IMAGE:
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String filePath = "";
                    // For content URIs the file path comes from the DATA column of a media query;
                    // for other schemes the URI's path is used directly. A query with no rows
                    // leaves the path empty.
                    Uri uriData = data.getData();
                    String scheme = uriData.getScheme();
                    if ("content".equals(scheme)) {
                        ContentResolver localContentResolver = getContentResolver();
                        String[] columns = {
                                MediaStore.Images.ImageColumns.MIME_TYPE,
                                MediaStore.Images.ImageColumns.DATA
                        };
                        Cursor rets = localContentResolver.query(uriData, columns, null, null, null);
                        if (rets != null && rets.getCount() > 0) {
                            rets.moveToFirst();
                            rets.getString(0);
                            filePath = rets.getString(1);
                        }
                        if (rets != null) {
                            rets.close();
                        }
                    } else {
                        filePath = uriData.getPath();
                        String Extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(Extension);
                    }

                    // An empty path or a missing file gives length 0, which is reported as a
                    // missing image.
                    long imgLength = new File(filePath).length();

                    if (imgLength == 0) {
                        ToastUtil.showLollipopToast(
                                getString(R.string.gal_load_error_image_not_exists), this);
                        return;
                    }

                    if (imgLength > 0) {
                        // The image must fit in the free external storage space for the copy to go
                        // ahead.
                        if (imgLength > App.getExternalMemoryAvailableSize()) {
                            ToastUtil.showLollipopToast(getString(R.string.gal_load_error_full),
                                    this);
                            return;
                        }
                    }

                    // 8 MB
                    if (imgLength > 8388608L) {
                        ToastUtil.showLollipopToast(getString(R.string.gal_load_large_image), this);
                        return;
                    }

                    // The copy gets a new name, stored in imageName so the capture branch can pass
                    // it on.
                    imageName = FileUtil.newPictureName() + "_1";

                    int copyType = FileUtil.safeCopyFilesExGal(filePath, imageName);

                    // Copy result 1 continues as a capture: this method is called again with
                    // REQUEST_CODE_IMAGE_CAPTURE and RESULT_OK, which starts recognition on the
                    // copy. Results 2 and 3 show their own toasts, and any other value shows the
                    // generic no-image toast.
                    switch (copyType) {
                    case 1:
                        onActivityResult(REQUEST_CODE_IMAGE_CAPTURE, Activity.RESULT_OK, null);
                        break;
                    case 2:
                        ToastUtil.showLollipopToast(getString(R.string.gal_load_error_small), this);
                        break;
                    case 3:
                        ToastUtil.showLollipopToast(getString(R.string.gal_load_error_exists), this);
                        break;
                    default:
                        ToastUtil.showLollipopToast(getString(R.string.gal_load_error_no_image),
                                this);
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showLollipopToast(getString(R.string.gal_load_error_no_image), this);
                }
            }
            break;
        case REQUEST_CODE_CAMERA:
            if (data != null) {
                boolean isModify = data.getBooleanExtra("isModified", false);
                if (isModify) {
                    getDataAndFreshUI();
                }
            }
            break;
        case REQUEST_CODE_RECOG:
            // Recognition results reload both the labels and the list when the document or its
            // marks changed.
            if (data != null) {
                boolean isModify = data.getBooleanExtra("isModified", false);
                boolean isUpdateMark = data.getBooleanExtra("isUpdateMark", false);
                if (isModify || isUpdateMark) {
                    allLabelList.clear();
                    allLabelList = BizcardManager.get(this).getAllLabels();
                    getDataAndFreshUI();
                }
            }
            break;
        case REQUEST_CODE_LABEL:
            // If the current label no longer exists after label management, the filter falls back
            // to DOC_LABEL_ALL and the list reloads. If it still exists, only its name is
            // refreshed.
            allLabelList.clear();
            allLabelList = BizcardManager.get(this).getAllLabels();
            boolean isDelete = true;
            for (DLabel dl : allLabelList) {
                if (labelId == dl.getLabelId()) {
                    isDelete = false;
                    labelNameTv.setText(dl.getLabelName());
                    break;
                }
            }
            if (isDelete) {
                labelId = BizcardManager.DOC_LABEL_ALL;
                labelNameTv.setText(getString(R.string.label_all));
                getDataAndFreshUI();
            }
            break;
        case 100:
            if (data != null) {

                // Results for code 100 reload when the child reports an update, a new file or
                // changed marks; isRename on its own causes no reload.
                boolean isUpdata = data.getBooleanExtra("isUpdata", false);
                boolean isRename = data.getBooleanExtra("isRename", false);
                boolean isNewFile = data.getBooleanExtra("isNewFile", false);
                boolean isUpdateMark = data.getBooleanExtra("isUpdateMark", false);

                if (isUpdata || isNewFile || isUpdateMark) {
                    getDataAndFreshUI();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Reads a whole file into a byte array. A file longer than Integer.MAX_VALUE throws
     * IOException. Any failure during reading, including a short read, is caught and null is
     * returned instead, and the stream is closed in every case.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        long length = file.length();
        if (length > Integer.MAX_VALUE) {
            is.close();

            throw new IOException("File is to large " + file.getName());
        }

        byte[] bytes = new byte[(int) length];

        try {
            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than requested, so the loop continues from offset until
            // the array is full or read returns -1. A 10-byte file read as 6 bytes and then 4 ends
            // with offset 10.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
            // A file that ends early leaves offset below the array length. The exception thrown
            // here is caught below, so the caller receives null.
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }
        }

        catch (Exception e) {
            bytes = null;
        } finally {
            is.close();

            return bytes;
        }
    }


    /**
     * Handles row taps. When the adapter's psFlag is set, the tap only clears it. In selection
     * mode the tap toggles the row and updates the count. Otherwise it opens DNewDocEditActivity
     * for that row's id.
     */
    public void onClick(View parent, View view, int postion, int which) {
        switch (which) {
        case R.id.d_doc_item:
            MobclickAgent.onEvent(this, "d_main_click_docs");
            if (allDocsAdapter.getPsFlag() == -1) {
                if (isChecked == true) {
                    if (allDocsList.isChecked(postion)) {
                        allDocsList.setChecked(postion, false);
                    } else {
                        allDocsList.setChecked(postion, true);
                    }
                    allDocsAdapter.notifyDataSetChanged();
                    checkedCountTv.setText(allDocsList.checkedNum + " ");
                } else {
                    long thisClick = System.currentTimeMillis();
                    // Taps less than a second apart are ignored: a tap at 5,000 ms after one at
                    // 4,400 ms differs by 600 and opens nothing. Because of Math.abs, a clock that
                    // moved back by a second or more also lets the tap through.
                    if (Math.abs(thisClick - lastClickSecond) >= 1000) {
                        lastClickSecond = thisClick;
                        Intent aBizcardEdit = new Intent(this, DNewDocEditActivity.class);
                        String bizId = String.valueOf(allDocsList.get(postion).id);
                        aBizcardEdit.putExtra("fromCamera", false);
                        aBizcardEdit.putExtra("bizId", bizId);
                        // 从搜索中点击的数据
                        if (isSearch) {
                            // A tap made during search also passes the adapter's search string.
                            // Both paths use the same request code.
                            aBizcardEdit.putExtra("isSearch", true);
                            aBizcardEdit.putExtra("searchword", allDocsAdapter.getSearchString());
                            startActivityForResult(aBizcardEdit, ACTIVITY_REQUEST_SEARCH_DOC);
                        } else {
                            startActivityForResult(aBizcardEdit, ACTIVITY_REQUEST_SEARCH_DOC);
                        }
                    }
                }
            } else {
                allDocsAdapter.clearPsFlagAndFreshUI();
            }

            break;
        }
    }

    @Override
    public void onDrop(View parent, View view, int postion, int which) {
        final int pos = postion;
        switch (which) {
        case R.id.d_doc_drop:

            if (pos == -1) {
                return;
            } else {
                allDocumentsListView.post(new Runnable() {
                    public void run() {
                        allDocumentsListView.smoothScrollToPosition(pos);
                    }
                });
            }

            break;
        }
    }

    private boolean isLongClick = false;
    /**
     * A long press on an unchecked row enters selection mode with that row checked. A long press
     * on a row that is already checked does nothing.
     */
    public void onLongClick(View parent, View view, int postion, int which) {
        isLongClick = true;
        if (!allDocsList.get(postion).isChecked) {
            isChecked = true;
            underlingBtn.setVisibility(View.GONE);
            longClickTopLayout.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.GONE);
            mMoreLayout.setVisibility(View.GONE);
            searchImageButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            noAddFolderRayMenu.setVisibility(View.GONE);
            allDocsList.setChecked(postion, true);
            checkedCountTv.setText(allDocsList.checkedNum + " ");
            if (allDocsAdapter != null) {
                allDocsAdapter.setChecked(true);
                allDocsAdapter.clearPsFlagAndFreshUI();
            }
        }

    }

    @Override
    public void shareWord(int postion) {
    }

    @Override
    public void sharePdf(int postion) {
        shareExportPDF(allDocsList.get(postion));
    }

    @Override
    public void shareTXT(int postion) {
        shareExportTXT(allDocsList.get(postion));
    }

    /**
     * Shares a document's text as a file. A stored path with isNewCreateTXT 0 is shared as it is.
     * Otherwise the text is written on a worker thread, and the path is saved to the database
     * before sharing.
     */
    public void shareExportTXT(final Document bizcard) {
        if (bizcard.txtPath != null && !"".equals(bizcard.txtPath)&& bizcard.isNewCreateTXT == 0) {
            File file = new File(bizcard.txtPath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra("subject", bizcard.docTitle);
            intent.putExtra("body",
                    this.getResources().getString(R.string.d_come_from_flag)); // 邮件正文
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("application/octet-stream");
            startActivity(intent);
        } else {
            String txtDir = App.SDCARD_BASE_PATH + "/" + "txt_ocr";
            // The file name is the title plus createDate with '-', spaces and ':' removed, so a
            // createDate in yyyy-MM-dd HH:mm:ss form gives title_yyyyMMddHHmmss.txt.
            String stime = bizcard.createDate.replace("-", "").replace(" ", "").replace(":", "");
            final String txtPath = txtDir + "/" + bizcard.docTitle + "_"
                    + stime+".txt";
            File f = new File(txtDir);
            if (!f.exists()) {
                // mkdir creates only the last directory, so App.SDCARD_BASE_PATH itself must
                // already exist.
                f.mkdir();
            }
            myProgressDialog = new MyProgressBarDialog(this, getResources().getString(R.string.generate_txt), true, false);
            myProgressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.writeFile(txtPath,bizcard.docContent);
                    // The dialog cancel, the database update and the share intent all run on the
                    // main thread after the write finishes.
                    MyDocMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myProgressDialog.cancel();
                            bizcard.txtPath = txtPath;
                            bizcard.isNewCreateTXT = 0;
                            BizcardManager.get(MyDocMainActivity.this).doc_updateBizcard(bizcard);
                            File file = new File(bizcard.txtPath);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra("subject", bizcard.docTitle);
                            intent.putExtra(
                                    "body",
                                    MyDocMainActivity.this.getResources().getString(
                                            R.string.d_come_from_flag)); // 邮件正文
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
     * Shares one document as a PDF. The OCR image file must exist. The PDF is rebuilt when there
     * is no path, the file is gone or isNewCreatePDF is 1; otherwise the existing file is shared
     * directly.
     */
    public void shareExportPDF(final Document bizcard) {
        if (bizcard.ocrImagePath == null || "" == bizcard.ocrImagePath || !(new File(bizcard.ocrImagePath).exists())) {
            ToastUtil.showLollipopToast(getString(R.string.file_not_exist), this);
        } else {
            if (mOcrEngine == null) {
                mOcrEngine = new DOcrEngine(this);
            }
            if (bizcard.pdfPath == null || "" == bizcard.pdfPath
                    || !(new File(bizcard.pdfPath).exists())
                    || bizcard.isNewCreatePDF == 1) {
                myProgressDialog = new MyProgressBarDialog(this, getResources().getString(
                        R.string.generate_pdf), true, false);
                myProgressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // OCR character data for the image is loaded and attached to the document
                        // before the PDF is generated.
                        List<DCharacterInfo> characterInfoList = BizcardManager.get(
                                MyDocMainActivity.this).docGetOcrData(bizcard.ocrImagePath);
                        bizcard.allcharacterInfos = characterInfoList;
                        // Generation runs on a worker thread. The result goes to handler case DConst.SHARE_GENERATE_PDF_RESULT,
                        // which updates the database and starts the share on the main thread.
                        String pdfResult = mOcrEngine.generatePDF(bizcard);
                        bizcard.pdfPath = pdfResult;
                        Message message = new Message();
                        message.obj = bizcard;
                        message.what = DConst.SHARE_GENERATE_PDF_RESULT;
                        handler.sendMessage(message);
                    }
                }).start();
            } else {
                File file = new File(bizcard.pdfPath);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra("subject", bizcard.docTitle);
                intent.putExtra("body",
                                this.getResources().getString(R.string.d_come_from_flag)); // 邮件正文
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.setType("application/octet-stream");
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the sort choice with the stored order preselected; an unknown stored value preselects
     * index 0. A choice is applied after a 200 ms pause on a worker thread, and then, on the main
     * thread, the order is logged, saved and the list reloaded.
     */
    private void showSortDialog(){
        int sortNum = 0;
        switch (PreferencesBCR.getSortType(this)) {
        case BizcardManager.SORT_TYPE_NAME_ASC:
            sortNum = 0;
            break;
        case BizcardManager.SORT_TYPE_NAME_DESC:
            sortNum = 1;
            break;
        case BizcardManager.SORT_TYPE_DATE_ASC:
            sortNum = 2;
            break;
        case BizcardManager.SORT_TYPE_DATE_DESC:
            sortNum = 3;
            break;
        }
        LollipopDialog dialog = new LollipopDialog(this, new LollipopDialog.OnLollipopDialogCallBackListener() {
            @Override
            public void onLollipopDialogResult(String text, final int position) {
                // The finally block posts the update even if the sleep is interrupted, so an
                // interrupted pause still applies the choice.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            return;
                        } finally {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Positions follow getSortTypeData: 0 is A to Z, 1 is Z to A,
                                    // 2 is old to new, 3 is new to old.
                                    switch (position) {
                                    case 0:
                                        {
                                            MobclickAgent.onEvent(MyDocMainActivity.this,"d_main_sort_A_Z");
                                            sortType = BizcardManager.SORT_TYPE_NAME_ASC;
                                            PreferencesBCR.saveSortType(MyDocMainActivity.this,sortType);
                                            getDataAndFreshUI();
                                }
                                            break;
                                    case 1:
                                        {
                                            MobclickAgent.onEvent(MyDocMainActivity.this,"d_main_sort_Z_A");
                                            sortType = BizcardManager.SORT_TYPE_NAME_DESC;
                                            PreferencesBCR.saveSortType(MyDocMainActivity.this,sortType);
                                            getDataAndFreshUI();
                            }
                                            break;
                                    case 2:
                                        {
                                            MobclickAgent.onEvent(MyDocMainActivity.this,"d_main_sort_old_new");
                                            sortType = BizcardManager.SORT_TYPE_DATE_ASC;
                                            PreferencesBCR.saveSortType(MyDocMainActivity.this,sortType);
                                            getDataAndFreshUI();
                                }
                                            break;
                                    case 3:
                                        {
                                            MobclickAgent.onEvent(MyDocMainActivity.this,"d_main_sort_new_old");
                                            sortType = BizcardManager.SORT_TYPE_DATE_DESC;
                                            PreferencesBCR.saveSortType(MyDocMainActivity.this,sortType);
                                            getDataAndFreshUI();
                                        }
                        break;
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        }, getString(R.string.main_sort), getSortTypeData(), R.style.myDialogTheme, sortNum, true);
        dialog.show();
    }

    /**
     * Returns the dialog labels in the same order as the positions handled in showSortDialog, so a
     * change to the order here needs the matching change to both switches there.
     */
    public List<String> getSortTypeData() {
        List<String> result = new ArrayList<String>();
        result.add(getString(R.string.main_from_A_to_Z));
        result.add(getString(R.string.main_from_Z_to_A));
        result.add(getString(R.string.main_old_to_new));
        result.add(getString(R.string.main_new_to_old));
        return result;
    }

    private void onMore() {
        if (mMoreOption.isShowing()) {
            mMoreOption.dismiss();
        } else {
            mMoreOption.showAsDropDown(mMoreLayout,
                    0, Utils.dip2px(this, -50));
        }
    }

    private void showViewSelectDialog() {
        ViewSelectPopupWindow viewSelect = new ViewSelectPopupWindow(
                this, new ViewSelectPopupWindow.OnViewSelectPopupWindowClickListener() {
                    @Override
                    public void onButtonClick(int clickItem) {

                    }

                });
        viewSelect.showAsDropDown(findViewById(R.id.ll_btn_view), 0, DensityUtil.dip2px(this, 4));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        tempSearchText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isSearch) {

            if (s.toString() == null || s.toString().trim().equals("")) {

                allDocumentsListView.setVisibility(View.GONE);
                searchResultLayout.setVisibility(View.VISIBLE);
                allNotFindDocsLayout.setVisibility(View.VISIBLE);
                searchDel.setVisibility(View.INVISIBLE);
            } else {
                searchDel.setVisibility(View.VISIBLE);
                if (StringUtil.containsEmoji(s.toString())) {
                    searchEditText.setText(tempSearchText);
                } else {
                    searchFilter(s.toString().trim());
                }
            }
        }
    }

    /**
     * Rebuilds allDocsList from docListCache with the documents whose title, content or note
     * contains the keyword, ignoring case, and skips a null content; "inv" matches the title
     * "Invoice". An empty result shows the not-found layout; otherwise the list is shown and the
     * adapter receives the keyword.
     */
    private void searchFilter(String keyWord) {
        allDocsList.clear();
        for (Document bizcard : docListCache) {
            if (bizcard.docTitle.toUpperCase().contains(keyWord.toUpperCase())
                    || (bizcard.docContent != null && bizcard.docContent.toUpperCase().contains(
                            keyWord.toUpperCase())) || bizcard.note.toUpperCase().contains(
                            keyWord.toUpperCase())) {//过滤条件
                allDocsList.add(bizcard);
            }
        }
        grayLayout.setVisibility(View.GONE);
        if (allDocsList.size() == 0) {
            searchResultLayout.setVisibility(View.VISIBLE);
            allNotFindDocsLayout.setVisibility(View.VISIBLE);
            allDocumentsListView.setVisibility(View.GONE);

        } else {
            searchResultLayout.setVisibility(View.GONE);
            allNotFindDocsLayout.setVisibility(View.GONE);
            allDocumentsListView.setVisibility(View.VISIBLE);


            if (allDocsAdapter != null) {

                // Each '.' gets a backslash before the keyword goes to the adapter, so "v1.2"
                // becomes "v1\.2".
                String s = keyWord;
                if (s.indexOf(".") != -1) {
                    s = keyWord.replace(".", "\\.");
                }
                allDocsAdapter.setSearchString(s);
                allDocsAdapter.clearPsFlagAndFreshUI();
            }
        }
    }

    /**
     * Leaves search, restores the normal toolbar and the full list, and hides the soft keyboard.
     */
    public void closeSearch() {
        // isSearch is cleared before the box is emptied, so the text watcher ignores that change
        // and does not show the not-found layout.
        isSearch = false;
        labelLayout.setVisibility(View.VISIBLE);
        mMoreLayout.setVisibility(View.VISIBLE);
        searchImageButton.setVisibility(View.VISIBLE);
        // The drawer progress is shown again only while a sync runs.
        if (isSync == true) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        allDocumentsListView.setVisibility(View.VISIBLE);
        underlingBtn.setVisibility(View.VISIBLE);
        noAddFolderRayMenu.setVisibility(View.VISIBLE);
        grayLayout.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.GONE);
        mainSearchArea.setVisibility(View.GONE);
        searchEditText.setText("");
        searchDel.setVisibility(View.INVISIBLE);
        InputMethodManager closeIMM = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        closeIMM.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        // 恢复docsList显示
        allDocsList.clear();
        // docListCache still holds every document of the label, so copying it back undoes the
        // filter without a database query.
        allDocsList.addAll(docListCache);
        allDocsAdapter.setSearchString("");
        allDocsAdapter.clearPsFlagAndFreshUI();
    }

    /**
     * Asks how to share the checked documents. With one checked, positions 0 to 2 are picture,
     * text and PDF. With more, positions 0 and 1 are picture and text, position 2 builds one
     * combined PDF and position 3 one PDF per document, in the order getShareWayData lists them.
     */
    private void shareDocs(final DocumentList docsList) {
        if (docsList.checkedNum > 0) {
            if (docsList.checkedNum == 1) {
                LollipopDialog dialog = new LollipopDialog(this, new LollipopDialog.OnLollipopDialogCallBackListener() {
                    @Override
                    public void onLollipopDialogResult(String text, int position) {
                        switch (position) {
                        case 0:
                            generateFileDialog = new MyProgressBarDialog(
                                    MyDocMainActivity.this,
                                    getResources().getString(R.string.main_waitmonment), true, false);
                            generateFileDialog.show();
                            whichid = 0;
                            // Image URIs are collected on a worker thread and sent to handler with
                            // what 5, where case 5 starts the share.
                            new Thread(new Runnable() {
                                public void run() {
                                    ArrayList<Uri> uris = docsList
                                            .getCheckedImgUri();
                                    generateFileDialog.cancel();
                                    Message shareMsg2 = new Message();
                                    shareMsg2.what = 5;
                                    shareMsg2.obj = uris;
                                    handler.sendMessage(shareMsg2);
                                }
                            }).start();
                            break;
                        case 1:
                            whichid = 1;
                            shareExportTXTs(docsList);
                            break;
                        case 2:
                            shareOneToOnePDF(docsList);
                            break;
                        }
                    }

                }, getResources().getString(R.string.share_title), getShareWayData(docsList.checkedNum),
                        R.style.myDialogTheme, 0, false);
                dialog.show();
            } else {
                LollipopDialog dialog = new LollipopDialog(this, new LollipopDialog.OnLollipopDialogCallBackListener() {
                    @Override
                    public void onLollipopDialogResult(String text, int position) {
                        switch (position) {
                        case 0:
                            generateFileDialog = new MyProgressBarDialog(
                                    MyDocMainActivity.this,
                                    getResources().getString(R.string.main_waitmonment), true, false);
                            generateFileDialog.show();
                            whichid = 0;
                            new Thread(new Runnable() {
                                public void run() {
                                    ArrayList<Uri> uris = docsList
                                            .getCheckedImgUri();
                                    generateFileDialog.cancel();
                                    Message shareMsg2 = new Message();
                                    shareMsg2.what = 5;
                                    shareMsg2.obj = uris;
                                    handler.sendMessage(shareMsg2);
                                }
                            }).start();
                            break;
                        case 1:
                            whichid = 1;
                            shareExportTXTs(allDocsList);
                            break;
                        case 2:
                            shareMoreToOnePDF(allDocsList);
                            break;
                        case 3:
                            shareOneToOnePDF(allDocsList);
                            break;
                }
                    }
                }, getResources().getString(R.string.share_title), getShareWayData(docsList.checkedNum),
                        R.style.myDialogTheme, 0, false);
                dialog.show();
        }

        } else {
            ToastUtil.showLollipopToast(getApplicationContext().getResources().getString(R.string.main_unselected), getApplicationContext());
        }
    }

    /**
     * Builds the option list for shareDocs: two fixed entries, then two PDF entries when more than
     * one document is checked or one entry otherwise, which keeps the positions aligned with the
     * switch cases there.
     */
    private List<String> getShareWayData(int checkNum) {
        List<String> result = new ArrayList<String>();
        result.add(this.getResources().getString(R.string.doc_picture));
        result.add(this.getResources().getString(R.string.d_export_txt));
        if (checkNum > 1) {
            result.add(this.getResources().getString(R.string.d_share_one_pdf));
            result.add(this.getResources().getString(R.string.d_share_more_pdf));
        } else {
            result.add(this.getResources().getString(R.string.d_export_pdf));
        }
        return result;
    }

    /**
     * Shares the text files of the checked documents in one ACTION_SEND_MULTIPLE intent. On a
     * worker thread, each checked document reuses its saved file unless the path is missing, the
     * file is gone or isNewCreateTXT is 1; in those cases the file is rewritten and the new path
     * saved to the database.
     */
    public void shareExportTXTs(final List<Document> docList) {
        myProgressDialog = new MyProgressBarDialog(this, getResources().getString(R.string.generate_txt), true, false);
        myProgressDialog.show();
            final String txtDir = App.SDCARD_BASE_PATH + "/" + "txt_ocr";
            File f = new File(txtDir);
            if (!f.exists()) {
                f.mkdir();
            }
        final ArrayList<Uri> txtPathsList = new ArrayList<Uri>();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String txtResult = "";
                    for (Document document : docList) {
                        if (document.isChecked) {
                            if (document.txtPath == null || "" == document.txtPath
                                    || !(new File(document.txtPath).exists()) || document.isNewCreateTXT == 1) {
                                String stime = document.createDate.replace("-", "").replace(" ", "").replace(":", "");
                                String txtPath = txtDir + "/"+ document.docTitle + "_" + stime
                                        + ".txt";
                                FileUtil.writeFile(txtPath, document.docContent);
                                document.txtPath = txtPath;
                                document.isNewCreateTXT = 0;
                                txtResult = txtPath;
                                BizcardManager.get(MyDocMainActivity.this).doc_updateBizcard(document);
                            } else {
                                txtResult = document.txtPath;
                            }
                            // Only a non-empty path adds a URI, and unchecked documents add
                            // nothing.
                            if (txtResult != null && !"".equals(txtResult)) {
                                txtPathsList.add(Uri.fromFile(new File(txtResult)));
                            }
                        }
                    }
                    MyDocMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (myProgressDialog != null) {
                                myProgressDialog.cancel();
                            }
                            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            intent.putExtra(
                                    "subject",
                                    MyDocMainActivity.this.getResources().getString(
                                            R.string.d_come_from_flag));
                            intent.putExtra(
                                    "body",
                                    MyDocMainActivity.this.getResources().getString(
                                            R.string.d_come_from_flag));
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, txtPathsList);
                            intent.setType("application/octet-stream");
                            startActivity(intent);
                        }
                    });
                }
            }).start();
        }

    /**
     * Asks for a file name, builds one PDF in pdf_ocr from all checked documents, and shares it.
     * The suggested name is CombinedPDF followed by the current time as yyyyMMddHHmmss.
     */
    private void shareMoreToOnePDF(final DocumentList docList) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String initEditText = "CombinedPDF" + format.format(System.currentTimeMillis());
        loDialog = new LollipopDialogWithEditText(
                MyDocMainActivity.this, getResources().getString(R.string.d_dialog_pdf_title),
                getResources().getString(R.string.d_dialog_pdf_name), initEditText,
                true, true, new LollipopDialogWithEditText.OnLollipopDialogWithEditTextClickListener() {

                    @Override
                    public void onConfrim(String text) {
                        final String pdfDir = App.SDCARD_BASE_PATH + "/" + "pdf_ocr";
                        File f = new File(pdfDir);
                        if (!f.exists()) {
                            f.mkdir();
                        }
                        final String pdfPath = pdfDir + "/" + text + ".pdf";
                        // An empty name, a name containing an apostrophe, or a name whose PDF
                        // already exists shows a toast and leaves the dialog open for another try.
                        if("".equals(text)){
                            ToastUtil.showLollipopToast(getResources()
                                    .getString(R.string.d_dialog_pdf_title), MyDocMainActivity.this);
                        } else if (text.contains("'")) {
                            ToastUtil.showLollipopToast(getResources().getString(R.string.d_groupdoc_rename_invalid), MyDocMainActivity.this);
                        } else if (new File(pdfPath).exists()) {
                            ToastUtil.showLollipopToast(getResources().getString(R.string.d_duplicate_of_pdf_name), MyDocMainActivity.this);
                } else {
                    loDialog.dismiss();
                            isSuccessBatchPDF = true;
                            if (mOcrEngine == null) {
                                mOcrEngine = new DOcrEngine(MyDocMainActivity.this);
                            }
                            myProgressDialog = new MyProgressBarDialog(MyDocMainActivity.this, MyDocMainActivity.this.getResources().getString(
                                    R.string.generate_pdf), true, false);
                            myProgressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                                    int count = 0;
                            // startPdfs opens the combined file. Each checked document gets its
                            // OCR data and is appended with SavePdfs, and the first failure shows
                            // a toast and stops the loop. closePDFs runs whether or not the build
                            // succeeded, and the share starts only if isSuccessBatchPDF is still
                            // true.
                            if (mOcrEngine.startPdfs(pdfPath)) {
                                for (Document doc : docList) {
                                            count++;
                                            Log.d("count",count+""+doc.docTitle);
                                    if (doc.isChecked) {
                                        List<DCharacterInfo> DCharacterInfoList = BizcardManager.get(MyDocMainActivity.this).docGetOcrData(doc.ocrImagePath);
                                                doc.allcharacterInfos = DCharacterInfoList;
                                        if(!mOcrEngine.SavePdfs(doc)){
                                                    isSuccessBatchPDF = false;
                                                    runOnUiThread(new Runnable(){
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showLollipopToast(getString(R.string.d_batch_pdf_tip), MyDocMainActivity.this);
                                                        }
                                                    });
                                            break;
                                        }
                                    }
                                }
                            } else {
                                isSuccessBatchPDF = false;
                            }
                            mOcrEngine.closePDFs();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            myProgressDialog.dismiss();
                                            if(isSuccessBatchPDF){
                                                File file = new File(pdfPath);
                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                intent.putExtra(
                                                        "subject",
                                                        MyDocMainActivity.this.getResources().getString(
                                                                R.string.d_come_from_flag));
                                                intent.putExtra(
                                                        "body",
                                                        MyDocMainActivity.this.getResources().getString(
                                                                R.string.d_come_from_flag));
                                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                                intent.setType("application/octet-stream");
                                                startActivity(intent);
                                            }
                                        }
                                    });
                        }
                    }).start();
                }

            }

            @Override
            public void onCancel() {
                        }
                        }, false);
        loDialog.show();
    }

    /**
     * Builds or reuses one PDF per checked document on a worker thread and shares them together. A
     * PDF is rebuilt when its path is missing, the file is gone or isNewCreatePDF is 1, and the
     * new path is saved with updateDocPDF.
     */
    private void shareOneToOnePDF(final DocumentList docList){
        if (mOcrEngine == null) {
            mOcrEngine = new DOcrEngine(this);
        }
                myProgressDialog = new MyProgressBarDialog(this, getResources().getString(
                R.string.generate_pdf), true, false);
        myProgressDialog.show();
        final ArrayList<Uri> PDFPathsList = new ArrayList<Uri>();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                String pdfResult = "";
                            for (Document doc : docList) {
                                if (doc.isChecked) {
                                    if (doc.pdfPath == null || "" == doc.pdfPath
                                            || !(new File(doc.pdfPath).exists())
                                            || doc.isNewCreatePDF == 1) {
                                        List<DCharacterInfo> characterInfoList = BizcardManager.get(MyDocMainActivity.this)
                                                .docGetOcrData(doc.ocrImagePath);
                                        doc.allcharacterInfos = characterInfoList;
                                pdfResult = mOcrEngine.generatePDF(doc);
                                        doc.pdfPath = pdfResult;
                                        doc.isNewCreatePDF = 0;
                                        BizcardManager.get(MyDocMainActivity.this).updateDocPDF(doc);
                            } else {
                                pdfResult = doc.pdfPath;
                                    }
                            // A document whose result path is empty adds no URI and is left out of
                            // the share.
                            if (pdfResult != null && !"".equals(pdfResult)) {
                                PDFPathsList.add(Uri.fromFile(new File(pdfResult)));
                        }
                    }
                }
                        MyDocMainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (myProgressDialog != null) {
                                    myProgressDialog.cancel();
                            }
                                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                intent.putExtra(
                                        "subject",
                                        MyDocMainActivity.this.getResources().getString(
                                                R.string.d_come_from_flag));
                                intent.putExtra(
                                        "body",
                                        MyDocMainActivity.this.getResources().getString(
                                                R.string.d_come_from_flag));
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, PDFPathsList);
                                intent.setType("application/octet-stream");
                                startActivity(intent);
                            }
                        });
                    }
                }).start();
    }

    /**
     * Leaves selection mode: restores the normal toolbar and floating menu, unchecks every
     * document and resets the count text.
     */
    public void closeChecked() {
            isChecked = false;
            isSelectAll = false;
            longClickTopLayout.setVisibility(View.GONE);
            noAddFolderRayMenu.setVisibility(View.VISIBLE);
            underlingBtn.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            mMoreLayout.setVisibility(View.VISIBLE);
            searchImageButton.setVisibility(View.VISIBLE);
            if (isSync == true) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            allDocsAdapter.setChecked(false);
            allDocsList.unSelectAll();
            checkedCountTv.setText(allDocsList.checkedNum + " ");
            allDocsAdapter.notifyDataSetChanged();
    }

    /**
     * Name dialog for the combined PDF. It is kept in a field so its confirm callback can dismiss
     * it once a name is accepted.
     */
    LollipopDialogWithEditText loDialog = null;

    /**
     * 同步数据
     */
    private void syncLoadData() {

        // Runs one full sync. The progress counters are zeroed first because the handlers below
        // divide by numberupload + numberdown and add down and upload.
        numberdown = 0;
        numberupload = 0;
        down = 0;
        upload = 0;

        new AsyncTask<Void, Void, DSyncResult>() {
            // Upload progress: adds upload, the latest count stored by the download handler, to
            // this message's count, sets the bar to that share of numberupload + numberdown, then
            // stores its own count in down. With 4 uploads and 6 downloads, a download count of 3
            // and this message at 2 give 5 x 100 / 10 = 50%.
            Handler updataupload = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    final int num = upload + msg.arg1;
                    final int numcout = numberupload + numberdown;

                    FenvatiaLog.d("1=====>" + num + "<>" + numcout);

                    if (numcout != 0) {
                        tasksView.setProgress(num * 100 / numcout);
                    }

                    down = msg.arg1;
                }

            };
            // what 5 resets the bar to 0. Other messages work like the upload handler: they add
            // down to this message's count, set the percentage, and store their own count in
            // upload.
            Handler download = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 5) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                tasksView.setProgress(0);
                            }
                        });
                    } else {
                        final int num = down + msg.arg1;
                        final int numcout = numberupload + numberdown;

                        FenvatiaLog.d("2=====>" + num + "<>" + numcout);

                        if (numcout != 0) {
                            tasksView.setProgress(num * 100 / numcout);
                        }

                        upload = msg.arg1;
                    }
                }

            };

            Handler groupUpdata = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {

                    }
                }
            };

            Handler groupDown = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                    }
                }
            };

            // Steps run in order, each depending on the one before: labelStart; labelEngine and
            // labelMapping when a sync type comes back; docStart if the mapping succeeded; then
            // docUpload and docFinish only while HttpUtils.httpError stays empty. If the run stops
            // before docStart, the result is null and onPostExecute takes the failure path.
            protected DSyncResult doInBackground(Void... params) {
                DSyncResult syncResult = null; //同步结果类
                //启动循环同步进度条 num展示百分比
                startMainDrawlayerSyncThread();
                // 请求标签和分类基本数据
                ReturnData returnData = SrvDocSyncAPI.labelStart(MyDocMainActivity.this);

                if (returnData.getSyncType() != null) {
                    // 标签分类数据同步
                    ArrayList<DMapping> labelMappingList = SrvDocSyncAPI.labelEngine(
                            MyDocMainActivity.this, returnData, groupUpdata, groupDown);
                    // 标签分类数据返回结果
                    boolean rets = SrvDocSyncAPI.labelMapping(MyDocMainActivity.this,returnData, labelMappingList);

                    if (rets) {
                        // 请求服务器名片基本数据
                        syncResult = SrvDocSyncAPI.docStart(MyDocMainActivity.this, returnData,
                                updataupload, download);

                        // 本地名片数据信息保存以及上传
                        if ("".equals(HttpUtils.httpError)) {
                            try {
                                // The upload result is merged into syncResult, the object that
                                // onPostExecute reads.
                                syncResult.merge(SrvDocSyncAPI.docUpload(MyDocMainActivity.this,
                                        syncResult.getIds(), returnData, updataupload));
                            } catch (Exception e) {
                                // An upload or finish exception clears cancleSync, and the task
                                // still returns the result it has.
                                e.printStackTrace();
                                cancleSync = false;
                            }
                        }

                        if ("".equals(HttpUtils.httpError)) {
                            try {
                                SrvDocSyncAPI
                                        .docFinish(MyDocMainActivity.this, returnData, updataupload);
                            } catch (Exception e) {
                                cancleSync = false;
                            }
                        }
                    }
                }
                return syncResult;
            }

            protected void onPreExecute() {
                super.onPreExecute();
                // isSync is set on the main thread before doInBackground starts the drawer
                // progress thread, so that thread's loop does not stop straight away.
                isSync = true;
            }

            protected void onPostExecute(DSyncResult result) {

                // Counters are cleared first so the next sync starts from zero; setsync(0) and
                // doc_setsync are then called on the two sync helpers.
                numberdown = 0;
                numberupload = 0;
                down = 0;
                upload = 0;

                SrvDocSyncAPI.syncResult1.setsync(0);
                BizcardManager.doc_setsync();


                if (result != null) {
                    syncCancelBtn.setVisibility(View.INVISIBLE);
                    syncreu = result;
                    // Totals combine the result's upload and download counts with the static extra
                    // counters: 2 new up, 1 new down, no updates and 1 delete up give 4. A total
                    // of 0 sets the bar to 100, so the finish dialog uses the finished title.
                    int add = syncreu.getUpNCount() + syncreu.getDownNCount() + addCount + addCount1;
                    int upd = syncreu.getUpUCount() + syncreu.getDownUCount() + updCount + updCount1;
                    int del = syncreu.getUpDCount() + syncreu.getDownDCount() + delCount + delCount1;

                    int count = add + upd + del;
                    Log.i("count", add + "," + upd + "," + del);

                    if (count == 0) {
                        tasksView.setProgress(100);
                    }

                    // The stored sync time is the date as yyyy-MM-dd followed by the weekday text
                    // from Utils.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String time = sdf.format(System.currentTimeMillis());
                    String week = Utils.getWeekOfDate(MyDocMainActivity.this);

                    BcrPreference.saveDSynctime(MyDocMainActivity.this, time + " " + week);
                    BcrPreference.saveDSyncSuccessCount(MyDocMainActivity.this, count);

                    lastSyncTime.setText(BcrPreference.getDSynctime(MyDocMainActivity.this));
                    lastSyncCount.setText(BcrPreference.getDSyncSuccessCount(MyDocMainActivity.this)
                            + " "
                            + MyDocMainActivity.this.getResources()
                                    .getString(R.string.d_count_unit));
                    syncFinishCount = count;
                    // The finish dialog is built before cancleSync is cleared below, so a
                    // cancelled run can still get the cancel title.
                    showSyncFinishDialog();

                    delCount = 0;
                    addCount = 0;
                    updCount = 0;
                    delCount1 = 0;
                    addCount1 = 0;
                    updCount1 = 0;

                    upload = 0;
                } else {
                    // On failure, a pending HTTP error is cleared and a cancel flag is saved, then
                    // the sync screen is reset.
                    if (!HttpUtils.httpError.equals("")) {
                        HttpUtils.httpError = "";
                        BcrPreference.saveDCancle(MyDocMainActivity.this, true);
                    }

                    ToastUtil.showLollipopToast(
                            MyDocMainActivity.this.getString(R.string.main_Synchronization_failed),
                            MyDocMainActivity.this);
                    initSync();
                }

                // On the main screen the list reloads now. On the sync screen, isSyncFlag makes
                // leaving that screen do the reload instead.
                if (whichActivity == 1) {
                    MyDocMainActivity.this.getDataAndFreshUINoProgressBar();
                }

                isSync = false;
                cancleSync = false;
                isSyncFlag = true;

                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Same load as getDataAndFreshUI but without the blocking dialog; it is used after a sync.
     */
    public void getDataAndFreshUINoProgressBar() {
        new AsyncTask<Void ,Void ,DocsAndLabelListData>(){
            protected void onPreExecute() {

            }
            @Override
            protected DocsAndLabelListData doInBackground(Void... params) {
                return loadData();
            }

            @Override
            protected void onPostExecute(DocsAndLabelListData result) {
                freshUI(result);
            }
        }.execute();
    }

    /**
     * Keeps the small progress indicator on the main screen in step with the sync. Every 100 ms
     * while isSync holds, it copies tasksView's percentage into tv_drawer_sync and shows the
     * indicator only while the search button is visible, which is outside search and selection.
     * When isSync turns false it hides the indicator and the thread ends; an interrupt hides it,
     * but the loop goes on.
     */
    private void startMainDrawlayerSyncThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (isSync == false) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.rl_main_drawer_progress)
                                            .setVisibility(View.GONE);
                                }
                            });

                            break;
                        } else {
                            Thread.sleep(100);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (searchImageButton.getVisibility() == View.VISIBLE) {
                                        findViewById(R.id.rl_main_drawer_progress).setVisibility(
                                                View.VISIBLE);
                                    } else {
                                        findViewById(R.id.rl_main_drawer_progress).setVisibility(
                                                View.GONE);
                                    }
                                    TextView tv1 = (TextView) findViewById(R.id.tv_drawer_sync);
                                    tv1.setText(tasksView.getProgress() + "%");
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                findViewById(R.id.rl_main_drawer_progress).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Titles the result as finished at 100%, as cancelled below 100% while cancleSync is set, and
     * as interrupted otherwise, then fills in syncFinishCount. The dialog is not shown once the
     * activity is finishing.
     */
    private void showSyncFinishDialog() {
        String title = null;

        if (tasksView.getProgress() == 100) {
            title = this.getString(R.string.d_sync_finish);
        } else if (tasksView.getProgress() < 100 && cancleSync) {
            title = this.getString(R.string.d_sync_cancel);
        } else {
            title = this.getString(R.string.d_sync_interrupt);
        }

        String m = this.getResources().getString(R.string.d_sync_finish_content);
        String syncFinishContentData = String.format(m, syncFinishCount + "");
        // The resource text is parsed as HTML and then shown as plain text, so its markup is
        // dropped.
        Spanned source = Html.fromHtml(syncFinishContentData);

        myAlertDialog = new MyAlertDialog(this, title, source.toString(), true, false,
                new MyAlertDialog.OnMyAlertDialogClickListener() {

                    @Override
                    public void onConfrim() {
                        syncFinishCount = 0;
                    }

                    @Override
                    public void onCancel() {

                    }
                }, false);

        if (!this.isFinishing()) {
            myAlertDialog.show();
        }
    }

    /**
     * 恢复当前同步页面的初始状态
     */
    private void initSync() {
        // Called after a failed sync so the button can start a new run.
        syncBtn.setVisibility(View.VISIBLE);
        syncCancelBtn.setVisibility(View.INVISIBLE);
        tasksView.setProgress(0);
        tasksView.setStartSyncFlag(false);
    }

    private boolean clearDBData() {
        boolean flag = CoreDBProvider.getInstance().deleteAllConsumerGroup();
        if (flag) {
            flag = CoreDBProvider.getInstance().delAllConsumer();
        }
        return flag;
    }

    /**
     * Time of the cancel-wait thread's last poll; reset to 0 each time a cancel is confirmed.
     */
    long laterTime = 0;
}
