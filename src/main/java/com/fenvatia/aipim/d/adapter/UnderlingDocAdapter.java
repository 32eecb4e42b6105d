/*
 * Lists documents as rows with a thumbnail, a title and a creation date, colouring in blue each
 * part of the title and date that matches the current search string. setSearchString only stores
 * the text; the pattern is rebuilt in notifyDataSetChanged, so callers set the string and then
 * call notifyDataSetChanged before rows show new matches. Thumbnails load asynchronously through
 * the shared ImageLoader, with a default icon for empty or failed images. A row tap goes to the
 * ListItemOnclick callback, and the group helpers load groups from BizcardManager and filter them
 * by parent id.
 */
package com.fenvatia.aipim.d.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvatia.aipim.d.interfaces.ListItemOnclick;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.views.MyDialog;
import com.fenvatia.aipim.d.vo.DGroup;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.vo.DDocument;
import com.fenvatia.entcc.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnderlingDocAdapter extends BaseAdapter {

	private static int groupLevel = 0;
	/**
	 * Chooses the row background in getView: -1 gives the d_item drawable, any other value
	 * d_item_null; clearPsFlagAndFreshUI sets it back to -1.
	 */
	private int psFlag = -1;
	private boolean isFromSubEmployee = false;
	private boolean isChecked = false;
	private List<DDocument> dBizcardList;
	private LayoutInflater mLayoutInflater;
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private Handler mHandler;
	private ExecutorService executorService = Executors.newFixedThreadPool(100);
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;

	ViewHolder holder = null;

	EditText newGroupName = null;
	MyDialog reNameDialog = null;
	private MyDialog transferDialog;
	MyDialog addGroupDialog = null;

	/**
	 * Raw search text; square brackets are stripped from it before it is compiled into p.
	 */
	String searchString = "";
	/**
	 * Null when the stripped search text is empty, which turns off colouring in getText.
	 */
	Pattern p = null;	//匹配格式

	/**
	 * Groups last loaded by queryPGroup or queryDocsGroup; queryChildGroup filters this list, so
	 * one of those calls must come first.
	 */
	private ArrayList<DGroup> groupList = new ArrayList<DGroup>();

	private ListItemOnclick callback;

	// 移分组组件
	private TextView mTransferCancleButton = null, mTransferEnterButton = null,
			mTransferGroupname = null;
	private ImageButton mTransferCreateGroup = null;
	private ListView mTransGroupListView = null;
	
	
	private ArrayList<DGroup> mTransGroups = new  ArrayList<DGroup>();
	
	private MyDialog shareDocDialog = null;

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
		private TextView moveBtn;
		private TextView shareBtn;
		private TextView delBtn;
	}

	public UnderlingDocAdapter(Context context, List<DDocument> list,
			Handler mHandler,ListItemOnclick callback) {
		mLayoutInflater = LayoutInflater.from(context);
		dBizcardList = list;
		mContext = context;
		this.mHandler = mHandler;
		this.callback = callback;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		// Rows show the default card icon while loading, for an empty URI and on failure; images
		// are cached in memory and on disk and decoded as RGB_565, which takes two bytes per
		// pixel.
		options=new DisplayImageOptions.Builder()
    	.showStubImage(R.drawable.bcr_card_default_icon)          
		.showImageForEmptyUri(R.drawable.bcr_card_default_icon)  
		.showImageOnFail(R.drawable.bcr_card_default_icon)      
		.cacheInMemory()                        
		.cacheOnDisc()                       
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	/**
	 * mHandler stays null here, so with this constructor a search string that fails to compile
	 * sends no message.
	 */
	public UnderlingDocAdapter(Context context, List<DDocument> list,
			ListItemOnclick callback) {
		mLayoutInflater = LayoutInflater.from(context);
		dBizcardList = list;
		mContext = context;
		this.callback = callback;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		options=new DisplayImageOptions.Builder()
    	.showStubImage(R.drawable.bcr_card_default_icon)          
		.showImageForEmptyUri(R.drawable.bcr_card_default_icon)  
		.showImageOnFail(R.drawable.bcr_card_default_icon)      
		.cacheInMemory()                        
		.cacheOnDisc()                       
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return dBizcardList.size();
	}

	@Override
	public DDocument getItem(int position) {
		return dBizcardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View par = parent;
		final int pos = position;

		// A view is reused only when it carries a ViewHolder tag; otherwise the row is inflated,
		// all child views are looked up once and the holder is attached as the tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.d_underling_doc_list_item, null);
			holder.d_doc_item = (LinearLayout) convertView
					.findViewById(R.id.d_underling_doc_list_item);
			holder.d_doc_check = (TextView) convertView
					.findViewById(R.id.d_doc_check);
			holder.d_doc_icon = (ImageView) convertView
					.findViewById(R.id.d_doc_icon);
			holder.d_doc_title = (TextView) convertView
					.findViewById(R.id.d_doc_title);
			holder.d_doc_time = (TextView) convertView
					.findViewById(R.id.d_doc_time);
			holder.d_doc_drop = (ImageView) convertView
					.findViewById(R.id.d_doc_drop);
			holder.d_doc_dropgroupLayout = (LinearLayout) convertView
					.findViewById(R.id.d_doc_dropgroupLayout);
			holder.d_doc_droplayout = (LinearLayout) convertView
					.findViewById(R.id.d_doc_droplayout);
			holder.renameBtn = (TextView) convertView
					.findViewById(R.id.d_doc_rename_btn);
			holder.moveBtn = (TextView) convertView
					.findViewById(R.id.d_doc_move_btn);
			holder.shareBtn=(TextView) convertView.findViewById(R.id.d_doc_share_btn);
			holder.delBtn = (TextView) convertView
					.findViewById(R.id.d_doc_del_btn);

			convertView.setTag(holder);
		}
		// Final copy so the click listener below can pass the row view that this call actually
		// returns.
		final View capturedConvertView = convertView;

		DDocument bizcard = getItem(position);
		// 载入图片内容
		imageLoader.displayImage(bizcard.docImageIconPath, holder.d_doc_icon,options);
		
		// 将所有匹配的字符都更换颜色
		holder.d_doc_title.setText(getText(bizcard.docTitle));
		// Keeps the first ten characters of the creation time; a null or shorter value throws
		// here, so the data must supply at least ten characters.
		holder.d_doc_time.setText(getText(bizcard.docCreateTime.substring(0, 10)));

		// The item layout's resource id goes to the callback as its fourth argument, identifying
		// which view was tapped.
		int which = holder.d_doc_item.getId();
		holder.d_doc_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onClick(par, capturedConvertView, pos, which);
			}
		});
		if (psFlag == -1) {
			holder.d_doc_item
					.setBackgroundResource(R.drawable.d_item);
		} else {
			holder.d_doc_item
					.setBackgroundResource(R.drawable.d_item_null);
		}
		return convertView;
	}

	public void setSearchString(String search) {
		searchString = search;
	}

	public String getSearchString() {
		return searchString;
	}

	@Override
	public void notifyDataSetChanged() {
		String mSearchStr;
		try {
			// Brackets are removed, so input like "[a]" becomes "a"; other regex characters stay,
			// so text such as "(" fails to compile and reaches the catch block.
			mSearchStr = searchString.replace("[", "").replace("]", "");
			if ("".equals(mSearchStr)){
				p = null;	
			}else{
				// Uppercased to match the uppercased copies made in getText, which makes letters
				// match regardless of case: search "ab" becomes "AB" and matches "xAbx" at offsets
				// 1 to 3.
				p = Pattern.compile(mSearchStr.toUpperCase());
			}
		} catch (Exception e) {
			// On a compile failure p keeps its previous value, message 16 goes to the handler if
			// one was given, and the rows still redraw.
			ToastUtil.showLollipopToast(
					mContext.getResources().getString(
					R.string.main_special_characters), mContext);
			if (mHandler != null) {
				mHandler.obtainMessage(16).sendToTarget();
			}
		}
		super.notifyDataSetChanged();
	}

	// 对所有匹配到的字符串会设置颜色
	private SpannableString getText(String txt) {

		SpannableString s;
		// Null or empty text yields an empty span string; any other text is trimmed for both
		// display and matching.
		if (txt == null || "".equals(txt)) {
			s = new SpannableString("");
		} else {
			s = new SpannableString(txt.trim());
			// Offsets found in the uppercased copy are applied to the trimmed original, which
			// uppercasing one character at a time keeps in step.
			SpannableString s2 = new SpannableString(DDocAdapter.toUpperSameLength(txt.trim()));
			if (p != null) {
				Matcher m = p.matcher(s2);
				// Each non-overlapping match gets its own blue span; with p null the trimmed text
				// is shown without colour.
				while (m.find()) {
					int start = m.start();
					int end = m.end();
					s.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return s;
	}
	

	private ArrayList<DGroup> queryPGroup(){
		// Empties the previous list object before the field is pointed at the new list from
		// BizcardManager.
		groupList.clear();
		groupList = BizcardManager.get(mContext).doc_getGroups();
		ArrayList<DGroup> temp = new ArrayList<DGroup>();
		// Only top-level groups (pid 0) are returned; their children stay in groupList for
		// queryChildGroup.
		for (DGroup g : groupList) {
			if (g.pid == 0) {
				temp.add(g);
			}
		}
		return temp;
	}
	
	private ArrayList<DGroup> queryDocsGroup() {
		
		groupList.clear();
		groupList = BizcardManager.get(mContext).getAllDocsGroups();
		ArrayList<DGroup> temp = new ArrayList<DGroup>();
		for (DGroup g : groupList) {
			if (g.pid == 0) {
				temp.add(g);
			}
		}
		return temp;
	}

	/**
	 * Returns the direct children of pid from the last loaded groupList; pid 5 returns each group
	 * whose pid is 5, or an empty list if there are none.
	 */
	private List<DGroup> queryChildGroup(long pid) {
		List<DGroup> temp = new ArrayList<DGroup>();
		for (DGroup g : groupList) {
			if (g.pid == pid) {
				temp.add(g);
			}
		}
		return temp;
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
	 * Restores the d_item background and redraws, which also recompiles the search pattern through
	 * notifyDataSetChanged.
	 */
	public void clearPsFlagAndFreshUI() {
		this.psFlag = -1;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the three share option labels in a fixed order (picture, text export, PDF export) at
	 * indexes 0, 1 and 2.
	 */
	private List<String> getShareWayData(){
		List<String> result = new ArrayList<String>();
		result.add(mContext.getResources().getString(R.string.doc_picture));
		result.add(mContext.getResources().getString(R.string.d_export_txt));
		result.add(mContext.getResources().getString(R.string.d_export_pdf));
		return result;
	}

}
