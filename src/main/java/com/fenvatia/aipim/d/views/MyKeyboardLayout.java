/*
 * Reports the soft keyboard opening or closing by watching this layout's height. Each measure pass
 * compares the height offered by the parent with the height measured on the previous pass. A drop
 * calls onShown and a rise calls onHidden, and nothing is reported while no listener is set. Any
 * height change counts, whatever its cause, and the very first measurement never fires because
 * there is no earlier height yet.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class MyKeyboardLayout extends RelativeLayout {
    /** 键盘初始化 */
    public static final byte KEYBOARD_STATE_INIT = -1;
    /** 键盘隐藏 */
    public static final byte KEYBOARD_STATE_HIDE = -2;
    /** 键盘显示 */
    public static final byte KEYBOARD_STATE_SHOW = -3;
    private static final String TAG = MyKeyboardLayout.class.getSimpleName();
    private OnSoftKeyboardListener onSoftKeyboardListener;
    private boolean mHasInit;
    private boolean mHasKeybord;
    private int mHeight;

    public MyKeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyKeyboardLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (onSoftKeyboardListener != null) {
            // Takes only the size from the spec and ignores the mode.
            int newSpec = MeasureSpec.getSize(heightMeasureSpec);
            int oldSpec = getMeasuredHeight();
            Log.d("newSpec<>oldSpec", newSpec + "<>" + oldSpec + "");
            // 高度变小视为键盘弹出，变大视为键盘收起
            if (oldSpec != newSpec && oldSpec != 0) {
                if (oldSpec > newSpec) {
                    onSoftKeyboardListener.onShown();
                } else {
                    onSoftKeyboardListener.onHidden();
                }
            }
        }

        // Runs after the comparison so that getMeasuredHeight above still returns the previous
        // pass's value.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void setOnSoftKeyboardListener(
            OnSoftKeyboardListener listener) {
        // Replaces any earlier listener; passing null turns detection off.
        this.onSoftKeyboardListener = listener;
    }

    public interface OnSoftKeyboardListener {
        /**
         * 键盘显示
         */
        public void onShown();

        /**
         * 键盘隐藏
         */
        public void onHidden();

    }
}
