package com.fenvatia.aipim.d.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.aipim.d.http.DDownImage;
import com.fenvatia.aipim.d.interfaces.ListItemOnclick;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.LollipopDialog;
import com.fenvatia.aipim.d.views.LollipopDialogWithEditText;
import com.fenvatia.aipim.d.views.LollipopDialogWithEditText.OnLollipopDialogWithEditTextClickListener;
import com.fenvatia.aipim.d.views.MyAlertDialog;
import com.fenvatia.aipim.d.views.MyAlertDialog.OnMyAlertDialogClickListener;
import com.fenvatia.aipim.d.views.MyDialog;
import com.fenvatia.aipim.d.vo.DConst;
import com.fenvatia.aipim.d.vo.DDocument;
import com.fenvatia.aipim.d.vo.DGroup;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.d.vo.DocumentList;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.aipim.m.views.RecoImageView;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.approve.model.EventTypeModel;
import com.fenvatia.imdemo.ui.approval.ApplyActivity;
import com.fenvatia.imdemo.view.approvedialog.EventTypeListDialog;
import com.fenvatia.imdemo.view.approvedialog.OnEventTypeMenuListDialogCallBackListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DDocAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private DocumentList dBizcardList;
	private Context mContext;
	private int psFlag = -1;
	private Handler mHandler;
	private DDocument document;
	private boolean isFromSubEmployee = false;
	private boolean isChecked = false;
	private boolean isCreateFile = false;
	private ListItemOnclick callback;
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private static int groupLevel = 0;
	private ArrayList<DGroup> mTransTempGroups = new ArrayList<DGroup>();//每次装载的临时列表
	private TextView mTransferJiantouView = null;//转移文档中的箭头
	private DGroup selectedGroup;
	private DTransGroupAdapter mTransGroupAdapter;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout mTransferGroupFilesLayout;
	private Map<Integer,Boolean> isNewCreateFileMap = new HashMap<Integer, Boolean>();

	/**
	 * All adapters share one pool of up to 50 threads for icon downloads, so a screen created again
	 * adds no threads.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(50);

	private boolean isNeedEnptyRow = true;// 是否添加扫描按钮框

	ViewHolder holder = null;
	EditText newGroupName = null;
	private LollipopDialogWithEditText dialog;
	MyDialog reNameDialog = null;
	MyDialog addGroupDialog = null;
	String searchString = "";
	Pattern p = null;
	private ArrayList<DGroup> groupList = new ArrayList<DGroup>();
	private TextView mTransferCancleButton = null;// 取消按钮
	private TextView mTransferEnterButton = null;// 确定按钮
	private TextView mTransferGroupname = null;// 文件名称
	private ImageButton mTransferCreateGroup = null;// 新建文件按钮
	private ListView mTransGroupListView = null;// 文件列表
	private ArrayList<DGroup> mTransGroups = new ArrayList<DGroup>();// 转移到选择列表加载数据源（父或者子）
	private MyDialog transferDialog;
	private MyAlertDialog deleteDocDialog;
	private MyDialog shareDocDialog = null;
	public List<EventTypeModel> eventTypes;
	
	public DDocAdapter(Context context, DocumentList list, Handler handler, ListItemOnclick i, boolean isNeed) {
		mLayoutInflater = LayoutInflater.from(context);
		dBizcardList = list;
		mContext = context;
		mHandler = handler;
		callback = i;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		isNeedEnptyRow = isNeed;
	}
	public DDocAdapter(Context context, DocumentList list, Handler handler, ListItemOnclick i, boolean isNeed,List<EventTypeModel> types) {
		mLayoutInflater = LayoutInflater.from(context);
		dBizcardList = list;
		mContext = context;
		mHandler = handler;
		callback = i;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		isNeedEnptyRow = isNeed;
		this.eventTypes = types;
	}

	@Override
	public int getCount() {
		// The optional extra row is the footer. getItem returns null for it.
		if (isNeedEnptyRow) {
			return dBizcardList.size() + 1;
		} else {
			return dBizcardList.size();
		}
	}

	@Override
	public Document getItem(int position) {
		// Position size() is the footer row, and it has no document.
		return position == dBizcardList.size() ? null : dBizcardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final View par = parent;
		final int ps = position;

		// A recycled view without a holder tag, such as a footer, is replaced by a newly inflated
		// row.
		if (convertView == null || convertView.getTag() == null) {
			// holder is a single field reused across calls and is only valid for the row currently
			// being bound.
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.d_doc_list_item, null);
			holder.d_doc_item = (LinearLayout) convertView.findViewById(R.id.d_doc_item);
			holder.d_doc_check = (TextView) convertView.findViewById(R.id.d_doc_check);
			holder.d_doc_icon = (ImageView) convertView.findViewById(R.id.d_doc_icon);
			holder.d_doc_title = (TextView) convertView.findViewById(R.id.d_doc_title);
			holder.d_doc_time = (TextView) convertView.findViewById(R.id.d_doc_time);
			holder.d_doc_drop = (ImageView) convertView.findViewById(R.id.d_doc_drop);
			holder.d_doc_dropgroupLayout = (LinearLayout) convertView.findViewById(R.id.d_doc_dropgroupLayout);
			holder.d_doc_droplayout = (LinearLayout) convertView.findViewById(R.id.d_doc_droplayout);
			holder.renameBtn = (TextView) convertView.findViewById(R.id.d_doc_rename_btn);
			holder.approvalBtn = (TextView) convertView.findViewById(R.id.d_doc_approval_btn);
			holder.shareBtn = (TextView) convertView.findViewById(R.id.d_doc_share_btn);
			holder.delBtn = (TextView) convertView.findViewById(R.id.d_doc_del_btn);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The extra last row is the footer. It is inflated fresh and never gets a holder tag, so
		// the check above re-inflates a normal row whenever a footer view comes back for reuse.
		if (position == dBizcardList.size()) {
			convertView = mLayoutInflater.inflate(R.layout.d_group_foot_view, null);
		} else {
			final Document bizcard = getItem(position);

			if (isChecked) {
				holder.d_doc_check.setVisibility(View.VISIBLE);
				if (bizcard.isChecked) {
					holder.d_doc_check.setBackgroundResource(R.drawable.d_checked);
				} else {
					holder.d_doc_check.setBackgroundResource(R.drawable.d_not_checked);
				}
			} else {
				holder.d_doc_check.setVisibility(View.GONE);
			}

			// 填充列表
			if (bizcard.icon != null && bizcard.icon.length > 0 && new File(bizcard.imagePath).exists()) { // 有头像
				Bitmap bm = BitmapFactory.decodeByteArray(bizcard.icon, 0, bizcard.icon.length);
				bizcard.isNullImage = false;
				holder.d_doc_icon.setImageBitmap(bm);
			} else {// 按需尝试

				holder.d_doc_icon.setImageResource(R.drawable.bcr_card_default_icon);
				bizcard.isNullImage = true;

				// The Handler is created here on the thread that runs getView, so handleMessage
				// runs there too. It only redraws the list; msg.what is not read.
				final Handler handlers = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						bizcard.isNullImage = false;
						notifyDataSetChanged();
					}
				};

				executorService.execute(new Runnable() {
					@Override
					public void run() {
						if (bizcard.imagePath != null) {
							long bytelen;
							// enginefilepath takes priority over filepath as the download source
							// when both are set.
							if (bizcard.enginefilepath != null) {// 同步
								bytelen =
										DDownImage.get(mContext).downImage(bizcard.enginefilepath,
												bizcard.filename);
							} else {
								bytelen =
										DDownImage.get(mContext).downImage(bizcard.filepath,
												bizcard.filename);
							}

							File file = new File(bizcard.imagePath);
							// The icon is built only if the file on disk is exactly as long as the
							// byte count downImage returned. A short or failed download leaves the
							// default icon, and the next getView for this row tries again.
							if (file.length() == bytelen && file.exists()) {
								RecoImageView recoImageView = new RecoImageView(mContext);
								bizcard.icon = recoImageView.getIconByte(bizcard.imagePath);
								// The icon is saved to the database before the redraw is posted,
								// so later loads take the first branch and skip the download.
								BizcardManager.get(mContext).doc_updateBizcardIcon(bizcard.id,
										bizcard.icon);
								
								if (bizcard.icon != null && bizcard.icon.length > 0) {
									Message msg = handlers.obtainMessage();
									msg.what = 2;
									handlers.sendMessage(msg);
								}
							}
						}
					}
				});
			}

			holder.d_doc_title.setText(getText(bizcard.docTitle));
			// Only the first 10 characters of createDate are shown. A shorter string throws here.
			holder.d_doc_time.setText(bizcard.createDate.substring(0, 10));

			final View par1 = par;
			final View v1 = convertView;
			final int pos1 = position;
			int which = holder.d_doc_item.getId();
			holder.d_doc_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					callback.onClick(par1, v1, pos1, which);
				}
			});
			holder.d_doc_item.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					callback.onLongClick(par1, v1, pos1, which);
					return true;
				}
			});

			Log.i("groupId", bizcard.groupId + "");
			if (isFromSubEmployee) {
				holder.d_doc_drop.setVisibility(View.GONE);
			} else {
				// psFlag holds the position of the one row whose action bar is open, or -1 when
				// none is.
				if (ps == psFlag) {
					holder.d_doc_dropgroupLayout.setVisibility(View.VISIBLE);
					holder.d_doc_drop.setBackgroundResource(R.drawable.d_card_dropup);
				} else {
					holder.d_doc_dropgroupLayout.setVisibility(View.GONE);
					holder.d_doc_drop.setBackgroundResource(R.drawable.d_card_dropbottom);
				}
			}
			int drop_which = holder.d_doc_drop.getId();
			holder.d_doc_drop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Expanding and collapsing is ignored while in check mode. Clicking the open
					// row again closes it.
					if (!isChecked) {
						if (ps != psFlag) {
							psFlag = ps;
						} else {
							psFlag = -1;
						}
						callback.onDrop(par, view, psFlag, drop_which);
						notifyDataSetChanged();
					}
				}
			});

			// While any row is expanded, every row switches to the d_item_null background, not
			// only the open one.
			if (psFlag == -1) {
				holder.d_doc_item.setBackgroundResource(R.drawable.d_item);
			} else {
				holder.d_doc_item.setBackgroundResource(R.drawable.d_item_null);
			}

			if (isChecked) {
				holder.d_doc_droplayout.setVisibility(View.GONE);
			} else {
				holder.d_doc_droplayout.setVisibility(View.VISIBLE);
			}
			holder.renameBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.d_doc_rename_btn:
						
						if (dialog != null) {
							dialog.dismiss();
						}
						dialog = new LollipopDialogWithEditText(mContext, mContext.getResources().getString(R.string.rename), mContext.getResources().getString(R.string.main_dialog_docname), getText(bizcard.docTitle).toString(), true, true, new OnLollipopDialogWithEditTextClickListener() {

							@Override
							public void onConfrim(String text) {
								String oldName =  bizcard.docTitle;
								String newName = text;
								// A new title is rejected when empty, when it contains an
								// apostrophe, or when another document already has it. Keeping the
								// old title unchanged is allowed.
								if ("".equals(newName)) {
									ToastUtil.showLollipopToast(mContext.getResources().getString(R.string.main_doc_blank), mContext);
								} else if (newName.contains("'")) {
									ToastUtil.showLollipopToast(mContext.getResources().getString(R.string.d_groupdoc_rename_invalid), mContext);
								} else if (BizcardManager.get(mContext).doc_isBizcardRename(newName) && !newName.equals(oldName)) {
									ToastUtil.showLollipopToast(mContext.getResources().getString(R.string.d_edit_isrenametitle), mContext);
								} else {
									
									if (dialog != null) {
										dialog.dismiss();
									}
					
									dBizcardList.get(ps).docTitle = newName;
									BizcardManager.get(mContext).doc_updateBizcard(dBizcardList.get(ps));
									notifyDataSetChanged();
									Message message = new Message();
									message.what = DConst.HANDLER_RENAME_DATA_REFRESH;
									// The handler gets the document id truncated to int in
									// arg1, and the new title in obj.
									message.arg1 = (int) dBizcardList.get(ps).id;
									message.obj = newName;
									mHandler.sendMessage(message);
								}
							
							}

							@Override
							public void onCancel() {
								
							}
						}, false);
						dialog.show();
						
						break;
					case R.id.rename_cancel:
						InputMethodManager immCancelClose = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
						immCancelClose.hideSoftInputFromWindow(newGroupName.getWindowToken(), 0);
						reNameDialog.dismiss();
						break;
					case R.id.rename_btn:
						String oldName =  bizcard.docTitle;
							String newName = newGroupName.getText().toString();
							if("".equals(newName)){
								ToastUtil.showLollipopToast(mContext.getResources().getString(R.string.main_doc_blank), mContext);
								break;
							}else if(newName.contains("'")){
								ToastUtil.showLollipopToast(mContext.getResources().getString(R.string.d_groupdoc_rename_invalid), mContext);
								break;
							}else if(BizcardManager.get(mContext).doc_isBizcardRename(newName) && !newName.equals(oldName)){
								ToastUtil.showLollipopToast(mContext.getResources().getString(R.string.d_edit_isrenametitle), mContext);
								break;
							}else{
		                    dBizcardList.get(ps).docTitle = newName;
							BizcardManager.get(mContext).doc_updateBizcard(dBizcardList.get(ps));
							InputMethodManager immSureClose = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
							immSureClose.hideSoftInputFromWindow(newGroupName.getWindowToken(), 0);
							reNameDialog.dismiss();
							notifyDataSetChanged();
							Message message = new Message();
							message.what = DConst.HANDLER_RENAME_DATA_REFRESH;
							message.arg1 = (int) dBizcardList.get(ps).id;
							message.obj = newName;
							mHandler.sendMessage(message);
							}
							break;
					default:
						break;
					}
				}
			});
			
			holder.approvalBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EventTypeListDialog dialog = new EventTypeListDialog(mContext, eventTypes, new OnEventTypeMenuListDialogCallBackListener() {
						
						@Override
						public void onMenuListDialogItemClick(int position) {
							Intent intent = new Intent(mContext, ApplyActivity.class);
							// The document is looked up by position when the menu item is picked,
							// not when the row was drawn.
							intent.putExtra("doc_image", dBizcardList.get(ps).imagePath);
							intent.putExtra("op_mode", ApplyActivity.OP_MODE_CREATE);
							intent.putExtra("eventtypename", eventTypes.get(position).getName());
							intent.putExtra("eventtype", eventTypes.get(position).getCode());
							mContext.startActivity(intent);
						}
					}, R.style.myDialogTheme, mContext.getString(R.string.approval_type));
					dialog.show();
				}
			});
			
			holder.shareBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LollipopDialog dialog = new LollipopDialog(mContext, new LollipopDialog.OnLollipopDialogCallBackListener() {
					
					@Override 
					public void onLollipopDialogResult(String name,int result) {
						// Result codes follow the order of getShareWayData: 0 picture, 1 text, 2
						// PDF.
						switch (result) {
							case 0: 
								if (dBizcardList.get(ps) != null 
										&& dBizcardList.get(ps).imagePath != null 
										&& !"".equals(dBizcardList.get(ps).imagePath)
										&& new File(dBizcardList.get(ps).imagePath)
										.exists()) {
									
									String imagePath = Utils.getImagePath(bizcard);
									
									Message m = new Message();
									m.what = DConst.HANDLER_SHARE_IMAGE;
									m.obj = imagePath;
									mHandler.sendMessage(m);
									
								} else {
									ToastUtil.showLollipopToast(mContext.getResources().getString(R.string.gal_load_error_image_not_exists), mContext);
								}
							break;
						case 1:  
							// Without a saved, current text file, exporting is left to the callback.
							if (bizcard.txtPath != null && !"".equals(bizcard.txtPath) && bizcard.isNewCreateTXT == 0) {
	
								File file = new File(bizcard.txtPath);
								Intent intent = new Intent(Intent.ACTION_SEND);
	
								intent.putExtra("subject", bizcard.docTitle);
								intent.putExtra("body", mContext.getResources().getString(R.string.d_come_from_flag));
								intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
								intent.setType("application/octet-stream"); // txt格式
	
								mContext.startActivity(intent);
							} else {
								callback.shareTXT(ps);
							}
						break;
						case 2: 
							// 分享PDF文件
							callback.sharePdf(ps);
						break;
					
							default:
							break;
						}
					}
					},
					
					mContext.getResources().getString(R.string.share_title),
						getShareWayData(),R.style.myDialogTheme,0,false);
							dialog.show();
						
				}
			});
			
			holder.delBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (deleteDocDialog != null) {
						deleteDocDialog.dismiss();
					}
					deleteDocDialog = new MyAlertDialog(mContext, mContext.getResources().getString(R.string.d_dialog_del), mContext.getResources().getString(R.string.main_isdelete_doc), true, true, new OnMyAlertDialogClickListener() {

						@Override
						public void onConfrim() {
							
							// The database row is deleted before the image files. The list entry
							// is removed only after its id is read for the message.
							BizcardManager.get(mContext).doc_deleteBizcardById(dBizcardList.get(ps).id);
							// 删除缩略图和作用图
							String imagePath = dBizcardList.get(ps).imagePath;
							if (imagePath != null && !"".equals(imagePath)) {
								FileUtil.deleteFile(imagePath);
								// The companion file name is imagePath with its last two
								// characters replaced by "_1", e.g. "doc_2" becomes "doc_1". Paths
								// shorter than two characters make substring throw.
								String sourceImagePath = imagePath.substring(0, imagePath.length() - 2) + "_1";
								FileUtil.deleteFile(sourceImagePath);
							}

							ToastUtil.showLollipopToast(mContext.getResources().getString(R.string.main_delete_success), mContext);
							// Positions shift after a delete, so the expanded row is cleared
							// instead of reopening on a different document.
							psFlag = -1;
							Message message = new Message();
							message.what = DConst.HANDLER_DELETE_ITEM_DATA_REFRESH;
							// The id is read before remove(ps). After removal, index ps points at
							// the next document.
							message.obj = dBizcardList.get(ps).id;
							dBizcardList.remove(ps);
							notifyDataSetChanged();
							mHandler.sendMessage(message);
							deleteDocDialog.cancel();
							
						}

						@Override
						public void onCancel() {
							
						}
					});
					deleteDocDialog.show();
				}
			});

		}
		return convertView;
	}

	public void setSearchString(String str) {
		this.searchString = str;

	}

	public String getSearchString() {
		return searchString;
	}

	@Override
	public void notifyDataSetChanged() {
		try {
			// Square brackets are stripped before compiling. The pattern is uppercased to match
			// the uppercased copy of each title in getText, so matching ignores case.
			String mSearchStr = searchString;
			mSearchStr = mSearchStr.replace("[", "");// 无法搜索[
			mSearchStr = mSearchStr.replace("]", "");// 无法搜索]
			if ("".equals(mSearchStr)) {
				p = null;
			} else {
				p = Pattern.compile(mSearchStr.toUpperCase());
			}

		} catch (Exception e) {
			ToastUtil.showLollipopToast(mContext.getResources().getString(R.string.main_special_characters), mContext);
			mHandler.obtainMessage(16).sendToTarget();
		}
		super.notifyDataSetChanged();
	}

	/**
	 * 取得该正则表达式的字符串 以蓝色字符显示
	 */
	private SpannableString getText(String txt) {
		SpannableString s = null;
		SpannableString spanner = null;
		if (txt != null && !"".equals(txt)) {
			s = new SpannableString(txt.trim());
			spanner = new SpannableString(toUpperSameLength(txt.trim()));
			if (p != null) {
				// Matches run on the uppercased copy, but spans go on the trimmed original at the
				// same indices. This relies on uppercasing keeping character positions.
				Matcher m = p.matcher(spanner);
				while (m.find()) { // 全部匹配
					int start = m.start();
					int end = m.end();
					s.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} else {
			s = new SpannableString("");
		}
		return s;
	}

	public static String toUpperSameLength(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = Character.toUpperCase(chars[i]);
		}
		return new String(chars);
	}

	/**
	 * 查询所有的文档父文件夹列表
	 */
	private ArrayList<DGroup> queryPGroup() {
		groupList.clear();
		// groupList is replaced, not refilled, so any list returned earlier from it stays as it
		// was.
		groupList = BizcardManager.get(mContext).doc_getGroups();
	
		ArrayList<DGroup> temp = new ArrayList<DGroup>();
		Iterator<DGroup> itg = groupList.iterator();
		while (itg.hasNext()) {
			DGroup g = itg.next();
			// A pid of 0 marks a top-level folder.
			if (g.pid == 0) {
				temp.add(g);
			}
		}
		return temp;
	}
	/**
	 * 获取所有的一级文件夹
	 */
	private ArrayList<DGroup> queryDocsGroup(){
		groupList.clear();
		groupList = BizcardManager.get(mContext).getAllDocsGroups();
		ArrayList<DGroup> temp = new ArrayList<DGroup>();
		Iterator<DGroup> itg = groupList.iterator();
		while (itg.hasNext()) {
			DGroup g = itg.next();
			if (g.pid == 0) {
				temp.add(g);
			}
		}
		return temp;
	}

	/**
	 * 查询一个父文档的子文档列表
	 */
	private List<DGroup> queryChildGroup(long gid) {
		List<DGroup> temp = new ArrayList<DGroup>();
		Iterator<DGroup> itg = groupList.iterator();
		while (itg.hasNext()) {
			DGroup g = itg.next();
			if (g.pid == gid) {
				temp.add(g);
			}
		}
		return temp;
	}

	// 创建文件夹
	private DGroup createGroup(int pid, String name) {
		if (name == null || "".equals(name)) {
			ToastUtil.showLollipopToast(mContext.getResources().getString(R.string.main_group_name_null), mContext);
		} else if (name.contains("'")) {
			ToastUtil.showLollipopToast(mContext.getResources().getString(R.string.main_group_name_illegal), mContext);
		} else if (BizcardManager.get(mContext).doc_groupExists(name)) {
			ToastUtil.showLollipopToast(mContext.getResources().getString(R.string.main_group_name_exists), mContext);
		} else {
			// groupLevel is static, so every adapter instance shares this depth. It is set from
			// the breadcrumb length when a path entry is clicked.
			if (groupLevel > 2) {
				ToastUtil.showLollipopToast(mContext.getResources().getString(R.string.main_group_level_limit), mContext);
			} else {
				DGroup group = new DGroup(mContext);
				group.name = name;
				group.isValid = 1;
				group.pid = pid;
				group.id = BizcardManager.get(mContext).doc_addGroup(group);
				// Records that a folder was created at the current depth.
				isNewCreateFileMap.put(groupLevel, true);
				isCreateFile = true;
				return group;
			}
		}
		return null;
	}

	public boolean isFromSubEmployee() {
		return isFromSubEmployee;
	}

	public void setFromSubEmployee(boolean isFromSubEmployee) {
		this.isFromSubEmployee = isFromSubEmployee;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getPsFlag() {
		return psFlag;
	}

	/**
	 * Closes any expanded row and redraws.
	 */
	public void clearPsFlagAndFreshUI() {
		this.psFlag = -1;
		notifyDataSetChanged();
	}

	private void refreshTransDocToGroupData(int ps) {
		mTransferGroupFilesLayout.removeAllViews();

		mTransferJiantouView.setVisibility(View.VISIBLE);
		if (mTransTempGroups == null || mTransTempGroups.size() <= 0) {
			return;
		}

		Iterator iterator = mTransTempGroups.iterator();
		while (iterator.hasNext()) {
			final DGroup gp = (DGroup) iterator.next();

			TextView nextGroupName = null;
			TextView nextGroupJianTouView = null;

			// Every breadcrumb entry except the last is clickable and followed by a "/" separator.
			// The last is compared by id, so a repeated id elsewhere in the path is also drawn as
			// the last entry.
			if (mTransTempGroups.get(mTransTempGroups.size() - 1).id != gp.id) {// 后继元素
				nextGroupName = new TextView(mContext);
				nextGroupName.setText(gp.name);
				nextGroupName.setEllipsize(TruncateAt.END);
				nextGroupName.setSingleLine();
				nextGroupName.setMaxWidth(Utils.dip2px(mContext, 50));
				nextGroupName.setTextColor(mContext.getResources().getColor(R.color.black33));
				nextGroupName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				nextGroupName.setBackgroundResource(R.drawable.d_trans_group_selector);
				// The id set here is read back as the parent id when the entry is clicked.
				nextGroupName.setId((int) gp.id);
				nextGroupName.setTag(gp);
				nextGroupName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DGroup gg = (DGroup) arg0.getTag();
						selectedGroup = gg;

						int index = mTransTempGroups.indexOf(gg);

						// Clicking an entry cuts the path back to that entry. Clicking the last
						// entry, or one no longer in the list, leaves the path unchanged.
						if (index != -1 && index != mTransTempGroups.size() - 1) {
							ArrayList<DGroup> tempList = new ArrayList<DGroup>();
							tempList.addAll(mTransTempGroups);
							mTransTempGroups.clear();

							for (int i = 0; i <= index; i++) {
								mTransTempGroups.add(tempList.get(i));
							}
						}
						groupLevel = mTransTempGroups.size();
						// At depth 3 the create button is hidden, in line with createGroup
						// refusing depths above 2.
						if (groupLevel == 3) {
							mTransferCreateGroup.setVisibility(View.GONE);
						}else {
							mTransferCreateGroup.setVisibility(View.VISIBLE);
						}
						refreshTransDocToGroupData(ps);
						// 加载资源数据重新加载
						List<DGroup> temp = queryChildGroup(arg0.getId());
						mTransGroups.clear();
						mTransGroups.addAll(temp);
						mTransGroupAdapter.notifyDataSetChanged();
					}
				});

				nextGroupJianTouView = new TextView(mContext);
				nextGroupJianTouView.setText("/");
				nextGroupJianTouView.setPadding(0, 0, 0, 0);
				nextGroupJianTouView.setTextColor(mContext.getResources().getColor(R.color.d_text_gray));
				nextGroupJianTouView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			} else {
				nextGroupName = new TextView(mContext);
				nextGroupName.setText(gp.name);
				nextGroupName.setEllipsize(TruncateAt.END);
				nextGroupName.setSingleLine();
				nextGroupName.setTextColor(mContext.getResources().getColor(R.color.d_text_gray));
				nextGroupName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				nextGroupName.setBackgroundResource(R.drawable.d_trans_group_selector);
				nextGroupName.setId((int) gp.id);
				nextGroupName.setTag(gp);
			}
			mTransferGroupFilesLayout.addView(nextGroupName);
			if (nextGroupJianTouView != null) {
				mTransferGroupFilesLayout.addView(nextGroupJianTouView);
			}
		}
	}
	
	/**
	 * The order of this list fixes the result codes handled in the share dialog.
	 */
	private List<String> getShareWayData() {
		List<String> result = new ArrayList<String>();
		result.add(mContext.getResources().getString(R.string.doc_picture));
		result.add(mContext.getResources().getString(R.string.d_export_txt));
		result.add(mContext.getResources().getString(R.string.d_export_pdf));
		return result;
	}
	
	/**
	 * Holds the child views of one list row so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		private LinearLayout d_doc_item;
		private TextView d_doc_check;
		private ImageView d_doc_icon;
		private TextView d_doc_title;
		private TextView d_doc_time;
		private ImageView d_doc_drop;
		private LinearLayout d_doc_dropgroupLayout;
		private LinearLayout d_doc_droplayout;
		private TextView renameBtn;
		private TextView approvalBtn;
		private TextView shareBtn;
		private TextView delBtn;
	}
}
