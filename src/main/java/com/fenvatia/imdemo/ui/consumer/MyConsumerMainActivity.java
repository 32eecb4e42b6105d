/*
 * Shows the user's customer records as a letter-indexed list, filters them by label, opens or
 * shares a record, and adds records by hand, from phone contacts, from a camera shot, from a
 * picked image or from a barcode scan. Loading runs on worker threads or an AsyncTask. These read
 * CoreDBProvider first and, when the local tables are empty, fetch from the server through
 * ConsumerController or LabelController and write the reply back. Results reach the main thread
 * through mHandler or runOnUiThread, which rebuild the list adapter and the label popup entries.
 * mConsumerList, groupName, allLabelList and labelId are shared between these threads and the UI,
 * and initView must run before any load because the loaders touch its views.
 */
package com.fenvatia.imdemo.ui.consumer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.aipim.d.activity.MyUnderlingActivity;
import com.fenvatia.aipim.d.control.LabelController;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.MyProgressBarDialog;
import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.android.bcr.vo.BizcardInfo;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.controller.consumer.ConsumerController;
import com.fenvatia.imdemo.controller.consumer.model.ConsumerGroup;
import com.fenvatia.imdemo.controller.consumer.model.MoaContact;
import com.fenvatia.imdemo.controller.consumer.model.Underling;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.ui.ForwardingActivity;
import com.fenvatia.imdemo.ui.search.SearchVcardActivity;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.util.TimeCountUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.view.GroupSelectPopupWindow;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.SideBar;
import com.fenvatia.imdemo.view.menulistdialog.MenuListDialog;
import com.fenvatia.imdemo.view.menulistdialog.OnMenuListDialogCallBackListener;
import com.fenvatia.ocr.business_card.ACamera;
import com.fenvatia.ocr.business_card.Recognize;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Activities started from here report back through onActivityResult. It tells them apart by
 * request code when the result is RESULT_OK, and by the custom result codes 200, 300 and 400
 * otherwise.
 */
public class MyConsumerMainActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Message codes for mHandler. Together with HANDLER_LOAD_GROUP, IMPORT_IMAGE,
	 * HANDLER_ERROR_MSG and RECO_FAIL they are all distinct, which the handler's switch relies on.
	 */
	private static final int HANDLER_REFRESH_DATA = 1;
	private static final int RECO_SUCCESS = 2;

	/**
	 * Request codes for startActivityForResult. They are a separate space from the message codes,
	 * so RECO_SUCCESS and REQUEST_CODE_CONSUMER_DETAIL both being 2 does not clash.
	 */
	private static final int REQUEST_CODE_IMPORT_IMAGE = 3;
	private static final int REQUEST_CODE_CONSUMER_DETAIL = 2;
	private static final int REQUEST_CODE_INPORT_FROM_CONTACT = 1;
	private static final int REQUEST_CODE_SHARE_TO_CONTACT = 4;

	public static final String TAG = MyConsumerMainActivity.class
			.getSimpleName();
	public static final int OP_TYPE_DEL = 1;
	public static final int OP_TYPE_UDP = 2;
	public static final int OP_TYPE_ADD = 3;
	private static final int HANDLER_LOAD_GROUP = 3;
	private static final int IMPORT_IMAGE = 4;
	private static final int HANDLER_ERROR_MSG = 5;

	private final int RESULT_CONSUMER_ADD = 10;
	/**
	 * Request codes for the add-label and underling screens launched from the label popup.
	 */
	private final int REQUEST_CODE_CONSUMER_LABEL_ADD = 11;
	private final int REQUEST_CODE_CONSUMER_UNDERLING = 12;

	/**
	 * Static, so the one-second double-tap guard in ConsumerAdapter spans every row and every
	 * instance of this activity in the process.
	 */
	private static long lastClickTime = 0;

	private Spinner spGroup;
	private MyProgressBarDialog wtdialog;
	private LinearLayout mBtnAddConsumer;
	private ListView mLvConsumer;
	private ListView mLvUnderling;
	private ConsumerAdapter mConsumerAdapter;
	private UnderlingAdapter mUnderlingAdapter;

	private PinyinComparator pinyinComparator = new PinyinComparator();

	private List<ConsumerGroup> mConsumerGroups = new ArrayList<>();
	private String curGroup = "";
	private List<Consumer> mConsumerList = new ArrayList<>();
	/**
	 * Stays null until loadUnderlingList gets a reply; isUnderlingListShowing decides whether Back
	 * hides that list or closes the screen.
	 */
	private List<Underling> mUnderlingList;
	private boolean isUnderlingListShowing = false;

	private SideBar mSideBar;
	private TextView textViewDialog;

	/**
	 * Set by the loader threads and read on the main thread; notifyMainListView skips its refresh
	 * while the data flag is true.
	 */
	private boolean loadConsumerGroupThreadIsRunning = false;;
	private boolean loadConsumerDataThreadIsRunning = false;;

	private LoadingDialog mLoadingDialog;
	/**
	 * Copy of the full sorted customer set kept beside mConsumerList, which a label filter can
	 * later narrow.
	 */
	private List<Consumer> mAllConsumer = new ArrayList<>();
	private LinearLayout llSearch;
	private LoadingDialog dialog;
	private FrameLayout flContainer;
	private TextView consumerTv;
	private LinearLayout llRefreshBtn;
	private ProgressBar progressBar;
	private LinearLayout recoRecognizeBarLayout;

	/**
	 * Entries of the label popup. The position arithmetic in onClick assumes the layout that
	 * loadConsumerLabel and notifySpinner build.
	 */
	List<String> groupName = new ArrayList<String>();
	private List<DLabel> allLabelList = new ArrayList<DLabel>();
	/**
	 * Id of the label whose customers are shown; "1001" is the value the 'all' entry sets and
	 * "1002" the value the unarchived entry sets.
	 */
	private String labelId = "1001";

	// 返回解析错误信息状态码
	private static final int RECO_FAIL = 10000;

	private byte[] jpegData = null;
	private ImageView importImageBtn;

	/**
	 * Built on the thread that constructs the activity, which is the main thread, so every case
	 * here may touch views; worker threads post to it with obtainMessage. Returning false leaves
	 * the message to Handler.handleMessage as well, which does nothing on a plain Handler.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_DATA:
				notifyMainListView();
				break;
			case HANDLER_LOAD_GROUP:
				notifySpinner();
				break;
			case HANDLER_ERROR_MSG:
				// The error text comes from the controller's last error code, so it reflects
				// whichever request failed last; the popup entries are rebuilt in either case.
				Toast.makeText(
						MyConsumerMainActivity.this,
						ErrorMsg.getErrMsg(ConsumerController.getInstance(
								MyConsumerMainActivity.this).getErrorCode()),
						Toast.LENGTH_SHORT).show();
				notifySpinner();
				break;
			// Recognition reply carrying a BizcardInfo. A null result is turned into a RECO_FAIL
			// message, so every failure toast goes through one path.
			case RECO_SUCCESS:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				BizcardInfo info = (BizcardInfo) msg.obj;
				if (info != null) {
					Intent intent = new Intent(MyConsumerMainActivity.this,
							AddConsumerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("BIZCARDINFO", info);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_CONSUMER_DETAIL);
				} else {
					mHandler.obtainMessage(RECO_FAIL,
							getString(R.string.recognize_error)).sendToTarget();
				}
				break;
			// Starts recognition of a picked image path. The loading dialog stays up until
			// RECO_SUCCESS or RECO_FAIL dismisses it, and an empty or null path goes straight to
			// RECO_FAIL.
			case IMPORT_IMAGE:
				dialog = new LoadingDialog(MyConsumerMainActivity.this,
						getString(R.string.recognizing), true);
				dialog.show();
				String mPath = (String) msg.obj;
				if (mPath != null && !"".equals(mPath)) {
					Recognize mRecognize = new Recognize(getBaseContext(),
							mHandler, mPath);
					mRecognize.doImportImageRecognize();
				} else {
					mHandler.obtainMessage(RECO_FAIL,
							getString(R.string.recognize_error)).sendToTarget();
				}
				break;
			case RECO_FAIL:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// String.valueOf turns a null obj into the text "null" instead of throwing.
				String str = String.valueOf(msg.obj);
				Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT)
						.show();
				break;

			}
			return false;
		}
	});

	private boolean isFromUnderlingConsumerActivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consumer_main);

		// initView comes first because the label and data loaders post work that reads consumerTv
		// and the list views. The start time set here is printed when loadConsumerData finishes,
		// so the log covers the time from screen creation to the loaded list.
		initView();
		TimeCountUtil.getInstance().setStartTime();
		loadConsumerLabel();

		// 读取客户数据
		loadConsumerData();
	}

	/**
	 * 刷新主页数据
	 */
	private void notifyMainListView() {
		// 关闭进度条
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		// 加载线程运行中时不刷新
		if (!loadConsumerDataThreadIsRunning) {
			// With no rows, the empty-state text replaces the list container.
			if (mConsumerList.size() == 0) {
				TextView textViewNoData = (TextView) findViewById(R.id.tv_consumer_no_data);
				textViewNoData.setVisibility(View.VISIBLE);
				textViewNoData.setText(R.string.has_empty_consumer);
				findViewById(R.id.my_consumer_main).setVisibility(View.GONE);
			} else {
				findViewById(R.id.tv_consumer_no_data)
						.setVisibility(View.GONE);
				findViewById(R.id.my_consumer_main).setVisibility(
						View.VISIBLE);
				// A new adapter is built on every refresh because ConsumerAdapter copies the list
				// it is given; notifying the old adapter would keep showing its stale copy.
				mConsumerAdapter = new ConsumerAdapter(mConsumerList, true);
				mLvConsumer.setAdapter(mConsumerAdapter);
				mConsumerAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Orders customers by sort key with PinyinComparator, splits them into runs that share a key,
	 * orders each run by numeric id descending with bubbleSort, then flattens the runs. Example:
	 * A(id 3), B(id 9), A(id 7) sort stably to A3, A7, B9, form the runs [A3, A7] and [B9], and
	 * come out as A7, A3, B9. The input is sorted in place and callers pass a fresh list. The
	 * method is synchronized on the activity, so concurrent loaders sort one at a time.
	 */
	private synchronized List<Consumer> sortConsumerList(
			List<Consumer> sourcesData) {

		List<Consumer> sortedList = new ArrayList<Consumer>();
		List<List<Consumer>> resultlList = new ArrayList<List<Consumer>>();

		synchronized (sourcesData) {
			// 排序
			Collections.sort(sourcesData, pinyinComparator);
		}
		String index = "-1";
		List<Consumer> myConsumerList = null;
		int dataSize = sourcesData.size();
		// The final run is appended only by the break at the element whose id equals the last
		// element's id. An empty input skips the loop and yields an empty list.
		for (Consumer myConsumer : sourcesData) {
			if (!myConsumer.getSortKeyChar().equals(index)) {
				index = myConsumer.getSortKeyChar();

				// A key change with no open run starts the first run; with an open run, the
				// finished run is stored and a new one is started.
				if (myConsumerList == null || myConsumerList.size() == 0) {
					myConsumerList = new ArrayList<>();
					myConsumerList.add(myConsumer);

					if (myConsumer
							.getId()
							.equals(sourcesData.get(dataSize - 1).getId())) {
						resultlList.add(myConsumerList);
						break;
					}
				} else {
					resultlList.add(myConsumerList);
					myConsumerList = new ArrayList<>();

					myConsumerList.add(myConsumer);
					if (myConsumer
							.getId()
							.equals(sourcesData.get(dataSize - 1).getId())) {
						resultlList.add(myConsumerList);
						break;
					}
				}
			} else {
				if (myConsumerList == null) {
					myConsumerList = new ArrayList<>();
				}
				myConsumerList.add(myConsumer);

				if (myConsumer
						.getId()
						.equals(sourcesData.get(dataSize - 1).getId())) {
					resultlList.add(myConsumerList);
					break;
				}
			}
		}

		// 对同一首字母相同的数据再排序
		for (List<Consumer> list : resultlList) {
			bubbleSort(list);
		}

		for (List<Consumer> list : resultlList) {
			for (Consumer consumer : list) {
				sortedList.add(consumer);
			}
		}
		return sortedList;
	}

	/**
	 * Exchange sort that leaves the list in descending numeric id order and also returns it. Every
	 * id must parse as an int, or Integer.valueOf throws NumberFormatException. Example: ids 3, 7,
	 * 5 become 7, 3, 5 after i = 0 and 7, 5, 3 after i = 1.
	 */
	public List<Consumer> bubbleSort(List<Consumer> numbers) {
		int size = numbers.size();
		for (int i = 0; i < size - 1; i++) {
			for (int j = i + 1; j < size; j++) {
				if (Integer.valueOf(numbers.get(i).getId()) < Integer.valueOf(numbers.get(j).getId())) {
					Collections.swap(numbers, i, j);
				}
			}
		}
		return numbers;
	}

	/**
	 * 刷新Spinner界面
	 */
	private void notifySpinner() {
		// Rebuilds the popup entries in a fixed order: [all, unarchived, one entry per label,
		// group manage, underling, add label]. The position handling in onClick depends on this order.
		groupName.clear();
		groupName.add(0, getString(R.string.consumer_group_all));
		groupName.add(1, getString(R.string.consumer_labels_noselect));
		allLabelList = CoreDBProvider.getInstance()
				.getConLabelsNotContainAll();
		if (allLabelList != null && allLabelList.size() > 0) {
			for (DLabel label : allLabelList) {
				groupName.add(label.getLabelName());
			}
		}
		groupName.add(getString(R.string.group_manage));
		groupName.add(getString(R.string.underling_consumer));
		groupName.add(getString(R.string.more_label));

		// If labelId no longer names a stored label, for instance after the label table was
		// cleared, the screen falls back to the 'all' id and reloads every customer. Otherwise
		// only the header text changes and the list is left as is.
		String labelName = CoreDBProvider.getInstance().getLabelNameById(
				labelId);
		if (!"".equals(labelName) && labelName != null) {
			consumerTv.setText(labelName);
		} else {
			labelId = "1001";
			loadConsumerData();
			consumerTv.setText(getString(R.string.bcr_label_all));
		}
	}

	/**
	 * Shows a blocking progress dialog, runs loadData off the main thread and hands the list to
	 * freshUI on the main thread. Used after a label is picked and after the detail screen
	 * returns.
	 */
	protected void getDataAndFreshUI() {
		new AsyncTask<Void, Void, List<Consumer>>() {
			@Override
			protected void onPreExecute() {
				wtdialog = new MyProgressBarDialog(
						MyConsumerMainActivity.this,
						MyConsumerMainActivity.this.getResources().getString(
								R.string.main_loading), true, false);
				wtdialog.setCanceledOnTouchOutside(false);
				wtdialog.show();
			}

			@Override
			protected List<Consumer> doInBackground(Void... params) {
				return loadData();
			}

			@Override
			protected void onPostExecute(List<Consumer> result) {
				freshUI(result);
			}
		}.execute();
	}

	/**
	 * 从数据库中加载客户列表数据
	 * 
	 * @return
	 */
	protected List<Consumer> loadData() {
		// Clears and refills mConsumerList in place and returns that same object. The header text,
		// not labelId, picks the branch: when it equals bcr_label_all every customer is loaded.
		// Otherwise the customer ids mapped to labelId are looked up, and with no mapped ids the
		// list stays empty.
		mConsumerList.clear();
		FenvatiaLog.d(getString(R.string.bcr_label_all) + "<>"
				+ consumerTv.getText().toString());
		if (getString(R.string.bcr_label_all).equals(
				consumerTv.getText().toString())) {
			List<Consumer> tempList = CoreDBProvider.getInstance()
					.queryAllConsumer();
			List<Consumer> temp = sortConsumerList(tempList);
			mConsumerList.addAll(temp);
		} else {
			List<String> con_ids = CoreDBProvider.getInstance()
					.getConLabelByLabelId(labelId);
			if (con_ids != null && con_ids.size() > 0) {
				List<Consumer> tempList = CoreDBProvider.getInstance()
						.queryConsumerByConsumerId(con_ids);
				List<Consumer> temp = sortConsumerList(tempList);
				mConsumerList.addAll(temp);
			}
		}
		return mConsumerList;
	}

	/**
	 * 刷新客户列表
	 */
	protected void freshUI(List<Consumer> result) {
		// 关闭进度条
		if (wtdialog != null && wtdialog.isShowing()) {
			wtdialog.dismiss();
		}

		if (mConsumerList.size() == 0) {
			TextView textViewNoData = (TextView) findViewById(R.id.tv_consumer_no_data);
			textViewNoData.setVisibility(View.VISIBLE);
			textViewNoData.setText(R.string.has_empty_consumer);
			findViewById(R.id.my_consumer_main).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_consumer_no_data)
					.setVisibility(View.GONE);
			findViewById(R.id.my_consumer_main).setVisibility(
					View.VISIBLE);
			mConsumerAdapter = new ConsumerAdapter(mConsumerList, true);
			mLvConsumer.setAdapter(mConsumerAdapter);
			mConsumerAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 隐藏下属客户列表
	 */
	private void dismissUnderlingList() {
		// Brings back the customer container and the add and refresh buttons, and hides the
		// underling list.
		isUnderlingListShowing = false;
		flContainer.setVisibility(View.VISIBLE);
		mLvUnderling.setVisibility(View.GONE);

		findViewById(R.id.ll_add_consumer).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_refresh).setVisibility(View.VISIBLE);
	}

	/**
	 * 加载客户分组
	 */
	private void loadConsumerGroup() {
		// Reads groups from the database. When none are stored, it fetches them from the server,
		// replaces the stored table and keeps the new set. A null server reply posts
		// HANDLER_ERROR_MSG, and HANDLER_LOAD_GROUP is posted in every case, so the popup entries
		// are rebuilt after each attempt.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadConsumerGroupThreadIsRunning = true;
				List<ConsumerGroup> temp = CoreDBProvider.getInstance()
						.queryAllConsumerGroup();
				if (temp != null && temp.size() > 0) {
					mConsumerGroups.clear();
					mConsumerGroups.addAll(temp);
				} else {
					temp = ConsumerController.getInstance(
							MyConsumerMainActivity.this).getConsumerGroups();
					if (temp != null) {

						CoreDBProvider.getInstance().deleteAllConsumerGroup();
						for (ConsumerGroup cg : temp) {
							CoreDBProvider.getInstance()
									.addConsumerGroupInfo(cg);
						}
						mConsumerGroups.clear();
						mConsumerGroups.addAll(temp);
					} else {
						mHandler.obtainMessage(HANDLER_ERROR_MSG).sendToTarget();
					}
				}
				mHandler.obtainMessage(HANDLER_LOAD_GROUP).sendToTarget();
				loadConsumerGroupThreadIsRunning = false;
			}
		}).start();
	}

	/**
	 * 加载标签
	 */
	private void loadConsumerLabel() {
		// The two fixed entries are added at once. Label names and the three trailing entries are
		// appended later on the UI thread, so a popup opened before then shows only the first two.
		groupName.clear();
		groupName.add(0, getString(R.string.consumer_group_all));
		groupName.add(1, getString(R.string.consumer_labels_noselect));
		// 先从数据库里面拿数据，若没有就去网络上拿，然后存进数据库里
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads stored labels. When none exist, it fetches the list from the server and
				// stores each label under its server id before keeping it. The timeout callback is
				// empty, so only the returned list matters, and an empty or null reply leaves
				// allLabelList as it was.
				List<DLabel> tempList = CoreDBProvider.getInstance()
						.getConLabelsNotContainAll();
				if (tempList != null && tempList.size() > 0) {
					allLabelList.clear();
					allLabelList.addAll(tempList);
				} else {
					LabelController controller = LabelController
							.getInstance(getApplicationContext());
					List<DLabel> temp = controller
							.getLabelList(new HttpUtils.TimeOutCallBack() {
								@Override
								public void callBack() {
								}
							});
					if (temp != null && temp.size() > 0) {
						for (DLabel d : temp) {
							CoreDBProvider
									.getInstance()
									.addConLabel(d.getServerLabelId(),
											d.getLabelName());
							FenvatiaLog.d(d.getServerLabelId() + "<>"
									+ d.getLabelName());
						}
						allLabelList.clear();
						allLabelList.addAll(temp);
					}
				}
				// Appending on the main thread keeps every change to groupName on the thread that
				// reads it when the popup is built.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (allLabelList != null && allLabelList.size() > 0) {
							for (DLabel label : allLabelList) {
								groupName.add(label.getLabelName());
							}
						}
						groupName.add(getString(R.string.group_manage));
						groupName.add(getString(R.string.underling_consumer));
						groupName.add(getString(R.string.more_label));
					}
				});
			}
		}).start();
	}

	/**
	 * Refreshes labels from the server into the database only. allLabelList and groupName are not
	 * touched, so the popup shows new labels once notifySpinner rebuilds it. When
	 * Utils.isMobileConnected is false, it shows a toast and stops.
	 */
	private void freshConsumerLabel() {
		if (!Utils.isMobileConnected(this)) {
			ToastUtil.showLollipopToast(getString(R.string.main_No_network),
					this);
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				LabelController controller = LabelController
						.getInstance(getApplicationContext());
				List<DLabel> labelList = controller
						.getLabelList(new HttpUtils.TimeOutCallBack() {
							@Override
							public void callBack() {
							}
						});
				if (labelList != null && labelList.size() > 0) {
					for (DLabel d : labelList) {
						CoreDBProvider.getInstance().addConLabel(
								d.getServerLabelId(), d.getLabelName());
					}
				} else {
					return;
				}
			}
		}).start();
	}

	/**
	 * Loads the customers of one group by name under the same lock as loadConsumerData, so the two
	 * loaders never rebuild mConsumerList at the same time. A null query result keeps the previous
	 * list. The running flag is cleared before HANDLER_REFRESH_DATA is posted because
	 * notifyMainListView ignores refreshes while the flag is set.
	 */
	private void loadPointedConsumerData(final String pointedStr) {
		final LoadingDialog dialog = new LoadingDialog(this,
				getString(R.string.consumer_loading));
		dialog.setCancelable(false);
		dialog.show();

		// 读取指定分组的客户数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadConsumerDataThreadIsRunning = true;
				// 加锁防加载乱数据，比如刷新时
				synchronized (lock) {
					List<Consumer> temp = CoreDBProvider.getInstance()
							.queryConsumerByGroupName(pointedStr);
					if (temp != null) {
						mConsumerList.clear();
						mConsumerList.addAll(temp);
					}
					loadConsumerDataThreadIsRunning = false;

					// 重置IndexerList
					List<Consumer> tempList = new ArrayList<>();
					tempList.addAll(mConsumerList);
					mConsumerList = sortConsumerList(tempList);

					// 刷新界面
					mHandler.obtainMessage(HANDLER_REFRESH_DATA)
							.sendToTarget();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							dialog.dismiss();
						}
					});
				}
			}

		}).start();
	}

	/**
	 * Shared by the loader threads, so only one of them clears and refills mConsumerList at a
	 * time.
	 */
	private Object lock = new Object();

	/**
	 * Loads every customer, from the database when it has rows and otherwise from the server,
	 * whose reply replaces the stored customers and their label mappings. A new loading dialog is
	 * made only when none is showing, so repeated calls share one dialog. The worker waits one
	 * second before taking the lock, then sorts the list, copies it into mAllConsumer and posts
	 * HANDLER_REFRESH_DATA.
	 */
	private void loadConsumerData() {
		if (dialog == null || !dialog.isShowing()) {
			dialog = new LoadingDialog(this,
					getString(R.string.consumer_loading));
			dialog.setCancelable(false);
			dialog.show();
		}

		// 读取客户数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadConsumerDataThreadIsRunning = true;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// 加锁防加载乱数据，比如刷新时
				synchronized (lock) {
					List<Consumer> temp = CoreDBProvider.getInstance()
							.queryAllConsumer();
					if (temp != null && temp.size() > 0) {
						mConsumerList.clear();
						mConsumerList.addAll(temp);

						mAllConsumer.clear();
						mAllConsumer.addAll(temp);
					} else {
						// The Toast is shown on the UI thread, which also closes the loading dialog.
						if (!Utils.isMobileConnected(MyConsumerMainActivity.this)) {
							// The flag is cleared before returning, so a later refresh is not
							// skipped.
							loadConsumerDataThreadIsRunning = false;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil
											.showLollipopToast(
													getString(R.string.main_No_network),
													MyConsumerMainActivity.this);
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							});
							return;
						}
						// The timeout callback only closes the loading dialog on the main thread;
						// the loader then carries on with whatever getCustList returned.
						List<MoaContact> mContacts = ConsumerController
								.getInstance(MyConsumerMainActivity.this)
								.getCustList(0, 0, new HttpUtils.TimeOutCallBack() {
									@Override
									public void callBack() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (dialog != null
														&& dialog.isShowing()) {
													dialog.dismiss();
												}
											}
										});
									}
								}, "false");

						// A non-null reply replaces every stored customer. Each label id list is
						// split on commas before mapping, so "3,5" becomes ["3", "5"] and "3"
						// becomes ["3"]; a customer with no label ids is mapped with null.
						if (mContacts != null) {
							CoreDBProvider.getInstance().delAllConsumer();
							Consumer mMyConsumer;
							mConsumerList.clear();
							for (MoaContact mMoacContact : mContacts) {
								mMyConsumer = new Consumer(mMoacContact);
								CoreDBProvider.getInstance().saveMyConsumer(
										mMyConsumer);
								if (mMyConsumer.getLabelIds() != null
										&& mMyConsumer.getLabelIds().length() > 0) {
									String[] labelArray;
									if (mMyConsumer.getLabelIds().contains(",")) {
										labelArray = mMyConsumer.getLabelIds()
												.split(",");
									} else {
										labelArray = new String[1];
										labelArray[0] = mMyConsumer
												.getLabelIds();
									}
									CoreDBProvider.getInstance()
											.addConLabelMap(mMyConsumer.getId(),
													labelArray);
								} else {
									CoreDBProvider.getInstance()
											.addConLabelMap(mMyConsumer.getId(),
													null);
								}
								mConsumerList.add(mMyConsumer);
							}
						} else {
							// A null reply leaves mConsumerList as it was and posts the error
							// toast.
							mHandler.obtainMessage(HANDLER_ERROR_MSG)
									.sendToTarget();
						}
					}
					// Cleared before the refresh is posted, since notifyMainListView does nothing
					// while this flag is set.
					loadConsumerDataThreadIsRunning = false;
					// 重置IndexerList
					List<Consumer> tempList = new ArrayList<>();
					tempList.addAll(mConsumerList);
					// sortConsumerList sorts its argument in place, so it gets a copy.
					// mConsumerList then points to the new sorted list, which mAllConsumer copies.
					mConsumerList = sortConsumerList(tempList);

					mAllConsumer.clear();
					mAllConsumer.addAll(mConsumerList);

					// 刷新界面
					mHandler.obtainMessage(HANDLER_REFRESH_DATA)
							.sendToTarget();

					// Queued after the refresh message. It closes the shared dialog and prints the
					// time since onCreate recorded the start.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							TimeCountUtil.getInstance().setEndTime();
							TimeCountUtil
									.printTime("客户管理界面<>customer.customerList==>");
						}
					});
				}
			}
		}).start();
	}

	@SuppressLint("NewApi")
	private void initView() {
		llRefreshBtn = (LinearLayout) findViewById(R.id.ll_refresh);
		llRefreshBtn.setOnClickListener(this);

		mLvConsumer = (ListView) findViewById(R.id.lv_consumer);
		mLvUnderling = (ListView) findViewById(R.id.lv_underling);
		consumerTv = (TextView) findViewById(R.id.consumerTv);
		flContainer = (FrameLayout) findViewById(R.id.my_consumer_main);
		spGroup = (Spinner) findViewById(R.id.spinner_group);

		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		mBtnAddConsumer = (LinearLayout) findViewById(R.id.ll_add_consumer);
		mBtnAddConsumer.setOnClickListener(this);

		consumerTv.setOnClickListener(this);
		consumerTv.setText(getString(R.string.consumer_group_all));
		// 快速索引
		mSideBar = (SideBar) findViewById(R.id.sidrbar);
		textViewDialog = (TextView) findViewById(R.id.dialog);
		mSideBar.setTextView(textViewDialog);

		mSideBar.setVisibility(View.VISIBLE);
		mSideBar.setOnTouchingLetterChangedListener(new MyOnTouchingLetterChangedListener());

		llSearch = (LinearLayout) findViewById(R.id.ll_search);
		llSearch.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event (repeat count zero) is handled, and it is always consumed: it
		// closes the underling list if shown and otherwise finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isUnderlingListShowing) {
				dismissUnderlingList();
				// 重置Spinner选择
				spGroup.setSelection(0);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Same behaviour as the hardware Back key in onKeyDown.
		case R.id.chatting_back_btn:
			if (isUnderlingListShowing) {
				dismissUnderlingList();
				// 重置Spinner选择
				spGroup.setSelection(0);
			} else {
				finish();
			}
			break;

		case R.id.ll_add_consumer:
			showCreateTypeMenuList();
			break;

		case R.id.consumerTv:
			// Positions map onto groupName. Example with labels L1 and L2: [all, unarchived, L1,
			// L2, manage, underling, add] has size 7. Position 6 adds a label, 5 opens underlings,
			// 4 opens group management, 0 and 1 are the fixed filters, and 3 reads
			// allLabelList.get(1), which is L2.
			GroupSelectPopupWindow labelSelectPopupWindow = new GroupSelectPopupWindow(
					this,
					groupName,
					new GroupSelectPopupWindow.OnGroupSelectPopupWindowClickListener() {
						@Override
						public void onButtonClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 条目点击事件
							if (position == groupName.size() - 1) {
								// 添加标签
								Intent intent = new Intent(
										MyConsumerMainActivity.this,
										ConsumerLabelActivity.class);
								intent.putExtra("isCreate", true);
								startActivityForResult(intent,
										REQUEST_CODE_CONSUMER_LABEL_ADD);
							} else if (position == groupName.size() - 2) {
								// 点击底层人员
								Intent intent = new Intent(
										MyConsumerMainActivity.this,
										MyUnderlingActivity.class);
								// 利用intent传递来源标志
								intent.putExtra("fromWhere", "vcard");
								startActivityForResult(intent,
										REQUEST_CODE_CONSUMER_UNDERLING);
							} else if (position == groupName.size() - 3) {
								// 分组管理，改动后以 300 返回
								startActivityForResult(new Intent(MyConsumerMainActivity.this,
										MyConsumerGroupManageActivity.class), 0);
							} else if (position == 0) {
								// 全部
								consumerTv.setText(groupName.get(position));
								// 'All' reloads through loadConsumerData, which fetches from the
								// server when the customer table is empty.
								labelId = "1001";
								loadConsumerData();
							} else if (position == 1) {
								// 未归档
								consumerTv.setText(groupName.get(position));
								labelId = "1002";
								// The unarchived filter runs its query and sort on the main
								// thread; a null result returns without touching the list.
								List<Consumer> queryUArchiveConsumer = CoreDBProvider
										.getInstance()
										.queryUArchiveConsumer();
								if (queryUArchiveConsumer == null) {
									return;
								}
								if (queryUArchiveConsumer.size() == 0) {
									TextView textViewNoData = (TextView) findViewById(R.id.tv_consumer_no_data);
									textViewNoData.setVisibility(View.VISIBLE);
									textViewNoData
											.setText(R.string.has_empty_consumer);
									findViewById(R.id.my_consumer_main)
											.setVisibility(View.GONE);
								} else {
									findViewById(R.id.tv_consumer_no_data)
											.setVisibility(View.GONE);
									findViewById(R.id.my_consumer_main)
											.setVisibility(View.VISIBLE);

									List<Consumer> tempList = new ArrayList<>();
									tempList.addAll(queryUArchiveConsumer);
									mConsumerList.clear();
									mConsumerList = sortConsumerList(tempList);
									mConsumerAdapter = new ConsumerAdapter(
											mConsumerList, true);
									mLvConsumer.setAdapter(mConsumerAdapter);
									mConsumerAdapter.notifyDataSetChanged();
								}
							} else {
								// 具体标签
								consumerTv.setText(groupName.get(position));
								// position - 2 skips the two fixed entries at the front of
								// groupName to index allLabelList.
								labelId = allLabelList.get(position - 2)
										.getServerLabelId();
								FenvatiaLog.d(labelId + "");
								getDataAndFreshUI();
							}
						}
					});
			labelSelectPopupWindow.showAsDropDown(consumerTv, 0,
					DensityUtil.dip2px(this, 4));

			break;
		case R.id.ll_search:
			Intent intent = new Intent(this, SearchVcardActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_refresh:
			// Clearing the tables first makes loadConsumerData find no stored customers and fetch
			// them again from the server. Labels are refetched on a separate thread, so the two
			// reloads are not ordered. Nothing is reloaded if clearDBData returns false.
			if (clearDBData()) {
				freshConsumerLabel();
				loadConsumerData();
				consumerTv.setText(getString(R.string.consumer_group_all));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a letter touched on the side bar to the first list row whose sort key starts with it.
	 * '↑' jumps to the top, and a letter with no row leaves the list where it is.
	 */
	private class MyOnTouchingLetterChangedListener implements
			SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			if (s.equals("↑")) {
				mLvConsumer.setSelection(0);
			} else {
				int position = mConsumerAdapter.getPositionForSection(s
						.charAt(0));
				if (position != -1) {
					mLvConsumer.setSelection(position);
				}
			}
		}
	}

	/**
	 * showCreateTypeMenuList matches the tapped item by its text, so the strings here and the
	 * comparisons there must stay in step.
	 */
	private List<String> getCreateConsumerWayStrs() {
		List<String> result = new ArrayList<String>();

		result.add(getString(R.string.manual));
		result.add(getString(R.string.from_contacts));
		result.add(getString(R.string.photo_regnize));
		result.add(getString(R.string.import_regnize));
		result.add(getString(R.string.code_regnize));

		return result;
	}

	/**
	 * 从通讯录导入
	 */
	private void openContactToImportConsumer() {
		// The picked contact URI comes back to onActivityResult under
		// REQUEST_CODE_INPORT_FROM_CONTACT.
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_INPORT_FROM_CONTACT);
	}

	/**
	 * 解析 ContentProvide 获得通讯录联系人
	 * 
	 * @param cursor
	 * @return
	 */
	private Consumer getContactInfoByCursor(final Cursor cursor) {

		// Builds one Consumer from the picked contact's name and from every phone number, email
		// and company of that contact. Each is followed by '#', so numbers a and b give "a#b#",
		// which exportVcard later splits on '#'. Phones are looked up only when HAS_PHONE_NUMBER
		// is positive; emails and companies are always queried. Fields are set, not appended, so
		// with several cursor rows the last row's values remain.
		Consumer consumer = new Consumer();
		int columnIndx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
		int columnIndxId = cursor.getColumnIndex(Contacts._ID);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String id = cursor.getString(columnIndxId);
			String disPlayName = cursor.getString(columnIndx);

			consumer.setName(disPlayName);
			// 尝试得到改联系人的手机号码使用的ContentProvider
			int pCountIndx = cursor
					.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
			int phoneCount = cursor.getInt(pCountIndx);
			if (phoneCount > 0) {

				Cursor phoneCursor = getContentResolver().query(
						Phone.CONTENT_URI, null,
						Phone.CONTACT_ID + " = " + id, null, null);
				if (phoneCursor.moveToFirst()) {
					StringBuilder sb = new StringBuilder();
					// 一个人可能有几个号码
					do {
						String phoneNumber = phoneCursor
								.getString(phoneCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						sb.append(phoneNumber);
						sb.append("#");
					} while (phoneCursor.moveToNext());
					consumer.setCellPhone(sb.toString());
				}
				phoneCursor.close();
			}

			// 所有的邮箱地址
			Cursor cur = getContentResolver().query(Email.CONTENT_URI,
					null, Email.CONTACT_ID + " = " + id, null, null);
			StringBuilder sbEmail = new StringBuilder();
			if (cur.moveToFirst()) {
				do {
					String emailValue = cur.getString(cur
							.getColumnIndex(Email.DATA));

					sbEmail.append(emailValue);
					sbEmail.append("#");
				} while (cur.moveToNext());
			}
			cur.close();
			consumer.setEmail(sbEmail.toString());

			// 所有组织
			StringBuilder sbOrganization = new StringBuilder();
			// The contact id goes in as a selection argument, and rows are limited to the
			// organization MIME type; only COMPANY is read from each row.
			Cursor mCursor = getContentResolver()
					.query(ContactsContract.Data.CONTENT_URI,
							new String[] { ContactsContract.Data._ID,
									Organization.COMPANY,
									Organization.TITLE },
							Data.CONTACT_ID + "=?"
									+ " AND "
									+ Organization.MIMETYPE + "='"
									+ Organization.CONTENT_ITEM_TYPE + "'",
							new String[] { id }, null);

			if (mCursor.moveToFirst()) {
				do {
					String company = mCursor.getString(mCursor
							.getColumnIndex(Organization.COMPANY));
					sbOrganization.append(company).append("#");
				} while (mCursor.moveToNext());
			}

			mCursor.close();
			consumer.setCompany(sbOrganization.toString());
		}
		return consumer;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK results are dispatched by request code. Other results are matched by result
		// code alone: 200 is read by doTakingPhotoResult, 300 reloads customers and groups, and
		// 400 sets isFromUnderlingConsumerActivity.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// 导入通讯录
			case REQUEST_CODE_INPORT_FROM_CONTACT:
				doImportContactResult(data);
				break;

			// 客户详情页面回来
			case REQUEST_CODE_CONSUMER_DETAIL:
				// A returning detail, add or barcode screen rebuilds the label entries and reloads
				// the list through the AsyncTask.
				FenvatiaLog.d("详情页面回来");

				notifySpinner();
				getDataAndFreshUI();
				break;
			case REQUEST_CODE_CONSUMER_LABEL_ADD:
				notifySpinner();
				break;
			// For content URIs the file path and MIME type are read from MediaStore; other URIs
			// use their own path. The path goes to mHandler as IMPORT_IMAGE, and any exception
			// here, such as one from null data, shows the recognition error toast instead.
			case REQUEST_CODE_IMPORT_IMAGE:
				try {
					String mPath = "";
					Uri mImageCaptureUri = data.getData();
					String scheme = mImageCaptureUri.getScheme();
					if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
						ContentResolver mContentResolver = this
								.getContentResolver();
						String[] ret = { MediaStore.Images.ImageColumns.MIME_TYPE,
								MediaStore.Images.ImageColumns.DATA };
						Cursor c = mContentResolver.query(mImageCaptureUri,
								ret, null, null, null);
						if (c != null && c.getCount() > 0) {
							c.moveToFirst();
							String type = c.getString(0);
							mPath = c.getString(1);
						}
						if (c != null) {
							c.close();
						}
					} else {
						mPath = mImageCaptureUri.getPath();
						String type = MimeTypeMap.getFileExtensionFromUrl(mPath);
						type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
					}
					Message message = new Message();
					// IMPORT_IMAGE starts recognition of the picked file.
					message.what = IMPORT_IMAGE;
					message.obj = mPath;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.recognize_error),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} else if (resultCode == 200) {// 拍照得到的图片
			doTakingPhotoResult(data);
		} else if (resultCode == 300) {
			loadConsumerData();
			loadConsumerGroup();
		} else if (resultCode == 400) {// 下属客户列表返回
			isFromUnderlingConsumerActivity = true;
		}

	}

	/**
	 * 拍照得到结果时发生
	 * 
	 * @param data
	 */
	private void doTakingPhotoResult(Intent data) {
		// Null data does nothing. A missing BIZCARDINFO extra shows the recognition error;
		// otherwise the card opens in AddConsumerActivity, as after a successful image
		// recognition.
		if (data != null) {
			BizcardInfo info = (BizcardInfo) data
					.getSerializableExtra("BIZCARDINFO");

			if (info != null) {
				Intent intent = new Intent(this, AddConsumerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("BIZCARDINFO", info);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_CONSUMER_DETAIL);
			} else {
				Toast.makeText(this, getString(R.string.recognize_error),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 当返回联系人
	 * 
	 * @param data
	 */
	private void doImportContactResult(Intent data) {

		if (data != null) {
			Uri contactData = data.getData();

			if (contactData != null) {
				// 指向联系人表
				// 得到联系人名称
				// 得到联系人号码
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				if (cursor != null) {
					// 解析 ContentProvide 获得通讯录联系人
					Consumer consumer = getContactInfoByCursor(cursor);
					try {
						// The managedQuery cursor is closed by hand only below SDK level 14; on
						// later levels it is left to the activity. A failure parsing the SDK
						// string is ignored.
						if (Integer.parseInt(Build.VERSION.SDK) < 14) {
							cursor.close();
						}
					} catch (Exception e) {
					}
					// The contact goes to AddConsumerActivity under the "data" key, while card
					// results use "BIZCARDINFO".
					Intent intent = new Intent(this,
							AddConsumerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", consumer);
					intent.putExtras(bundle);
					startActivityForResult(intent,
							REQUEST_CODE_CONSUMER_DETAIL);
				}
			}
		}
	}

	/**
	 * 创建客户的方式弹出列表
	 */
	private void showCreateTypeMenuList() {
		// Each item starts its own flow. Manual add and barcode scan return under
		// REQUEST_CODE_CONSUMER_DETAIL, contacts under REQUEST_CODE_INPORT_FROM_CONTACT and image
		// pick under REQUEST_CODE_IMPORT_IMAGE. The camera screen uses request 10011, which is not
		// matched by request code, so its result is seen only through the custom result codes.
		MenuListDialog dialog = new MenuListDialog(this,
				getCreateConsumerWayStrs(),
				new OnMenuListDialogCallBackListener() {

					@Override
					public void onMenuListDialogItemClick(String itemText) {

						if (itemText.equals(getString(R.string.manual))) {
							Intent intent = new Intent(
									MyConsumerMainActivity.this,
									AddConsumerActivity.class);
							intent.putExtra("isCreate", true);
							startActivityForResult(intent,
									REQUEST_CODE_CONSUMER_DETAIL);

						} else if (itemText
								.equals(getString(R.string.from_contacts))) {
							openContactToImportConsumer();

						} else if (itemText
								.equals(getString(R.string.photo_regnize))) {
							Intent intent = new Intent(
									MyConsumerMainActivity.this,
									ACamera.class);
							startActivityForResult(intent, 10011);
						} else if (itemText
								.equals(getString(R.string.import_regnize))) {
							Intent mIntent = new Intent(Intent.ACTION_PICK);
							mIntent.setType("image/*");
							/* 取得相片后返回本画面 */
							startActivityForResult(mIntent,
									REQUEST_CODE_IMPORT_IMAGE);
						} else if (itemText.equals(getResources().getString(
								R.string.code_regnize))) {
							Intent barcodeIntent = new Intent();
							barcodeIntent.setClass(MyConsumerMainActivity.this,
									CaptureActivity.class);
							startActivityForResult(barcodeIntent,
									REQUEST_CODE_CONSUMER_DETAIL);
						} else if (itemText.equals(getResources().getString(
								R.string.consumer_data_refresh))) {
							boolean delResult = clearDBData();
							if (delResult) {
								loadConsumerGroup();
								// 重新刷新数据
								loadConsumerData();
							}
						}
					}
				}, R.style.myDialogTheme,
				getString(R.string.create_way));
		dialog.show();
	}

	/**
	 * 显示底层人员列表类
	 */
	private void loadUnderlingList(final boolean isShowDialog) {
		// Fetches the underling list on a worker thread and installs it on the main thread; a null
		// reply shows a failure toast and keeps the previous adapter. The dialog is created every
		// time but is shown and dismissed only when isShowDialog is true.
		final LoadingDialog dialog = new LoadingDialog(this,
				getString(R.string.bcr_file_progressbar_load_title));
		if (isShowDialog) {
			dialog.show();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				ConsumerController controller = ConsumerController
						.getInstance(MyConsumerMainActivity.this);
				mUnderlingList = controller.getSubEmployeeList(0, 0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isShowDialog && dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (mUnderlingList != null) {
							mUnderlingAdapter = new UnderlingAdapter(
									MyConsumerMainActivity.this, mUnderlingList);
							mLvUnderling.setAdapter(mUnderlingAdapter);
							mUnderlingAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(
									MyConsumerMainActivity.this,
									getString(R.string.loading_underling_list_failed),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();

	}

	/**
	 * Off the main thread, writes the customer as a vCard to a new UUID-named .vcf file in the
	 * application's vCard folder, creating the folder if needed. It then starts an ACTION_SEND
	 * intent with the file as EXTRA_STREAM on the main thread. A failure while writing the file
	 * shows the share-failed toast.
	 */
	private void shareToOtherSoftware(final Consumer consumer) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				String tempDirStr = IMApplication.getInstance().PROJECT_VCARD_DIR
						+ File.separator;
				File file = new File(tempDirStr);
				if (!file.exists()) {
					file.mkdirs();
				}
				String vcf_com = exportVcard(consumer);
				try {
					final String tempFilePath = tempDirStr
							+ UUID.randomUUID().toString() + ".vcf";
					// The write is flushed and closed before the intent is posted, so the
					// receiving app sees the whole file.
					FileOutputStream output = new FileOutputStream(tempFilePath);
					output.write(vcf_com.getBytes("UTF-8"));
					output.flush();

					output.close();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							File f = new File(tempFilePath);
							Uri uriToFile = Uri.parse("mailto:");
							Uri uri = Uri.fromFile(f);
							Intent it = new Intent(Intent.ACTION_SEND);
							it.setData(uriToFile);
							it.putExtra(Intent.EXTRA_TEXT, "");
							it.putExtra(Intent.EXTRA_STREAM, uri);
							it.setType("application/octet-stream");
							startActivity(it);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MyConsumerMainActivity.this,
									R.string.share_failed, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Builds vCard 3.0 text with CRLF line ends. Each '#'-joined field becomes one property line
	 * per part: a cell phone value "a#b#" splits into ["a", "b"], because split drops trailing
	 * empty parts, and yields two TEL;TYPE=CELL lines. Full name, N, fax, title, note and company
	 * address give exactly one line each.
	 */
	private synchronized String exportVcard(Consumer consumer) {
		String begin = "BEGIN:VCARD" + "\r\n";
		String vesionHead = "VERSION:3.0" + "\r\n";
		String fullname = "FN;CHARSET=UTF-8:" + consumer.getName() + "\r\n";
		String name = "N;CHARSET=UTF-8:;;;;" + "\r\n";
		String emailHead = "EMAIL;TYPE=INTERNET;TYPE=WORK:";
		String telCellHead = "TEL;CHARSET=UTF-8;TYPE=CELL:";
		String telWorkHead = "TEL;CHARSET=UTF-8;TYPE=WORK:";
		String telHomeHead = "TEL;CHARSET=UTF-8;TYPE=HOME:";
		String faxHead = "TEL;CHARSET=UTF-8;TYPE=WORK;TYPE=FAX:";
		String addressHead = "ADR;CHARSET=UTF-8;TYPE=WORK:;";
		String companyHead = "ORG;CHARSET=UTF-8:";
		String titleHead = "TITLE;CHARSET=UTF-8:";
		String webHead = "URL;CHARSET=UTF-8;TYPE=WORK:";
		String note = "NOTE;CHARSET=UTF-8:";
		String end = "END:VCARD" + "\r\n";

		String noteStr = note + consumer.getRemark() + "\r\n";
		String titleStr = titleHead + consumer.getJobTitle() + "\r\n";
		String faxStr = faxHead + consumer.getFax() + "\r\n";

		// company
		String[] companyArray = consumer.getCompany().split("#");
		String companyStr = "";
		for (String company : companyArray) {
			companyStr += (companyHead + company + "\r\n");
		}

		// cellPhone
		String[] cellArray = consumer.getCellPhone().split("#");
		String cellStr = "";
		for (String cell : cellArray) {
			cellStr += (telCellHead + cell + "\r\n");
		}

		// company_address
		String companyAddrStr = addressHead + consumer.getCompanyAddress()
				+ ";;;;;" + "\r\n";

		// company_website
		String[] webArray = consumer.getWebSite().split("#");
		String webStr = "";
		for (String web : webArray) {
			webStr += (webHead + web + "\r\n");
		}

		// company_tel
		String[] workTelArray = consumer.getTel().split("#");
		String workTelStr = "";
		for (String workTel : workTelArray) {
			workTelStr += (telWorkHead + workTel + "\r\n");
		}

		// email
		String[] emailArray = consumer.getEmail().split("#");
		String emailStr = "";
		for (String email : emailArray) {
			emailStr += (emailHead + email + "\r\n");
		}

		// homeTel
		String[] homeTelArray = consumer.getHomeTel().split("#");
		String homeTelStr = "";
		for (String homeTel : homeTelArray) {
			homeTelStr += (telHomeHead + homeTel + "\r\n");
		}

		// homeAdd
		String[] homeAddrArray = consumer.getHomeAdd().split("#");
		String homeAddrStr = "";
		for (String homeAddr : homeAddrArray) {
			homeAddrStr += (addressHead + homeAddr + ";;;;;" + "\r\n");
		}

		String vcf_com = begin + vesionHead + fullname + name + emailStr
				+ cellStr + workTelStr + homeTelStr + faxStr
				+ companyAddrStr + homeAddrStr + companyStr + titleStr
				+ webStr + noteStr + end;
		// The three replacements strip bare newlines from field values but keep the CRLF line
		// ends. CRLF becomes a tab, remaining '\n' characters are removed, and tabs turn back into
		// CRLF, so a name "A\nB" ends up as "AB" on its FN line.
		vcf_com = vcf_com.replace("\r\n", "\t");
		vcf_com = vcf_com.replace("\n", "");
		vcf_com = vcf_com.replace("\t", "\r\n");
		return vcf_com;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Customers and label mappings are deleted only when deleting the labels succeeds. The return
	 * value is the result of the customer deletion, and callers reload only when it is true.
	 */
	private boolean clearDBData() {
		boolean delAllConsumer;
		if (CoreDBProvider.getInstance().deleteAllConLabels()) {
			CoreDBProvider.getInstance().delLabelMapByUserId();
			delAllConsumer = CoreDBProvider.getInstance().delAllConsumer();
		} else {
			delAllConsumer = false;
		}
		return delAllConsumer;
	}

	/**
	 * Reads a whole file into a new array, looping because read may return fewer bytes than
	 * requested. A file over Integer.MAX_VALUE bytes throws IOException; an early end of file, or
	 * any other failure inside the loop, returns null instead of throwing.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		long length = file.length();
		if (length > Integer.MAX_VALUE) {
			is.close();
			throw new IOException("File is to large " + file.getName());
		}
		byte[] bytes = new byte[(int) length];
		try {
			int offset = 0;
			int numRead = 0;
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}
			if (offset < bytes.length) {
				throw new IOException("Could not completely read file "
						+ file.getName());
			}
			is.close();
		} catch (Exception e) {
			bytes = null;
		}
		return bytes;
	}

	/**
	 * Compares only the sort key: "@" sorts before every other key, "#" after every other key, and
	 * the rest use String.compareTo. Example: "@" vs "B" gives -1, "#" vs "B" gives 1, and "B" vs
	 * "A" gives a positive value, so "A" comes first.
	 */
	public static class PinyinComparator implements Comparator<Consumer> {

		@Override
		public int compare(Consumer o1, Consumer o2) {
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

	/**
	 * Holds its own copy of the list passed in, so later changes to mConsumerList appear only
	 * after a new adapter is set. A tap on a row opens the detail screen, a long press opens a
	 * share menu, and the first row of each sort-key section shows the key as a header.
	 */
	private class ConsumerAdapter extends BaseAdapter {

		private boolean isShowLetter = true;
		private LayoutInflater inflater;
		private List<Consumer> consumerList = new ArrayList<Consumer>();

		public ConsumerAdapter(List<Consumer> list, boolean isShowLetter) {
			if (list != null) {
				consumerList.clear();
				consumerList.addAll(list);
			}
			inflater = LayoutInflater.from(MyConsumerMainActivity.this);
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
		 * 根据ListView的当前位置获取分类的首字母的char ascii值
		 */
		public int getSectionForPosition(int position) {
			// Returns the first character of the row's sort key as an int, or 0 for a position
			// past the end or a null or empty key. Example: key "B" gives 66.
			return consumerList.size() <= position ? 0 : (consumerList.get(
					position).getSortKeyChar() == null || "".equals(consumerList
					.get(position).getSortKeyChar())) ? 0 : consumerList.get(
					position).getSortKeyChar().charAt(0);
		}

		/**
		 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
		 */
		@SuppressLint("DefaultLocale")
		public int getPositionForSection(int section) {
			// Scans from the top for the first row whose upper-cased first key character equals
			// section. The scan stops with -1 at the first row with a null or empty key. Example:
			// keys A, A, B and section 'B' give 2.
			for (int i = 0, len = getCount(); i < len; i++) {
				String sortStr = consumerList.get(i).getSortKeyChar();
				if (sortStr == null || sortStr.equals("")
						|| sortStr.length() == 0) {
					return -1;
				}
				char firstChar = sortStr.toUpperCase()
						.charAt(0);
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.tag_list_item, null);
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
			holder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap less than 1000 ms after the previous accepted tap, on any row, is
					// ignored, so a double tap does not open two detail screens.
					long thisClick = System.currentTimeMillis();
					boolean isQuickClick = Math.abs((thisClick - lastClickTime)) < 1000;
					if (!isQuickClick) {
						lastClickTime = thisClick;

						Intent intent = new Intent(
								MyConsumerMainActivity.this,
								MyConsumerDetailActivity.class);
						intent.putExtra("canModify", true);
						Bundle bundle = new Bundle();
						bundle.putSerializable("data",
								consumerList.get(position));
						intent.putExtras(bundle);
						startActivityForResult(intent,
								REQUEST_CODE_CONSUMER_DETAIL);
					}
				}
			});

			// A long press offers sharing through ForwardingActivity or exporting a vCard file
			// through shareToOtherSoftware.
			holder.name.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					List<String> items = new ArrayList<String>();
					items.add(getString(R.string.share_to_contacts));
					items.add(getString(R.string.share_to_other_soft));

					MenuListDialog dialog = new MenuListDialog(
							MyConsumerMainActivity.this, items,
							new OnMenuListDialogCallBackListener() {
								@Override
								public void onMenuListDialogItemClick(
										String itemText) {
									if (itemText
											.equals(getString(R.string.share_to_contacts))) {
										Intent intent = new Intent(
												MyConsumerMainActivity.this,
												ForwardingActivity.class);
										intent.putExtra(
												"isFromConsumerMainActivity",
												true);
										Bundle bundle = new Bundle();
										bundle.putSerializable("data",
												consumerList.get(position));
										intent.putExtras(bundle);
										startActivityForResult(
												intent,
												REQUEST_CODE_SHARE_TO_CONTACT);
									} else if (itemText
											.equals(getString(R.string.share_to_other_soft))) {
										shareToOtherSoftware(consumerList
												.get(position));
									}
								}
							}, R.style.myDialogTheme,
							getString(R.string.export_share));
					dialog.show();
					return true;
				}
			});

			// A row shows the letter header when it is the first row of its section and the
			// divider otherwise. Example: keys A, A, B show "A" on row 0 and "B" on row 2, with a
			// divider on row 1.
			int section = getSectionForPosition(position);
			if (isShowLetter) {
				if (position == getPositionForSection(section)) {
					holder.textViewLetter.setVisibility(View.VISIBLE);
					holder.imageViewSplit.setVisibility(View.GONE);
					holder.textViewLetter.setText(consumerList
							.get(position).getSortKeyChar());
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
			public ImageView imageViewSplit;
			public TextView textViewLetter;
		}
	}

	/**
	 * Uses the list it is given without copying it. Each row opens UnderlingConsumerActivity for
	 * that person with request 10111, and a later result code of 400 from any screen sets
	 * isFromUnderlingConsumerActivity.
	 */
	private class UnderlingAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Underling> mList;

		public UnderlingAdapter(Context mContext, List<Underling> list) {
			mInflater = LayoutInflater.from(mContext);
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.orgnization_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Underling element = mList.get(position);
			holder.name.setText(element.getName());

			// The listener is set on every bind because a recycled row would otherwise keep the
			// listener for the element it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyConsumerMainActivity.this,
							UnderlingConsumerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", element);
					intent.putExtras(bundle);
					startActivityForResult(intent, 10111);
				}
			});
			return convertView;
		}

		final class ViewHolder {
			public TextView name;
		}
	}
}
