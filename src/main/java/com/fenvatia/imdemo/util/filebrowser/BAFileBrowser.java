/*
 * Lets the user walk the external storage tree and pick one file, returning its full path to the
 * caller. onCreate reads accepted suffixes from the "suffix" extra, starts in the external storage
 * directory, lists it through BrowserFilter into mCurFileList and builds the whole layout in code.
 * That list and mStrCurPath are the state shared by EfficientAdapter and the click and key
 * listeners. Tapping a directory appends it to the path and relists; the up button climbs to the
 * parent but not above root. Tapping a file returns RESULT_OK with "file_path", and Cancel returns
 * RESULT_CANCELED.
 */
package com.fenvatia.imdemo.util.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.util.ExcelFileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * BAFileBrowser to browse files on external storage and pick one.
 */
public class BAFileBrowser extends Activity
{
	public static final int ICON_WIDTH = 80;
	public static final int ICON_HEIGHT = 60;
	/** 加载用户图片库进度提示 **/
	private static final int DIALOG_LOAD = 1;
	private EditText mEtCurPath = null;
	private ListView mLvCurFilesView = null;
	private LinearLayout mLayout = null;
	/** 当前路径 **/
	private String mStrCurPath = null;
	/** 屏幕宽度 **/
	private int mScreenWidth = 0;
	/** 屏幕高度 **/
	private int mScreenHeight = 0;
	/** 接收的图片后缀名 **/
	private String[] mAcceptFormats;
	/** 初始化状态 **/
	private final static String INIT_PIC_PATH = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * Replaced in onCreate by the first segment of the start path. For example,
	 * "/storage/emulated/0" splits into "", "storage", "emulated", "0", so root becomes
	 * "/storage".
	 */
	private String root = "/mnt";
	// 选中的图片名
	private String filename;
	// 临时容器
	private ArrayList<ImageFileInfo> mCurFileList = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mAcceptFormats = intent.getStringArrayExtra("suffix");
		mStrCurPath = getDefaultSysPicDir();
		String[] rootPath = mStrCurPath.split("/");
		if (rootPath.length>1) {
			root = "/"+rootPath[1];
		}
		mCurFileList = new ArrayList<ImageFileInfo>();
		setTitle(R.string.bcr_file_title);
		// Screen size must be read before initDialog, which sizes views from it; the layout is
		// only built when the first listing succeeds.
		if (updateFiles())
			{
			getScreenSize();
			initDialog();
			setContentView(mLayout);
		}
	}

	public void getScreenSize()
	{
		WindowManager wm = this.getWindowManager();
		final Display display = wm.getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
	}

	/**
	 * Clears the list, then calls the adapter's finalize to recycle its bitmaps before detaching
	 * it from the ListView.
	 */
	@Override
	public void onDestroy()
	{
		// OPT 优化,在这里释放图片列表
		if (mCurFileList != null)
		{
			if (!mCurFileList.isEmpty())
			{
				mCurFileList.clear();
			}
			mCurFileList = null;
		}
		// OPT 优化,在这里释放Adapter
		EfficientAdapter mAdapter = (EfficientAdapter) mLvCurFilesView
				.getAdapter();
		if (mAdapter != null)
		{
			mAdapter.finalize();
			mLvCurFilesView.setAdapter(null);
		}
		super.onDestroy();
	}

	// OPT 为了优化内存占用，只在需要时调用
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		// DIALOG_LOAD builds an indeterminate progress dialog the user cannot dismiss; any other
		// id goes to the Activity default.
		switch (id)
		{
			case DIALOG_LOAD:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog
						.setTitle(R.string.bcr_file_progressbar_load_title);
				progressDialog
						.setMessage(getString(R.string.bcr_file_progressbar_load_content));
				progressDialog.setIndeterminate(true);
				// 不允许手动取消
				progressDialog.setCancelable(false);
			}
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	private void safeReleaseList(ArrayList<?> list)
	{
		if (list != null)
		{
			if (!list.isEmpty())
			{
				list.clear();
			}
		}

	}

	/**
	 * The new list is swapped in only when listImages returned non-null. The old list is cleared
	 * first; because the adapter reads mCurFileList directly, it must be notified afterwards, as
	 * updateAll does.
	 */
	private boolean updateFiles()
	{
		boolean isSuccess = false;
		String curPath = mStrCurPath;
		ArrayList<ImageFileInfo> sourceFilesList = listImages(curPath);
		if (sourceFilesList != null)
		{
			safeReleaseList(mCurFileList);
			mCurFileList = sourceFilesList;
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * An unreadable or empty directory gives an empty list, because listFiles returns null.
	 * Exceptions are swallowed, leaving whatever was collected so far.
	 */
	public ArrayList<ImageFileInfo> listImages(String dir)
	{
		String dirPath = dir;
		ArrayList<ImageFileInfo> fileList = null;
		try
		{
			File fDir = new File(dirPath);
			FilenameFilter browserFilter = new BrowserFilter();
			fileList = new ArrayList<ImageFileInfo>();
			File[] listFiles = fDir.listFiles(browserFilter);
			if ( listFiles != null && listFiles.length > 0)
			{
				// File comparison orders by pathname, so directories and files are mixed in name
				// order, for example "a.pdf", "docs", "z.txt".
				if (listFiles.length > 1)
				{
					// 对文件列表进行排序
					Arrays.sort(listFiles);
				}

				for (File file : listFiles)
				{
					ImageFileInfo fileInfo = new ImageFileInfo();
					fileInfo.mFilename = file.getName();
					fileInfo.mIsDir = file.isDirectory();
					fileList.add(fileInfo);
				}
			}
		}
		catch (Exception e)
		{
		}
		return fileList;

	}

	/**
	 * Directories always pass so that navigation keeps working. Files pass when the lower-cased
	 * name ends with any given suffix, so suffixes only match if supplied in lower case. A null or
	 * empty suffix array accepts every file, and a NullPointerException rejects the entry.
	 */
	class BrowserFilter implements FilenameFilter
	{
		public boolean accept(File dir, String filename)
		{
			boolean isSuccess = false;
			try
			{
				String path = dir.getAbsolutePath();
				// Avoids a double slash at the root: "/" with "sdcard" gives "/sdcard", while
				// "/mnt" with "sdcard" gives "/mnt/sdcard".
				if (!path.equals("/"))
				{
					path += "/" + filename;
				}
				else
				{
					path += filename;
				}
				// 如果路径为文件夹
				if (ExcelFileUtil.isDirectory(path))
				{
					isSuccess =  true;
				}
				else
				{
					// 转换成小写
					filename = filename.toLowerCase();
					// 判断文件类型是否识别
					if (mAcceptFormats != null)
					{
						int listSize = mAcceptFormats.length;
						if (listSize > 0)
						{
							for (int index = 0; index < listSize; ++index)
							{
								// 判断是否可识别的文件
								if (filename
										.endsWith(mAcceptFormats[index]))
								{
									isSuccess =  true;
									break;
								}
							}
						}
						else
						{
							isSuccess =  true;
						}
					}
					else
					{
						// 未指定后缀名时接收所有文件
						isSuccess =  true;
					}
				}
			}
			catch (NullPointerException e)
			{

			}
			return isSuccess;
		}

		public void finalize()
		{
		}
	}

	/**
	 * Null-safe count that handleKeyEvent uses as its bound.
	 */
	public int getCount()
	{
		return mCurFileList != null ? mCurFileList.size() : 0;
	}

	/**
	 * Builds a vertical layout in code: a path row with a read-only field and an up button, a list
	 * area, and a right-aligned Cancel row. On a 1080 by 1920 screen the path field is 1080/1.7 =
	 * 635 px wide and the list area 1080*92/100 = 993 px by 1920>>1 = 960 px.
	 */
	public void initDialog()
	{
		// 父布局
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		// 当前路径布局
		LinearLayout pathPayout = new LinearLayout(this);
		pathPayout.setOrientation(LinearLayout.HORIZONTAL);
		pathPayout.setGravity(Gravity.CENTER_VERTICAL);
		pathPayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		// 当前目录
		mEtCurPath = new EditText(this);
		mEtCurPath.setText(mStrCurPath);
		// 当前路径设置为不可用
		mEtCurPath.setCursorVisible(false);
		mEtCurPath.setWidth((int) ((float) mScreenWidth / 1.7));
		mEtCurPath.setSingleLine();
		mEtCurPath.setFocusable(false);
		pathPayout.addView(mEtCurPath, new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// 返回上一目录按钮
		ImageButton btUpDir = new ImageButton(this);
		btUpDir.setImageResource(R.drawable.b_file_upward);
		btUpDir.setOnClickListener(mLstUpDirectory);
		pathPayout.addView(btUpDir, new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// 将当前路径添加至父布局
		mLayout.addView(pathPayout, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		mLayout.setBackgroundColor(Color.BLACK);
		// 列表显示布局
		LinearLayout listPayout = new LinearLayout(this);
		listPayout.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.addView(listPayout,
				mScreenWidth * 92 / 100,
				mScreenHeight >> 1);
		// 显示ListView
		mLvCurFilesView = new ListView(this);
		// 设置ListView属性
		mLvCurFilesView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		mLvCurFilesView.setMinimumHeight(150);
		mLvCurFilesView
				.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_INSET);
		// 设置适配器给Listview设置数据
		mLvCurFilesView.setAdapter(new EfficientAdapter(this));
		// 设置ListView项的点击监听
		mLvCurFilesView.setOnItemClickListener(mLsnEnterDir);
		// 设置ListView项的键盘监听
		mLvCurFilesView.setOnKeyListener(mKeyListener);
		listPayout.addView(mLvCurFilesView, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		LinearLayout btnPayout = new LinearLayout(this);
		btnPayout.setGravity(Gravity.RIGHT);
		btnPayout.setOrientation(LinearLayout.HORIZONTAL);
		btnPayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		// 取消按钮
		Button btCancel = new Button(this);
		btCancel.setText(R.string.bcr_file_btn_cancel);
		btCancel.setOnClickListener(mLstCancel);
		btnPayout.addView(btCancel, new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// 将各个控件添加至父布局
		mLayout.addView(btnPayout, new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The path field always shows the new path; the adapter is told to redraw only when the new
	 * listing was actually swapped in.
	 */
	public void updateAll()
	{
		mEtCurPath.setText(mStrCurPath);
		if (updateFiles())
		{
			EfficientAdapter lvadapter = (EfficientAdapter) mLvCurFilesView
					.getAdapter();
			lvadapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获得默认的系统图片路径
	 * 
	 * @return
	 */
	public String getDefaultSysPicDir()
	{
		return INIT_PIC_PATH;
	}

	public static String getRootDir()
	{
		return "/";
	}

	/**
	 * Reads the activity's mCurFileList on every call, so it always shows whatever list
	 * updateFiles last installed. getItem and getItemId both return the position itself.
	 */
	private class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private Bitmap mIconDir;
		private Bitmap mFileDir;

		public EfficientAdapter(Context context)
		{
			// 构造器
			mInflater = LayoutInflater.from(context);
			// The folder icon is decoded once and reused for every directory row.
			mIconDir = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.b_file_dir);
		}

		/**
		 * Called explicitly from onDestroy; it recycles both bitmaps, so the adapter must not draw
		 * rows afterwards.
		 */
		public void finalize()
		{
			// 在这里释放图片资源
			mInflater = null;
			safeReleaseBitmap(mIconDir);
			safeReleaseBitmap(mFileDir);

		}

		private void safeReleaseBitmap(Bitmap bmp)
		{
			if (bmp != null)
			{
				bmp.recycle();
			}

		}

		public int getCount()
		{
			return mCurFileList.size();// ListView的条目数
		}

		public Object getItem(int position)
		{
			return position;// 返回一个Item，item的内容可自定义
		}

		public long getItemId(int position)
		{
			// 获得ListView中的某项的id,ListView中拥有多少项就有多少id
			// 和getItem(int position)结合可以获得某个item的某个内容
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are reused through the ViewHolder stored as the view's tag. Directory rows get
			// the shared folder icon; file rows get the bitmap decoded from the entry's iconPath
			// into mFileDir. Positions outside the list leave the reused row unchanged.
			ViewHolder holder;

			if (convertView == null)
			{
				convertView = mInflater.inflate(
						R.layout.b_list_item_file_browser,
						null);
				// 创建暂时存放ViewItem中的组件的对象
				holder = new ViewHolder();
				// 设置图片
				holder.icon = (ImageView) convertView
						.findViewById(R.id.file_browser_icon);
				holder.text = (TextView) convertView
						.findViewById(R.id.file_browser_text);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置数据
			if (!mCurFileList.isEmpty() && position >= 0
					&& position < mCurFileList.size())
			{
				// 设置ListView项的text
				holder.text.setText(mCurFileList.get(position).mFilename);// 设置显示的内容
				// 设置ListView项text的内边距
				holder.text.setPadding(0, 10, 0, 10);// 设置内边距
				// 解析出文件icon路径
				mFileDir = BitmapFactory.decodeFile(mCurFileList.get(position).iconPath);
				// 设置ListView项icon内边距
				holder.icon.setPadding(0, 10, 0, 10);// 设置内边距
				// 设置icon
				holder.icon.setImageBitmap(mCurFileList.get(position).mIsDir ? mIconDir
						: mFileDir);
			}
			return convertView;
		}

		private class ViewHolder
		{
			ImageView icon;
			TextView text = null;
		}
	}

	// 响应返回上一目录事件
	private View.OnClickListener mLstUpDirectory = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Stops at an empty path or at root. With root "/storage", "/storage/emulated/0" goes
			// to "/storage/emulated" and then "/storage", after which the button does nothing.
			if (!StringUtil.isEmpty(mStrCurPath) && !mStrCurPath.equals(root))
			{
				try
				{
					File fileDir = new File(mStrCurPath);
					mStrCurPath = fileDir.getParent();
					updateAll();
				}
				catch (Exception e)
				{
				}
			}

		}
	};

	private View.OnClickListener mLstCancel = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	/**
	 * Only D-pad up and down are handled, and only to record the selected entry in filename.
	 * Returning false lets the ListView still move its selection.
	 */
	private View.OnKeyListener mKeyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_DOWN:
					handleKeyEvent(v);
					break;

				case KeyEvent.KEYCODE_DPAD_UP:
					handleKeyEvent(v);
					break;
			}
			return false;
		}
	};

	/**
	 * A directory clears filename and a file stores its bare name; the path is joined only when a
	 * pick completes in onItemClick.
	 */
	private void handleKeyEvent(View v)
	{
		if (v != null)
		{
			ListView lv = (ListView) v;
			int position = lv.getSelectedItemPosition();
			if (position >= 0 && position < getCount())
			{
				ImageFileInfo fileInfo = mCurFileList.get(position);
				if (fileInfo != null)
				{
					if (fileInfo.mIsDir)
					{
						filename = null;
					}
					else
					{
						filename = fileInfo.mFilename;
					}
				}
			}
		}
	}

	/**
	 * Per-entry row data; mIsDir decides the icon and whether a tap navigates or picks.
	 */
	private static class ImageFileInfo
	{
		String mFilename;
		boolean mIsDir;
		String iconPath;

	}

	/** 进入选中的文件夹事件/ **/
	private AdapterView.OnItemClickListener mLsnEnterDir = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// A directory tap appends its name to mStrCurPath, clears filename and relists. A file
			// tap stores the bare name so that the block below completes the pick.
			if (view != null && position >= 0 && position < mCurFileList.size())
			{
				ImageFileInfo fileInfo = mCurFileList.get(position);

				if (fileInfo != null)
				{
					if (fileInfo.mIsDir)
					{
						if (!mStrCurPath.equals("/"))
						{
							mStrCurPath += "/" + fileInfo.mFilename;
						}
						else
						{
							mStrCurPath += fileInfo.mFilename;
						}
						mEtCurPath.setText(mStrCurPath);
						filename = null;
						updateAll();
					}
					else
					{
						filename = fileInfo.mFilename;
					}
				}
			}
			//选择到了文件
			if (filename!=null&&filename.trim().length()>0) {
				// Joins the current directory and the bare name; for example,
				// "/storage/emulated/0" and "a.pdf" give "/storage/emulated/0/a.pdf". At "/" no
				// extra slash is added.
				String newPath = mStrCurPath;
				if (!newPath.equals("/"))
					{
						filename = newPath + "/" + filename;
					}
					else
					{
						filename = newPath + filename;
					}
				Intent intent = new Intent();
				intent.putExtra("file_path", filename);
				setResult(RESULT_OK,intent);
				finish();
			}
		}
	};

}
