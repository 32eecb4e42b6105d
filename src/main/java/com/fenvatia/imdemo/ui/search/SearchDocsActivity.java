/*
 * Searches the locally stored documents as the user types and lists the hits. Creating Datas
 * starts a background load of every document sorted by name, and when that load lands on the UI
 * thread doSearch runs against the snapshot. Each later text change reruns doSearch. Hits are
 * shown through a fresh DDocAdapter that is handed the shared handler, which answers messages 3,
 * 14 and 17 by searching again or sending a PDF or an image to a share target. Tapping a row opens
 * the document editor.
 */
package com.fenvatia.imdemo.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvatia.aipim.d.activity.DNewDocEditActivity;
import com.fenvatia.aipim.d.adapter.DDocAdapter;
import com.fenvatia.aipim.d.interfaces.ListItemOnclick;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.d.vo.DocumentList;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.util.StringUtil;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.approve.ApproveController;
import com.fenvatia.imdemo.util.SearchUtils;
import com.fenvatia.imdemo.util.SystemUtil;

import java.io.File;

public class SearchDocsActivity extends Activity implements ListItemOnclick {

	/**
	 * Runs on the main thread. Returning false also passes each message to Handler's own
	 * handleMessage, which does nothing by default. This handler is given to every DDocAdapter, so
	 * the adapter's messages arrive here.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Reruns doSearch against the already loaded mAllDocs snapshot; nothing is reloaded
			// from BizcardManager.
			case 3:
				doSearch();
				break;
			case 14: // 分享PDF
				// msg.obj must be a Document. An empty pdfPath skips sharing; otherwise the record
				// is saved with isNewCreatePDF reset to 0 before the send intent is built.
				final Document bizcard = (Document) msg.obj;
				final String pdfPath = bizcard.pdfPath;
				if (!"".equals(pdfPath)) {
					bizcard.pdfPath = pdfPath;
					bizcard.isNewCreatePDF = 0;
					BizcardManager.get(SearchDocsActivity.this)
							.doc_updateBizcard(bizcard);

					// The intent carries the title as subject, a fixed resource string as body and
					// the PDF as a file Uri under a generic binary type, so any ACTION_SEND
					// receiver can offer itself.
					File file = new File(bizcard.pdfPath);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra("subject", bizcard.docTitle);
					intent.putExtra(
							"body",
							getResources().getString(
									R.string.d_come_from_flag));
					intent.putExtra(android.content.Intent.EXTRA_STREAM,
							Uri.fromFile(file));
					intent.setType("application/octet-stream");
					SearchDocsActivity.this.startActivity(intent);
				}
				break;
			case 17:
				// msg.obj is turned into a path string. A failing startActivity, such as no app
				// for image/jpg, is caught so the screen stays open.
				String imgPath = msg.obj.toString();
				if (!"".equals(imgPath)) {
					Intent share = new Intent(Intent.ACTION_SEND);
					Uri uri = Uri.fromFile(new File(imgPath));
					share.setType("image/jpg");
					share.putExtra(Intent.EXTRA_STREAM, uri);
					try {
						startActivity(share);
					} catch (Exception e) {
					}
				}
				break;

			default:
				break;
			}
			return false;
		}
	});
	public Widgets mWidgets = null;
	public Datas mDatas = null;

	/**
	 * Loads on a background thread. isAllDataLoaded is set only after mAllDocs, so doSearch treats
	 * the list as ready only when the flag is true. Both are set on the UI thread, and text
	 * entered before then is searched once loading finishes.
	 */
	private void loadAllDocs() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final DocumentList documentList = BizcardManager.get(
						SearchDocsActivity.this).getDocsByLabelId(
						BizcardManager.DOC_LABEL_ALL, BizcardManager.SORT_TYPE_NAME_ASC);
				handler.post(new Runnable() {
					@Override
					public void run() {
						mDatas.mAllDocs = documentList;
						mDatas.isAllDataLoaded = true;
						doSearch();
					}
				});
			}
		}).start();
	}

	/**
	 * Searches only when the trimmed text is non-empty, the load has finished and the text holds
	 * no emoji; otherwise the list is hidden. A result of size 0 also hides the list, while a null
	 * result leaves it as it was. Each non-empty hit set gets a new adapter rather than refreshing
	 * the old one.
	 */
	private void doSearch() {
		String keyString = mWidgets.etSearch.getText().toString().trim();
		if (!keyString.equals("")
				&& mDatas.isAllDataLoaded
				&& StringUtil.containsEmoji(keyString) == false) { // 有内容需要搜索
			mDatas.mSearchDocs = SearchUtils.searchDocs(this, keyString,
					mDatas.mAllDocs);
			if (mDatas.mSearchDocs != null) {
				if (mDatas.mSearchDocs.size() == 0) {
					mWidgets.lvSearchResult.setVisibility(View.GONE);
				} else {
					DDocAdapter adapter = new DDocAdapter(this,
							mDatas.mSearchDocs, handler, this, false,
							ApproveController.getInstance()
									.getEventTypeInfoHasFJ());
					mWidgets.lvSearchResult.setVisibility(View.VISIBLE);
					mWidgets.lvSearchResult.setAdapter(adapter);
					adapter.setSearchString(keyString);
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			mWidgets.lvSearchResult.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_serach_contact);
		mWidgets = new Widgets();
		mDatas = new Datas();
		init();
	}

	/**
	 * Looks up its views in the constructor, so it can only be built after setContentView. Every
	 * text change toggles the clear button, invisible when the trimmed text is empty, and reruns
	 * doSearch, so searching is live.
	 */
	class Widgets implements View.OnClickListener, AdapterView.OnItemClickListener {
		public ListView lvSearchResult = null;
		public EditText etSearch = null;

		public Widgets() {
			lvSearchResult = (ListView) findViewById(R.id.lv_search_contact);
			etSearch = (EditText) findViewById(R.id.main_activity_search);
			findViewById(R.id.chatting_back_btn).setOnClickListener(this);
			findViewById(R.id.main_activity_iv_del_search).setOnClickListener(
					this);
			lvSearchResult.setVisibility(View.GONE);
			etSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (etSearch.getText().toString().trim().equals("")) {
						findViewById(R.id.main_activity_iv_del_search)
								.setVisibility(View.INVISIBLE);
					} else {
						findViewById(R.id.main_activity_iv_del_search)
								.setVisibility(View.VISIBLE);
					}
					doSearch();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chatting_back_btn:
				SystemUtil.forceHideSoftInput(SearchDocsActivity.this,
						mWidgets.etSearch);
				finish();
				break;
			case R.id.main_activity_iv_del_search:
				mWidgets.etSearch.setText("");
				break;
			default:
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

	class Datas {
		public boolean isAllDataLoaded = false;
		public DocumentList mAllDocs = new DocumentList();
		public DocumentList mSearchDocs = new DocumentList();

		public Datas() {
			loadAllDocs();
		}
	}

	private void init() {
		// After 200 ms this opens the keyboard and puts a non-empty "data" extra into the box.
		// That setText fires the watcher, so the search runs at once or, if documents are still
		// loading, when loadAllDocs finishes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SystemUtil.forceShowSoftInput(SearchDocsActivity.this,
						mWidgets.etSearch);
				Intent intent = getIntent();
				if (intent != null) {
					String data = intent.getStringExtra("data");
					if (data != null && !data.equals("")) {
						mWidgets.etSearch.setText(data);
					}
				}
			}
		}, 200);
	}

	@Override
	public void onClick(View parent, View view, int postion, int which) {
		DDocAdapter adapter = (DDocAdapter) mWidgets.lvSearchResult
				.getAdapter();
		Document doc = adapter.getItem(postion);
		if (doc != null) {
			Intent aBizcardEdit = new Intent(this, DNewDocEditActivity.class);
			String id = String.valueOf(doc.id);
			aBizcardEdit.putExtra("fromCamera", false);
			aBizcardEdit.putExtra("bizId", id);
			aBizcardEdit.putExtra("isSearch", true);
			aBizcardEdit
					.putExtra("searchword", mWidgets.etSearch.getText().toString().trim());
			startActivityForResult(aBizcardEdit, 1);
		}
	}

	@Override
	public void onLongClick(View parent, View view, int postion, int which) {

	}

	@Override
	public void onDrop(View parent, View view, int postion, int which) {

	}

	@Override
	public void sharePdf(int postion) {
	}

	@Override
	public void shareWord(int postion) {
	}

	@Override
	public void shareTXT(int postion) {
	}

}
