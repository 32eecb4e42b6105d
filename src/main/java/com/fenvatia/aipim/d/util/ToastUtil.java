/*
 * Shows a short toast inflated from the lollipop_toast layout, with the message in its
 * tv_lollipop_toast view, anchored bottom-centre and raised by Utils.dip2px(context, 60f).
 */
package com.fenvatia.aipim.d.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;

public class ToastUtil
{
	public static void showLollipopToast(String str, Context context)
	{
		View lollipopToastView = LayoutInflater.from(context).inflate(R.layout.lollipop_toast, null);
		TextView tvMessage = (TextView)lollipopToastView.findViewById(R.id.tv_lollipop_toast);
		tvMessage.setText(str);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, Utils.dip2px(context, 60f));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(lollipopToastView);
		toast.show();
	}
}
