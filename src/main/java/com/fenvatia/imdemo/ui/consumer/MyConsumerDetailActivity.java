/*
 * Shows one consumer record passed in by Intent and lets the user call, text, email or browse its
 * values, share it as a QR card, replace its photo, edit it or delete it. loadIntentData fills the
 * fixed text fields and, for each multi-valued field stored as a '#'-separated string, inflates
 * one row per value into that field's area. showResult does the same for an edited record after
 * the layout is re-inflated. mConsumer holds the record on screen and is what the click handlers,
 * onActivityResult and every returned result read and update. When isAlert is set, leaving by the
 * back button or back key returns RESULT_OK with op_type OP_TYPE_UDP and the record; a successful
 * delete returns OP_TYPE_DEL instead.
 */
package com.fenvatia.imdemo.ui.consumer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.controller.consumer.ConsumerController;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.ui.mycard.MyCardMainActivity;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.util.QrCodeUtil;
import com.fenvatia.imdemo.util.TimeCountUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.MyCardPopupWindow;
import com.fenvatia.imdemo.view.MyCardPopupWindow.MyCardSelectListener;
import com.fenvatia.imdemo.view.dialog.TipsDialog;
import com.zxing.encoding.EncodingHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("InflateParams")
public class MyConsumerDetailActivity extends Activity implements OnClickListener {
    /**
     * Created in onConfirm only when null, and dismissed and cleared on the UI thread once the
     * delete attempt finishes.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * The record currently shown; assigned only when an Intent or edit result carries a Consumer,
     * and replaced after an edit.
     */
    private Consumer mConsumer;
    private TextView tvName;
    private TextView tvFax;
    private TextView tvLabel;
    private TextView tvDepartment;
    private TextView tvJobTitle;
    private TextView tvCompanyAddr;
    private TextView tvIm;
    private TextView tvBirthday;
    private TextView tvLiveTel;
    private TextView tvMemo;
    private LinearLayout llCreateDecode;
    /**
     * A new popup is built each time the QR area is tapped; shareMyCard and cancel dismiss it
     * through this field.
     */
    private MyCardPopupWindow cardPopupWindow;
    /**
     * Dimming overlay made visible before the QR popup opens and hidden again by the popup's
     * dismiss listener.
     */
    private View halfTransView;
    private Button checkPhoto;
    private Button btnDelete;
    /**
     * Set when a new photo path or a successful edit comes back, so that leaving reports the
     * changed record to the caller.
     */
    private boolean isAlert = false;
    private LinearLayout tvBtnModify;
    /**
     * Chooses where the label text comes from: true uses the record's label name as given, false
     * rebuilds it from its label ids through the local database.
     */
    private boolean isFromUnderlingConsumer = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_consumer_detail);
        // initView must run before loadIntentData, because loading writes into the views that
        // initView looks up.
        initView();
        loadIntentData(getIntent());
    }

    /**
     * Looks up the views and registers this activity as their click listener; also re-run after
     * the layout is re-inflated so the fields point at the new views instead of the discarded
     * ones.
     */
    private void initView() {
        findViewById(R.id.chatting_back_btn).setOnClickListener(this);
        tvBtnModify = ((LinearLayout) findViewById(R.id.btn_alter));
        tvBtnModify.setOnClickListener(this);
        btnDelete = (Button) findViewById(R.id.btb_delete_consumer);
        btnDelete.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.tv_consumer_name);
        tvFax = (TextView) findViewById(R.id.tv_fax);
        tvLabel = (TextView)findViewById(R.id.tv_label);
        tvDepartment = (TextView) findViewById(R.id.tv_department);
        tvJobTitle = (TextView) findViewById(R.id.tv_job_title);
        tvCompanyAddr = (TextView) findViewById(R.id.tv_company_addr);
        tvIm = (TextView) findViewById(R.id.tv_im);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        tvLiveTel = (TextView) findViewById(R.id.tv_live_tel);
        tvMemo = (TextView) findViewById(R.id.tv_memo);
        llCreateDecode = (LinearLayout) findViewById(R.id.ll_create_decode);
        llCreateDecode.setOnClickListener(this);
        checkPhoto = (Button) findViewById(R.id.bt_check_photo);
        checkPhoto.setOnClickListener(this);
        halfTransView = findViewById(R.id.half_trans_view);
    }

    private void loadIntentData(Intent intent) {
        if (intent != null) {
           // Without the extra the default is false, which hides edit and delete; INVISIBLE keeps
           // their space in the layout.
           Boolean canModify = intent.getBooleanExtra("canModify",false);
            if (canModify){
                tvBtnModify.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
            }else {
                tvBtnModify.setVisibility(View.INVISIBLE);
                btnDelete.setVisibility(View.INVISIBLE);
            }
            // The record travels as a Serializable under "data"; when absent, nothing below runs
            // and mConsumer stays unset.
            Consumer consumer = (Consumer) intent.getSerializableExtra("data");
            isFromUnderlingConsumer = intent.getBooleanExtra("isFromUnderlingConsumer",false);
            if (consumer != null) {
                tvName.setText(consumer.getName());
                tvFax.setText(consumer.getFax());
                tvDepartment.setText(consumer.getDepartment());
                tvJobTitle.setText(consumer.getJobTitle());
                tvCompanyAddr.setText(consumer.getCompanyAddress());
                tvIm.setText(consumer.getIm());
                // Records from the underling list carry a ready label name; others hold
                // comma-separated label ids that are resolved locally.
                if (isFromUnderlingConsumer){
                    tvLabel.setText(consumer.getLabelName());
                }else {
                    StringBuilder sb = new StringBuilder();
                    // Example: ids "3,7" where only id 3 has a stored name "VIP" gives "VIP;";
                    // each found name is followed by ';', and ids with no name are skipped. With
                    // no ids, tvLabel keeps the layout's text.
                    if (consumer.getLabelIds()!=null&&consumer.getLabelIds().length()>0){
                        String[] labelIds = consumer.getLabelIds().split(",");
                        if (labelIds!=null&&labelIds.length>0){
                            for (String s:labelIds){
                                String labelName = CoreDBProvider.getInstance().getLabelNameById(s);
                                if (labelName!=null&&!"".equals(labelName)){
                                    sb.append(labelName).append(";");
                                }
                            }
                        }
                        tvLabel.setText(sb.toString());
                        // The built text is written back to the record so that results returned
                        // later carry the label name too.
                        consumer.setLabelName(sb.toString());
                    }
                }
                tvBirthday.setText(consumer.getBirthday());
                tvLiveTel.setText(consumer.getLivePhol());
                tvMemo.setText(consumer.getRemark());

                // Each '#'-separated value gets its own row; "A#B" gives two rows. String.split
                // drops trailing empty parts but keeps inner ones, so "A##B" gives an empty middle
                // row, which the add methods show without action buttons.
                if(!StringUtil.isEmpty(consumer.getCompany())){
                    String[] strArrayCompany = consumer.getCompany().split("#");
                    for(String temp : strArrayCompany){
                        addCompanyTextView(temp);
                    }
                }
                if(!StringUtil.isEmpty(consumer.getHomeAdd())){
                    String[] strArrayHomeAddr = consumer.getHomeAdd().split("#");
                    for(String temp : strArrayHomeAddr){
                        addHomeAddrTextView(temp);
                    }
                }
                if(!StringUtil.isEmpty(consumer.getHomeTel())){
                    String[] strArrayHomeTel = consumer.getHomeTel().split("#");
                    for(String temp : strArrayHomeTel){
                        addHomeTelTextView(temp);
                    }
                }
                if(!StringUtil.isEmpty(consumer.getWebSite())){
                    String[] strArrayWebsite = consumer.getWebSite().split("#");
                    for(String temp:strArrayWebsite){
                        addWebsiteTextView(temp);
                    }
                }
                if(!StringUtil.isEmpty(consumer.getCellPhone())){
                    String[] strArrayPhone = consumer.getCellPhone().split("#");
                    for(String temp:strArrayPhone){
                        addPhoneTextView(temp);
                    }
                }
                if(!StringUtil.isEmpty(consumer.getTel())){
                    String[] strArrayTel = consumer.getTel().split("#");
                    for(String temp:strArrayTel){
                        addTelTextView(temp);
                    }
                }
                if(!StringUtil.isEmpty(consumer.getEmail())){
                    String[] strArrayEmail = consumer.getEmail().split("#");
                    for(String temp:strArrayEmail){
                        addEmailTextView(temp);
                    }
                }
                if(!StringUtil.isEmpty(consumer.getPostCode())){
                    String[] strArrayPostCode = consumer.getPostCode().split("#");
                    for(String temp:strArrayPostCode){
                        addPostCodeTextView(temp);
                    }
                }
                // The live-phone call button appears only when that number is non-empty, and the
                // listener captures the number at this moment.
                if (!StringUtil.isEmpty(consumer.getLivePhol())) {
                    findViewById(R.id.ll_btn_live_call_area).setVisibility(View.VISIBLE);
                    final String livePhone = consumer.getLivePhol();
                    findViewById(R.id.btn_live_call_operate)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                makePhoneCall(livePhone);
                            }
                    });
                }

                // Assigned only after all views are filled, so handlers see the record that is
                // displayed.
                mConsumer = consumer;
            }
        }
    }

    /**
     * Adds a display-only row, with no action button, to the company area.
     */
    private void addCompanyTextView(String title) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_company_area);
        // Inflating with a null parent ignores the item root's own layout attributes; addView then
        // gives the row the LinearLayout's default parameters.
        View view = LayoutInflater.from(this).inflate(R.layout.my_consumer_detail_item,null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvTitleType = (TextView) view.findViewById(R.id.tv_title_type);
        tvTitle.setText(title);
        tvTitleType.setText(getString(R.string.company));
        ll.addView(view);
    }

    /**
     * Adds a display-only row to the home-address area.
     */
    private void addHomeAddrTextView(String title) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_home_addr_area);
        View view = LayoutInflater.from(this).inflate(R.layout.my_consumer_detail_item,null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvTitleType = (TextView) view.findViewById(R.id.tv_title_type);
        tvTitle.setText(title);
        tvTitleType.setText(getString(R.string.home_addr));
        ll.addView(view);
    }

    /**
     * Adds a website row whose button opens the value in a browser.
     */
    private void addWebsiteTextView(final String title) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_website_area);
        View view = LayoutInflater.from(this).inflate(R.layout.my_consumer_detail_item,null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvTitleType = (TextView) view.findViewById(R.id.tv_title_type);
        tvTitle.setText(title);
        tvTitleType.setText(getString(R.string.website));
        ImageView btn = (ImageView) view.findViewById(R.id.btn_operate);
        // The button area is shown only for a non-empty value; the listener below is attached in
        // every case.
        if(!title.equals("")){
            view.findViewById(R.id.ll_btn_area).setVisibility(View.VISIBLE);
            btn.setImageDrawable(getResources().getDrawable(R.drawable.website_1));
        }
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebsite(title);
            }
        });
        ll.addView(view);
    }
    /**
     * 激活系统发送邮件组件发送邮件
     */
    private void sendEmail(String to) {
        // Empty or null addresses return without starting anything.
        if (to == null || to.equals("")) {
            return;
        }
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:" + to));
        data.putExtra(Intent.EXTRA_SUBJECT, "");
        data.putExtra(Intent.EXTRA_TEXT, "");
        try {
            startActivity(data);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.send_email_failed), Toast.LENGTH_SHORT).show();
        }
    }
    private boolean isWebSiteString(String webUrl) {
        // web site pattern
        Pattern pattern = Pattern.compile("https?://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*");
        Matcher matcher = pattern.matcher(webUrl);
        return matcher.find();
    }
    /**
     * 激活系统浏览器打开指定网页
     */
    private void openWebsite(String webUrl) {
        // 对于用户输入的链接, 不包含"http://"或"https://"时补上"http://"
        if (!webUrl.contains("http://") && !webUrl.contains("https://")) {
            webUrl = "http://" + webUrl;
        }
        if (!isWebSiteString(webUrl)) {
            Toast.makeText(MyConsumerDetailActivity.this, R.string.check_web_site, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(webUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(it);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.not_install_browser), Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * 激活系统短信组件,发送短信
     */
    private void sendSMS(String to) {
        String uri = "smsto:" + to;
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.persiondetial_send_sms_failed), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Cell-phone rows get two buttons: btn_operate places a call and btn_operate_zero opens an
     * SMS, both shown only for a non-empty number.
     */
    private void addPhoneTextView(final String title) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_cell_phone_area);
        View view = LayoutInflater.from(this).inflate(R.layout.my_consumer_detail_item,null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvTitleType = (TextView) view.findViewById(R.id.tv_title_type);
        tvTitle.setText(title);
        tvTitleType.setText(getString(R.string.cell_phone));
        ImageView btn = (ImageView) view.findViewById(R.id.btn_operate);
        ImageView btnSendSms = (ImageView) view.findViewById(R.id.btn_operate_zero);
        if(!title.equals("")){
            view.findViewById(R.id.ll_btn_area).setVisibility(View.VISIBLE);
            btnSendSms.setVisibility(View.VISIBLE);
            btnSendSms.setImageDrawable(getResources().getDrawable(R.drawable.d_send_press));
            btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_phone_call));
        }
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                makePhoneCall(title);
            }
        });
        btnSendSms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS(title);
            }
        });
        ll.addView(view);
    }

    /**
     * Office-phone row with a call button shown only for a non-empty number.
     */
    private void addTelTextView(final String title) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_tel_area);
        View view = LayoutInflater.from(this).inflate(R.layout.my_consumer_detail_item,null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvTitleType = (TextView) view.findViewById(R.id.tv_title_type);
        tvTitle.setText(title);
        tvTitleType.setText(getString(R.string.phone_1));
        ImageView btn = (ImageView) view.findViewById(R.id.btn_operate);
        if(!title.equals("")){
            view.findViewById(R.id.ll_btn_area).setVisibility(View.VISIBLE);
            btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_phone_call));
        }
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                makePhoneCall(title);
            }
        });
        ll.addView(view);
    }
    /**
     * Home-phone row built the same way as the office-phone row, under the home-phone label.
     */
    private void addHomeTelTextView(final String title) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_home_tel_area);
        View view = LayoutInflater.from(this).inflate(R.layout.my_consumer_detail_item,null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvTitleType = (TextView) view.findViewById(R.id.tv_title_type);
        tvTitle.setText(title);
        tvTitleType.setText(getString(R.string.home_tel));
        ImageView btn = (ImageView) view.findViewById(R.id.btn_operate);
        if(!title.equals("")){
            view.findViewById(R.id.ll_btn_area).setVisibility(View.VISIBLE);
            btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_phone_call));
        }
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                makePhoneCall(title);
            }
        });
        ll.addView(view);
    }
    /**
     * Adds a display-only postcode row.
     */
    private void addPostCodeTextView(String title) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_post_code);
        View view = LayoutInflater.from(this).inflate(R.layout.my_consumer_detail_item,null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvTitleType = (TextView) view.findViewById(R.id.tv_title_type);
        tvTitle.setText(title);
        tvTitleType.setText(getString(R.string.post_code));
        ll.addView(view);
    }
    /**
     * ACTION_CALL dials the number directly rather than opening the dialer; any failure to start,
     * such as no handler or a refused call permission, is caught and shown as a toast.
     */
    private void makePhoneCall(String phoneNum) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        String uri = "tel:" + phoneNum;
        try {
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.persiondetial_call_failed), Toast.LENGTH_SHORT).show();
        }
    }
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    private void addEmailTextView(final String title) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_email_area);
        View view = LayoutInflater.from(this).inflate(R.layout.my_consumer_detail_item,null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvTitleType = (TextView) view.findViewById(R.id.tv_title_type);
        tvTitle.setText(title);
        tvTitleType.setText(getString(R.string.main_email));
        ImageView btn = (ImageView) view.findViewById(R.id.btn_operate);
        if(!title.equals("")){
            view.findViewById(R.id.ll_btn_area).setVisibility(View.VISIBLE);
            btn.setImageDrawable(getResources().getDrawable(R.drawable.email_1));
        }
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(title);
            }
        });
        ll.addView(view);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.chatting_back_btn:
            // Without isAlert, no result is set, so the caller sees the default canceled result.
            if (isAlert) {
                Intent intent = new Intent();
                intent.putExtra("op_type", MyConsumerMainActivity.OP_TYPE_UDP);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", mConsumer);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }
            finish();
            break;
        case R.id.ll_create_decode:
            // The overlay is shown first, and the dismiss listener below hides it, so every way of
            // closing the popup clears it.
            halfTransView.setVisibility(View.VISIBLE);
            String mName = mConsumer.getName();
            cardPopupWindow = new MyCardPopupWindow(MyConsumerDetailActivity.this,mConsumer,mName, new MyCardSelectListener() {
                @Override
                public void shareMyCard() {
                    // The QR content is built from the current record and drawn at 160 dp square;
                    // at density 2.0 that is 320 by 320 pixels.
                    String qrContent = QrCodeUtil.getQRContent(mConsumer);
                    int width=DensityUtil.dip2px(MyConsumerDetailActivity.this, 160);
                    int height=DensityUtil.dip2px(MyConsumerDetailActivity.this, 160);
                    Bitmap qrBitmap = EncodingHandler.createQRImage(qrContent,width,height);
                    // The image is saved as a JPEG under MYCARD_PATH and then attached to an
                    // ACTION_SEND intent as a file URI.
                    QrCodeUtil.transBitmapToImg(qrBitmap, MyCardMainActivity.MYCARD_PATH,"consumer_qrcard.jpg");
                    File file = new File(MyCardMainActivity.MYCARD_PATH, "consumer_qrcard.jpg");
                    Uri data = Uri.parse("mailto:");  //mail to content
                    Uri uri = Uri.fromFile(file);
                    Intent send =new Intent(android.content.Intent.ACTION_SEND);
                    send.setData(data);
                    // 设置邮件默认内容
                    send.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    send.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                    send.setType("application/octet-stream");
                    startActivity(send);
                    if (cardPopupWindow.isShowing()) {
                        cardPopupWindow.dismiss();
                    }
                    // The bitmap is recycled only after it was handed to transBitmapToImg and the
                    // share was started.
                    if(qrBitmap!=null){
                        qrBitmap.recycle();
                    }
                }

                @Override
                public void cancel() {
                    if (cardPopupWindow.isShowing()) {
                        cardPopupWindow.dismiss();
                    }
                }
            });
            cardPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    halfTransView.setVisibility(View.GONE);
                }
            });
            cardPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            break;
        case R.id.btn_alter:
            doAlter();
            break;
        // Opens the photo screen with request code 1; a new image path coming back is handled in
        // onActivityResult.
        case R.id.bt_check_photo:
            Intent intent = new Intent(MyConsumerDetailActivity.this, MyConsumerImageDetail.class);
            intent.putExtra("id", mConsumer.getId());
            intent.putExtra("img_path", mConsumer.getImagePath());
            intent.putExtra("img_url", mConsumer.getImageUrl());
            startActivityForResult(intent, 1);
            break;
        case R.id.btb_delete_consumer:
            showConfirmDeleteDialog();
            break;
        default:
            break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isAlert) {
            Intent intent = new Intent();
            intent.putExtra("op_type", MyConsumerMainActivity.OP_TYPE_UDP);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", mConsumer);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 更新头像
        if (1 == requestCode && null != data) {
            String newImagePath = data.getStringExtra("newImagePath");
            if (null != newImagePath && !"".equals(newImagePath)) {
                isAlert = true;
                mConsumer.setImagePath(newImagePath);
            }
        }
        // Checks only the result code, not the request code, so any child returning
        // ALTER_CONSUMER_SUCCESS triggers a refresh. Re-inflating the layout discards the rows
        // added earlier, initView rebinds the fields, and showResult rebuilds everything from the
        // returned record.
        if(resultCode == AddConsumerActivity.ALTER_CONSUMER_SUCCESS){
            isAlert = true;
            setContentView(R.layout.activity_my_consumer_detail);
            initView();
           showResult(data);
        }

    }
    /**
     * Opens the edit screen in alter mode with the current record and request code 1011; its
     * success result is handled in onActivityResult.
     */
    private void doAlter() {
        if (mConsumer != null) {
            Intent intent = new Intent(MyConsumerDetailActivity.this, AddConsumerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", mConsumer);
            intent.putExtras(bundle);
            intent.putExtra("isAlter",true);
            startActivityForResult(intent,1011);
        }
    }
    
    private void showConfirmDeleteDialog(){
        // Timing starts when the dialog opens and ends only after a successful delete, so the
        // printed time includes the user's decision.
        TimeCountUtil.getInstance().setStartTime();
        TipsDialog dialog = new TipsDialog(this,
                getString(R.string.main_activity_session_dialog_title),
                getString(R.string.sure_delete_this_consumer), new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Without a record id there is nothing to delete, so confirming does
                        // nothing.
                        if (mConsumer == null || mConsumer.getId() == null) {
                            return;
                        }
                        if (mLoadingDialog == null) {
                            mLoadingDialog = new LoadingDialog(MyConsumerDetailActivity.this, getString(R.string.consumer_deling));
                            mLoadingDialog.show();
                        }
                        // The remote delete runs off the UI thread; only when it reports success
                        // are the local consumer row and its label mappings removed as well.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<String> idsList= new ArrayList<String>();
                                idsList.add(mConsumer.getId());
                                final Boolean isSuccess = ConsumerController.getInstance(
                                        MyConsumerDetailActivity.this).deleteCust(idsList);
                                // isSuccess is a Boolean unboxed here and on the UI thread below.
                                if (isSuccess) {
                                    CoreDBProvider.getInstance().deleteConsumerId(mConsumer.getId());
                                    FenvatiaLog.d("wwwwwwwwww"+mConsumer.getId());
                                    CoreDBProvider.getInstance().delLabelMapById(mConsumer.getId());
                                }
                                // Views, toasts, the result and finish must be handled on the UI
                                // thread, so the outcome is posted back there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                            mLoadingDialog.dismiss();
                                            mLoadingDialog = null;
                                        }
                                        if (isSuccess){
                                            Toast.makeText(getApplicationContext(), getString(R.string.schedule_delete_success), Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent();
                                            // The deleted consumer is returned so the caller can remove it
                                            // from its list.
                                            intent.putExtra("op_type", MyConsumerMainActivity.OP_TYPE_DEL);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("data", mConsumer);
                                            intent.putExtras(bundle);
                                            setResult(RESULT_OK, intent);
                                            TimeCountUtil.getInstance().setEndTime();
                                            TimeCountUtil.printTime("删除客户<>customer.delCustomer==>");
                                            finish();
                                        }else{
                                            Toast.makeText(getApplicationContext(), getString(R.string.schedule_delete_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show();
    }
    /**
     * Works like loadIntentData for an edited record, but takes the label name as returned and
     * assigns mConsumer first; it runs on a freshly inflated layout, so each area starts with no
     * rows.
     */
    private void showResult(Intent intent) {
        Consumer consumer = (Consumer) intent.getSerializableExtra("data");
        if (consumer != null) {
            mConsumer = consumer;
            tvName.setText(consumer.getName());
            tvFax.setText(consumer.getFax());
            tvDepartment.setText(consumer.getDepartment());
            tvJobTitle.setText(consumer.getJobTitle());
            tvCompanyAddr.setText(consumer.getCompanyAddress());
            tvIm.setText(consumer.getIm());
            tvLabel.setText(consumer.getLabelName());
            tvBirthday.setText(consumer.getBirthday());
            tvLiveTel.setText(consumer.getLivePhol());
            tvMemo.setText(consumer.getRemark());

            if(!StringUtil.isEmpty(consumer.getCompany())){
                String[] strArrayCompany = consumer.getCompany().split("#");
                for(String temp : strArrayCompany){
                    addCompanyTextView(temp);
                }
            }
            if(!StringUtil.isEmpty(consumer.getHomeAdd())){
                String[] strArrayHomeAddr = consumer.getHomeAdd().split("#");
                for(String temp : strArrayHomeAddr){
                    addHomeAddrTextView(temp);
                }
            }
            if(!StringUtil.isEmpty(consumer.getHomeTel())){
                String[] strArrayHomeTel = consumer.getHomeTel().split("#");
                for(String temp : strArrayHomeTel){
                    addHomeTelTextView(temp);
                }
            }
            if(!StringUtil.isEmpty(consumer.getWebSite())){
                String[] strArrayWebsite = consumer.getWebSite().split("#");
                for(String temp:strArrayWebsite){
                    addWebsiteTextView(temp);
                }
            }
            if(!StringUtil.isEmpty(consumer.getCellPhone())){
                String[] strArrayPhone = consumer.getCellPhone().split("#");
                for(String temp:strArrayPhone){
                    addPhoneTextView(temp);
                }
            }
            if(!StringUtil.isEmpty(consumer.getTel())){
                String[] strArrayTel = consumer.getTel().split("#");
                for(String temp:strArrayTel){
                    addTelTextView(temp);
                }
            }
            if(!StringUtil.isEmpty(consumer.getEmail())){
                String[] strArrayEmail = consumer.getEmail().split("#");
                for(String temp:strArrayEmail){
                    addEmailTextView(temp);
                }
            }
            if(!StringUtil.isEmpty(consumer.getPostCode())){
                String[] strArrayPostCode = consumer.getPostCode().split("#");
                for(String temp:strArrayPostCode){
                    addPostCodeTextView(temp);
                }
            }
            // The live-phone call button is rebuilt here because the re-inflated layout starts
            // with it hidden and without a listener.
            if (!StringUtil.isEmpty(consumer.getLivePhol())) {
                findViewById(R.id.ll_btn_live_call_area).setVisibility(View.VISIBLE);
                final String livePhone = consumer.getLivePhol();
                findViewById(R.id.btn_live_call_operate)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                makePhoneCall(livePhone);
                            }
                        });
            }
        }
    }
    /**
     * Converts density-independent pixels to pixels, with the added 0.5 rounding positive values
     * to the nearest pixel; at density 1.5, 160 dip gives 240.5, which truncates to 240.
     */
    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


}
