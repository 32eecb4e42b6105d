/*
 * Shows one user's avatar in a square as wide as the screen, with the title taken from the "TITLE"
 * extra. The image is fetched asynchronously through AsyncImageLoader, keyed by the
 * "ENTCC_ACCOUNT" extra.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.AsyncImageLoader;

public class BigAvatarActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_avatar);
		initUI();
	}
	
	private void loadHeadPortrait(String entccAccount){
		AsyncImageLoader mAsyncImageLoader = new AsyncImageLoader();
		mAsyncImageLoader.loadDrawable(entccAccount, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap mDrawable, String imageUrl) {
				// A null bitmap shows the launcher icon. Only a loaded bitmap gets this activity
				// as its click listener.
				ImageView iv = (ImageView) findViewById(R.id.iv_big_avatar);
				if(mDrawable == null){
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
				}else{
					iv.setImageBitmap(mDrawable);
					iv.setOnClickListener(BigAvatarActivity.this);
				}
			}
		});
	}
	
	private void initUI(){
		Intent intent = getIntent();
		if(intent != null){
			String title = intent.getStringExtra("TITLE");
			String enterCCAccount =  intent.getStringExtra("ENTCC_ACCOUNT");
			if(title != null){
				TextView tvTitle = (TextView) findViewById(R.id.user);
				tvTitle.setText(title);
			}
			if(enterCCAccount != null){
				loadHeadPortrait(enterCCAccount);
			}
		}
		// Width and height both take the display width, so the view is square; e.g. a 1080 px wide
		// display gives 1080 by 1080.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth);
		
		findViewById(R.id.iv_big_avatar).setLayoutParams(params);
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		}
	}
}
