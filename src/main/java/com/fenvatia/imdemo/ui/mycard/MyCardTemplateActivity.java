/*
 * Lets the user pick one of two business-card templates, preview their card in it, and save it.
 * The Consumer passed in the launching intent is drawn into two MyCardTemplateView pages. A
 * template pager and a preview pager share the index curPage, and BACK_STATE records which of the
 * two is showing. Saving renders the chosen page to a JPEG and stores its path on the Consumer.
 * dosubmit then adds or updates the card on a worker thread and returns the Consumer to the
 * caller.
 */
package com.fenvatia.imdemo.ui.mycard;

import a_vcard.android.text.TextUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.controller.consumer.ConsumerController;
import com.fenvatia.imdemo.controller.consumer.model.MoaContact;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.MyCardTemplateView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyCardTemplateActivity extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener,View.OnTouchListener {
	private ImageView ivSave, ivSelect;
	private LoadingDialog mDialog;
	private TextView tvTitle;
	private LinearLayout llTempLayout;
	private ViewPager tempViewPager;
	private List<View> viewList;
	/**
	 * The two title-bar modes are template browsing (select button shown) and preview (save button
	 * shown).
	 */
	private final int TEMPLATE_TITLEBAR_LAYOUT = 1;
	private final int MYCARD_TITLEBAR_LAYOUT = 2;
	private ViewPager mycardViewPager;
	private List<ImageView> imageList;
	/**
	 * A value of 2 means the preview is showing and the back button returns to the template list;
	 * any other value makes back finish the activity.
	 */
	private int BACK_STATE = 1;
	/**
	 * Index shared by both pagers; 0 and 1 select the first and second template.
	 */
	private int curPage = 0;
	private TextView tvPage;
	private MyCardTemplateView templateView0, templateView1;
	private Consumer mConsumer;
	private boolean hasTemplate = false, mIsAlter;
	private String dirVcard;
	private ImageView ivLeftImage,ivRightImage;
	private RelativeLayout rlTempChose;
	private TextView tvChooseTemp;
	public MyCardTemplateActivity() {
		IMApplication.getInstance();
		// Rendered card images are written into this subfolder of the application's project
		// directory.
		dirVcard = IMApplication.PROJECT_DIR + File.separator + "vacrd_img";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard_template);
		initView();
		loadIntentData();
	}
	private void initView(){
		ivSave = (ImageView) findViewById(R.id.iv_save);
		ivSelect = (ImageView) findViewById(R.id.iv_select);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		llTempLayout = (LinearLayout) findViewById(R.id.ll_temp_layout);
		tempViewPager = (ViewPager) findViewById(R.id.vp_template);
		mycardViewPager = (ViewPager) findViewById(R.id.vp_mycard);
		tvPage = (TextView) findViewById(R.id.tv_page);
		ivLeftImage = (ImageView) findViewById(R.id.iv_left_image);
		ivRightImage = (ImageView) findViewById(R.id.iv_right_image);
		rlTempChose= (RelativeLayout) findViewById(R.id.rl_temp_chose);
		tvChooseTemp = (TextView) findViewById(R.id.tv_choose_temp);
		tvChooseTemp.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		mycardViewPager.setOnPageChangeListener(this);
		ivSave.setOnClickListener(this);
		ivSelect.setOnClickListener(this);
		mycardViewPager.setOnTouchListener(this);
		ivLeftImage.setOnClickListener(this);
		ivRightImage.setOnClickListener(this);
		tvChooseTemp.setOnClickListener(this);
	}
	private void loadIntentData(){
		// getExtras() must be non-null here, and "data" is expected to hold a serialized Consumer.
		mConsumer = (Consumer) getIntent().getExtras().getSerializable("data");
		hasTemplate = getIntent().getExtras().getBoolean("hasTemplate",false);
		mIsAlter = getIntent().getExtras().getBoolean("mIsAlter", false);
		initTempViewPager();
		initMyCardViewPager();
		// When the caller already has a template, the activity opens straight on the preview of
		// that template and shows the template-choice strip.
		if(hasTemplate){
			int templatetype = getIntent().getExtras().getInt("templatetype",0);
			changeTitleBar(MYCARD_TITLEBAR_LAYOUT);
			setContentResultLayout(templatetype);
			// setContentResultLayout has just set BACK_STATE to 2; resetting it to 1 makes back
			// finish the activity from this preview instead of returning to the template list.
			BACK_STATE = 1;
			showTempChooseLayout();
		}
	}
	
	private void showTempChooseLayout(){
		rlTempChose.setVisibility(View.VISIBLE);
	}
	private void dismissTempChooseLayout(){
		rlTempChose.setVisibility(View.GONE);
	}
	
	private void setTemplateLayout(){
		BACK_STATE = 1;
		llTempLayout.setVisibility(View.VISIBLE);
		mycardViewPager.setVisibility(View.GONE);
		// Without smooth scrolling the template pager jumps to the page last chosen, e.g. curPage
		// 1 shows the second template.
		tempViewPager.setCurrentItem(curPage, false);
	}
	
	private void setContentResultLayout(int templatetype){
		BACK_STATE = 2;
		llTempLayout.setVisibility(View.GONE);
		mycardViewPager.setVisibility(View.VISIBLE);
		// templatetype is used directly as a page index, so it must be 0 or 1 to match the two
		// preview views.
		mycardViewPager.setCurrentItem(templatetype, false);
	}
	// 初始化mycard的viewpager
	private void initMyCardViewPager() {
		viewList = new ArrayList<View>();
		// Without a Consumer no preview pages or adapter are created; viewList stays empty, so the
		// right arrow cannot move and the page text reads "x of 0".
		if (mConsumer != null) {
			// The second constructor argument picks the template layout, matching the page index
			// in the preview pager.
			templateView0 = new MyCardTemplateView(this, 0, mConsumer);
			templateView1 = new MyCardTemplateView(this, 1, mConsumer);
			viewList.add(templateView0);
			viewList.add(templateView1);
			MyCardPagerAdapter myCardPagerAdapter = new MyCardPagerAdapter();
			mycardViewPager.setAdapter(myCardPagerAdapter);
		}
	}

	// 初始化模板的viewpager
	private void initTempViewPager() {
		imageList = new ArrayList<ImageView>();
		ImageView imageView1 = new ImageView(this);
		imageView1.setImageDrawable(getResources().getDrawable(
				R.drawable.my_card_template1));
		imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageView imageView2 = new ImageView(this);
		imageView2.setImageDrawable(getResources().getDrawable(
				R.drawable.my_card_template2));
		imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
		imageList.clear();
		imageList.add(imageView1);
		imageList.add(imageView2);
		TemplatePagerAdapter templatePagerAdapter = new TemplatePagerAdapter();
		tempViewPager.setAdapter(templatePagerAdapter);
		tempViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Serves the two prebuilt preview views, so each page is always the same view instance.
	 */
	class MyCardPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	/**
	 * Serves the two static template images, using the page view itself as the key in the same
	 * way.
	 */
	class TemplatePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(imageList.get(position));
			return imageList.get(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_save:
			// curPage chooses which template view is rendered, and each template always overwrites
			// its own fixed file name.
			if (curPage == 0) {
				Bitmap tempbitmap0 = templateView0.converViewToBitmap();
				if (null != tempbitmap0 && !"".equals(tempbitmap0)) {
					String Bitmap1Path = saveBitmap(tempbitmap0, dirVcard,
							"mycard_templateView_00.jpg");
					// saveBitmap returns an empty string on an I/O error; the break then skips
					// dosubmit, so nothing is sent.
					if ("".equals(Bitmap1Path)) {
						Toast.makeText(getApplicationContext(), getString(mIsAlter ? R.string.update_card_failed : R.string.create_card_temp_failed), Toast.LENGTH_SHORT).show();
						break;
					}
					// Only a saved image updates the Consumer's image path; if rendering gave no
					// bitmap, dosubmit still runs with the earlier path.
					mConsumer.setImagePath(Bitmap1Path);
				}
			} else {
				Bitmap tempbitmap1 = templateView1.converViewToBitmap();
				if (null != tempbitmap1 && !"".equals(tempbitmap1)) {
					String Bitmap2Path = saveBitmap(tempbitmap1, dirVcard,
							"mycard_templateView_01.jpg");
					if ("".equals(Bitmap2Path)) {
						Toast.makeText(getApplicationContext(), getString(mIsAlter ? R.string.update_card_failed : R.string.create_card_temp_failed), Toast.LENGTH_SHORT).show();
						break;
					}
					mConsumer.setImagePath(Bitmap2Path);
				}
			}
			dosubmit();
			break;
		case R.id.back_btn:
			// From the preview, back returns to the template list; from the list, it closes the
			// activity.
			if(BACK_STATE == 2){
				changeTitleBar(TEMPLATE_TITLEBAR_LAYOUT);
				setTemplateLayout();
			}else{
				finish();
			}
			break;
		case R.id.iv_select:
			changeTitleBar(MYCARD_TITLEBAR_LAYOUT);
			// Previews the template currently selected in the template pager.
			setContentResultLayout(curPage);
			break;
		case R.id.iv_left_image:
			// The arrows move the template pager one step within 0 to viewList.size() - 1 and
			// refresh the "n of m" label.
			if (curPage > 0) {
				curPage--;
				tempViewPager.setCurrentItem(curPage);
				setCurpageText(curPage+1);
			}
			break;
		case R.id.iv_right_image:
			// With two views, curPage 0 moves to 1, and a further click does nothing.
			if (curPage < viewList.size() - 1) {
				curPage++;
				tempViewPager.setCurrentItem(curPage);
				setCurpageText(curPage+1);
			}
			break;
		case R.id.tv_choose_temp:
			// Returns to template browsing and hides the choice strip so it does not cover the
			// list.
			changeTitleBar(TEMPLATE_TITLEBAR_LAYOUT);
			setTemplateLayout();
			dismissTempChooseLayout();
			break;
		default:
			break;
		}
	}
	private void changeTitleBar(int type){
		switch (type) {
		case TEMPLATE_TITLEBAR_LAYOUT:
			tvTitle.setText(getString(R.string.mycard_template));
			ivSelect.setVisibility(View.VISIBLE);
			ivSave.setVisibility(View.GONE);
			break;
		case MYCARD_TITLEBAR_LAYOUT:
			tvTitle.setText(getString(R.string.mycard_preview));
			ivSelect.setVisibility(View.GONE);
			ivSave.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// Both pagers use this listener. Copying the position into tempViewPager keeps the two
		// pagers on the same page when the preview pager changes page from code.
		curPage = position;
		tempViewPager.setCurrentItem(position);
		// Shown as 1-based, e.g. position 0 gives "1 of 2".
		setCurpageText(curPage+1);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 and returns dirPath + "/" + fileName, or an empty
	 * string if any IOException occurs.
	 */
	public String saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
		File dir;
		File file;
		try {
			dir = new File(dirPath);
			if (!dir.exists()) {
				// Creates any missing parent folders so that opening the stream does not fail on a
				// first save.
				dir.mkdirs();
			}
			file = new File(dir, fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				// The stream is closed in finally even if compress or flush throws, and the
				// IOException still reaches the outer catch.
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		// For example, dirVcard with "mycard_templateView_00.jpg" gives dirVcard +
		// "/mycard_templateView_00.jpg".
		return dirPath + "/" + fileName;
	}

	public void dosubmit() {
		if (mIsAlter) {
			// The dialog text says updating or creating, depending on the mIsAlter flag from the
			// launching intent.
			mDialog = new LoadingDialog(this, getString(R.string.updating));
		} else {
			mDialog = new LoadingDialog(this, getString(R.string.creating));
		}
		mDialog.show();
		// Database and controller calls run off the UI thread; all results go back through
		// runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean isSuccess = true;
				// If no card is stored locally, the card is added through the controller. An empty
				// returned id counts as failure; otherwise the id is set on the Consumer and the
				// card is saved locally.
				if (!CoreDBProvider.getInstance().hasMyCard()) {
					MoaContact moaContact = new MoaContact(mConsumer);
					String id = ConsumerController.getInstance(
							MyCardTemplateActivity.this).addMyCust(moaContact,
							"true");
					if (TextUtils.isEmpty(id)) {
						isSuccess = false;
					} else {
						isSuccess = true;
						mConsumer.setId(id);
						CoreDBProvider.getInstance().saveMyCard(mConsumer);
					}
				} else {
					// Existing card: the stored card's id is reused so the update targets the same
					// record, and the local copy changes only if the update succeeds.
					mConsumer.setId(CoreDBProvider.getInstance().queryMyCard().getId());
					MoaContact moaContact = new MoaContact(mConsumer);
					isSuccess = ConsumerController.getInstance(
							MyCardTemplateActivity.this).updateMyCust(
							moaContact, true);
					if(isSuccess){
						CoreDBProvider.getInstance().updateMyCard(mConsumer);
					}
				}
				// Copied into a final local so the UI-thread Runnable can read it.
				final boolean success = isSuccess;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The dialog may already have been dismissed, so it is checked and cleared
						// before the toast.
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null;
						}
						if (success) {
							if (!mIsAlter) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.create_card_temp_success),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.update_card_success),
										Toast.LENGTH_SHORT).show();
							}
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("data", mConsumer);
							intent.putExtras(bundle);
							// Returns the updated Consumer under "data" with result code
							// HAND_MYCARD_TEMPLATE, then closes. On failure the activity stays
							// open so the user can retry.
							MyCardTemplateActivity.this.setResult(
									MyCardEditActivity.HAND_MYCARD_TEMPLATE, intent);
							MyCardTemplateActivity.this.finish();
						} else {
							if (!mIsAlter) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.create_card_temp_failed),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),
										getString(R.string.update_card_failed),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}).start();
	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouch(View v, MotionEvent event) {
		// swallow all touches so the card pager cannot be swiped
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void setCurpageText(int page){
		// Totals come from viewList, i.e. the preview pages, which match the two template images
		// when a Consumer is present.
		tvPage.setText(page+" of "+viewList.size());
	}
}
