/*
 * Shows the customer list of one subordinate, passed in the launching Intent under "data", in an
 * alphabet-grouped ListView with a letter side bar. onCreate binds the views and then calls
 * loadDataFromIntent, which starts a worker thread that calls ConsumerController.getSubCustList.
 * The worker wraps each MoaContact as a Consumer and hands the UI update back through
 * runOnUiThread, where sortConsumerList orders the list before it goes into a new
 * UnderlingConsumerAdapter. The loading dialog field and the consumer list are shared between the
 * worker and the UI thread, and every UI completion path shows either the empty-state text or the
 * list container, never both. The side bar jumps to a letter through the adapter's
 * getPositionForSection, and leaving by the back button or back key returns result code 400.
 */
package com.fenvatia.imdemo.ui.consumer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.controller.consumer.ConsumerController;
import com.fenvatia.imdemo.controller.consumer.model.MoaContact;
import com.fenvatia.imdemo.controller.consumer.model.Underling;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UnderlingConsumerActivity extends Activity implements
		OnClickListener {
	/**
	 * Request code passed to startActivityForResult when a row opens the customer detail screen.
	 */
	private static final int REQUEST_CODE_CONSUMER_DETAIL = 2;
	private TextView userTv, tvNoData;
	private ListView lvUnderlingConsumer;
	private FrameLayout flContainer;
	private SideBar mSideBar;
	private TextView textViewDialog;
	private Underling mCurUnderling;// 当前下属
	private UnderlingConsumerAdapter mUnderlingAdapter;
	private LoadingDialog mLoadingDialog;
	/**
	 * Filled on the worker thread, then replaced on the UI thread by the sorted copy that
	 * sortConsumerList returns.
	 */
	private List<Consumer> mConsumerList = new ArrayList<Consumer>();// 下属的客户列表

	private PinyinComparator pinyinComparator = new PinyinComparator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_underling_consumer);
		// initView must run first, because loadDataFromIntent writes userTv and its callbacks
		// toggle tvNoData and flContainer.
		initView();
		loadDataFromIntent();// 解析Intent
	}

	/**
	 * 拆解Intent,从Intent当中获取Underling
	 */
	private void loadDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// Without a Serializable Underling under "data", nothing is loaded and the views keep
			// their layout state.
			this.mCurUnderling = (Underling) intent
					.getSerializableExtra("data");
			if (mCurUnderling != null) {
				userTv.setText(mCurUnderling.getName());
				loadUnderlingConsumers();// 加载下属的客户
			}
		}
	}

	/**
	 * 根据下属的moa,用户id,加载下属的客户
	 */
	private void loadUnderlingConsumers() {
		// A dialog is created only when none exists; each completion path dismisses it and sets
		// the field to null, so a later refresh shows a new one.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(this,
					getString(R.string.consumer_loading));
			mLoadingDialog.show();
		}
		new Thread(new Runnable() {
			public void run() {
				ConsumerController controller = ConsumerController
						.getInstance(getApplicationContext());
				// Blocking call made off the UI thread with the subordinate's user id and the two
				// zero arguments as given; the timeout callback only switches the screen to the
				// empty state.
				List<MoaContact> mContacts = controller.getSubCustList(
						mCurUnderling.getAipimUserId(), 0, 0,
						new HttpUtils.TimeOutCallBack() {
							@Override
							public void callBack() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (mLoadingDialog != null
												&& mLoadingDialog.isShowing()) {
											mLoadingDialog.dismiss();
											mLoadingDialog = null;
										}
										tvNoData.setVisibility(View.VISIBLE);
										flContainer.setVisibility(View.GONE);
									}
								});
							}
						});

				if (mContacts != null) {// 获取下属的客户列表
					mConsumerList.clear();
					for (final MoaContact mMoacContact : mContacts) {
						// && binds tighter than ||, so this reads as (exactly one contact whose id
						// and name are both null) or (an empty list); a single such placeholder
						// contact is treated as no data. An empty list never enters the loop and
						// instead reaches the size check on the UI thread.
						if (mContacts.size() == 1
								&& mMoacContact.getId() == null
								&& mMoacContact.getName() == null
								|| mContacts.size() == 0) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (mLoadingDialog != null
											&& mLoadingDialog.isShowing()) {
										mLoadingDialog.dismiss();
										mLoadingDialog = null;
									}
									tvNoData.setVisibility(View.VISIBLE);
									flContainer.setVisibility(View.GONE);
								}
							});
							// Ends the worker without posting the list, so the screen stays in the
							// empty state.
							return;
						}
						Consumer mMyConsumer = new Consumer(mMoacContact);
						mConsumerList.add(mMyConsumer);
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mLoadingDialog != null
									&& mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
								mLoadingDialog = null;
							}
							// Sorting and a new adapter happen only when there is at least one
							// consumer.
							if (mConsumerList.size() != 0) {
								mConsumerList = sortConsumerList(mConsumerList);
								// The adapter copies the list, so later changes to mConsumerList
								// do not reach it until setData or a new adapter.
								mUnderlingAdapter = new UnderlingConsumerAdapter(
										mConsumerList, true);
								lvUnderlingConsumer
										.setAdapter(mUnderlingAdapter);
								mUnderlingAdapter.notifyDataSetChanged();
								tvNoData.setVisibility(View.GONE);
								flContainer.setVisibility(View.VISIBLE);
							} else {
								tvNoData.setVisibility(View.VISIBLE);
								flContainer.setVisibility(View.GONE);
							}
						}
					});

				} else {
					// A null result is treated as a failed load: empty state plus a short toast.
					runOnUiThread(new Runnable() {
						public void run() {
							if (mLoadingDialog != null
									&& mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
								mLoadingDialog = null;
							}
							tvNoData.setVisibility(View.VISIBLE);
							flContainer.setVisibility(View.GONE);
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.loading_underling_consumer_failed),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 
	 * 对分组数据进行拆分，然后排序，最好转为list返回
	 * 
	 * @param sourcesData
	 *            分组后的结果
	 * @return
	 */
	private synchronized List<Consumer> sortConsumerList(
			List<Consumer> sourcesData) {
		// Sorts by sort key with PinyinComparator, splits the result into runs of equal
		// getSortKeyChar, orders each run by numeric id descending with bubbleSort, then
		// concatenates the runs. Example: (key/id) B/3, A/1, A/5 sorts to A/1, A/5, B/3, forms the
		// runs [A/1, A/5] and [B/3], reorders the first run to [A/5, A/1], and returns A/5, A/1,
		// B/3. Every consumer needs a non-null id.
		List<Consumer> result = new ArrayList<Consumer>();
		List<List<Consumer>> tempContainer = new ArrayList<List<Consumer>>();
		// 对数据进行排序
		Collections.sort(sourcesData, pinyinComparator);
		List<Consumer> tempList = null;
		// Starting marker; the first consumer whose key differs from it opens the first run.
		String curIndex = "-1";
		int size = sourcesData.size();
		for (Consumer consumer : sourcesData) {
			if (consumer.getSortKeyChar().equals(curIndex)) {
				if (tempList == null) {
					tempList = new ArrayList<Consumer>();
				}
				tempList.add(consumer);
				// A run is stored in tempContainer when a new key starts, or when the consumer
				// whose id equals the last element's id is reached. That id check is what stores
				// the final run.
				if (consumer.getId().equals(sourcesData.get(size - 1).getId())) {
					tempContainer.add(tempList);
					break;
				}
			} else {
				curIndex = consumer.getSortKeyChar();
				if (tempList != null && tempList.size() != 0) {
					tempContainer.add(tempList);
					tempList = new ArrayList<Consumer>();
					tempList.add(consumer);
					if (consumer.getId().equals(
							sourcesData.get(size - 1).getId())) {
						tempContainer.add(tempList);
						break;
					}
				} else {
					tempList = new ArrayList<Consumer>();
					tempList.add(consumer);
					if (consumer.getId().equals(
							sourcesData.get(size - 1).getId())) {
						tempContainer.add(tempList);
						break;
					}
				}

			}
		}
		// Only the order inside each letter run changes here; the order of the runs themselves
		// comes from the comparator sort.
		for (List<Consumer> list : tempContainer) {
			bubbleSort(list);
		}
		for (List<Consumer> list : tempContainer) {
			for (Consumer consumer : list) {
				result.add(consumer);
			}
		}
		return result;
	}

	/**
	 * 冒泡排序
	 * 
	 * @param numbers
	 *            需要排序的链表
	 */
	public List<Consumer> bubbleSort(List<Consumer> numbers) {
		// Compares position i with every later j and swaps when i has the smaller numeric id,
		// giving descending order in place; the same list is also returned. Example: ids 1, 5, 3
		// become 5, 1, 3 and then 5, 3, 1. An id that does not parse as an int makes
		// Integer.valueOf throw NumberFormatException.
		int size = numbers.size();
		for (int i = 0; i < size - 1; i++) {
			for (int j = i + 1; j < size; j++) {
				if (Integer.valueOf(numbers.get(i).getId()) < Integer
						.valueOf(numbers.get(j).getId())) {
					Collections.swap(numbers, i, j);
				}
			}
		}
		return numbers;
	}

	/**
	 * The back button and the refresh area both route to this activity's onClick.
	 */
	private void initView() {
		userTv = (TextView) findViewById(R.id.user);
		lvUnderlingConsumer = (ListView) findViewById(R.id.lv_underling_consumer);
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		tvNoData = (TextView) findViewById(R.id.tv_underling_consumer_no_data);
		flContainer = (FrameLayout) findViewById(R.id.fl_underling_consumer_main);
		findViewById(R.id.ll_refresh).setOnClickListener(this);
		mSideBar = (SideBar) findViewById(R.id.sidrbar);
		textViewDialog = (TextView) findViewById(R.id.dialog);
		mSideBar.setTextView(textViewDialog);
		mSideBar.setVisibility(View.VISIBLE);
		mSideBar.setOnTouchingLetterChangedListener(new MyOnTouchingLetterChangedListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			// Same result code and finish as the hardware back key in onKeyDown.
			setResult(400);
			finish();
			break;
		case R.id.ll_refresh:
			// Refresh repeats the whole Intent read and fetch, including a new loading dialog.
			loadDataFromIntent();
			break;
		default:
			break;
		}

	}
	
	/**
	 * 监听手机返回键 判断返回哪个页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first down event of a press; key repeats fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(400);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyOnTouchingLetterChangedListener implements
			SideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// "↑" scrolls to the top. Other entries use their first character. Touches before any
			// adapter exists, or letters with no match (-1), leave the list where it is.
			if (s.equals("↑")) {
				// 回到列表顶部
				lvUnderlingConsumer.setSelection(0);
			} else if (mUnderlingAdapter != null) {
				int position = mUnderlingAdapter
						.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lvUnderlingConsumer.setSelection(position);
				}
			}
		}
	}

	/**
	 * 下属的客户列表
	 */
	class UnderlingConsumerAdapter extends BaseAdapter {
		/**
		 * When false, getView hides both the letter header and the divider on every row.
		 */
		private boolean isShowLetter = true; // 用来控制分组标示颢A\B\C的变化
		private List<Consumer> consumerList = new ArrayList<Consumer>();
		private LayoutInflater inflater;

		/**
		 * 分组后的每一个集合
		 * 
		 * @param list
		 * @param isShowLetter
		 */
		public UnderlingConsumerAdapter(List<Consumer> list, boolean isShowLetter) {
			// The adapter keeps its own list; a null argument leaves it empty.
			if (list != null) {
				consumerList.clear();
				consumerList.addAll(list);
			}
			inflater = LayoutInflater.from(UnderlingConsumerActivity.this);
			this.isShowLetter = isShowLetter;
		}

		public void setData(List<Consumer> list) {
			if (list != null) {
				consumerList.clear();
				consumerList.addAll(list);
			}
		}

		@Override
		public int getCount() {
			return consumerList.size();
		}

		@Override
		public Object getItem(int position) {
			return consumerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获得分组的位置
		 * 
		 * @param position
		 * @return
		 */
		public int getSectionForPosition(int position) {
			String sortKeyChar = consumerList.get(position).getSortKeyChar();

			// The section is the char code of the sort key's first character, or 0 for an empty
			// key.
			return sortKeyChar.length() > 0 ? consumerList.get(position)
					.getSortKeyChar().charAt(0) : 0;
		}

		/**
		 * 找到该字母表中列表中第一个展示的位置
		 * 
		 * @param section
		 * @return
		 */
		@SuppressLint("DefaultLocale")
		public int getPositionForSection(int section) {
			// Linear scan for the first row whose upper-cased first key character equals section;
			// an empty key counts as ' '. Example: keys A, A, B with section 'B' give 2.
			for (int i = 0, length = getCount(); i < length; i++) {
				String sortStr = consumerList.get(i).getSortKeyChar();
				char firstChar = ' ';
				if (sortStr.length() > 0) {
					firstChar = sortStr.toUpperCase().charAt(0);
				}
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated once and reused through the ViewHolder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.tag_list_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_tag_name);
				holder.imageViewSplit = (ImageView) convertView
						.findViewById(R.id.tv_contacts_split);
				holder.textViewLetter = (TextView) convertView
						.findViewById(R.id.tv_contacts_catalog);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String title = consumerList.get(position).getName();
			holder.name.setText(title);
			// The listener is rebuilt on every bind, so the captured position matches the row
			// being shown. It opens the detail screen read-only, with this consumer under "data".
			holder.name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							UnderlingConsumerActivity.this,
							MyConsumerDetailActivity.class);
					intent.putExtra("canModify", false);// 该客户是否可以被编辑呢
					intent.putExtra("isFromUnderlingConsumer", true);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data",
							consumerList.get(position));
					intent.putExtras(bundle);
					startActivityForResult(intent,
							REQUEST_CODE_CONSUMER_DETAIL);
				}
			});
			int section = getSectionForPosition(position);
			if (isShowLetter) {
				// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
				if (position == getPositionForSection(section)) {
					holder.textViewLetter.setVisibility(View.VISIBLE);
					holder.imageViewSplit.setVisibility(View.GONE);
					holder.textViewLetter.setText(consumerList.get(position)
							.getSortKeyChar());
				} else {
					holder.textViewLetter.setVisibility(View.GONE);
					holder.imageViewSplit.setVisibility(View.VISIBLE);
				}
			} else {
				holder.textViewLetter.setVisibility(View.GONE);
				holder.imageViewSplit.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			public TextView name;
			public TextView textViewLetter;
			public ImageView imageViewSplit;
		}
	}

	/**
	 * 
	 * 对分组排序（升序）
	 */
	public static class PinyinComparator implements Comparator<Consumer> {

		@Override
		public int compare(Consumer o1, Consumer o2) {
			// Equal keys compare as 0. "@" sorts before every other key and "#" after every other
			// key; all other keys use String.compareTo, so "@" < "A" < "Z" < "#".
			if (o1.getSortKeyChar().equals(o2.getSortKeyChar())) {
				return 0;
			}
			if (o1.getSortKeyChar().equals("@")
					|| o2.getSortKeyChar().equals("#")) {
				return -1;
			} else if (o1.getSortKeyChar().equals("#")
					|| o2.getSortKeyChar().equals("@")) {
				return 1;
			} else {
				return o1.getSortKeyChar().compareTo(o2.getSortKeyChar());
			}
		}
	}
}
