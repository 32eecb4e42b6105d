/*
 * Shows one subordinate's documents in a paged pull-to-refresh list, and switches to an
 * empty-state layout when there are none. The subordinate's id and display name arrive as intent
 * extras. onCreate binds the views and starts the first load with a loading dialog.
 * loadUnderlingDocList fetches a slice through UnderlingDocController on a background thread and
 * applies it on the UI thread, where the adapter is created on the first non-empty result. Tapping
 * a row opens the detail screen for a result, and onActivityResult copies the edited document back
 * into the matching list entry.
 */
package com.fenvatia.aipim.d.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.mm.ui.xlistview.XListView;
import com.fenvatia.aipim.d.adapter.UnderlingDocAdapter;
import com.fenvatia.aipim.d.control.UnderlingDocController;
import com.fenvatia.aipim.d.interfaces.ListItemOnclick;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.m.vo.DDocument;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MyUnderlingDocActivity extends Activity implements View.OnClickListener,
		ListItemOnclick {

	public static final String TAG = MyUnderlingDocActivity.class.getSimpleName();
	
	private FrameLayout flContainer;
	
	private XListView mLvUnderlingDoc;
	
	private LinearLayout llMyUnderlingDoc;
	
	private Spinner spGroup;
	
	private boolean isUnderlingListShowing = false;

	//下属文件列表
	private UnderlingDocAdapter underlingDocAdapter;
	
	/**
	 * Backing list handed to the adapter; loads append to it or, at offset 0, clear and refill it,
	 * so the adapter keeps seeing this same instance.
	 */
	private List<DDocument> underlingDocList = new ArrayList<DDocument>();
	
	private int pageSize = 10;
	
	/**
	 * Holds an item offset rather than a page number: 0 for the first slice, otherwise the count
	 * of items already loaded.
	 */
	private int page = 0;
	
	private TextView underlingNameTv;
	
	//当前查看的下属
	private String underlingId = "";
	
	private String underlingName = "";
	
	//查看原文件详情
	public static final int REQUEST_UNDERLING_DOC_DETAIL = 1;
	
	//修改
	public static final  int OP_TYPE_DEL = 1;
	
	public static final  int OP_TYPE_UDP = 2;
	
	public static final int OP_TYPE_ADD = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_underling_doc);
		initView();
		initData();
	}

	private void initView() {
		// Both extras are read without defaults, so the launching screen has to supply them.
		underlingId = this.getIntent().getStringExtra("underlingId");
		underlingName = this.getIntent().getStringExtra("underlingName");
		underlingNameTv = (TextView) this.findViewById(R.id.tv_underling_name);
		underlingNameTv.setText(underlingName);
		this.findViewById(R.id.ll_underling_doc_back_btn).setOnClickListener(this);
		mLvUnderlingDoc  = (XListView) findViewById(R.id.lv_my_underling_doc);
		llMyUnderlingDoc = (LinearLayout) findViewById(R.id.ll_my_underling_doc);
		// underlingDocAdapter is still null at this point; a real adapter is attached after the
		// first load that returns items.
		mLvUnderlingDoc.setAdapter(underlingDocAdapter);
		mLvUnderlingDoc.setPullLoadEnable(true);
		mLvUnderlingDoc.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts at offset 0, which makes the result handler clear the list
				// before adding; pull gestures pass false because the list shows its own
				// indicator.
				page = 0;
				loadUnderlingDocList(underlingId,false);
			}

			@Override
			public void onLoadMore() {
				// Load-more asks for the items after those already held, e.g. with 10 shown the
				// next request starts at offset 10.
				page = underlingDocList.size();
				loadUnderlingDocList(underlingId,false);
			}
		});
	}

	private void initData() {
		loadUnderlingDocList(this.underlingId,true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event closes the screen; repeated events fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
				this.finish();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_underling_doc_back_btn:
			this.finish();
			break;

		default:
			break;
		}

	}
	
	/**
	 * 加载下属文件列表
	 */
	private void loadUnderlingDocList(final String underlingId,final boolean isShowDialog) {
		// Without a connection the pull indicators are stopped at once so the list doesn't stay in
		// its loading state.
		if(!Utils.isMobileConnected(this)) {
			ToastUtil.showLollipopToast(getString(R.string.main_No_network),this);
			mLvUnderlingDoc.stopRefresh();
			mLvUnderlingDoc.stopLoadMore();
			return;
		}
		// Copy of page taken at call time; the worker thread and the UI callback use this copy
		// even if another refresh changes page meanwhile.
		final int offset = page;
		final LoadingDialog dialog = new LoadingDialog(this,getString(R.string.bcr_file_progressbar_load_title));
		// Only the initial load shows the blocking dialog; pull-driven loads don't.
		if(isShowDialog)
			dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				UnderlingDocController controller = UnderlingDocController.getInstance(MyUnderlingDocActivity.this);
				Log.d("page<>pageSize", offset+"<>"+pageSize);
				// The timeout callback only dismisses the dialog; the result block below still
				// runs afterwards with whatever came back, possibly null.
				final List<DDocument> tempDocList = controller.getUnderlingDocList(underlingId, offset, pageSize,new HttpUtils.TimeOutCallBack() {
					@Override
					public void callBack() {
						MyUnderlingDocActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if(dialog!=null &&dialog.isShowing())
								dialog.dismiss();
							}
						});
					}
				});
				MyUnderlingDocActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null result leaves the current list untouched; a non-null result
						// replaces the list at offset 0 and is appended otherwise.
						if(tempDocList!=null) {
							if(offset==0)underlingDocList.clear();
							underlingDocList.addAll(tempDocList);
						}
						if(isShowDialog &&dialog!=null &&dialog.isShowing())dialog.dismiss();
						mLvUnderlingDoc.stopRefresh();
						mLvUnderlingDoc.stopLoadMore();
						// Visibility is decided from the whole list, so a failed or empty later
						// slice keeps earlier items on screen.
						if(underlingDocList != null && underlingDocList.size() >0){
							mLvUnderlingDoc.setVisibility(View.VISIBLE);
							llMyUnderlingDoc.setVisibility(View.GONE);
							// This compares the last page size against the page size. If the
							// load failed, the total list size is compared instead.
							if((tempDocList != null ? tempDocList.size() : underlingDocList.size()) < pageSize) {
								mLvUnderlingDoc.setPullLoadEnable(false);
							}else {
								mLvUnderlingDoc.setPullLoadEnable(true);
							}
							// The adapter wraps underlingDocList itself, so later loads only need
							// notifyDataSetChanged.
							if(underlingDocAdapter == null) {
								underlingDocAdapter = new UnderlingDocAdapter(MyUnderlingDocActivity.this, underlingDocList,MyUnderlingDocActivity.this);
								mLvUnderlingDoc.setAdapter(underlingDocAdapter);
							}else {
								underlingDocAdapter.notifyDataSetChanged();
							}
						}else{
							mLvUnderlingDoc.setVisibility(View.GONE);
							llMyUnderlingDoc.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}).start();

	}

	@Override
	public void onClick(View parent, View view, int postion, int which) {
		// The position indexes underlingDocList directly; the edited document comes back in the
		// result intent under the same "doc" key.
		Intent intent = new Intent(this,MyUnderlingDocDetailActivity.class);
		intent.putExtra("doc", underlingDocList.get(postion));
		startActivityForResult(intent, REQUEST_UNDERLING_DOC_DETAIL);
	}

	@Override
	public void onLongClick(View parent, View view, int postion, int which) {
		
	}

	@Override
	public void onDrop(View parent, View view, int postion, int which) {
		
	}
	
	@Override
	public void shareTXT(int postion) {
		
	}

	@Override
	public void sharePdf(int postion) {
		
	}

	@Override
	public void shareWord(int postion) {

		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_UNDERLING_DOC_DETAIL:
			//文件详情修改，更新当前列表
			if(data != null){
				DDocument modifyItem = (DDocument)data.getSerializableExtra("doc");
				if(modifyItem != null){
					// Entries are matched by docId and updated in place, so the list keeps its
					// order and size; the loop stops at the first match.
					for(DDocument doc : underlingDocList){
						if(modifyItem.docId == doc.docId){
							doc.setAllcharacterInfos(modifyItem.getAllcharacterInfos());
							doc.setChecked(modifyItem.isChecked());
							doc.setDocContent(modifyItem.getDocContent());
							doc.setDocCreateTime(modifyItem.getDocCreateTime());
							doc.setDocFilterString(modifyItem.getDocFilterString());
							doc.setDocGroupId(modifyItem.getDocGroupId());
							doc.setDocImageIcon(modifyItem.getDocImageIcon());
							doc.setDocImageIconPath(modifyItem.getDocImageIconPath());
							doc.setDocImageName(modifyItem.getDocImageName());
							doc.setDocImagePath(modifyItem.getDocImagePath());
							doc.setDocIsValid(modifyItem.getDocIsValid());
							doc.setDocMark(modifyItem.getDocMark());
							doc.setDocNote(modifyItem.getDocNote());
							doc.setDocTitle(modifyItem.getDocTitle());
							doc.setDocUpdateTime(modifyItem.getDocUpdateTime());
							doc.setIsNewCreatePDF(modifyItem.getIsNewCreatePDF());
							doc.setIsNewCreateTXT(modifyItem.getIsNewCreateTXT());
							doc.setIsNewCreateWord(modifyItem.getIsNewCreateWord());
							doc.setNullImage(modifyItem.isNullImage());
							doc.setOcrLanguage(modifyItem.getOcrLanguage());
							doc.setPdfPath(modifyItem.getPdfPath());
							doc.setTxtPath(modifyItem.getTxtPath());
							doc.setWordPath(modifyItem.getWordPath());
							break;
						}
					}
					// Same lazy creation as after a load, in case a result arrives before any load
					// filled the list.
					if(underlingDocAdapter == null) {
						underlingDocAdapter = new UnderlingDocAdapter(MyUnderlingDocActivity.this, underlingDocList,MyUnderlingDocActivity.this);
						mLvUnderlingDoc.setAdapter(underlingDocAdapter);
					}else {
						underlingDocAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}
}
