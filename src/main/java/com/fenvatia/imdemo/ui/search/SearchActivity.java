/*
 * Searches four local sources as the user types (Consumer records, friends, chat messages and
 * documents) and shows at most three hits per source with the keyword in red, plus a More link
 * when there are more. onCreate builds Widgets, which looks up the views and registers the
 * listeners, and Datas, which loads all messages and documents on a background thread. The
 * TextWatcher and onResume both call doSearch. doSearch runs the SearchUtils queries, groups the
 * chat hits into conversations through groupImMsgList and then lets setViews fill the rows. Rows
 * and links open detail or per-category search screens. Text returned from the online search
 * screen is written back into the box, which starts a new search.
 */
package com.fenvatia.imdemo.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvatia.aipim.d.activity.DNewDocEditActivity;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.d.vo.DocumentList;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.entity.StringIndex;
import com.fenvatia.imdemo.ui.PersonDetailActivity;
import com.fenvatia.imdemo.ui.consumer.MyConsumerDetailActivity;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.SearchUtils;
import com.fenvatia.imdemo.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {

	/**
	 * Request code for starting SearchTypeActivity from the online search entry. onActivityResult
	 * reacts only to this code, so results from the document editor, which is started with code 1,
	 * are ignored here.
	 */
	public static final int REQUEST_CODE_SEARCH_ONLINE = 10;

	private Widgets mWidgets;
	private Datas mDatas;
	/**
	 * Time of the last accepted contact-row click, in milliseconds. Because it is static, all
	 * three contact rows and every instance of this activity share it. It starts at 0, so the
	 * first click passes the 1000 ms check.
	 */
	private static long lastClickTime = 0;

	/**
	 * onKeyDown方法，做返回键拦截
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first empties a non-empty search box and consumes the key. Clearing fires the
		// TextWatcher, so doSearch then restores the initial view. Only a back press on a box that
		// is empty after trimming reaches the default handling.
		boolean onekeyDown = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!mWidgets.etSearch.getText().toString().trim().equals("")) {
				mWidgets.etSearch.setText("");
				onekeyDown = true;
			} else {
				onekeyDown = super.onKeyDown(keyCode, event);
			}
		} else {
			onekeyDown = super.onKeyDown(keyCode, event);
		}

		return onekeyDown;
	}

	/**
	 * 执行搜索操作
	 */
	private void doSearch() {
		// The keyword is trimmed, so input made only of spaces is handled like an empty box.
		String keyWord = mWidgets.etSearch.getText().toString().trim();
		if (keyWord.equals("")) {
			// With an empty keyword, the results are hidden and the initial view is shown. The
			// delete icon becomes INVISIBLE, which keeps its layout space. The lists in mDatas
			// keep their last contents.
			mWidgets.svSearchResult.setVisibility(View.GONE);
			mWidgets.llInitSearchView.setVisibility(View.VISIBLE);
			mWidgets.ivDelButton.setVisibility(View.INVISIBLE);
		} else {
			mWidgets.ivDelButton.setVisibility(View.VISIBLE);
			// Each call searches every source anew. Consumer records come through SearchUtils,
			// friends from MainActivity.friendsInfos, and messages and documents from the lists
			// that the Datas thread loads. Until that thread replaces allMsgRecord and mAllDocs,
			// the empty lists made at field initialization are searched.
			mDatas.consumerList = SearchUtils.fuzzySearchConsumer(keyWord);
			mDatas.friendList = SearchUtils.fuzzySearchFriendsByName(keyWord, MainActivity.friendsInfos);
			List<ImMsg> list = SearchUtils.fuzzySearchChatRecord(keyWord, mDatas.allMsgRecord);

			// Fills mDatas.mDataHolderList with one holder per conversation. setViews counts chat
			// rows by holders, not by messages.
			groupImMsgList(list);

			mDatas.mSearchDocs = SearchUtils.searchDocs(this, keyWord, mDatas.mAllDocs);
			
			// mDataHolderList is created once and never reassigned, so in practice this guards the
			// other three results. If any of them is null, the visibility and rows from the
			// previous search stay as they were.
			if (mDatas.mDataHolderList != null && mDatas.consumerList != null && mDatas.friendList != null && mDatas.mSearchDocs != null) {
				mWidgets.svSearchResult.setVisibility(View.VISIBLE);
				mWidgets.llInitSearchView.setVisibility(View.GONE);
				// setViews reads all four result lists, so it runs only after every search above
				// has stored its result.
				setViews();
			}
		}
	}

	/**
	 * 设置搜索结果
	 */
	private void setViews() {
		// 企业文档
		mWidgets.llDocsOne.setVisibility(View.GONE);
		// All three document rows are hidden first, so rows left from a longer earlier result do
		// not linger. For example, 5 hits followed by 2 hits leaves row three hidden.
		mWidgets.llDocsTwo.setVisibility(View.GONE);
		mWidgets.llDocsThree.setVisibility(View.GONE);
		if (mDatas.mSearchDocs.size() != 0) {
			mWidgets.llDocsContainer.setVisibility(View.VISIBLE);
			// Only indices 0 to 2 are bound, and the size check skips rows that have no hit. With
			// two documents, rows one and two are filled and row three stays GONE.
			for (int i = 0; i <= 2; i++) {
				if (i < mDatas.mSearchDocs.size()) {
					// Declared final so the click listener keeps this Document. Each new search
					// installs a new listener that holds the current hit.
					final Document document = mDatas.mSearchDocs.get(i);
					switch (i) {
					case 0:
						// Starts DNewDocEditActivity for a result with request code 1. It passes
						// the id as a String under "bizId", "fromCamera" false, "isSearch" true,
						// and the keyword as read at click time. onActivityResult does not handle
						// code 1, but onResume runs the search again on return.
						mWidgets.llDocsOne.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent aBizcardEdit = new Intent(SearchActivity.this, DNewDocEditActivity.class); 
								String bizId = String.valueOf(document.id);
								aBizcardEdit.putExtra("fromCamera", false);
								aBizcardEdit.putExtra("bizId", bizId);
								aBizcardEdit.putExtra("isSearch", true);
								aBizcardEdit.putExtra("searchword", mWidgets.etSearch.getText().toString().trim());
								SearchActivity.this.startActivityForResult(aBizcardEdit, 1);
							}
						});
						setTextViewWithKeyWord(mWidgets.tvDocsItem01, mWidgets.etSearch.getText().toString().trim(), document.docTitle);
						mWidgets.llDocsOne.setVisibility(View.VISIBLE);
						// The icon is decoded from the document's stored bytes, and a null or
						// empty array gets the default card icon. When bytes are present,
						// isNullImage is set to false on the Document object itself. If decoding
						// fails, decodeByteArray returns null and the row shows no bitmap.
						if (document.icon != null && document.icon.length > 0) {
							Bitmap bm = BitmapFactory.decodeByteArray(document.icon, 0, document.icon.length);
							document.isNullImage = false;
							mWidgets.ivDocsItem01.setImageBitmap(bm);
						} else {
							mWidgets.ivDocsItem01.setImageResource(R.drawable.bcr_card_default_icon);
						}
						break;
					case 1:
						// Row two repeats row one's binding for the second document. The three
						// cases differ only in the views they write.
						mWidgets.llDocsTwo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent aBizcardEdit = new Intent(SearchActivity.this, DNewDocEditActivity.class); 
								String bizId = String.valueOf(document.id);
								aBizcardEdit.putExtra("fromCamera", false);
								aBizcardEdit.putExtra("bizId", bizId);
								aBizcardEdit.putExtra("isSearch", true);
								aBizcardEdit.putExtra("searchword", mWidgets.etSearch.getText().toString().trim());
								SearchActivity.this.startActivityForResult(aBizcardEdit, 1);
							}
						});
						setTextViewWithKeyWord(mWidgets.tvDocsItem02, mWidgets.etSearch.getText().toString().trim(), document.docTitle);
						mWidgets.llDocsTwo.setVisibility(View.VISIBLE);
						if (document.icon != null && document.icon.length > 0) {
							Bitmap bm = BitmapFactory.decodeByteArray(document.icon, 0, document.icon.length);
							document.isNullImage = false;
							mWidgets.ivDocsItem02.setImageBitmap(bm);
						} else {
							mWidgets.ivDocsItem02.setImageResource(R.drawable.bcr_card_default_icon);
						}
						break;
					case 2:
						mWidgets.llDocsThree.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent aBizcardEdit = new Intent(SearchActivity.this, DNewDocEditActivity.class); 
								String bizId = String.valueOf(document.id);
								aBizcardEdit.putExtra("fromCamera", false);
								aBizcardEdit.putExtra("bizId", bizId);
								aBizcardEdit.putExtra("isSearch", true);
								aBizcardEdit.putExtra("searchword", mWidgets.etSearch.getText().toString().trim());
								SearchActivity.this.startActivityForResult(aBizcardEdit, 1);
							}
						});
						setTextViewWithKeyWord(mWidgets.tvDocsItem03, mWidgets.etSearch.getText().toString().trim(), document.docTitle);
						mWidgets.llDocsThree.setVisibility(View.VISIBLE);
						if (document.icon != null && document.icon.length > 0) {
							Bitmap bm = BitmapFactory.decodeByteArray(document.icon, 0, document.icon.length);
							document.isNullImage = false;
							mWidgets.ivDocsItem03.setImageBitmap(bm);
						} else {
							mWidgets.ivDocsItem03.setImageResource(R.drawable.bcr_card_default_icon);
						}
						break;
					}
				}
			}
			// ************** 设置更多按钮状态 **************
			if (mDatas.mSearchDocs.size() <= 3) {
				// The More link appears only with four or more hits, since the rows show at most
				// three. With exactly three hits it stays GONE.
				mWidgets.tvDocsMore.setVisibility(View.GONE);
			} else {
				mWidgets.tvDocsMore.setVisibility(View.VISIBLE);
			}
		} else {
			// When no document matches, the whole document section is hidden.
			mWidgets.llDocsContainer.setVisibility(View.GONE);
		}

		// ********** 联系人的布局 **********
		mWidgets.llContactOne.setVisibility(View.GONE);
		// The contact section follows the same pattern: hide all rows, fill up to three, and show
		// More above three hits.
		mWidgets.llContactTwo.setVisibility(View.GONE);
		mWidgets.llContactThree.setVisibility(View.GONE);
		if (mDatas.friendList.size() != 0) {
			mWidgets.llContactContainer.setVisibility(View.VISIBLE);
			for (int i = 0; i <= 2; i++) {
				if (i < mDatas.friendList.size()) {
					switch (i) {
					case 0:
						// This final local is captured by the click listener, which puts it under
						// "FriendInfo". That putExtra call compiles only if FriendInfo is
						// Serializable or Parcelable.
						final FriendInfo info = mDatas.friendList.get(i);
						mWidgets.llContactOne.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A click within 1000 ms of the last accepted one is ignored. For
								// example, with the last click at 10000 and this one at 10600, the
								// difference is 600, which is under 1000, so nothing happens.
								// Math.abs also lets a click through when the clock has moved back
								// by a second or more.
								long thisClick = System.currentTimeMillis();
								if (Math.abs(thisClick - lastClickTime) >= 1000) {
									lastClickTime = thisClick;
									InputMethodManager closeIMM = (InputMethodManager) SearchActivity.this
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									// The window token of the search box identifies this window,
									// so its soft keyboard is closed before the detail screen
									// opens. Rows two and three do not do this.
									closeIMM.hideSoftInputFromWindow(mWidgets.etSearch.getWindowToken(), 0);
									Intent intent = new Intent(SearchActivity.this, PersonDetailActivity.class);
									intent.putExtra("FriendInfo", info);
									SearchActivity.this.startActivity(intent);
								}
							}
						});
						setTextViewWithKeyWord(mWidgets.tvContactItem01, mWidgets.etSearch.getText().toString().trim(), mDatas.friendList.get(i).getName());
						mWidgets.llContactOne.setVisibility(View.VISIBLE);
						// The avatar is fetched asynchronously by the friend's user id. The
						// callback sets row one's image to the bitmap, or to the default avatar
						// when none is returned.
						mDatas.asyncImageLoader.loadDrawable(mDatas.friendList.get(i).getUser(), new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap mDrawable, String entCC) {
								if (mDrawable != null) {
									mWidgets.ivContactItem01.setImageBitmap(mDrawable);
								} else {
									mWidgets.ivContactItem01.setImageResource(R.drawable.default_avatar);
								}
							}
						});
						break;
					case 1:
						final FriendInfo info2 = mDatas.friendList.get(i);
						mWidgets.llContactTwo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								long thisClick = System.currentTimeMillis();
								// This uses the same 1000 ms window and the static lastClickTime
								// as the other rows. A click on row one therefore also blocks row
								// two for a second.
								if (thisClick - lastClickTime >= 1000) {
									lastClickTime = thisClick;
									Intent intent = new Intent(SearchActivity.this, PersonDetailActivity.class);
									intent.putExtra("FriendInfo", info2);
									SearchActivity.this.startActivity(intent);
								}
							}
						});
						setTextViewWithKeyWord(mWidgets.tvContactItem02, mWidgets.etSearch.getText().toString().trim(), mDatas.friendList.get(i).getName());
						mWidgets.llContactTwo.setVisibility(View.VISIBLE);
						mDatas.asyncImageLoader.loadDrawable(mDatas.friendList.get(i).getUser(), new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap mDrawable, String entCC) {
								if (mDrawable != null) {
									mWidgets.ivContactItem02.setImageBitmap(mDrawable);
								} else {
									mWidgets.ivContactItem02.setImageResource(R.drawable.default_avatar);
								}
							}
						});
						break;
					case 2:
						final FriendInfo info3 = mDatas.friendList.get(i);
						mWidgets.llContactThree.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								long thisClick = System.currentTimeMillis();
								if (thisClick - lastClickTime >= 1000) {
									lastClickTime = thisClick;
									Intent intent = new Intent(SearchActivity.this, PersonDetailActivity.class);
									intent.putExtra("FriendInfo", info3);
									SearchActivity.this.startActivity(intent);
								}
							}
						});
						setTextViewWithKeyWord(mWidgets.tvContactItem03, mWidgets.etSearch.getText().toString().trim(), mDatas.friendList.get(i).getName());
						mWidgets.llContactThree.setVisibility(View.VISIBLE);
						mDatas.asyncImageLoader.loadDrawable(mDatas.friendList.get(i).getUser(), new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap mDrawable, String entCC) {
								if (mDrawable != null) {
									mWidgets.ivContactItem03.setImageBitmap(mDrawable);
								} else {
									mWidgets.ivContactItem03.setImageResource(R.drawable.default_avatar);
								}
							}
						});
						break;
					}
				}
			}
			// ************** 设置更多按钮状态 **************
			if (mDatas.friendList.size() <= 3) {
				mWidgets.tvContactMore.setVisibility(View.GONE);
			} else {
				mWidgets.tvContactMore.setVisibility(View.VISIBLE);
			}
		} else {
			mWidgets.llContactContainer.setVisibility(View.GONE);
		}

		// ********** 名片管理的布局 **********
		mWidgets.llVcardOne.setVisibility(View.GONE);
		// The Consumer section shows only the name in each row, with no image.
		mWidgets.llVcardTwo.setVisibility(View.GONE);
		mWidgets.llVcardThree.setVisibility(View.GONE);
		if (mDatas.consumerList.size() != 0) {
			mWidgets.llVcardContainer.setVisibility(View.VISIBLE);
			for (int i = 0; i <= 2; i++) {
				if (i < mDatas.consumerList.size()) {
					switch (i) {
					case 0:
						// The row opens MyConsumerDetailActivity with "canModify" true and this
						// Consumer in a Bundle under "data". putSerializable requires Consumer to
						// be Serializable.
						final Consumer consumer = mDatas.consumerList.get(i);
						mWidgets.llVcardOne.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(SearchActivity.this, MyConsumerDetailActivity.class);
								intent.putExtra("canModify", true);
								Bundle bundle = new Bundle();
								bundle.putSerializable("data", consumer);
								intent.putExtras(bundle);
								SearchActivity.this.startActivity(intent);
							}
						});
						mWidgets.llVcardOne.setVisibility(View.VISIBLE);
						setTextViewWithKeyWord(mWidgets.tvVcardItem01, mWidgets.etSearch.getText().toString().trim(), mDatas.consumerList.get(i).getName());
						break;
					case 1:
						final Consumer consumer2 = mDatas.consumerList.get(i);
						mWidgets.llVcardTwo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(SearchActivity.this, MyConsumerDetailActivity.class);
								intent.putExtra("canModify", true);
								Bundle bundle = new Bundle();
								bundle.putSerializable("data", consumer2);
								intent.putExtras(bundle);
								SearchActivity.this.startActivity(intent);
							}
						});
						mWidgets.llVcardTwo.setVisibility(View.VISIBLE);
						setTextViewWithKeyWord(mWidgets.tvVcardItem02, mWidgets.etSearch.getText().toString().trim(), mDatas.consumerList.get(i).getName());
						break;
					case 2:
						final Consumer consumer3 = mDatas.consumerList.get(i);
						mWidgets.llVcardThree.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(SearchActivity.this, MyConsumerDetailActivity.class);
								intent.putExtra("canModify", true);
								Bundle bundle = new Bundle();
								bundle.putSerializable("data", consumer3);
								intent.putExtras(bundle);
								SearchActivity.this.startActivity(intent);
							}
						});
						mWidgets.llVcardThree.setVisibility(View.VISIBLE);
						setTextViewWithKeyWord(mWidgets.tvVcardItem03, mWidgets.etSearch.getText().toString().trim(), mDatas.consumerList.get(i).getName());
						break;
					}
				}
			}
			// ************** 设置更多按钮状态 **************
			if (mDatas.consumerList.size() <= 3) {
				// The More link is shown only when there are more than three matching Consumer
				// records.
				mWidgets.tvVcardMore.setVisibility(View.GONE);
			} else {
				mWidgets.tvVcardMore.setVisibility(View.VISIBLE);
			}
		} else {
			mWidgets.llVcardContainer.setVisibility(View.GONE);
		}

		// ************** 聊天记录的布局 **************
		mWidgets.llChatRecordOne.setVisibility(View.GONE);
		// The chat section counts conversations, not messages. For example, 7 matching messages in
		// 2 conversations give two rows and no More link.
		mWidgets.llChatRecordTwo.setVisibility(View.GONE);
		mWidgets.llChatRecordThree.setVisibility(View.GONE);
		if (mDatas.mDataHolderList.size() != 0) {
			mWidgets.llChatRecordContainer.setVisibility(View.VISIBLE);
			for (int i = 0; i <= 2; i++) {
				if (i < mDatas.mDataHolderList.size()) {
					switch (i) {
					case 0:
						// Every chat row opens SearchChatRecordActivity with only the keyword and
						// not the row's conversation. All three rows therefore start the same
						// screen.
						mWidgets.llChatRecordOne.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(SearchActivity.this, SearchChatRecordActivity.class);
								intent.putExtra("data", mWidgets.etSearch.getText().toString().trim());
								SearchActivity.this.startActivity(intent);
							}
						});
						mWidgets.llChatRecordOne.setVisibility(View.VISIBLE);
						List<ImMsg> imMsgs = mDatas.mDataHolderList.get(i).list;
						// Every DataHolder holds at least one message (see groupImMsgList), so
						// get(0) is always present. The first message decides whether the row is a
						// group or a single contact.
						String groupId = imMsgs.get(0).getGroupid();
						// A group row shows the name from MainActivity.getGroupNameByGroupId, or a
						// blank label when none is found. It always uses the same fixed group
						// icon.
						if (groupId != null && !groupId.equals("")) {
							String groupName = MainActivity.getGroupNameByGroupId(groupId);
							if (groupName != null && !"".equals(groupName)) {
								mWidgets.tvChatRecordItem01.setText(groupName);
							} else {
								mWidgets.tvChatRecordItem01.setText("");
							}
							mWidgets.ivChatRecordItem01.setImageResource(R.drawable.find_more_friend_near_icon);
						} else {
							// A private row looks up the friend by the first message's user. If no
							// friend is found, the label is blank and no avatar load starts.
							FriendInfo info = MainActivity.getFriendInfoById(imMsgs.get(0).getUser());
							if (info != null) {
								mWidgets.tvChatRecordItem01.setText(info.getName());
							} else {
								mWidgets.tvChatRecordItem01.setText("");
							}
							if (info != null) {
								mDatas.asyncImageLoader.loadDrawable(info.getUser(), new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap mDrawable, String entCC) {
										// A bitmap is set only when it is non-null. Otherwise the
										// image view keeps the picture from an earlier bind of
										// this row.
										if (mDrawable != null) {
											mWidgets.ivChatRecordItem01.setImageBitmap(mDrawable);
										}
									}
								});
							}
						}
						break;
					case 1:
						mWidgets.llChatRecordTwo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(SearchActivity.this, SearchChatRecordActivity.class);
								intent.putExtra("data", mWidgets.etSearch.getText().toString().trim());
								SearchActivity.this.startActivity(intent);
							}
						});
						mWidgets.llChatRecordTwo.setVisibility(View.VISIBLE);
						List<ImMsg> imMsgs2 = mDatas.mDataHolderList.get(i).list;
						String groupId2 = imMsgs2.get(0).getGroupid();
						if (groupId2 != null && !groupId2.equals("")) {
							String groupName = MainActivity.getGroupNameByGroupId(groupId2);
							if (groupName != null && !"".equals(groupName)) {
								mWidgets.tvChatRecordItem02.setText(groupName);
							} else {
								mWidgets.tvChatRecordItem02.setText("");
							}
							mWidgets.ivChatRecordItem02.setImageResource(R.drawable.find_more_friend_near_icon);
						} else {
							FriendInfo info = MainActivity.getFriendInfoById(imMsgs2.get(0).getUser());
							if (info != null) {
								mWidgets.tvChatRecordItem02.setText(info.getName());
							} else {
								mWidgets.tvChatRecordItem02.setText("");
							}
							if (info != null) {
								mDatas.asyncImageLoader.loadDrawable(info.getUser(), new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap mDrawable, String entCC) {
										if (mDrawable != null) {
											mWidgets.ivChatRecordItem02.setImageBitmap(mDrawable);
										}
									}
								});
							}

						}
						break;
					case 2:
						mWidgets.llChatRecordThree.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(SearchActivity.this, SearchChatRecordActivity.class);
								intent.putExtra("data", mWidgets.etSearch.getText().toString().trim());
								SearchActivity.this.startActivity(intent);
							}
						});
						mWidgets.llChatRecordThree.setVisibility(View.VISIBLE);
						List<ImMsg> imMsgs3 = mDatas.mDataHolderList.get(i).list;
						String groupId3 = imMsgs3.get(0).getGroupid();
						if (groupId3 != null && !groupId3.equals("")) {
							String groupName = MainActivity.getGroupNameByGroupId(groupId3);
							if (groupName != null && !"".equals(groupName)) {
								mWidgets.tvChatRecordItem03.setText(groupName);
							} else {
								mWidgets.tvChatRecordItem03.setText("");
							}
							mWidgets.ivChatRecordItem03.setImageResource(R.drawable.find_more_friend_near_icon);
						} else {
							FriendInfo info = MainActivity.getFriendInfoById(imMsgs3.get(0).getUser());
							if (info != null) {
								mWidgets.tvChatRecordItem03.setText(info.getName());
							} else {
								mWidgets.tvChatRecordItem03.setText("");
							}
							if (info != null) {
								mDatas.asyncImageLoader.loadDrawable(info.getUser(), new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap mDrawable, String entCC) {
										if (mDrawable != null) {
											mWidgets.ivChatRecordItem03.setImageBitmap(mDrawable);
										}
									}
								});
							}

						}
						break;

					}
				}
			}
			// ************** 设置更多按钮状态 **************
			if (mDatas.mDataHolderList.size() > 3) {
				// This is the same "more than three" rule as the other sections, with the
				// condition written the other way round.
				mWidgets.tvChatRecordMore.setVisibility(View.VISIBLE);
			} else {
				mWidgets.tvChatRecordMore.setVisibility(View.GONE);
			}
		} else {
			mWidgets.llChatRecordContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 把搜索到的聊天记录按群组或联系人分组
	 * 
	 * @param imMsgList
	 */
	private void groupImMsgList(List<ImMsg> imMsgList) {
		// The holders are rebuilt on every search. Clearing them first keeps conversations from an
		// earlier keyword from mixing in.
		mDatas.mDataHolderList.clear();
		// Holders are ordered by where their first message appears in imMsgList, and each holder
		// keeps its messages in input order. For example, [A in g1, B from u1 with no group, C in
		// g1, D from u1 with group ""] gives [{A, C}, {B, D}].
		for (ImMsg msg : imMsgList) {
			String groupId = msg.getGroupid();
			if (groupId != null && !groupId.equals("")) {// 群组聊天
				boolean has = false;
				// Each holder's first message acts as its key. A group message joins a holder
				// whose first message has the same group id. A new holder is made only when none
				// matches, so each group id ends up with a single holder.
				for (DataHolder holder : mDatas.mDataHolderList) {
					if (holder.list.get(0).getGroupid() != null && holder.list.get(0).getGroupid().equals(groupId)) {
						holder.list.add(msg);
						has = true;
					}
				}
				if (!has) {
					DataHolder holder = new DataHolder();
					holder.list.add(msg);
					mDatas.mDataHolderList.add(holder);
				}
			} else {
				// Private messages are matched by the value of getUser().
				String user = msg.getUser();
				boolean has = false;
				for (DataHolder holder : mDatas.mDataHolderList) {
					// A private message joins a holder only when that holder's first message has
					// the same user and a group id that is null, empty or the literal text "null".
					if (holder.list.get(0).getUser().equals(user)) {
						if (holder.list.get(0).getGroupid() == null) {
							holder.list.add(msg);
							has = true;
						} else if (holder.list.get(0).getGroupid().equals("null") || holder.list.get(0).getGroupid().equals("")) {
							holder.list.add(msg);
							has = true;
						}
					}
				}
				// A private message that matched no existing holder starts a new one and becomes
				// that holder's key.
				if (!has) {
					DataHolder holder = new DataHolder();
					holder.list.add(msg);
					mDatas.mDataHolderList.add(holder);
				}
			}
		}
	}

	/**
	 * onCreate(创建的时候，创建widgets和datas)
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView. Widgets must be built after
		// setContentView, because its constructor looks up every view by id.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main_serach_root_view);

		mWidgets = new Widgets();
		// Creating Datas starts the background load. mDatas must exist before the first doSearch,
		// which onResume or any text change triggers.
		mDatas = new Datas();
	}

	private void init() {
		// Shows the soft keyboard on the search box 200 ms later, through a Handler on the calling
		// thread's looper.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SystemUtil.forceShowSoftInput(SearchActivity.this, mWidgets.etSearch);
			}
		}, 200);
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Running the search on each resume refreshes the rows with the current data and keyword
		// whenever the activity comes back to the foreground. With an empty box it only resets the
		// view.
		doSearch();
	}

	/**
	 * onActivityResult(从在线搜索页返回时，把返回的内容填入搜索框)
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            返回码
	 * @param data
	 *            intent对象
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Writes the request and result codes to standard output.
		System.out.println("requestCode:" + requestCode + ",resultCode" + resultCode);
		// Only results with RESULT_OK are used. For REQUEST_CODE_SEARCH_ONLINE, the returned
		// Intent is read without a null check.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SEARCH_ONLINE:
				// setText fires the TextWatcher, so the returned text is searched at once. If the
				// extra is missing, setText(null) leaves the box empty.
				String searchContent = data.getStringExtra("search_content");
				mWidgets.etSearch.setText(searchContent);
				break;
			}
		}
	}

	/**
	 * 把关键字在文本中标红显示
	 */
	private void setTextViewWithKeyWord(TextView tv, String keyWord, String wholeWord) {
		// A null or empty keyword shows the text unchanged.
		if (keyWord != null && !keyWord.equals("")) {
			// StringIndex supplies a start and an end offset, and setSpan colours the range from
			// start up to end, excluding end. For example, for "Zhang" with start 2 and end 4,
			// only "an" turns red. A null index means no match, and the text is shown plain.
			StringIndex index = SearchUtils.matchStringToGetIndex(keyWord, wholeWord);
			if (index != null) {
				SpannableStringBuilder builder = new SpannableStringBuilder(wholeWord);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				builder.setSpan(redSpan, index.getStartIndex(), index.getEndIndex(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(builder);
			} else {
				tv.setText(wholeWord);
			}
		} else {
			tv.setText(wholeWord);
		}
	}

	/**
	 * 所有显示出来的view对象
	 */
	class Widgets implements View.OnClickListener {
		/**
		 * Widgets holds the view references and is the click listener for the back button, delete
		 * icon, online search entry, category icons and More links.
		 */
		public ScrollView svSearchResult;
		public LinearLayout llInitSearchView;

		public ImageView ivContact;
		public ImageView ivVcard;
		public ImageView ivChatRecord;

		public ImageView ivDocs;

		public EditText etSearch;

		public LinearLayout llContactContainer;
		public LinearLayout llVcardContainer;
		public LinearLayout llChatRecordContainer;

		public LinearLayout llDocsContainer;
		public LinearLayout llDocsOne;

		public LinearLayout llDocsTwo;

		public LinearLayout llDocsThree;

		public TextView tvDocsMore;

		public View dividerDocs01;
		public View dividerDocs02;
		public View dividerDocs03;

		public TextView tvDocsItem01;
		public TextView tvDocsItem02;
		public TextView tvDocsItem03;

		public ImageView ivDocsItem01;
		public ImageView ivDocsItem02;
		public ImageView ivDocsItem03;

		public LinearLayout llContactOne;
		public LinearLayout llContactTwo;
		public LinearLayout llContactThree;
		public TextView tvContactMore;
		public View dividerContact01;
		public View dividerContact02;
		public View dividerContact03;
		public TextView tvContactItem01;
		public TextView tvContactItem02;
		public TextView tvContactItem03;
		public ImageView ivContactItem01;
		public ImageView ivContactItem02;
		public ImageView ivContactItem03;

		public LinearLayout llVcardOne;
		public LinearLayout llVcardTwo;
		public LinearLayout llVcardThree;
		public TextView tvVcardMore;
		public View dividerVcard01;
		public View dividerVcard02;
		public View dividerVcard03;
		public TextView tvVcardItem01;
		public TextView tvVcardItem02;
		public TextView tvVcardItem03;

		public LinearLayout llChatRecordOne;
		public LinearLayout llChatRecordTwo;
		public LinearLayout llChatRecordThree;
		public TextView tvChatRecordMore;
		public View dividerChatRecord01;
		public View dividerChatRecord02;
		public View dividerChatRecord03;
		public TextView tvChatRecordItem01;
		public TextView tvChatRecordItem02;
		public TextView tvChatRecordItem03;
		public ImageView ivChatRecordItem01;
		public ImageView ivChatRecordItem02;
		public ImageView ivChatRecordItem03;
		/**
		 * The delete icon is made visible by doSearch only while the keyword is non-empty. A click
		 * on it empties the box.
		 */
		private ImageView ivDelButton;

		/**
		 * findViewById returns null for an id that is not in the content view. The content view
		 * must therefore be set before this constructor runs.
		 */
		public Widgets() {
			// The online search entry sends the current keyword to SearchTypeActivity and expects
			// a result with REQUEST_CODE_SEARCH_ONLINE.
			SearchActivity.this.findViewById(R.id.ll_search_online).setOnClickListener(this);
			svSearchResult = (ScrollView) SearchActivity.this.findViewById(R.id.sv_search_result); // 搜索页面的滚动布局
			llInitSearchView = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_init_search_view); // 搜索页面的初始布局

			ivContact = (ImageView) SearchActivity.this.findViewById(R.id.iv_search_contact);
			ivVcard = (ImageView) SearchActivity.this.findViewById(R.id.iv_search_vcard);
			ivChatRecord = (ImageView) SearchActivity.this.findViewById(R.id.iv_search_chat_record);
			ivDocs = (ImageView) SearchActivity.this.findViewById(R.id.iv_search_docs);

			etSearch = (EditText) SearchActivity.this.findViewById(R.id.main_activity_search);

			llContactContainer = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_contact_area);
			llVcardContainer = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_vcard_area);
			llChatRecordContainer = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_chat_record_area);
			llDocsContainer = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_docs_area);

			llDocsOne = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_docs_1);
			llDocsTwo = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_docs_2);
			llDocsThree = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_docs_3);
			tvDocsMore = (TextView) SearchActivity.this.findViewById(R.id.tv_search_more_docs);

			dividerDocs01 = SearchActivity.this.findViewById(R.id.divider_docs_1);
			dividerDocs02 = SearchActivity.this.findViewById(R.id.divider_docs_2);
			dividerDocs03 = SearchActivity.this.findViewById(R.id.divider_docs_3);
			tvDocsItem01 = (TextView) SearchActivity.this.findViewById(R.id.tv_docs_item_01);
			tvDocsItem02 = (TextView) SearchActivity.this.findViewById(R.id.tv_docs_item_02);
			tvDocsItem03 = (TextView) SearchActivity.this.findViewById(R.id.tv_docs_item_03);

			ivDocsItem01 = (ImageView) SearchActivity.this.findViewById(R.id.iv_docs_item_01);
			ivDocsItem02 = (ImageView) SearchActivity.this.findViewById(R.id.iv_docs_item_02);
			ivDocsItem03 = (ImageView) SearchActivity.this.findViewById(R.id.iv_docs_item_03);

			llContactOne = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_contact_1);
			llContactTwo = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_contact_2);
			llContactThree = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_contact_3);
			tvContactMore = (TextView) SearchActivity.this.findViewById(R.id.tv_search_more_contact);
			dividerContact01 = SearchActivity.this.findViewById(R.id.divider_contact_1);
			dividerContact02 = SearchActivity.this.findViewById(R.id.divider_contact_2);
			dividerContact03 = SearchActivity.this.findViewById(R.id.divider_contact_3);
			tvContactItem01 = (TextView) SearchActivity.this.findViewById(R.id.tv_contact_item_01);
			tvContactItem02 = (TextView) SearchActivity.this.findViewById(R.id.tv_contact_item_02);
			tvContactItem03 = (TextView) SearchActivity.this.findViewById(R.id.tv_contact_item_03);
			ivContactItem01 = (ImageView) SearchActivity.this.findViewById(R.id.iv_contact_item_01);
			ivContactItem02 = (ImageView) SearchActivity.this.findViewById(R.id.iv_contact_item_02);
			ivContactItem03 = (ImageView) SearchActivity.this.findViewById(R.id.iv_contact_item_03);

			llVcardOne = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_vcard_1);
			llVcardTwo = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_vcard_2);
			llVcardThree = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_vcard_3);
			tvVcardMore = (TextView) SearchActivity.this.findViewById(R.id.tv_search_more_vcard);
			dividerVcard01 = SearchActivity.this.findViewById(R.id.divider_vcard_1);
			dividerVcard02 = SearchActivity.this.findViewById(R.id.divider_vcard_2);
			dividerVcard03 = SearchActivity.this.findViewById(R.id.divider_vcard_3);
			tvVcardItem01 = (TextView) SearchActivity.this.findViewById(R.id.tv_vcard_item_01);
			tvVcardItem02 = (TextView) SearchActivity.this.findViewById(R.id.tv_vcard_item_02);
			tvVcardItem03 = (TextView) SearchActivity.this.findViewById(R.id.tv_vcard_item_03);

			llChatRecordOne = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_chat_record_1);
			llChatRecordTwo = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_chat_record_2);
			llChatRecordThree = (LinearLayout) SearchActivity.this.findViewById(R.id.ll_search_chat_record_3);
			tvChatRecordMore = (TextView) SearchActivity.this.findViewById(R.id.tv_search_more_chat_record);
			dividerChatRecord01 = SearchActivity.this.findViewById(R.id.divider_chat_record_1);
			dividerChatRecord02 = SearchActivity.this.findViewById(R.id.divider_chat_record_2);
			dividerChatRecord03 = SearchActivity.this.findViewById(R.id.divider_chat_record_3);
			tvChatRecordItem01 = (TextView) SearchActivity.this.findViewById(R.id.tv_chat_record_item_01);
			tvChatRecordItem02 = (TextView) SearchActivity.this.findViewById(R.id.tv_chat_record_item_02);
			tvChatRecordItem03 = (TextView) SearchActivity.this.findViewById(R.id.tv_chat_record_item_03);
			ivChatRecordItem01 = (ImageView) SearchActivity.this.findViewById(R.id.iv_chat_record_item_01);
			ivChatRecordItem02 = (ImageView) SearchActivity.this.findViewById(R.id.iv_chat_record_item_02);
			ivChatRecordItem03 = (ImageView) SearchActivity.this.findViewById(R.id.iv_chat_record_item_03);

			// The category icons open the per-category search screens without the keyword, unlike
			// the More links below.
			ivContact.setOnClickListener(this);
			ivChatRecord.setOnClickListener(this);
			ivDocs.setOnClickListener(this);
			ivVcard.setOnClickListener(this);

			SearchActivity.this.findViewById(R.id.chatting_back_btn).setOnClickListener(this);

			// onTextChanged calls doSearch on every change. That includes setText from the back
			// key, the delete icon and onActivityResult, so each of them refreshes or resets the
			// results.
			etSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					doSearch();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			ivDelButton = ((ImageView) SearchActivity.this.findViewById(R.id.main_activity_iv_del_search));
			ivDelButton.setOnClickListener(this);
			
			// Each More link opens its category screen with the trimmed keyword under "data".
			tvChatRecordMore.setOnClickListener(this);
			tvVcardMore.setOnClickListener(this);
			tvContactMore.setOnClickListener(this);
			tvDocsMore.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chatting_back_btn:
				// Matches onKeyDown: a press on a non-empty box clears it, and a press on an empty
				// box hides the keyboard and finishes the activity.
				if (!etSearch.getText().toString().trim().equals("")) {
					etSearch.setText("");
				} else {
					SystemUtil.forceHideSoftInput(SearchActivity.this, mWidgets.etSearch);
					SearchActivity.this.finish();
				}
				break;
			case R.id.main_activity_iv_del_search: 
				etSearch.setText("");
				break;
			case R.id.ll_search_online:
				// The keyword is sent under "searchKey". The answer comes back through
				// onActivityResult under "search_content".
				Intent intent = new Intent(SearchActivity.this, SearchTypeActivity.class);
				intent.putExtra("searchKey", mWidgets.etSearch.getText().toString().trim());
				startActivityForResult(intent, REQUEST_CODE_SEARCH_ONLINE);
				break;
			case R.id.iv_search_contact:
				Intent intent2 = new Intent(SearchActivity.this, SearchContactActivity.class);
				SearchActivity.this.startActivity(intent2);
				break;
			case R.id.iv_search_vcard:
				Intent intent3 = new Intent(SearchActivity.this, SearchVcardActivity.class);
				SearchActivity.this.startActivity(intent3);
				break;
			case R.id.iv_search_chat_record:
				Intent intent4 = new Intent(SearchActivity.this, SearchChatRecordActivity.class);
				SearchActivity.this.startActivity(intent4);
				break;
			case R.id.iv_search_docs:
				Intent intent6 = new Intent(SearchActivity.this, SearchDocsActivity.class);
				SearchActivity.this.startActivity(intent6);
				break;
			case R.id.tv_search_more_contact:
				Intent intent9 = new Intent(SearchActivity.this, SearchContactActivity.class);
				intent9.putExtra("data", mWidgets.etSearch.getText().toString().trim());
				SearchActivity.this.startActivity(intent9);
				break;
			case R.id.tv_search_more_vcard:
				Intent intent10 = new Intent(SearchActivity.this, SearchVcardActivity.class);
				intent10.putExtra("data", mWidgets.etSearch.getText().toString().trim());
				SearchActivity.this.startActivity(intent10);
				break;
			case R.id.tv_search_more_chat_record:
				Intent intent11 = new Intent(SearchActivity.this, SearchChatRecordActivity.class);
				intent11.putExtra("data", mWidgets.etSearch.getText().toString().trim());
				SearchActivity.this.startActivity(intent11);
				break;
			case R.id.tv_search_more_docs:
				Intent intent12 = new Intent(SearchActivity.this, SearchDocsActivity.class);
				intent12.putExtra("data", mWidgets.etSearch.getText().toString().trim());
				SearchActivity.this.startActivity(intent12);
				break;
			}
		}
	}

	/**
	 * 所有数据对象
	 */
	class Datas {
		// 存放搜索数据的容器
		public List<Consumer> consumerList = new ArrayList<Consumer>();
		/**
		 * These hold the latest results. friendList, consumerList and mSearchDocs are replaced on
		 * each search, while mDataHolderList is cleared and refilled in place.
		 */
		public List<FriendInfo> friendList = new ArrayList<FriendInfo>();
		public List<DataHolder> mDataHolderList = new ArrayList<DataHolder>();
		/**
		 * These are the full data sets that doSearch filters. Each starts empty and is replaced
		 * once by the loading thread.
		 */
		public List<ImMsg> allMsgRecord = new ArrayList<ImMsg>();
		public DocumentList mAllDocs = new DocumentList();
		public DocumentList mSearchDocs = new DocumentList();

		/**
		 * A single loader serves all the contact and chat avatar rows.
		 */
		private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

		/**
		 * 初始化
		 */
		public Datas() {
			// Loads all chat messages and the document list off the main thread. allMsgRecord and
			// mAllDocs are each replaced by a new object.
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<ImMsg> temp = CoreDBProvider.getInstance().queryAllMsg();
					// A new ArrayList is built from the query result, so the searched list is a
					// separate list from the one queryAllMsg returned.
					allMsgRecord = new ArrayList<ImMsg>(temp);
					// Loads the documents under DOC_LABEL_ALL, sorted by name in ascending order.
					mAllDocs = BizcardManager.get(SearchActivity.this).getDocsByLabelId(BizcardManager.DOC_LABEL_ALL, BizcardManager.SORT_TYPE_NAME_ASC);
				}
			}).start();
		}
	}

	/**
	 * DataHolder holds the matching messages of one conversation. Its first message is the key
	 * that groupImMsgList compares new messages against.
	 */
	class DataHolder {
		public List<ImMsg> list = new ArrayList<ImMsg>();
	}
}
