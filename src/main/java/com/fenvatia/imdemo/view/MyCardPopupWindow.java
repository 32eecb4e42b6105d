/*
 * Shows a personal card in a popup window. The constructor inflates the card layout, sizes the
 * window from the screen width, fills in the given name and renders a QR code built from the
 * consumer record. The share and cancel taps only forward to the supplied listener, so closing the
 * window or doing the share is left to that listener.
 */
package com.fenvatia.imdemo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.util.QrCodeUtil;
import com.zxing.encoding.EncodingHandler;

@SuppressLint("NewApi")
public class MyCardPopupWindow extends PopupWindow {
    private View mView;
    /**
     * Held as an Activity rather than a plain Context because the constructor needs its window
     * manager to read the display width.
     */
    private Activity mContext;
    private Consumer mConsumer;
    private ImageView iv2dCode;
    private TextView tvName;
    /**
     * May be null; both click handlers check it and then do nothing.
     */
    private MyCardSelectListener cardSelectListener;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public MyCardPopupWindow(Activity context, Consumer mConsumer, String name, MyCardSelectListener cardSelectListener) {
        super(context);
        this.mConsumer = mConsumer;
        this.mContext = context;
        this.cardSelectListener = cardSelectListener;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.popup_mycard_item, null);
        // Display width in pixels. The window is set to three quarters of it, so a 1080-pixel
        // screen gives an 810-pixel wide popup whose height wraps the content.
        int w = mContext.getWindowManager().getDefaultDisplay().getWidth();

        // 设置弹出窗体的View
        this.setContentView(mView);
        // 设置弹出窗体的宽
        this.setWidth(w * 3 / 4);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体背景
        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.half_trans));
        this.setBackgroundDrawable(dw);

        iv2dCode = (ImageView) mView.findViewById(R.id.iv_mycard_2dcode);
        tvName = (TextView) mView.findViewById(R.id.tv_name);
        tvName.setText(name);

        // Neither handler dismisses the popup, so the listener must call dismiss() if the window
        // should close.
        mView.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyCardPopupWindow.this.cardSelectListener != null) {
                    MyCardPopupWindow.this.cardSelectListener.shareMyCard();
                }
            }
        });

        mView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyCardPopupWindow.this.cardSelectListener != null) {
                    MyCardPopupWindow.this.cardSelectListener.cancel();
                }
            }
        });
        // 显示我的名片二维码
        showMyCard2Dcode();
    }

    /**
     * 显示我的名片二维码
     */
    private void showMyCard2Dcode() {
        // The QR bitmap is a fixed 150dp square converted to pixels, so it keeps the same physical
        // size on any screen density.
        int width = DensityUtil.dip2px(mContext, 150.0f);
        int height = DensityUtil.dip2px(mContext, 150.0f);
        // showMyCard2Dcode runs last in the constructor, after mConsumer and iv2dCode are
        // assigned; calling it earlier would read null fields.
        String content = QrCodeUtil.getQRContent(mConsumer);
        Bitmap qrImage = EncodingHandler.createQRImage(content, width, height);
        iv2dCode.setImageBitmap(qrImage);
    }

    /**
     * Callbacks for the popup's two buttons, supplied by whoever creates the window.
     */
    public interface MyCardSelectListener {
        public void shareMyCard();

        public void cancel();
    }
}
