/*
 * Wraps a Button and a 2-pixel divider in a vertical LinearLayout, forming one entry of an option
 * list. setId, setOnClickListener and the text setters all forward to the inner button. As a
 * result, clicks and ids set through setId land on the button rather than on the layout.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvatia.entcc.R;

public class DOptionButton extends LinearLayout
{
    private View mDivider;
    private Button mButton;

    /**
     * Programmatic form: 150 dp wide, with 5-pixel margins left, top and right. When islast is
     * true the divider is not added, so the final entry ends without a line.
     */
    public DOptionButton(Context context, boolean islast)
    {
        super(context);
		setOrientation(LinearLayout.VERTICAL);
		
        LayoutParams params = new LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, context.getResources().getDisplayMetrics()),
				LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 5, 5, 0);
        setLayoutParams(params);

		mButton = new Button(context);
		LayoutParams mButtonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mButtonLayoutParams.setMargins(0, 0, 0, 0);
		mButton.setLayoutParams(mButtonLayoutParams);
		// setTextSize(float) takes scaled pixels.
		mButton.setTextSize(17);
		mButton.setBackgroundResource(android.R.color.transparent);

		mDivider = new View(context);
		mDivider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2));
		mDivider.setBackgroundResource(R.color.option_divider);

		addView(mButton);
		if (!islast)
		{
			addView(mDivider);
		}
    }
    
    /**
     * Inflated form: wrap-content sizes and a white divider that is always added.
     */
    public DOptionButton(Context context, AttributeSet attrs)
    {
		super(context, attrs);

		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mButton = new Button(context);
		mButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mButton.setBackgroundResource(android.R.color.transparent);

		mDivider = new View(context);
		mDivider.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 2));
		mDivider.setBackgroundResource(android.R.color.white);

		addView(mButton);
		addView(mDivider);
    }
    
    @Override
    public void setId(int id)
    {
    	mButton.setId(id);
    }
    
    @Override
    public void setOnClickListener(OnClickListener l)
    {
    	mButton.setOnClickListener(l);
    }
    
    public void setText(int resid)
    {
    	mButton.setText(resid);
    }
    
    /**
     * The value goes to Button.setTextColor(int), so it must be a colour value rather than a
     * resource id.
     */
    public void setTextColor(int resid)
    {
    	mButton.setTextColor(resid);
    }

    public void setText(String s)
    {
    	mButton.setText(s);
    }
    
    /**
     * Takes a View visibility constant, such as View.GONE to hide the divider.
     */
    public void setDivider(int visibility)
    {
    	mDivider.setVisibility(visibility);
    }
    
}
