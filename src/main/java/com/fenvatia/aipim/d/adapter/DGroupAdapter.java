/*
 * Backs a list of document groups with one row per DGroup plus a trailing footer row, and lets
 * each row expand into rename, move, delete and download actions. Taps on a row and on its arrow
 * go to the ListItemOnclick callback, while rename, move and delete change the stored groups
 * through BizcardManager and then refresh the list. The move action opens a dialog that walks the
 * group tree from the top level down. It keeps a breadcrumb stack, the chosen target and a static
 * depth counter, and together these decide where the group may go and whether new groups may be
 * created there. A search string set by the caller is turned into a character-class pattern on
 * every refresh, and matching characters in group names are drawn in blue.
 */
package com.fenvatia.aipim.d.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.aipim.d.interfaces.ListItemOnclick;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.LollipopDialogWithEditText;
import com.fenvatia.aipim.d.views.LollipopDialogWithEditText.OnLollipopDialogWithEditTextClickListener;
import com.fenvatia.aipim.d.views.MyAlertDialog;
import com.fenvatia.aipim.d.views.MyAlertDialog.OnMyAlertDialogClickListener;
import com.fenvatia.aipim.d.views.MyDialog;
import com.fenvatia.aipim.d.vo.DGroup;
import com.fenvatia.aipim.d.vo.DGroupList;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.entcc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文档主页面组件
 * 
 */
public class DGroupAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private DGroupList dgroupList;
	private boolean isFirstPag = true;// 是否为第一页
	/**
	 * Position of the row whose action bar is expanded, or -1 when none is; only one row can be
	 * expanded at a time.
	 */
	private int psFlag = -1;
	/**
	 * Move dialog; it is rebuilt on each tap of a row's move button and dismissed by its cancel or
	 * confirm buttons.
	 */
	private MyDialog transferDialog;
	private Handler mHandler;
	/**
	 * Marks, keyed by the groupLevel at creation time, that createGroup made a new group; the
	 * cancel and same-place confirm paths check only key 0 and then send handler message 0 so the
	 * caller reloads.
	 */
	private Map<Integer, Boolean> isNewCreateFileMap = new HashMap<Integer, Boolean>();
	private LinearLayout mTransferGroupFilesLayout;
	private HorizontalScrollView horizontalScrollView;
	private TextView mTransferJiantouView = null;
	/**
	 * Breadcrumb stack of groups the user has entered in the move dialog, from the top level down;
	 * its size is the current depth.
	 */
	private ArrayList<DGroup> mTransTempGroups = new ArrayList<DGroup>();
	/**
	 * Shared by every getView call; each call reassigns it before use, and the click listeners
	 * capture their own final locals rather than this field.
	 */
	ViewHolder holder = null;
	EditText newGroupName = null;
	LollipopDialogWithEditText dialog = null;
	MyAlertDialog deleteDialog = null;
	String searchString = "";
	/**
	 * Character-class pattern built from searchString in notifyDataSetChanged; null means nothing
	 * is highlighted.
	 */
	Pattern p = null;
	/**
	 * Group list used by the move dialog; getAllGroups fills it with a level-annotated tree order,
	 * and queryPGroup replaces it with the raw stored list that queryChildGroup then searches.
	 */
	private ArrayList<DGroup> groupList = new ArrayList<DGroup>();
	private TextView mTransferCancleButton = null;// 取消转移按钮
	private TextView mTransferEnterButton = null;// 确定按钮
	private TextView mTransferGroupname = null;// 文件夹名字
	private ImageButton mTransferCreateGroup = null;// 创建文件夹按钮
	private ListView mTransGroupListView = null;// 展示文件夹listview
	/**
	 * Rows currently shown in the move dialog's list; it is cleared and refilled in place so
	 * mTransGroupAdapter keeps pointing at the same list.
	 */
	private ArrayList<DGroup> mTransGroups = new ArrayList<DGroup>();
	/**
	 * Static, so it is shared by every adapter instance; set to the current millisecond time
	 * whenever a rename or move updates a group.
	 */
	public static long lastmodifytime;// 文件夹最后修改时间
	/**
	 * Static depth of the move dialog's current folder: 0 is the top level and each entered group
	 * adds one. createGroup and the confirm button read it, so it is reset to 0 whenever the
	 * dialog opens or closes.
	 */
	private static int groupLevel = 0;
	private DTransGroupAdapter mTransGroupAdapter;
	/**
	 * levelMax is the depth the tree may reach. levelLimit is set by getCurGroup to levelMax minus
	 * the moved group's childMaxCount, so a group with deeper subtrees can be moved only to
	 * shallower places.
	 */
	private int levelMax = 3, levelLimit = 0;
	/**
	 * Group chosen as the move target, or null for the top level; confirm uses it as the new
	 * parent.
	 */
	private DGroup selectedGroup;
	MyDialog addGroupDialog = null;

	/**
	 * 列表数据适配器，可传按钮回调事件
	 * 
	 * @param context
	 * @param dgroupList
	 * @param isFirstPag
	 * @param handler
	 * @param callback
	 * @param docsFilesList
	 * @param childFilesList
	 */
	public DGroupAdapter(Context context, DGroupList dgroupList,
			boolean isFirstPag, Handler handler, ListItemOnclick callback,
			List<Integer> docsFilesList, List<Integer> childFilesList) {
		// Stores the inflater, context, data list, first-page flag, the handler that receives
		// message 0 after a move or new group, and the callback for row and arrow taps.
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.dgroupList = dgroupList;
		this.isFirstPag = isFirstPag;
		this.mHandler = handler;
		this.callback = callback;
	}

	private ListItemOnclick callback;// 按钮点击事件回调

	/**
	 * 列表刷新数据适配器，可传按钮回调事件
	 * 
	 * @param context
	 * @param dgroupList
	 * @param isFirstPag
	 * @param handler
	 * @param callback
	 */
	public DGroupAdapter(Context context, DGroupList dgroupList,
			boolean isFirstPag, Handler handler, ListItemOnclick callback) {
		// Same setup as the other constructor, without the two id lists.
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.dgroupList = dgroupList;
		this.isFirstPag = isFirstPag;
		this.mHandler = handler;
		this.callback = callback;
	}

	/**
	 * 获取列表数量
	 */
	@Override
	public int getCount() {
		// The extra count is the footer row that getView shows after the last group.
		return dgroupList.size() + 1;
	}

	/**
	 * 获取当行数据
	 */
	@Override
	public DGroup getItem(int arg0) {
		Log.d("onResume", "come======" + dgroupList.size() + "<===>" + arg0);
		// Positions at or past the list size are the footer and return null, which getView uses to
		// choose the footer layout.
		if (arg0 == dgroupList.size()) {
			return null;
		} else if (arg0 > dgroupList.size()) {
			return null;
		}
		return dgroupList.get(arg0);
	}

	/**
	 * 获取当行ID，一般用位置，所以返回i就行
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int ps, View view, ViewGroup viewGroup) {
		final View parentView = viewGroup;
		View rootView = null;
		// Only rows inflated below carry a ViewHolder tag; the footer view has none, so a recycled
		// footer is never reused as a group row.
		if (view != null && view.getTag() != null) {
			holder = (ViewHolder) view.getTag();
			rootView = view;
		} else {
			holder = new ViewHolder();
			rootView = mLayoutInflater.inflate(
					R.layout.d_list_item_main_docs, null);
			holder.d_group_item = (LinearLayout) rootView
					.findViewById(R.id.d_group_item);
			holder.d_main_check = (CheckBox) rootView
					.findViewById(R.id.d_main_check);// 是否选择的checkbox
			holder.d_main_icon = (ImageView) rootView
					.findViewById(R.id.d_main_icon);
			holder.d_main_title = (TextView) rootView
					.findViewById(R.id.d_main_title);// 文档组名称
			holder.d_main_time = (TextView) rootView
					.findViewById(R.id.d_main_time);// 文档组创建时间
			holder.d_main_low_group_count = (TextView) rootView
					.findViewById(R.id.d_main_low_group_count);// 文档组下的文档组个数
			holder.d_main_low_group_imageView = (ImageView) rootView
					.findViewById(R.id.d_main_low_group_image);
			holder.d_main_doc_count = (TextView) rootView
					.findViewById(R.id.d_main_doc_count);// 文档组下的文档个数
			holder.d_main_drop = (ImageView) rootView
					.findViewById(R.id.d_main_drop);
			holder.d_dropgroupLayout = (LinearLayout) rootView
					.findViewById(R.id.d_dropgroupLayout);
			holder.d_main_drop_layout = (LinearLayout) rootView
					.findViewById(R.id.d_main_drop_layout);

			holder.renameBtn = (TextView) rootView
					.findViewById(R.id.d_renamebtn);// 重命名按钮
			holder.movGroupBtn = (TextView) rootView
					.findViewById(R.id.d_movegroupbtn);// 移动到按钮
			holder.delGroupBtn = (TextView) rootView
					.findViewById(R.id.d_delgroupbtn);// 删除按钮
			holder.downLoadBtn = (TextView) rootView
					.findViewById(R.id.d_downloadgroupbtn);// 下载按钮

			rootView.setTag(holder);
		}
		// The holder is prepared even for the footer position, but the inflated row is then
		// replaced by the footer view.
		final DGroup group = getItem(ps);
		if (ps == dgroupList.size() || group == null) {
			View footView = mLayoutInflater.inflate(R.layout.d_group_foot_view,
					null);
			rootView = footView;
		} else {
			// On the first page the last group row shows no drop arrow and no subgroup count; the
			// else branch restores them because the recycled row may have hidden them.
			if (isFirstPag) {
				if (ps == dgroupList.size() - 1) {// 最后一条不显示箭头和子组数
					holder.d_main_drop.setVisibility(View.GONE);
					holder.d_main_low_group_count.setVisibility(View.INVISIBLE);
					holder.d_main_low_group_imageView
							.setVisibility(View.INVISIBLE);
				} else {
					holder.d_main_drop.setVisibility(View.VISIBLE);
					holder.d_main_low_group_count.setVisibility(View.VISIBLE);
					holder.d_main_low_group_imageView
							.setVisibility(View.VISIBLE);
				}
			}
			holder.d_main_title.setText(getText(group.name));// 设置组名称
			// ss only goes to the log; it is true when the group had no creation date.
			boolean ss = true;
			if (!(group.creatDate == null || "".equals(group.creatDate))) {
				ss = false;
			}
			Log.i("ss", ss + "," + group.creatDate);
			// The default date is written back into the group, so later calls show the same value
			// instead of a new current time.
			if (group.creatDate == null || "".equals(group.creatDate)) {// 如果没有文档创建时间，显示当期时间
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				group.creatDate = sdf.format(new Date());
			}
			String date = group.creatDate;
			Log.i("time", group.creatDate);
			// Keeps the first ten characters, the yyyy-MM-dd part, so creatDate must be at least
			// ten characters long.
			String newDate = date.substring(0, 10);
			holder.d_main_time.setText(newDate);// 设置创建时间
			// Only the row at psFlag shows its action bar with the up arrow; every other row is
			// collapsed, which also resets recycled rows.
			if (ps == psFlag) {
				holder.d_dropgroupLayout.setVisibility(View.VISIBLE);
				holder.d_main_drop
						.setBackgroundResource(R.drawable.d_card_dropup);
			} else {
				holder.d_dropgroupLayout.setVisibility(View.GONE);
				holder.d_main_drop
						.setBackgroundResource(R.drawable.d_card_dropbottom);
			}
			// 点击条目，交给回调处理
			final int which = holder.d_group_item.getId();
			final View itemView = rootView;
			holder.d_group_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("click->priority", "d_group_item");
					callback.onClick(parentView, itemView, ps, which);
				}
			});

			final int drop_which = holder.d_main_drop.getId();
			// 打开或关闭选项
			holder.d_main_drop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("click->priority", "d_main_drop");
					// Tapping the expanded row's arrow collapses it; tapping another row's arrow
					// moves the expansion there. The callback gets the new psFlag, for example -1
					// after a collapse.
					if (ps != psFlag) {
						psFlag = ps;
					} else {
						psFlag = -1;
					}
					callback.onDrop(parentView, v, psFlag, drop_which);// 按钮点击事件回调
					notifyDataSetChanged();
				}
			});
			// 设置整个item背景
			if (psFlag == -1) {
				Log.i("background", "d_item");
				holder.d_group_item.setBackgroundResource(R.drawable.d_item);
			} else {
				Log.i("background", "null");
				holder.d_group_item.setBackgroundResource(R.drawable.d_item_null);
			}
			// 重命名
			holder.renameBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the rename button has this listener in the code here, so its id selects
					// the first case.
					switch (v.getId()) {
					case R.id.d_renamebtn:
						if (dialog != null) {
							dialog.dismiss();
						}
						// A dialog left open from an earlier rename or create is closed first,
						// since the dialog field holds one dialog at a time.
						dialog = new LollipopDialogWithEditText(mContext,
								mContext.getResources().getString(
										R.string.rename),
								mContext.getResources().getString(
										R.string.main_dialog_groupname),
								group.name, true, true,
								new OnLollipopDialogWithEditTextClickListener() {

									@Override
									public void onConfrim(String conetnt) {
										String oldName = group.name;
										String newName = conetnt;
										Log.i("invalid", newName);
										// Checks run in order: an empty name, then a name
										// containing an apostrophe, then a name already used by
										// another group. Keeping the same name passes the exists
										// check because of the equals test.
										if ("".equals(newName)) {
											ToastUtil
													.showLollipopToast(
															mContext.getResources()
																	.getString(
																			R.string.main_file_blank),
															mContext);
										} else {
											if (newName.contains("'")) {
												ToastUtil
														.showLollipopToast(
																mContext.getResources()
																		.getString(
																				R.string.d_groupdoc_rename_invalid),
																mContext);
											} else if (BizcardManager
													.get(mContext)
													.doc_groupExists(newName)
													&& !newName.equals(oldName)) {
												ToastUtil
														.showLollipopToast(
																mContext.getResources()
																		.getString(
																				R.string.main_group_name_exists),
																mContext);
											} else {
												if (dialog != null) {
													dialog.dismiss();
												}
												SimpleDateFormat sdf = new SimpleDateFormat(
														"yyyy-MM-dd HH:mm:ss");
												// The modification time is refreshed only when
												// needSync is 0; updateDate gets the millisecond
												// value as a decimal string.
												if (dgroupList.get(ps).needSync == 0) {// 如果已经修改，不再改变文档的修改时间
													lastmodifytime = System
															.currentTimeMillis();
													dgroupList
															.get(ps).updateDate = String
															.valueOf(System
																	.currentTimeMillis());
													Log.i("time",
															""
																	+ new Date(
																			System.currentTimeMillis()));
												}
												// The new name is stored before doc_updateGroup so
												// the saved group carries it, and the refresh
												// redraws the title.
												dgroupList.get(ps).name = newName;
												BizcardManager.get(mContext)
														.doc_updateGroup(
																dgroupList
																		.get(ps));
												notifyDataSetChanged();
											}
										}
									}

									@Override
									public void onCancel() {
									}
								}, false);
						dialog.show();
						break;
					// Hides the keyboard tied to newGroupName and closes the rename dialog.
					case R.id.rename_cancel:
						InputMethodManager immCancelClose = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						immCancelClose.hideSoftInputFromWindow(
								newGroupName.getWindowToken(), 0);
						dialog.dismiss();
						break;
					// Same checks and update as onConfrim, but the name is read from newGroupName
					// and trimmed, and the keyboard is hidden before the dialog closes.
					case R.id.rename_btn:
						String oldName = group.name;
						String newName = newGroupName.getText().toString()
								.trim();
						Log.i("invalid", newName);
						if ("".equals(newName)) {
							ToastUtil.showLollipopToast(mContext.getResources()
									.getString(R.string.main_file_blank),
									mContext);
						} else {
							if (newName.contains("'")) {
								ToastUtil
										.showLollipopToast(
												mContext.getResources()
														.getString(
																R.string.d_groupdoc_rename_invalid),
												mContext);
							} else {
								if (BizcardManager.get(mContext)
										.doc_groupExists(newName)
										&& !newName.equals(oldName)) {
									ToastUtil
											.showLollipopToast(
													mContext.getResources()
															.getString(
																	R.string.main_group_name_exists),
													mContext);
								} else {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									if (dgroupList.get(ps).needSync == 0) {// 如果已经修改，不再改变文档的修改时间
										lastmodifytime = System
												.currentTimeMillis();
										dgroupList
												.get(ps).updateDate = String
												.valueOf(System
														.currentTimeMillis());
										Log.i("time",
												""
														+ new Date(
																System.currentTimeMillis()));
									}
									dgroupList.get(ps).name = newName;
									BizcardManager.get(mContext)
											.doc_updateGroup(
													dgroupList.get(ps));
									InputMethodManager immSureClose = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									immSureClose.hideSoftInputFromWindow(
											newGroupName.getWindowToken(), 0);
									dialog.dismiss();
									notifyDataSetChanged();
								}
							}
						}
						break;
					default:
						break;
					}

				}
			});
			// 移动到
			holder.movGroupBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// This listener is also set on the move dialog's cancel, create and confirm
					// buttons, so the view id picks the action; every case uses the ps of the row
					// whose button opened the dialog.
					switch (v.getId()) {
					case R.id.d_movegroupbtn:
						// Each opening starts at the top level with no target chosen, so earlier
						// dialog state does not carry over.
						selectedGroup = null;
						groupLevel = 0;
						// 获取所有文档组
						getAllGroups();
						// 获取当前要移动的文档组级别
						getCurGroup(dgroupList.get(ps));
						mTransTempGroups.clear();
						mTransGroups.clear();
						// 查询除当前组外的顶级组
						mTransGroups.addAll(queryPGroup(dgroupList.get(ps).id));
						String cancelName = "";
						String enterName = "";
						transferDialog = new MyDialog(mContext,
								R.style.myDialogTheme);
						LayoutInflater inflater = LayoutInflater.from(mContext);
						View v1 = null;
						v1 = inflater.inflate(R.layout.d_transfer_dialog1,
								null);
						mTransferCancleButton = (TextView) v1
								.findViewById(R.id.transfer_cancel);
						mTransferCreateGroup = (ImageButton) v1
								.findViewById(R.id.trans_add_group);
						mTransferEnterButton = (TextView) v1
								.findViewById(R.id.transfer_enter);
						mTransferGroupname = (TextView) v1
								.findViewById(R.id.trans_group_name_tv);
						mTransferJiantouView = (TextView) v1
								.findViewById(R.id.jiantou_view);
						mTransferGroupFilesLayout = (LinearLayout) v1
								.findViewById(R.id.trans_group_files_layout);
						cancelName = mContext
								.getString(R.string.d_cancel_but);
						enterName = mContext.getString(R.string.d_confirm_but);

						mTransferCancleButton.setText(cancelName.trim()
								.toUpperCase());
						mTransferEnterButton.setText(enterName.trim()
								.toUpperCase());

						TextView tv = (TextView) v1
								.findViewById(R.id.trans_group_name_tv);
						tv.setText(mContext.getResources().getString(
								R.string.d_docs_move_to));
						// 点击文件夹返回到根目录
						mTransferGroupname
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										groupLevel = 0;
										mTransTempGroups.clear();
										mTransferGroupFilesLayout
												.removeAllViews();
										mTransferJiantouView
												.setVisibility(View.INVISIBLE);
										mTransferCreateGroup
												.setVisibility(View.VISIBLE);
										// 查询所有文档组
										getAllGroups();
										// 获取当前要移动的文档组级别
										getCurGroup(dgroupList
												.get(ps));
										selectedGroup = null;
										mTransGroups.clear();
										mTransGroups
												.addAll(queryPGroup(dgroupList
														.get(ps).id));
										mTransGroupAdapter
												.notifyDataSetChanged();
										mTransferGroupname.setText(mContext
												.getResources()
												.getString(
														R.string.d_docs_move_to));
									}

								});
						mTransGroupListView = (ListView) v1
								.findViewById(R.id.trans_group_list);
						mTransGroupAdapter = new DTransGroupAdapter(
								mContext, mTransGroups);
						mTransGroupListView.setAdapter(mTransGroupAdapter);
						mTransGroupListView
								.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent,
											View view, int position,
											long arg3) {
										// Entering a group adds one to the depth; at depth 3 the
										// create button is hidden because no deeper group may be
										// made. Example: entering a top-level group and then its
										// child gives depth 2, so create stays visible.
										groupLevel++;
										if (groupLevel == 3) {
											mTransferCreateGroup
													.setVisibility(View.GONE);
										} else {
											mTransferCreateGroup
													.setVisibility(View.VISIBLE);
										}
										DGroup group = mTransGroups
												.get(position);
										mTransTempGroups.add(group);
										selectedGroup = group;
										refreshTransGroupData(ps);
										// Children are listed without the group being moved, so
										// the user cannot enter that group's own subtree.
										List<DGroup> temp = queryChildGroup(
												group.id,
												dgroupList
														.get(ps).id);
										mTransGroups.clear();
										mTransGroups.addAll(temp);
										mTransGroupAdapter
												.notifyDataSetChanged();
										if (groupLevel == 0) {
											mTransferGroupname.setText(mContext
													.getResources()
													.getString(
															R.string.d_docs_move_to));
										} else {
											mTransferGroupname.setText(mContext
													.getResources()
													.getString(
															R.string.d_root_dir));
										}
									}
								});

						// Reusing this listener sends these three buttons to the cases below.
						mTransferCancleButton.setOnClickListener(this);
						mTransferCreateGroup.setOnClickListener(this);
						mTransferEnterButton.setOnClickListener(this);

						// 点击对话框以外的地方时，将对话框关闭
						transferDialog.setCanceledOnTouchOutside(true);
						transferDialog.setContentView(v1);
						transferDialog.show();
						break;
					// These two cases use addGroupDialog and newGroupName; they create a group
					// under selectedGroup, or at the top level when none is chosen, like the
					// trans_add_group case.
					case R.id.newgroup_cancel:
						addGroupDialog.dismiss();
						break;
					case R.id.newgroup_add:
						String name = newGroupName.getText().toString().trim();
						DGroup group;
						if (selectedGroup != null) {
							DGroup pGroup = selectedGroup;
							group = createGroup((int) pGroup.id, name);
						} else {
							group = createGroup(0, name);
						}
						if (group != null) {
							groupList.add(group);
							if (mTransGroups != null) {
								mTransGroups.add(group);
							}
							if (mTransGroupAdapter != null) {
								mTransGroupAdapter.notifyDataSetChanged();
							}
							addGroupDialog.dismiss();
						}
						break;
					// Opens a name dialog for a new group under the current target; on success the
					// group is added to groupList and to the visible list so it can be chosen at
					// once.
					case R.id.trans_add_group:
						if (dialog != null) {
							dialog.dismiss();
						}
						dialog = new LollipopDialogWithEditText(
								mContext,
								mContext.getResources().getString(
										R.string.main_dialog_newgroup),
								mContext.getResources().getString(
										R.string.main_dialog_groupname),
								"", true, true,
								new OnLollipopDialogWithEditTextClickListener() {

									@Override
									public void onConfrim(String conetnt) {
										String name = conetnt;
										DGroup group = null;
										if (selectedGroup != null) {
											DGroup pGroup = selectedGroup;
											group = createGroup(
													(int) pGroup.id, name);
										} else {
											group = createGroup(0, name);
										}
										if (group != null) {
											groupList.add(group);
											if (mTransGroups != null) {
												mTransGroups.add(group);
											}
											if (mTransGroupAdapter != null) {
												mTransGroupAdapter
														.notifyDataSetChanged();
											}
										}
									}

									@Override
									public void onCancel() {
									}
								}, false);
						dialog.show();
						break;
					// If a top-level group was created while the dialog was open, the handler is
					// told so the main list reloads even though nothing was moved.
					case R.id.transfer_cancel:
						if (isNewCreateFileMap.get(0) != null
								&& isNewCreateFileMap.get(0) == true) {
							mHandler.obtainMessage(0).sendToTarget();
							isNewCreateFileMap.remove(0);
						}
						groupLevel = 0;
						transferDialog.dismiss();
						break;
					case R.id.transfer_enter:
						// The move is refused when the target depth would push the subtree past
						// levelMax. Example: a group whose children have children has
						// childMaxCount 2, so levelLimit is 3 - 2 = 1 and only depth 0, the top
						// level, is allowed.
						if (groupLevel >= levelLimit) {
							ToastUtil.showLollipopToast(mContext
									.getResources()
									.getString(
											R.string.main_group_level_limit),
									mContext);
						} else {
							// A chosen target becomes the new parent; if it already is the parent,
							// only a same-place toast is shown.
							if (selectedGroup != null) {
								DGroup pGroup = selectedGroup;

								// Here updateDate gets a formatted yyyy-MM-dd HH:mm:ss value,
								// unlike the rename path.
								if (dgroupList.get(ps).pid != pGroup.id) {
									dgroupList.get(ps).pid = pGroup.id;
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									lastmodifytime = System
											.currentTimeMillis();
									dgroupList.get(ps).updateDate = sdf
											.format(new Date(System
													.currentTimeMillis()));
									BizcardManager.get(mContext)
											.doc_updateGroup(
													dgroupList.get(ps));
									// The expansion is cleared, and handler message 0 lets the
									// owner reload, since the moved group may no longer belong in
									// this list.
									psFlag = -1;
									mHandler.obtainMessage(0).sendToTarget();
									ToastUtil
											.showLollipopToast(
													mContext.getResources()
															.getString(
																	R.string.d_transfer_path),
													mContext);
								} else {
									ToastUtil
											.showLollipopToast(
													mContext.getResources()
															.getString(
																	R.string.d_transfer_local),
													mContext);
								}
							} else {
								// With no target the group moves to the top level, pid 0, unless
								// it is already there.
								if (dgroupList.get(ps).pid != 0) {
									dgroupList.get(ps).pid = 0;
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									lastmodifytime = System
											.currentTimeMillis();
									dgroupList.get(ps).updateDate = sdf
											.format(new Date(System
													.currentTimeMillis()));
									BizcardManager.get(mContext)
											.doc_updateGroup(
													dgroupList.get(ps));
									psFlag = -1;
									mHandler.obtainMessage(0).sendToTarget();
									ToastUtil
											.showLollipopToast(
													mContext.getResources()
															.getString(
																	R.string.d_transfer_path),
													mContext);
								} else {
									// Nothing moved, but a group created at the top level still
									// triggers a reload.
									if (isNewCreateFileMap.get(0) != null
											&& isNewCreateFileMap.get(0) == true) {

										mHandler.obtainMessage(0)
												.sendToTarget();
										isNewCreateFileMap.remove(0);
									}
									ToastUtil
											.showLollipopToast(
													mContext.getResources()
															.getString(
																	R.string.d_transfer_local),
													mContext);

								}

							}
							// Depth is reset and the dialog closed only after an accepted confirm;
							// a refused one leaves the dialog open.
							groupLevel = 0;
							transferDialog.dismiss();
						}
						break;
					default:
						break;
					}
				}
			});
			// 删除文档组
			holder.delGroupBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (deleteDialog != null) {
						deleteDialog.dismiss();
					}
					// Confirmation dialog; any earlier one is closed first so only one is shown.
					deleteDialog = new MyAlertDialog(mContext,
							mContext.getResources().getString(
									R.string.disassemble_file),
							mContext.getResources().getString(
									R.string.group_delete_msg), true, true,
							new OnMyAlertDialogClickListener() {

								@Override
								public void onConfrim() {
									// The stored group and its descendants are deleted before the
									// row is removed, because ps still has to point at that group.
									delGroups(dgroupList.get(ps));
									dgroupList.remove(ps);
									psFlag = -1;
									notifyDataSetChanged();
									ToastUtil.showLollipopToast(mContext
											.getResources().getString(
													R.string.main_remove_success),
											mContext);
								}

								@Override
								public void onCancel() {
								}
							});
					deleteDialog.show();
				}
			});
			// 下载按钮，暂无操作
			holder.downLoadBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		return rootView;
	}

	/**
	 * 设置查询数据
	 * 
	 * @param searchString
	 */
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	/**
	 * 获取查询字符串
	 * 
	 * @return
	 */
	public String getSearchString() {
		return this.searchString;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds the highlight pattern before the list redraws. Square brackets are removed so
		// the text fits inside one character class, for example "ab" becomes [AB], which matches
		// every A or B.
		try {
			String mSearchStr = this.searchString.replace("[", "")
					.replace("]", "");
			if ("".equals(mSearchStr)) {
				p = null;
			} else {
				p = Pattern
						.compile("[" + (mSearchStr.toUpperCase()) + "]");
			}
		} catch (Exception e) {
			ToastUtil.showLollipopToast(mContext.getResources().getString(
					R.string.main_special_characters), mContext);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * 高亮显示与查询字符匹配的文字
	 * 
	 * @param text
	 * @return
	 */
	private SpannableString getText(String text) {
		// Null or empty names give an empty span.
		if (text == null || "".equals(text)) {
			return new SpannableString("");
		} else {
			SpannableString s = new SpannableString(text);
			// Matching runs on the copy returned by DDocAdapter.toUpperSameLength, and its offsets
			// are applied to the original text, so both strings must have the same length.
			SpannableString s2 = new SpannableString(
					DDocAdapter.toUpperSameLength(text));
			if (p != null) {
				Matcher m = p.matcher(s2);
				while (m.find()) {
					s.setSpan(new ForegroundColorSpan(Color.BLUE),
							m.start(), m.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			return s;
		}
	}

	/**
	 * 查询除当前组外的顶级组
	 * 
	 * @param id
	 * @return
	 */
	private ArrayList<DGroup> queryPGroup(long id) {
		// Replaces groupList with the full stored list and returns the top-level groups, pid 0,
		// other than the one with the given id. Example: moving a top-level group leaves it out of
		// the choices.
		ArrayList<DGroup> temp = new ArrayList<DGroup>();
		groupList.clear();
		groupList = BizcardManager.get(mContext).doc_getGroups();
		for (DGroup g : groupList) {
			Log.i("group", g.name + "-" + g.isValid);
			if (g.pid == 0 && g.id != id) {
				temp.add(g);
			}
		}
		return temp;
	}

	/**
	 * 获取子目录
	 * 
	 * @param gid
	 * @param curgid
	 * @return
	 */
	private List<DGroup> queryChildGroup(long gid, long curgid) {
		// Returns the direct children of gid from the current groupList, leaving out curgid, the
		// group being moved.
		List<DGroup> temp = new ArrayList<DGroup>();
		for (DGroup g : groupList) {
			if (g.pid == gid && g.id != curgid) {
				temp.add(g);
			}
		}
		return temp;
	}

	/**
	 * 创建文档组
	 * 
	 * @param pid
	 * @param name
	 */
	private DGroup createGroup(int pid, String name) {
		// Returns null and shows a toast for an empty name, a name with an apostrophe, an existing
		// name, or a depth past levelMax; otherwise it stores the group and returns it with the id
		// returned by doc_addGroup.
		if (name == null || "".equals(name)) {
			ToastUtil.showLollipopToast(mContext.getResources().getString(
					R.string.main_group_name_null), mContext);
			return null;
		} else if (name.contains("'")) {
			ToastUtil.showLollipopToast(mContext.getResources().getString(
					R.string.main_group_name_illegal), mContext);
			return null;
		} else if (BizcardManager.get(mContext).doc_groupExists(name)) {
			ToastUtil.showLollipopToast(mContext.getResources().getString(
					R.string.main_group_name_exists), mContext);
			return null;
		} else {
			// groupLevel is the depth of the dialog folder the new group goes into; the create
			// button is already hidden at depth 3.
			if (groupLevel <= levelMax) {
				if (dialog != null) {
					dialog.dismiss();
				}
				DGroup group = new DGroup(mContext);
				group.name = name;
				group.isValid = 1;
				group.pid = pid;
				group.id = BizcardManager.get(mContext).doc_addGroup(
						group);
				// Records that a group was created at this depth, so cancel or confirm can tell
				// the owner to reload.
				isNewCreateFileMap.put(groupLevel, true);
				return group;
			} else {
				ToastUtil.showLollipopToast(mContext.getResources().getString(
						R.string.main_group_level_limit), mContext);
			}
		}
		return null;
	}

	/**
	 * 获取所有文档组
	 */
	private void getAllGroups() {
		// Rebuilds groupList in tree order, walking three levels from each top-level group and
		// setting level to 1, 2 or 3. childMaxCount becomes the depth below a group: a top-level
		// group with children gets 1, and with grandchildren gets 2.
		ArrayList<DGroup> temp = BizcardManager.get(mContext)
				.doc_getGroups();
		if (groupList != null) {
			groupList.clear();
		}
		for (int i = 0; i < temp.size(); i++) {
			if (temp.get(i).pid == 0) {
				DGroup gp = temp.get(i);
				gp.level = 1;
				groupList.add(gp);
				for (int j = 0; j < temp.size(); j++) {
					if (temp.get(j).pid == gp.id) {
						temp.get(j).level = 2;
						// The < 1 check keeps a 2 already set by a previous child's grandchildren
						// from being lowered back to 1.
						if (gp.childMaxCount < 1) {
							gp.childMaxCount = 1;
						}
						groupList.add(temp.get(j));
						for (DGroup group : temp) {
							if (group.pid == temp.get(j).id) {
								group.level = 3;
								temp.get(j).childMaxCount = 1;
								// A grandchild makes the top-level group 2 levels deep and its
								// parent 1 level deep.
								gp.childMaxCount = 2;
								groupList.add(group);
							}

						}
					}
				}
			}
		}
	}

	/**
	 * 获取当前文档组的级别
	 * 
	 * @param group
	 */
	private void getCurGroup(DGroup group) {
		// Copies level and childMaxCount from the matching groupList entry onto the passed group,
		// then sets levelLimit from that subtree depth. Example: childMaxCount 1 gives levelLimit
		// 2.
		for (DGroup g : groupList) {
			if (g.id == group.id) {
				group.childMaxCount = g.childMaxCount;
				group.level = g.level;
			}
		}
		// Assumes childMaxCount holds a value set by getAllGroups or the DGroup default when the
		// group was not found.
		levelLimit = levelMax - (group.childMaxCount);
	}

	/**
	 * 删除组
	 * 
	 * @param group
	 */
	private void delGroups(DGroup group) {
		// Deletes depth first: each subgroup and its descendants are removed before the group
		// itself.
		DGroupList lowGroups = new DGroupList();
		lowGroups = BizcardManager.get(mContext).doc_getlowGroups(
				group.id, 1);
		for (DGroup dGroup : lowGroups) {
			delGroups(dGroup);
		}
		BizcardManager.get(mContext).doc_deleteGroup(group);
	}

	/**
	 * 获取当前点击列表的index
	 * 
	 * @return
	 */
	public int getPsFlag() {
		return this.psFlag;
	}

	/**
	 * 清除psFlag 并刷新页面数据
	 */
	public void clearPsFlagAndFreshUI() {
		// Collapses any expanded row and redraws, which also rebuilds the highlight pattern.
		psFlag = -1;
		notifyDataSetChanged();
	}

	/**
	 * 清除psFlag
	 */
	public void clearPsFlag() {
		psFlag = -1;
	}

	/**
	 * 刷新组数据
	 */
	private void refreshTransGroupData(int ps) {
		// Rebuilds the breadcrumb from mTransTempGroups: each entry except the last is a tappable
		// name followed by a "/" separator, and the last is a plain gray label.
		mTransferGroupFilesLayout.removeAllViews();
		mTransferJiantouView.setVisibility(View.VISIBLE);
		if (mTransTempGroups != null && mTransTempGroups.size() > 0) {
			for (DGroup gp : mTransTempGroups) {
				TextView nextGroupName = null;
				TextView nextGroupJianTouView = null;
				// The last entry is found by comparing ids with the top of the stack.
				if (mTransTempGroups.get(mTransTempGroups.size() - 1).id != gp.id) {
					nextGroupName = new TextView(mContext);
					nextGroupName.setText(gp.name);
					nextGroupName.setEllipsize(TextUtils.TruncateAt.END);
					nextGroupName.setSingleLine();
					nextGroupName.setMaxWidth(Utils.dip2px(mContext, 50f));
					nextGroupName.setTextColor(mContext.getResources()
							.getColor(R.color.black33));
					nextGroupName.setTextSize(
							TypedValue.COMPLEX_UNIT_SP, 18f);
					nextGroupName
							.setBackgroundResource(R.drawable.d_trans_group_selector);
					nextGroupName.setId((int) gp.id);
					nextGroupName.setTag(gp);
					nextGroupName.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Tapping a breadcrumb entry selects it and cuts the stack back to it.
							// Example: with A/B/C, tapping A leaves [A], so the depth becomes 1
							// and A's children are listed.
							DGroup gg = (DGroup) arg0.getTag();
							selectedGroup = gg;
							int index = mTransTempGroups.indexOf(gg);
							if (index != -1
									&& (index != (mTransTempGroups.size() - 1))) {
								ArrayList<DGroup> tempList = new ArrayList<DGroup>();
								tempList.addAll(mTransTempGroups);
								mTransTempGroups.clear();
								for (int i = 0; i <= index; i++) {
									mTransTempGroups.add(tempList.get(i));
								}
							}
							// Depth follows the stack size, so the create button hides again only
							// when three groups are entered.
							groupLevel = mTransTempGroups.size();
							if (groupLevel == 3) {
								mTransferCreateGroup
										.setVisibility(View.GONE);
							} else {
								mTransferCreateGroup
										.setVisibility(View.VISIBLE);
							}
							refreshTransGroupData(ps);
							// The view id was set from the group id, so it names the group whose
							// children are listed.
							List<DGroup> temp = queryChildGroup(arg0.getId(),
									dgroupList.get(ps).id);
							mTransGroups.clear();
							mTransGroups.addAll(temp);
							mTransGroupAdapter.notifyDataSetChanged();
						}
					});
					// The separator is added after each non-last entry.
					nextGroupJianTouView = new TextView(mContext);
					nextGroupJianTouView.setText("/");
					nextGroupJianTouView.setTextColor(mContext
							.getResources()
							.getColor(R.color.d_text_gray));
					nextGroupJianTouView.setTextSize(
							TypedValue.COMPLEX_UNIT_SP, 18f);
				} else {
					// The current group is shown without a click listener, since tapping it would
					// change nothing.
					nextGroupName = new TextView(mContext);
					nextGroupName.setText(gp.name);
					nextGroupName.setEllipsize(TextUtils.TruncateAt.END);
					nextGroupName.setSingleLine();
					nextGroupName.setTextColor(mContext.getResources()
							.getColor(R.color.d_text_gray));
					nextGroupName.setTextSize(
							TypedValue.COMPLEX_UNIT_SP, 18f);
					nextGroupName
							.setBackgroundResource(R.drawable.d_trans_group_selector);
					nextGroupName.setId((int) gp.id);
					nextGroupName.setTag(gp);
				}
				mTransferGroupFilesLayout.addView(nextGroupName);
				if (nextGroupJianTouView != null) {
					mTransferGroupFilesLayout.addView(nextGroupJianTouView);
				}

			}
		}
	}

	/**
	 * 元素集合
	 */
	private final class ViewHolder {
		/**
		 * Holds the views of one group row, looked up once when the row is inflated and kept as
		 * the row's tag.
		 */
		private LinearLayout d_dropgroupLayout, d_group_item;
		private TextView renameBtn, delGroupBtn, movGroupBtn, downLoadBtn,
				d_main_low_group_count, d_main_doc_count, d_main_title,
				d_main_time;
		private ImageView d_main_icon, d_main_low_group_imageView,
				d_main_drop;
		private LinearLayout d_main_drop_layout;
		private CheckBox d_main_check;
	}
}
