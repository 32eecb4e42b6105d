/*
 * Shows the user's own business card and lets them create, edit, share it and change their avatar.
 * On start, initData takes the card from the local database, or fetches it on a worker thread,
 * downloads its image, saves it, and fills the views on the UI thread. onClick opens dialogs that
 * start other activities: camera, gallery, crop, card editor and share targets. Their replies come
 * back through onActivityResult, which either rebuilds the screen by calling setContentView,
 * initView and initData again, or passes a gallery image path through mHandler to card
 * recognition. mConsumer holds the card on screen and is read by editing and sharing. myLogoUri
 * names the one temp file that camera and crop both write for the avatar.
 */
package com.fenvatia.imdemo.ui.mycard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.aipim.d.http.DDownImage;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.LollipopDialog;
import com.fenvatia.aipim.m.other.Base64;
import com.fenvatia.android.bcr.vo.BizcardInfo;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.controller.consumer.ConsumerController;
import com.fenvatia.imdemo.controller.consumer.model.MoaContact;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.ui.ForwardingActivity;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.util.PictureUtil;
import com.fenvatia.imdemo.util.QrCodeUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.RoundAngleImageView;
import com.fenvatia.imdemo.view.TypeChooseDiloag;
import com.fenvatia.imdemo.view.dialog.TipsDialog;
import com.fenvatia.imdemo.view.mymenudialog.MyMenuDialogListener;
import com.fenvatia.ocr.business_card.ACamera;
import com.fenvatia.ocr.business_card.Recognize;
import com.zxing.encoding.EncodingHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles five views: back, share and edit from the activity layout, and the avatar
 * and card image from the inflated header.
 */
public class MyCardMainActivity extends Activity implements View.OnClickListener {

    private final static String tag = "MyCardMainActivity";
    /** 名片逻辑处理成功 */
    private final static int RECO_SUCCESS = 2;
    /**
     * Message code that mHandler reads as "recognize the gallery image whose file path is in
     * msg.obj"; it shares the handler with RECO_SUCCESS (2) and RECO_FAIL (10000), so the three
     * values must stay distinct.
     */
    private final static int IMPORT_IMAGE = 1;
    /** 名片页面跳转后标识 */
    private static final int REQUEST_CODE_CONSUMER_DETAIL = 2;
    /** 从图库导入名片图片 */
    private static final int REQUEST_CODE_IMPORT_IMAGE = 3;
    /** 名片分享请求标识 */
    private static final int REQUEST_CODE_SHARE_TO_CONTACT = 4;
    /** 手动创建名片请求标识 */
    private static final int REQUEST_CODE_HAND_CREATE = 8;
    
    /**
     * Computed once when the class loads and ends with a separator, so plain string concatenation
     * below yields valid paths.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator;
    
    /**
     * Directory used by QrCodeShare for qrcard.jpg; the trailing slash means both concatenation
     * and new File(dir, name) resolve to the same file.
     */
    public static final String MYCARD_PATH =  ROOT_PATH
            + "imdemo" + "/" + "mycard" + "/";
    
    /** 保存相机拍摄的个人头像至本地临时文件 */
    private static final String IMAGE_FILE_LOCATION = ROOT_PATH
            + "temp.jpg";
    
    /** 导入我的头像 */
    private static final int IMPORT_HEAD_PICTURE = 6;
    /** 拍摄个人头像 */
    private static final int TAKE_HEAD_PICTURE = 5;
    
    /** 我的图片地址 */
    private Uri myLogoUri;

    /** 处理处理拍摄/选取头像之后 */
    private static final int HANDLER_HEAD_PICTURE = 7;
    
    /**
     * ivAvatar and ivCard live in the header view inflated by initHeadView, not in the activity
     * layout, so they are looked up on that view.
     */
    private RoundAngleImageView ivAvatar;
    private ImageView ivCard;
    private TextView tvName;
    private TextView tvFax;
    private TextView tvDepartment;
    private TextView tvJobTitle;
    private TextView tvCompanyAdd;
    private TextView tvIm;
    private TextView tvBirthday;
    private TextView tvLiveTel;
    private TextView tvMemo;
    /**
     * Loading dialog shared by the first network fetch and the gallery recognition flow; mHandler
     * replaces it with a new instance on each IMPORT_IMAGE message.
     */
    private LoadingDialog dialog;
    private LinearLayout llCellPhoneArea;
    private LinearLayout llTelArea;
    private LinearLayout llEmailArea;
    private LinearLayout llWebSiteArea;
    private LinearLayout llCompanyArea;
    private LinearLayout llHomeTelArea;
    private LinearLayout llHomeAddrArea;
    private LinearLayout llLiveCallArea;
    private LinearLayout llPostCode;
    /**
     * Written on the fetch worker thread and read again inside the runnable it posts to the UI
     * thread.
     */
    private List<MoaContact> myCardList;
    private ScrollView svMyCardInfo;
    /**
     * Reassigned to the base link at the start of every link share, so repeated shares do not pile
     * query strings onto each other.
     */
    private String Linkmessage;
    private TipsDialog tipDialog;
    /**
     * Avatar upload dialog; it is set to null after dismissal so the next upload builds a fresh
     * one.
     */
    private LoadingDialog loadingDialog;
    /**
     * Local path returned by the image download, stored on mConsumer so loadMyCardImage can decode
     * it.
     */
    private String  newImagePath;
    /**
     * Card currently shown; set by handleData and by the fetch thread, and read by editing, SMS,
     * QR and forward sharing.
     */
    private Consumer mConsumer;
    /**
     * Order is significant: index 0 to 3 in this array is the "which" value doShare switches on.
     */
    private String[] shareType;
    private LinearLayout llCardInfo;
    /** 名片图片信息 */
    private File mCard;
    /**
     * Order is significant: index 0 to 2 is the "which" value showCreateCardType switches on
     * (camera, gallery, manual).
     */
    private String[] createCardType;
    /**
     * Set in loadMyCardImage to 35% of the screen height; imgViewWidth below is the full screen
     * width.
     */
    private float imgViewHeight;
    private int imgViewWidth;
    /** 无法处理失败判断 */
    private static final int RECO_FAIL= 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard_detail);
        // Label arrays are built before initView and initData so the dialogs opened later can use
        // them.
        shareType = new String[] { 
                getResources().getString(R.string.share_type_sms),
                getResources().getString(R.string.share_type_sms_link),
                getResources().getString(R.string.share_type_yunmaitong),
                getResources().getString(R.string.share_type_2dbarcode) };
        createCardType = new String[] {
                getResources().getString(R.string.create_type_capture),
                getResources().getString(R.string.create_type_load),
                getResources().getString(R.string.create_type_manual_creation)};
        // initView must come first: initData and handleData write into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        // Only these three views get the activity as listener here; the avatar and card image are
        // wired in initHeadView.
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_edit).setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvFax = (TextView) findViewById(R.id.tv_fax);
        tvDepartment = (TextView) findViewById(R.id.tv_department);
        tvJobTitle = (TextView) findViewById(R.id.tv_job_title);
        tvCompanyAdd = (TextView) findViewById(R.id.tv_company_addr);
        tvIm = (TextView) findViewById(R.id.tv_im);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvLiveTel = (TextView) findViewById(R.id.tv_live_tel);
        tvMemo = (TextView) findViewById(R.id.tv_memo);
        llCellPhoneArea = (LinearLayout) findViewById(R.id.ll_cell_phone_area);
        llTelArea = (LinearLayout) findViewById(R.id.ll_tel_area);
        llEmailArea = (LinearLayout) findViewById(R.id.ll_email_area);
        llWebSiteArea = (LinearLayout) findViewById(R.id.ll_website_area);
        llCompanyArea = (LinearLayout) findViewById(R.id.ll_company_area);
        llHomeTelArea = (LinearLayout) findViewById(R.id.ll_home_tel_area);
        llHomeAddrArea = (LinearLayout) findViewById(R.id.ll_home_addr_area);
        llPostCode = (LinearLayout) findViewById(R.id.ll_post_code);
        llLiveCallArea = (LinearLayout) findViewById(R.id.ll_btn_live_call_area);
        svMyCardInfo = (ScrollView) findViewById(R.id.sv_mycard_info);
        llCardInfo = (LinearLayout) findViewById(R.id.ll_cardInfo);
        // Must run after llCardInfo is assigned, because the header is inserted into it.
        initHeadView();
        // 照片的URI标识，保存本地图片路径，用于下一次读取;
        myLogoUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));
    }

    private void initHeadView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's XML layout params are not applied and addView
        // uses the container's defaults.
        View view = inflater.inflate(R.layout.mycard_head_item, null);
        ivCard = (ImageView) view.findViewById(R.id.iv_card);
        ivAvatar  = (RoundAngleImageView) view.findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(this);
        ivCard.setOnClickListener(this);
        // Index 0 places the header above the detail rows; each rebuild calls this on a freshly
        // set layout, so only one header exists at a time.
        llCardInfo.addView(view, 0);
    }

    private void initData() {
        // Two paths: a stored card is shown at once on the UI thread; otherwise the card is
        // fetched from the server on a worker thread.
        boolean hasMyCard = CoreDBProvider.getInstance().hasMyCard();
        if (hasMyCard) {
            Consumer consumer = CoreDBProvider.getInstance().queryMyCard();
            if (consumer != null) {
                loadMyCardImage(consumer);
                handleData(consumer);
            }
        } else {
            // With no stored card and a failed connectivity check, the method returns early, which
            // also skips the avatar load at the end.
            if (!Utils.isMobileConnected(this)) {
                Toast.makeText(this, getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
                return;
            }
            // 获取我的名片数据
            if (dialog == null) {
                dialog = new LoadingDialog(this);
                dialog.show();
            }
            // The fetch and the image download run off the UI thread; every view and dialog change
            // is posted back with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (myCardList != null && !myCardList.isEmpty()) {
                        myCardList.clear();
                    }
                    // The timeout callback only dismisses the loading dialog, and posts that to
                    // the UI thread because it may be invoked off the UI thread.
                    myCardList = ConsumerController.getInstance(MyCardMainActivity.this).
                            getCustList(0, 0, new HttpUtils.TimeOutCallBack() {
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
                    },"true");
                    // Only the first returned contact is used as the user's card.
                    if (myCardList.size() > 0) {
                        MoaContact moaContact = myCardList.get(0);
                        mConsumer = new Consumer(moaContact);
                        // DDownImage.get is called with this activity before downBizImage, and
                        // that order is kept.
                        DDownImage.get(MyCardMainActivity.this);
                        String uri = mConsumer.getImageUrl();
                        // With an empty image URL the card is still shown, but it is written to
                        // the database only inside this branch.
                        if (!"".equals(uri)) {
                            // The file name is the text after the last slash in the URL, ending
                            // one character before the URL's end.
                            String fileName = (String) uri.subSequence(
                                    uri.lastIndexOf("/") + 1,
                                    uri.length() - 1);
                            newImagePath = DDownImage
                                    .downBizImage(uri,
                                            fileName);
                            // Saving the card with its local image path makes hasMyCard true on
                            // the next launch, so that launch takes the database branch.
                            mConsumer.setImagePath(newImagePath);
                            CoreDBProvider.getInstance().saveMyCard(mConsumer);
                        }
                    }
                    // 图片下载完成后，显示数据并加载图片
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed before the views are filled so the dialog does not cover
                            // the card.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Guards the empty result: with no contact nothing is loaded and the
                            // screen stays blank.
                            if (myCardList != null && myCardList.size() > 0) {
                                System.out.println("myCardList: " + myCardList.size());
                                loadMyCardImage(mConsumer);
                                handleData(mConsumer);
                            }
                        }
                    });
                }
            }).start();
        }
        // Runs on both paths, except after the early return, and independently of the card; a null
        // bitmap falls back to the default avatar drawable.
        new AsyncImageLoader().loadMyDrawable(new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap mDrawable, String imageUrl) {
                if (mDrawable == null) {
                    ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
                }else {
                    ivAvatar.setImageBitmap(mDrawable);
                } 
            }
        });
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_share:
                // Sharing and editing both need a stored card; without one a toast explains this
                // instead.
                if (CoreDBProvider.getInstance().hasMyCard()) {
                    doShare();
                } else {
                    Toast.makeText(this, getString(R.string.mycard_common_toast), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_edit:
                if (CoreDBProvider.getInstance().hasMyCard()) {
                    // The editor gets mConsumer under "data" with isAlter true. Request code 1011
                    // matches no requestCode case, so its reply is picked up by the resultCode
                    // switch at the end of onActivityResult.
                    Intent intent = new Intent(MyCardMainActivity.this, MyCardEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", mConsumer);
                    intent.putExtras(bundle);
                    intent.putExtra("isAlter", true);
                    startActivityForResult(intent, 1011);
                } else {
                    Toast.makeText(this, getString(R.string.mycard_edit_toast), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_avatar:
                // 设置头像
                showChooseDialog();
                break;
            case R.id.iv_card:
                // 显示创建名片类型
                if(CoreDBProvider.getInstance().hasMyCard()){
                    tipDialog = new TipsDialog(this, true, getResources().getString(R.string.dialog_title),
                            getResources().getString(R.string.mycard_exist_dialog), new TipsDialog.TipsDialogListener() {
                                @Override
                                public void onConfirm() {
                                    tipDialog.dismiss();
                                    showCreateCardType();
                                }

                                @Override
                                public void onCancel() {
                                    tipDialog.dismiss();
                                }
                            });
                    tipDialog.show(); 
                } else {
                    showCreateCardType();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Two avatar sources. Gallery returns a content URI as IMPORT_HEAD_PICTURE. Camera writes
     * straight to myLogoUri and returns TAKE_HEAD_PICTURE. Both then go through a crop that comes
     * back as HANDLER_HEAD_PICTURE.
     */
    private void showChooseDialog() {
        TypeChooseDiloag dialog = new TypeChooseDiloag(this,
                new MyMenuDialogListener() {

                    @Override
                    public void processResult(int reslutCode) {
                        switch (reslutCode) {
                            case TypeChooseDiloag.GALLERY:// 本地相册
                                Intent intent1 = new Intent(
                                        "android.intent.action.PICK");
                                intent1.setType("image/*");
                                startActivityForResult(intent1,
                                        IMPORT_HEAD_PICTURE);
                                break;
                            case TypeChooseDiloag.PHOTO_MACHINE:// 拍照
                                Intent intent2 = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // Passes 0 as the screen orientation extra to the camera.
                                intent2.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
                                intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                                        myLogoUri);// 要求系统相机保存图片到指定文件路径
                                // EXTRA_SIZE_LIMIT is in bytes: 1920 * 1000 = 1,920,000 bytes,
                                // about 1.83 MiB.
                                intent2.putExtra(MediaStore.EXTRA_SIZE_LIMIT,
                                        1920 * 1000);
                                startActivityForResult(intent2,
                                        TAKE_HEAD_PICTURE);
                                break;
                        }
                    }
                }, R.style.myDialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showCreateCardType() {
        LollipopDialog createTypeDialog = new LollipopDialog(MyCardMainActivity.this,
                new LollipopDialog.OnLollipopDialogCallBackListener() {
                    @Override
                    public void onLollipopDialogResult(String action, int which) {
                        switch (which) {
                            // The camera screen is started with request code 10011, which has no
                            // requestCode case; its reply is matched by result code 200 in
                            // onActivityResult.
                            case 0:
                                // 拍照获取图片
                                Intent takeingCardIntent = new Intent(
                                        MyCardMainActivity.this, ACamera.class);
                                startActivityForResult(takeingCardIntent, 10011);
                                break;

                            case 1:
                                // 从图库导入名片图片
                                Intent intent = new Intent("android.intent.action.PICK");
                                intent.setType("image/*");
                                // The chosen image comes back as REQUEST_CODE_IMPORT_IMAGE, where
                                // it is resolved to a file path for recognition.
                                startActivityForResult(intent, REQUEST_CODE_IMPORT_IMAGE);
                                break;
                            case 2:
                                // 手动创建
                                Intent manualCardIntent = new Intent(MyCardMainActivity.this,
                                        MyCardEditActivity.class);
                                // isHandCreate tells the editor to start empty; its reply is
                                // handled under REQUEST_CODE_HAND_CREATE.
                                manualCardIntent.putExtra("isHandCreate", true);
                                startActivityForResult(manualCardIntent, REQUEST_CODE_HAND_CREATE);
                                break;

                            default:
                                break;
                        }
                    }
                }, getResources().getString(R.string.select_card_title), getShareWayData(createCardType),
                R.style.myDialogTheme, 0, true);
        createTypeDialog.show();
    }

    private void doShare() {
        LollipopDialog mShareDialog = new LollipopDialog(MyCardMainActivity.this,
                new LollipopDialog.OnLollipopDialogCallBackListener() {
                    @Override
                    public void onLollipopDialogResult(String action, int which) {
                        switch (which) {
                            // Case numbers follow the shareType array: plain SMS, SMS link,
                            // forward to a contact in the app, QR code.
                            case 0:
                                // 短信分享
                                String smsBody = getMyCardInfo(mConsumer);
                                smsShare(smsBody);
                                break;

                            case 1:
                                // 短信链接分享
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EnterpriseStaff mEnterpriseStaff = EnterpriseController.getInstance()
                                                .getAipimInfoByENTCC(
                                                        SharedPreferenceUtil
                                                                .getStringValue(SharedPreferenceUtil.KEY_ENTID),
                                                        SharedPreferenceUtil
                                                                .getStringValue(SharedPreferenceUtil.KEY_PASSWORD),
                                                        SharedPreferenceUtil
                                                                .getStringValue(SharedPreferenceUtil.KEY_ENTID));
                                        // The link identifies the card by mConsumer's id and the
                                        // sender by the staff record's getAipimId value.
                                        String contactId = mConsumer.getId();
                                        String username = mEnterpriseStaff.getAipimId();
                                        Linkmessage = "http://share.example:5200/h5/shareContentDetail.html?";
                                        // The query "contactId=<id>&username=<name>" is
                                        // Base64-encoded with flag 0 and appended to the base
                                        // link, so the two values travel as one opaque token.
                                        String finalString = "contactId=" + contactId + "&username=" + username;
                                        // Both getBytes() and new String(byte[]) use the platform
                                        // default charset.
                                        String encodedString = new String(Base64.encode(finalString.getBytes(), 0));
                                        Linkmessage += encodedString;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                smsLinkShare(Linkmessage);
                                            }
                                        });
                                    }
                                }).start();
                                break;
                            case 2:
                                // 云麦通好友分享
                                fenvaTiaTongShare();
                                break;
                            case 3:
                                QrCodeShare();
                                break;

                            default:
                                break;
                        }
                    }
                }, getResources().getString(R.string.share_title), getShareWayData(shareType),
                R.style.myDialogTheme, 0, true);
        mShareDialog.show();
    }

    protected void smsLinkShare(String message) {
        smsShare(message);
    }

    protected void QrCodeShare() {
        // The card is encoded by QrCodeUtil into a square of 150 dp per side, converted to pixels
        // for the current screen density.
        String qrContent = QrCodeUtil.getQRContent(mConsumer);
        int width = DensityUtil.dip2px(this, 150); // 二维码宽度
        int height = DensityUtil.dip2px(this, 150); // 二维码高度
        Bitmap qrBitmap = EncodingHandler.createQRImage(qrContent, width, height);
        // The image goes to a fixed file name in MYCARD_PATH, and the same path is then wrapped as
        // a file URI for EXTRA_STREAM.
        QrCodeUtil.transBitmapToImg(qrBitmap, MYCARD_PATH, "qrcard.jpg");
        File file = new File(MYCARD_PATH, "qrcard.jpg");
        
        Uri uri = Uri.parse("mailto:");
        Uri myUri = Uri.fromFile(file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setData(uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
        shareIntent.setType("application/octet-stream");
        startActivity(shareIntent);
        // startActivity returns at once and the image is already written to the file, so the
        // bitmap is recycled here to release its pixels.
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
    }

    protected void fenvaTiaTongShare() {
        Intent intent = new Intent(MyCardMainActivity.this, ForwardingActivity.class);
        Bundle bundle = new Bundle();
        // Attaches the current card and two flags for the forwarding screen.
        // REQUEST_CODE_SHARE_TO_CONTACT has no case in onActivityResult, so its reply changes
        // nothing here.
        bundle.putSerializable("data", mConsumer);
        intent.putExtras(bundle);
        intent.putExtra("isFromConsumerMainActivity", true);
        intent.putExtra("isShareToYm", true);
        startActivityForResult(intent, REQUEST_CODE_SHARE_TO_CONTACT);
    }

    private void smsShare(String smsBody) {
        // An "smsto:" URI with no number lets the user pick the recipient in the messaging app,
        // and the text goes in the "sms_body" extra.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
    }

    /**
     * 封装名片信息
     * @param consumer
     */
    private String getMyCardInfo(Consumer consumer) {
        // Walks the fields declared directly on the consumer's runtime class and builds one
        // labelled line per known field name. The line order follows getDeclaredFields, whose
        // order Java does not guarantee.
        StringBuffer sb = new StringBuffer();
        Field[] fields = consumer.getClass().getDeclaredFields();
        // Only fields whose names match a branch below produce output; any other declared field is
        // skipped.
        for (Field item : fields) {
            String fieldName = item.getName();
            if ("name".equals(fieldName)) {
                String name = consumer.getName();
                if (!"".equals(name)) {
                    // "#" joins multiple values in one field; it is shown as a space, so a cell
                    // phone "111#222" becomes the line "手机：111 222".
                    if (name.contains("#")) {
                        name = name.replace("#", " ");
                    }
                    sb.append("姓名：" + name + "\n");
                }
            } else if ("fax".equals(fieldName)) {
                String fax = consumer.getFax();
                // Empty values are left out entirely, so the shared text has no blank labels.
                if (!"".equals(fax)) {
                    if (fax.contains("#")) {
                        fax = fax.replace("#", " ");
                    }
                    sb.append("传真：" + fax + "\n");
                }
            } else if ("cellPhone".equals(fieldName)) {
                String cellPhone = consumer.getCellPhone();
                if (!"".equals(cellPhone)) {
                    if (cellPhone.contains("#")) {
                        cellPhone = cellPhone.replace("#", " ");
                    }
                    sb.append("手机：" + cellPhone + "\n");
                }
            } else if ("email".equals(fieldName)) {
                String email = consumer.getEmail();
                if (!"".equals(email)) {
                    if (email.contains("#")) {
                        email = email.replace("#", " ");
                    }
                    sb.append("邮箱：" + email + "\n");
                }
            } else if ("tel".equals(fieldName)) {
                String tel = consumer.getTel();
                if (!"".equals(tel)) {
                    if (tel.contains("#")) {
                        tel = tel.replace("#", " ");
                    }
                    sb.append("电话：" + tel + "\n");
                }
            } else if ("remark".equals(fieldName)) {
                String remark = consumer.getRemark();
                if (!"".equals(remark)) {
                    if (remark.contains("#")) {
                        remark = remark.replace("#", " ");
                    }
                    sb.append("备注：" + remark + "\n");
                }
            } else if ("webSite".equals(fieldName)) {
                String webSite = consumer.getWebSite();
                if (!"".equals(webSite)) {
                    if (webSite.contains("#")) {
                        webSite = webSite.replace("#", " ");
                    }
                    sb.append("网址：" + webSite + "\n");
                }
            } else if ("company".equals(fieldName)) {
                String company = consumer.getCompany();
                if (!"".equals(company)) {
                    if (company.contains("#")) {
                        company = company.replace("#", " ");
                    }
                    sb.append("公司：" + company + "\n");
                }
            } else if ("companyAddress".equals(fieldName)) {
                String companyAddress = consumer.getCompanyAddress();
                if (!"".equals(companyAddress)) {
                    if (companyAddress.contains("#")) {
                        companyAddress = companyAddress.replace("#", " ");
                    }
                    sb.append("公司地址：" + companyAddress + "\n");
                }
            } else if ("department".equals(fieldName)) {
                String department = consumer.getDepartment();
                if (!"".equals(department)) {
                    if (department.contains("#")) {
                        department = department.replace("#", " ");
                    }
                    sb.append("部门：" + department + "\n");
                }
            } else if ("jobTitle".equals(fieldName)) {
                String jobTitle = consumer.getJobTitle();
                if (!"".equals(jobTitle)) {
                    if (jobTitle.contains("#")) {
                        jobTitle = jobTitle.replace("#", " ");
                    }
                    sb.append("职位：" + jobTitle + "\n");
                }
            } else if ("im".equals(fieldName)) {
                String im = consumer.getIm();
                if (!"".equals(im)) {
                    if (im.contains("#")) {
                        im = im.replace("#", " ");
                    }
                    sb.append("即时通讯：" + im + "\n");
                }
            } else if ("postCode".equals(fieldName)) {
                String postCode = consumer.getPostCode();
                if (!"".equals(postCode)) {
                    if (postCode.contains("#")) {
                        postCode = postCode.replace("#", " ");
                    }
                    sb.append("邮编：" + postCode + "\n");
                }
            } else if ("livePhol".equals(fieldName)) {
                String livePhol = consumer.getLivePhol();
                if (!"".equals(livePhol)) {
                    if (livePhol.contains("#")) {
                        livePhol = livePhol.replace("#", " ");
                    }
                    sb.append("直播电话：" + livePhol + "\n");
                }
            } else if ("homeAdd".equals(fieldName)) {
                String homeAdd = consumer.getHomeAdd();
                if (!"".equals(homeAdd)) {
                    if (homeAdd.contains("#")) {
                        homeAdd = homeAdd.replace("#", " ");
                    }
                    sb.append("家庭地址：" + homeAdd + "\n");
                }
            } else if ("homeTel".equals(fieldName)) {
                String homeTel = consumer.getHomeTel();
                if (!"".equals(homeTel)) {
                    if (homeTel.contains("#")) {
                        homeTel = homeTel.replace("#", " ");
                    }
                    sb.append("家庭电话：" + homeTel + "\n");
                }
            } else if ("birthday".equals(fieldName)) {
                String birthday = consumer.getBirthday();
                if (!"".equals(birthday)) {
                    if (birthday.contains("#")) {
                        birthday = birthday.replace("#", " ");
                    }
                    sb.append("生日：" + birthday + "\n");
                }
            }
        }

        // With every known field empty the result is an empty string, and smsShare still opens
        // with an empty body.
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three independent checks run in order: the requestCode switch (only on RESULT_OK), then
        // result code 200, then the editor result codes. Each is tested no matter what the earlier
        // ones matched.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(tag, "  onActivityResult");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Both recognition routes open the editor with this request code; the screen is
                // rebuilt only if the editor returns a "data" extra.
                case REQUEST_CODE_CONSUMER_DETAIL:
                    // 重新刷新数据
                    if (data != null) {
                        Consumer consumer = (Consumer) data.getExtras().get("data");
                        if (consumer != null) {
                            // setContentView replaces the whole view tree, so every view field is
                            // stale until initView looks them up again and re-inflates the header;
                            // initData then reloads the card.
                            setContentView(R.layout.activity_mycard_detail);
                            initView();
                            initData();
                        }
                    }
                    break;
                case REQUEST_CODE_IMPORT_IMAGE:
                    // 从图库获取名片图片
                    try {
                        // A null intent or URI throws here and ends in the catch block, which
                        // shows the recognition error toast.
                        Uri uri = data.getData();
                        String filePath = "";
                        String scheme = uri.getScheme();
                        // Only "content" URIs are resolved. The query asks for MIME type (index 0,
                        // read and discarded) and file path (index 1). Any other scheme leaves
                        // filePath empty, which mHandler reports as RECO_FAIL.
                        if ("content".equals(scheme)) {
                            ContentResolver cr = getContentResolver();
                            String[] proj = { MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA };
                            Cursor cursor = cr.query(uri, proj, null, null, null);
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                int typeIndex = 0;
                                cursor.getString(typeIndex);
                                int dataIndex = 1;
                                filePath = cursor.getString(dataIndex);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // Sending through mHandler queues the work, so the dialog and recognition
                        // start after onActivityResult returns.
                        Message message = new Message();
                        message.what = IMPORT_IMAGE;
                        message.obj = filePath;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MyCardMainActivity.this, getString(R.string.recognize_error),
                                Toast.LENGTH_SHORT).show();
                    } 
                    break;
                case HANDLER_HEAD_PICTURE:
                    // The crop wrote its result to myLogoUri, so the avatar is read back from that
                    // temp file, not from the returned intent.
                    Bitmap photo = decodeUriAsBitmap(myLogoUri);
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(this, getString(R.string.persiondetial_setting));
                    }
                    // The dialog can be cancelled by the user; the upload keeps running and its
                    // callback still updates the avatar.
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                    new AsyncImageLoader().setMyAvatar(photo, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap mDrawable, String imageUrl) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            // A non-null bitmap means the upload worked: the avatar view is
                            // updated and message 2 goes to the handler from HandlerUnit. A null
                            // result shows the timeout toast.
                            if (mDrawable != null) {
                                ivAvatar.setImageBitmap(mDrawable);
                                HandlerUnit
                                        .getAddFriendHanlder()
                                        .obtainMessage(2)
                                        .sendToTarget();
                            } else {
                                Toast.makeText(
                                        MyCardMainActivity.this,
                                        getString(R.string.persiondetial_net_overtime),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                case IMPORT_HEAD_PICTURE:
                    if (data != null) {
                        Uri imageUrl = data.getData();
                        if (imageUrl != null) {
                            // Crops the picked image to a 1:1, 300x300 JPEG written to myLogoUri.
                            // With return-data false, the cropper writes the file instead of
                            // returning a bitmap in the extras.
                            Intent intent1 = new Intent("com.android.camera.action.CROP");
                            intent1.setDataAndType(imageUrl, "image/*");
                            intent1.putExtra("crop", "true");
                            intent1.putExtra("aspectX", 1);
                            intent1.putExtra("aspectY", 1);
                            intent1.putExtra("outputX", 300);
                            intent1.putExtra("outputY", 300);
                            intent1.putExtra("return-data", false);
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT, myLogoUri);
                            intent1.putExtra("outputFormat",
                                    Bitmap.CompressFormat.JPEG.toString());
                            intent1.putExtra("noFaceDetection", true); // no face
                                                                       // detection
                            startActivityForResult(intent1, HANDLER_HEAD_PICTURE);
                        }
                    }
                    break;
                case TAKE_HEAD_PICTURE:
                    // The camera already saved the photo to myLogoUri; the crop that follows reads
                    // that same file.
                    Bitmap b = decodeUriAsBitmap(myLogoUri);
                    doCropPhoto(b);
                    break;
                case REQUEST_CODE_HAND_CREATE:
                    if (data != null) {
                        // Manual creation returns the new card under "data"; the screen is rebuilt
                        // only when it is present.
                        Consumer consumer = (Consumer) data.getExtras().getSerializable("data");
                        if (consumer != null) {
                            setContentView(R.layout.activity_mycard_detail);
                            initView();
                            initData();
                            
                        }
                    }
                    break;
                default:
                    break;
            }
        } 
        // Result code 200 is handled whatever the request code and even though it is not
        // RESULT_OK; this is how the camera card flow returns its recognition result.
        if (resultCode == 200) {
            // 创建名片结果处理逻辑；
            doTakingPhotoResult(data);
        }
        // Editor result codes rebuild the screen. initView always runs, but initData runs only
        // when a "data" card comes back, so without one the freshly set layout stays empty.
        switch (resultCode) {
            case MyCardEditActivity.ALTER_CONSUMER_SUCCESS:
            case MyCardEditActivity.CREATE_CONSUMER_SUCCESS:
            case MyCardEditActivity.HAND_MYCARD_TEMPLATE:
                //编辑完成之后返回逻辑处理，刷新视图;
                setContentView(R.layout.activity_mycard_detail);
                initView();
                if (data != null) {
                    Consumer consumer = (Consumer) data.getExtras().getSerializable("data");
                    if (consumer != null) {
                        initData();
                    }
                }
                break;
            default:
                break;
        }
    }
    
    // 处理相机拍完摄头像图片
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Turns the URI into a file path and decodes it only if that file exists. When nothing was
        // written, null is returned and the callers go on with a null bitmap.
        Bitmap bitmap = null;
        String img_path = getRealFilePath(MyCardMainActivity.this, uri);
        File file = new File(img_path);
        if (file.exists()) {
            bitmap = PictureUtil.loadMyAvatarFromPath(img_path);
        }
        return bitmap;
    }

    // 裁剪头像的绘图程序
    private void doCropPhoto(Bitmap data) {
        // Input and output are both myLogoUri, so the crop overwrites the camera photo in place;
        // the result comes back as HANDLER_HEAD_PICTURE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 设置数据及类型
        intent.setDataAndType(myLogoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // X方向上的分辨率
        intent.putExtra("outputX", 300);
        // Y方向上的分辨率
        intent.putExtra("outputY", 300);
        // 是否返回图片数据
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, myLogoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, HANDLER_HEAD_PICTURE);
    }

    private String getRealFilePath(Context context, Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { ImageColumns.DATA }, null, null, null);
            if (null != cursor) {
                // An empty cursor or a missing DATA column (index -1) leaves data null, and the
                // cursor is still closed.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
    
    /**
     * 加载名片图片后，显示名片；
     * @param consumer 名片联系人
     */
    private void loadMyCardImage(Consumer consumer) {
        // Two-pass decode: the first pass reads only the size, the second decodes the pixels, at
        // half size when width > 1000 or height > 2000 (e.g. 3000x1800 becomes 1500x900).
        Matrix matrix = new Matrix();
        matrix.reset();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no bitmap is allocated; only outWidth and outHeight are
        // filled in.
        BitmapFactory.decodeFile(consumer.getImagePath(), opts);
        if (opts.outWidth > 1000 || opts.outHeight > 2000) {
            opts.inSampleSize = 2;
        }
        opts.inJustDecodeBounds = false;
        Log.d("bizcard.imagePath", "bizcard.imagePath<====>" + consumer.getImagePath());
        Bitmap bm = BitmapFactory.decodeFile(consumer.getImagePath(), opts);
        // If the path is missing or undecodable, bm stays null and setImageBitmap(null) clears the
        // card image.
        if (bm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeigh = dm.heightPixels;
            imgViewHeight = 0.35f * screenHeigh;
            imgViewWidth = screenWidth;
            Log.i("screen", screenHeigh + "," + screenWidth);
            Log.i("abc", bm.getWidth() + "," + bm.getHeight());
            // Width and height are scaled separately to fill the full screen width and 35% of the
            // screen height, so the aspect ratio is not kept. On a 1080x1920 screen a 1500x900
            // bitmap gets 0.72 and about 0.747 and ends up 1080x672.
            float scaleWidth = imgViewWidth / (float) bm.getWidth();
            float scaleHeight = imgViewHeight / (float) bm.getHeight();
            matrix.postScale(scaleWidth, scaleHeight);
            // The filter flag true smooths the scaled pixels; the unscaled bitmap is not recycled
            // here.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            Log.i("abc", bm.getWidth() + "," + bm.getHeight());
        }
        ivCard.setImageBitmap(bm);
    }
    
    /**
     * 填充名片数据
     * 
     * @param consumer
     */
    private void handleData(final Consumer consumer) {
        // Single-valued fields go straight into their TextViews. Multi-valued fields are split on
        // "#" and each part becomes its own row.
        tvName.setText(consumer.getName());
        tvFax.setText(consumer.getFax());
        tvDepartment.setText(consumer.getDepartment());
        tvJobTitle.setText(consumer.getJobTitle());
        tvCompanyAdd.setText(consumer.getCompanyAddress());
        tvIm.setText(consumer.getIm());
        tvBirthday.setText(consumer.getBirthday());
        tvLiveTel.setText(consumer.getLivePhol());
        tvMemo.setText(consumer.getRemark());

        // Rows are appended to their containers; a container is emptied only when setContentView
        // installs a new layout.
        if (!StringUtil.isEmpty(consumer.getCompany())) {
            String[] strArrayCompany = consumer.getCompany().split("#");
            for (String temp : strArrayCompany) {
                addCompanyTextView(temp);
            }
        }
        if (!StringUtil.isEmpty(consumer.getHomeAdd())) {
            String[] strArrayHomeAddr = consumer.getHomeAdd().split("#");
            for (String temp : strArrayHomeAddr) {
                addHomeAddrTextView(temp);
            }
        }
        if (!StringUtil.isEmpty(consumer.getHomeTel())) {
            String[] strArrayHomeTel = consumer.getHomeTel().split("#");
            for (String temp : strArrayHomeTel) {
                addHomeTelTextView(temp);
            }
        }
        if (!StringUtil.isEmpty(consumer.getWebSite())) {
            String[] strArrayWebsite = consumer.getWebSite().split("#");
            for (String temp : strArrayWebsite) {
                addWebsiteTextView(temp);
            }
        }
        // String.split drops trailing empty parts, so "111#222#" gives two rows. A leading "#"
        // keeps an empty first part and adds an empty row.
        if (!StringUtil.isEmpty(consumer.getCellPhone())) {
            String[] strArrayPhone = consumer.getCellPhone().split("#");
            for (String temp : strArrayPhone) {
                addPhoneTextView(temp);
            }
        }
        if (!StringUtil.isEmpty(consumer.getTel())) {
            String[] strArrayTel = consumer.getTel().split("#");
            for (String temp : strArrayTel) {
                addTelTextView(temp);
            }
        }
        if (!StringUtil.isEmpty(consumer.getEmail())) {
            String[] strArrayEmail = consumer.getEmail().split("#");
            for (String temp : strArrayEmail) {
                addEmailTextView(temp);
            }
        }
        if (!StringUtil.isEmpty(consumer.getPostCode())) {
            String[] strArrayPostCode = consumer.getPostCode().split("#");
            for (String temp : strArrayPostCode) {
                addPostCodeTextView(temp);
            }
        }
        // The live call area is made visible and wired only when a number exists; otherwise it
        // keeps the visibility set in the layout.
        if (!StringUtil.isEmpty(consumer.getLivePhol())) {
            findViewById(R.id.ll_btn_live_call_area).setVisibility(View.VISIBLE);
            final String livePhone = consumer.getLivePhol();
            // The number is captured in a final local, so the button dials the value shown now
            // even if mConsumer changes later.
            findViewById(R.id.btn_live_call_operate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    makePhoneCall(livePhone);
                }
            });
        }
        // Assigned last, so sharing and editing work on the card that was just displayed.
        mConsumer = consumer;

    }

    /**
     * Each add*TextView method follows the same pattern: inflate one detail row, set the value and
     * a type label from resources, and append it to the container with the given id.
     */
    private void addCompanyTextView(String title) {
        LinearLayout ll_company_area = (LinearLayout) findViewById(R.id.ll_company_area);
        View view = LayoutInflater.from(this).inflate(R.layout.my_card_detail_item, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_title_type = (TextView) view.findViewById(R.id.tv_title_type);
        tv_title.setText(title);
        // The company label identifies these rows inside ll_company_area.
        tv_title_type.setText(getString(R.string.company));
        ll_company_area.addView(view);
    }

    private void addHomeAddrTextView(String title) {
        LinearLayout ll_home_addr_area = (LinearLayout) findViewById(R.id.ll_home_addr_area);
        View view = LayoutInflater.from(this).inflate(R.layout.my_card_detail_item, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_title_type = (TextView) view.findViewById(R.id.tv_title_type);
        tv_title.setText(title);
        // Home address rows are labelled with the home_addr string.
        tv_title_type.setText(getString(R.string.home_addr));
        ll_home_addr_area.addView(view);
    }
    
    private void addPostCodeTextView(String title) {
        LinearLayout ll_postcode = (LinearLayout) findViewById(R.id.ll_post_code);
        View view = LayoutInflater.from(this).inflate(R.layout.my_card_detail_item, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_title_type = (TextView) view.findViewById(R.id.tv_title_type);
        tv_title.setText(title);
        // Post code rows are labelled with the post_code string and go into ll_post_code.
        tv_title_type.setText(getString(R.string.post_code));
        ll_postcode.addView(view);
    }

    private void addWebsiteTextView(String title) {
        LinearLayout ll_website_area = (LinearLayout) findViewById(R.id.ll_website_area);
        View view = LayoutInflater.from(this).inflate(R.layout.my_card_detail_item, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_title_type = (TextView) view.findViewById(R.id.tv_title_type);
        tv_title.setText(title);
        // Website rows are labelled with the website string.
        tv_title_type.setText(getString(R.string.website));
        ll_website_area.addView(view);
    }

    private void makePhoneCall(String phoneNum){
        Intent intent = new Intent();        
        // ACTION_CALL places the call directly instead of opening the dialer. This needs the
        // CALL_PHONE permission; without it, or with no handler, the exception is caught and a
        // toast shows instead.
        intent.setAction(Intent.ACTION_CALL);
        String uri = "tel:" + phoneNum;
        try{
            intent.setData(Uri.parse(uri));
            startActivity(intent);  
        }catch(Exception e){
            Toast.makeText(getApplicationContext(), getString(R.string.persiondetial_call_failed)
                    , Toast.LENGTH_SHORT).show();
        }
    }

    private void addHomeTelTextView(String title) {
        LinearLayout ll_home_tel_area = (LinearLayout) findViewById(R.id.ll_home_tel_area);
        View view = LayoutInflater.from(this).inflate(R.layout.my_card_detail_item, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_title_type = (TextView) view.findViewById(R.id.tv_title_type);
        tv_title.setText(title);
        // Home phone rows are labelled with the home_tel string.
        tv_title_type.setText(getString(R.string.home_tel));
        ll_home_tel_area.addView(view);
    }

    @SuppressLint("InflateParams")
    private void addEmailTextView(String title) {
        LinearLayout ll_email_area = (LinearLayout) findViewById(R.id.ll_email_area);
        View view = LayoutInflater.from(this).inflate(R.layout.my_card_detail_item, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_title_type = (TextView) view.findViewById(R.id.tv_title_type);
        tv_title.setText(title);
        // Email rows are labelled with the main_email string.
        tv_title_type.setText(getString(R.string.main_email));
        ll_email_area.addView(view);
    }

    private void addTelTextView(String title) {
        LinearLayout ll_tel_area = (LinearLayout) findViewById(R.id.ll_tel_area);
        View view = LayoutInflater.from(this).inflate(R.layout.my_card_detail_item, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_title_type = (TextView) view.findViewById(R.id.tv_title_type);
        tv_title.setText(title);
        // Desk phone rows are labelled with the phone_1 string.
        tv_title_type.setText(getString(R.string.phone_1));
        ll_tel_area.addView(view);
    }

    private void addPhoneTextView(String title) {
        LinearLayout ll_cell_phone_area = (LinearLayout) findViewById(R.id.ll_cell_phone_area);
        View view = LayoutInflater.from(this).inflate(R.layout.my_card_detail_item, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_title_type = (TextView) view.findViewById(R.id.tv_title_type);
        tv_title.setText(title);
        // Cell phone rows are labelled with the cell_phone string.
        tv_title_type.setText(getString(R.string.cell_phone));
        ll_cell_phone_area.addView(view);
    }

    /** 初始化分享数据类型 */
    private List<String> getShareWayData(String[] datas) {
        // Copies the array in order, so a dialog index equals the array index; an empty array
        // gives an empty list.
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < datas.length; i++) {
            result.add(datas[i]);
        }
        return result;
    }

    /**
     * 创建名片处理逻辑结果；
     * @param data 跳转页面结果
     */
    private void doTakingPhotoResult(Intent data) {
        // A null intent is ignored silently; an intent without a BizcardInfo under "BIZCARDINFO"
        // shows the recognition error toast.
        if (data != null) {
            BizcardInfo bizcard = (BizcardInfo) data.getSerializableExtra("BIZCARDINFO");
            if (bizcard != null) {
                Intent intent = new Intent(MyCardMainActivity.this, MyCardEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("BIZCARDINFO", bizcard);
                intent.putExtras(bundle);
                // When the editor returns RESULT_OK with a "data" Consumer, onActivityResult rebuilds the
                // screen through that case.
                startActivityForResult(intent, REQUEST_CODE_CONSUMER_DETAIL);
            } else {
                Toast.makeText(MyCardMainActivity.this, getString(R.string.recognize_error), Toast.LENGTH_SHORT)
                    .show();
            }
        }
    }

    /**
     * Built during field initialization on the main thread with no explicit Looper, so it binds to
     * that thread's Looper and every branch below can touch views and dialogs.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Opens a new recognizing dialog and hands the path, the base context and this
                // handler to Recognize. An empty or null path goes straight to RECO_FAIL, whose
                // branch closes the dialog.
                case IMPORT_IMAGE:
                    // 从图库选取名片，弹出对话框;
                    dialog = new LoadingDialog(MyCardMainActivity.this,
                            getString(R.string.recognizing), true);
                    dialog.show();
                    String path = (String) msg.obj;
                    if (path != null && !"".equals(path)) {
                        new Recognize(getBaseContext(), mHandler, path).doImportImageRecognize();
                    } else {
                        mHandler.sendEmptyMessage(RECO_FAIL);
                    }
                    break;
                // Expects a BizcardInfo in msg.obj; a non-null one opens the editor under
                // REQUEST_CODE_CONSUMER_DETAIL, and null is forwarded as RECO_FAIL.
                case RECO_SUCCESS:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    BizcardInfo bizcardInfo = (BizcardInfo) msg.obj;
                    if (bizcardInfo != null) {
                        Intent intent = new Intent(MyCardMainActivity.this, MyCardEditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("BIZCARDINFO", bizcardInfo);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_CODE_CONSUMER_DETAIL);
                    } else {
                        mHandler.sendEmptyMessage(RECO_FAIL);
                    }
                    break;
                case RECO_FAIL:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Recognize sends its reason as text; the empty-path and null-result cases
                    // send none.
                    Toast.makeText(MyCardMainActivity.this, msg.obj != null ? String.valueOf(msg.obj)
                            : getString(R.string.recognize_error), Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets Handler.handleMessage run afterwards; the plain Handler's
            // version does nothing.
            return false;
        }
    });

}
