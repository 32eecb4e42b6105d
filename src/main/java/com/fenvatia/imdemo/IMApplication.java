/*
 * Application object that sets up process-wide state: onCreate publishes the context and instance,
 * creates the project folders and initialises ImageLoader once. Static fields hold the logged-in
 * member and account status for the rest of the app. BaseActivity registers each screen in a list
 * that closeAllActivityButMain and exit walk to finish screens.
 */
package com.fenvatia.imdemo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import com.fenvatia.aipim.m.base.App;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 应用入口：全局上下文、当前登录用户、工程目录、在线状态和打开的界面
 */
public class IMApplication extends App {
	/**
	 * 按类名比较，这样本类不在编译时依赖主界面和服务
	 */
	private static final String MAIN_ACTIVITY = "com.fenvatia.imdemo.MainActivity";
	/**
	 * Matched against the class names of running services in isCoreServiceWork.
	 */
	private static final String CORE_SERVICE = "com.fenvatia.imdemo.service.CoreService";

	/**
	 * 应用上下文，onCreate 第一行设置，早于任何界面
	 */
	public static Context context;
	/**
	 * 当前登录的企业成员，未登录时是空对象，不为 null
	 */
	public static EnterpriseStaff mySelf = new EnterpriseStaff();
	/**
	 * 账号状态：0 在线，1 离线或正在登录
	 */
	public static int MyAccountStatus = 1;

	/**
	 * Computed once when the class loads, from the external storage root; the three folders below
	 * derive from it.
	 */
	public static String PROJECT_DIR = Environment.getExternalStorageDirectory().getPath() + "/imdemo";
	/**
	 * 聊天附件（图片、语音、视频、文件）
	 */
	public static String PROJECT_ATT_DIR = PROJECT_DIR + "/att";
	public static String PROJECT_ZIP_DIR = PROJECT_DIR + "/zip";
	public static String PROJECT_VCARD_DIR = PROJECT_DIR + "/vcard";

	private static IMApplication instance;
	private static ThreadPoolExecutor threadPoolExecutor;

	private List<Activity> activities = new ArrayList<Activity>();

	public static IMApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// context and instance are set before super.onCreate, so they are already available to
		// anything reached from the super call.
		context = getApplicationContext();
		instance = this;
		super.onCreate();
		initProjectDir();
		// 下属文档列表等界面用 ImageLoader 加载网络图片，进程内只初始化一次
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	private void initProjectDir() {
		// mkdirs also creates missing parents, so the base folder would still be made if the array
		// order changed.
		String[] dirs = { PROJECT_DIR, PROJECT_ATT_DIR, PROJECT_ZIP_DIR, PROJECT_VCARD_DIR };
		for (String dir : dirs) {
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}

	/**
	 * 是否企业创建者（超级管理员）：企业账号去掉域名后为"手机号#手机号"
	 */
	public static boolean isManager() {
		// Using the format from the comment above, an entId of 100#100 plus "@" and the domain
		// loses the domain suffix and splits into two equal parts, returning true. 100#101 or a
		// bare 100 returns false. ENT_ID_BREAK_FLAG is applied as a regular expression by split.
		String entId = mySelf.getEntId();
		if (entId == null) {
			return false;
		}
		String[] temp = entId.replace("@" + IMManager.domain, "").split(EnterpriseController.ENT_ID_BREAK_FLAG);
		return temp.length == 2 && temp[0].equals(temp[1]);
	}

	/**
	 * 后台任务共用的线程池
	 */
	public static synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null) {
			// The queue is unbounded, so tasks beyond the three core threads wait in it instead of
			// starting threads up to five. synchronized ensures only one pool is created.
			threadPoolExecutor = new ThreadPoolExecutor(3, 5, 30, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
		}
		return threadPoolExecutor;
	}

	/**
	 * IM 核心服务是否在运行
	 */
	public static boolean isCoreServiceWork(Context mContext) {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service rather than a capped number.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (serviceList == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			if (info.service.getClassName().equals(CORE_SERVICE)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 记录打开的界面，已结束的顺便去掉
	 */
	public void addActivity(Activity activity) {
		// Walking backwards lets remove(i) run without shifting entries not yet checked; an
		// activity already in the list is not added twice.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 关闭除主界面外记录的所有界面
	 */
	public void closeAllActivityButMain() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (!activity.getClass().getName().equals(MAIN_ACTIVITY)) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
				// Non-main entries are dropped even if they were already finishing; the main
				// screen stays in the list.
				activities.remove(i);
			}
		}
	}

	/**
	 * 关闭记录的所有界面，不结束进程
	 */
	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop, since removing inside a for-each would throw
		// ConcurrentModificationException.
		activities.clear();
	}
}
