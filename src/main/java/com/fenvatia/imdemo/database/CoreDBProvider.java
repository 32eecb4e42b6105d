package com.fenvatia.imdemo.database;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.fenvatia.im.controller.ICoreDBProvider;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.imdemo.IMApplication;

/**
 * Access to the local database: table and column names, message types and
 * helpers that delete chat messages by message id, user id or group id.
 */
public class CoreDBProvider implements ICoreDBProvider {
	/**
	 * DB_NAME and DB_VERSION go straight into the CoreDatabase constructor. A different name opens
	 * a different database file, and DB_VERSION is the version number that CoreDatabase receives.
	 */
	private final static String DB_NAME = "scan.db";
	private final static int DB_VERSION = 12;

	private Context mContext;
	private static CoreDBProvider coreDBProvider;
	private CoreDatabase coreDatabase;

	public final String CON_TB_LABEL = "t_con_label";
	public final String CON_TB_LABEL_CON_MAP = "t_label_con_map";

	private CoreDBProvider(Context context) {
		mContext = context;
		coreDatabase = new CoreDatabase(context, DB_NAME, null, DB_VERSION);
	}
	/**
	 * Each call builds a new CoreDBProvider, and with it a new CoreDatabase, from
	 * IMApplication.context. The static field keeps only the most recent one, so two calls return
	 * two distinct objects.
	 */
	public static CoreDBProvider getInstance() {
		coreDBProvider = new CoreDBProvider(
				IMApplication.context);
		return coreDBProvider;
	}
	// 消息表
	public final static String FIELD_ID = "_id";
	/**
	 * deleteMsgsByUserId matches its id argument against this column.
	 */
	public final static String FIELD_USER = "user"; // 用户 user
	public final static String FIELD_DATE = "date"; // 消息生成时间
	public final static String FIELD_ISSEND = "issend"; // 消息发送状态
	public final static String FIELD_BODY = "body"; // 消息内容
	public final static String FIELD_ATT_TYPE = "attachmentType";// 消息类型

	public final static String FIELD_LOCALFILENAME1 = "localFileName1"; // 缩略图文件名
	public final static String FIELD_LOCALFILENAME2 = "localFileName2"; // 大图文件名
	public final static String FIELD_NETFILENAME1 = "netFileName1"; // 缩略图文件名
	public final static String FIELD_NETFILENAME2 = "netFileName2"; // 大图文件名

	public final static String FIELD_SMALLFILESIZE = "smalfilesize"; // 小图或者视频缩略图大小
	public final static String FIELD_BIGFILESIZE = "bigfilesize"; // 大图或者视频大图大小

	public final static String FIELD_STATUS = "status"; // 发送或接收状态
	public final static String FIELD_SUFFIX = "suffix";
	public final static String FIELD_ACCOUNT = "account";
	/**
	 * deleteMsgsByGroupId matches its groupid argument against this column. The group and
	 * consumer-group tables below use the same string "groupid" under their own constants.
	 */
	public final static String FIELD_GROUPID = "groupid";
	public final static String FIELD_DATA1 = "data1";
	public final static String FIELD_DATA2 = "data2";
	public final static String FIELD_DATA3 = "data3";
//会话
	public final static String TABLE_SESSION ="session";

	public static final String SESSION_USER_ID = "user_id";
	public static final String SESSION_NAME = "name";
	public static final String SESSION_UNREAD_COUNT = "unread_count";
	public static final String SESSION_ACCOUNT = "account";
	public static final String SESSION_TIME = "msg_time";
	public static final String SESSION_LAST_MSG_CONTENT = "msg_content";
	public final static String SESSION_ID = "_id";

	// ///////消息类型//////////
	private final static int IMG_TYPE = 1;
	/**
	 * Message type codes run from IMG_TYPE = 1 up to ATTENDANCE_TYPE = 11 in steps of one, and
	 * each code belongs to exactly one type.
	 */
	private final static int VIDEO_TYPE = 2;
	private final static int VOICE_TYPE = 3;
	private final static int LOCATION_TYPE = 4;
	private final static int VCARD_TYPE = 5;
	private final static int VERIFY_TYPE = 6;
	private final static int FILE_TYPE = 7;
	private final static int VIDEO_CHAT_TYPE = 8;
	private final static int SCHEDULE_TYPE = 9;
	private final static int APPROVAL_TYPE = 10;
	private final static int ATTENDANCE_TYPE = 11;

	// ///////消息状态//////////
	private final static int STATUS_SEND = 1;
	/**
	 * Only two status codes exist here, 1 for sent and 2 for received.
	 */
	private final static int STATUS_RECEIVE = 2;

	/**
	 * Several tables reuse the same column strings, such as "id", "account" and "iscommon". Each
	 * table still has its own constant, so one table's name can change without touching the
	 * others.
	 */
	public final static String TABLE_GROUP_INFO = "group_info";
	public final static String GROUP_INFO_ID = "id";
	public final static String GROUP_INFO_ACCOUNT = "account";
	public final static String GROUP_INFO_NAME = "groupname";
	public final static String GROUP_INFO_USERID = "userid";
	public final static String GROUP_INFO_GROUP_ID = "groupid";
	public final static String GROUP_IS_COMMON = "iscommon";
	public final static String TABLE_FRIEND_INFO = "friend_info";
	public final static String FRIEND_INFO_ID = "id";
	public final static String FRIEND_INFO_ACCOUNT = "account";
	public final static String FRIEND_INFO_NICKNAME = "nickname";
	public final static String FRIEND_INFO_USERNAME = "username";
	public final static String FRIEND_IS_COMMON = "iscommon";
	public final static String TABLE_GROUP_FRIEND = "group_friend";
	public final static String GROUP_FRIEND_GROUP_ID = "group_id";
	public final static String GROUP_FRIEND_FRIEND_ID = "friend_id";
	public final static String GROUP_FRIEND_ACCOUNT = "account";
	public static final int CON_LABEL_ALL = 1001;
	public static final int CON_LABEL_NO = 1002;
	/**
	 * 消息id
	 */
	public final static String FIELD_PACKET_ID = "packet_id";

	public static final String TABLE_GROUP_CONSUMER_INFO = "consumer_group_info";
	public static final String GROUP_CONSUMER_INFO_ID = "id";
	public static final String GROUP_CONSUMER_INFO_ACCOUNT = "account";
	public static final String GROUP_CONSUMER_INFO_NAME = "groupname";
	public static final String GROUP_CONSUMER_INFO_GROUP_ID = "groupid";
	public static final String TABLE_MY_CONSUMER = "my_consumer";
	// 我的客户ID
	public static final String MY_CONSUMER_ID = "id";
	//归属者ID
	public static final String MY_CONSUMER_BELONG_ID = "belong_id";
	// 客户备注姓名
	public static final String MY_CONSUMER_REMARK = "remark";
	// 用户姓名
	public static final String MY_CONSUMER_NAME = "name";
	// 头像路径
	public static final String MY_CONSUMER_IMAGEURL = "imageurl";
	public static final String MY_CONSUMER_IMAGEPATH = "imagepath";
	public static final String MY_CONSUMER_EMAIL = "email";
	public static final String MY_CONSUMER_TEL = "tel";
	public static final String MY_CONSUMER_CELL_PHONE = "cell_phone";
	public static final String MY_CONSUMER_FAX = "fax";
	public static final String MY_CONSUMER_HOME_TEL = "hometel";
	public static final String MY_CONSUMER_HOME_ADD = "homeadd";
	public static final String MY_CONSUMER_LIVEPHOL = "livephol";
	public static final String MY_CONSUMER_JOP_TITLE = "job_title";
	public static final String MY_CONSUMER_COMPANY = "company";
	//公司地址
	public static final String MY_CONSUMER_COMPANY_ADDR = "company_address";
	public static final String MY_CONSUMER_DEPARTMENT= "department";
	public static final String MY_CONSUMER_WEB_SITE = "web_site";
	public static final String MY_CONSUMER_POSTCODE = "postcode";
	public static final String MY_CONSUMER_BIRTHDAY = "birthday";
	public static final String MY_CONSUMER_AIPIM = "aipim";
	public static final String MY_CONSUMER_IM = "im";
	public static final String MY_CONSUMER_GROUP_NAME = "group_name";
	public static final String MY_CONSUMER_LABEL = "label";
	//简拼
	public static final String MY_CONSUMER_SHORT_KEY_CHAR = "short_key_char";

	public static final String SCHEDULE_TYPE_ID = "id";
	public static final String SCHEDULE_TYPE_SERVER_ID = "schedule_id";
	public static final String SCHEDULE_TYPE_NAME = "schedule_type";
	public static final String SCHEDULE_TYPE_ACCOUNT = "schedule_type_account";

	public static final String SCHEDULE_TABLE_ID = "schedule_id";
	public static final String SCHEDULE_TABLE_TYPE = "schedule_type";
	public static final String SCHEDULE_TABLE_CREATOR = "schedule_creator";
	public static final String SCHEDULE_TABLE_SUBJECT = "schedule_subject";
	public static final String SCHEDULE_TABLE_ADDR = "schedule_addr";
	public static final String SCHEDULE_TABLE_START_TIME = "schedule_start_time";
	public static final String SCHEDULE_TABLE_END_TIME = "schedule_end_time";
	public static final String SCHEDULE_TABLE_REMIND_TIME= "schedule_remind_time";
	public static final String SCHEDULE_TABLE_MEMO = "schedule_memo";
	public static final String SCHEDULE_TABLE_IN_MEMBER = "schedule_in_member";

	public static final String ATTENDANCE_ID = "id";
	public static final String ATTENDANCE_LATLNG = "latlng";
	public static final String ATTENDANCE_ADDR= "addr";
	public static final String ATTENDANCE_MEMO = "memo";
	public static final String ATTENDANCE_TIME = "time";
	public static final String ATTENDANCE_TYPE_1 = "type";
	public static final String ATTENDANCE_NET_SNAPSHOT_PAHT = "net_snapshot_path";
	public static final String ATTENDANCE_LOCAL_SNAPSHOT_PATH= "local_snapshot_path";

	public static final String TABLE_MYCARD = "my_card";

	public static final int LIMIT_COUNT = 10;

	public static final String CALENDAR_ID = "id";
	public static final String CALENDAR_USERID = "userid";
	public static final String CALENDAR_COMPANIES = "companies";
	public static final String CALENDAR_TYPE = "type";
	public static final String CALENDAR_CATEGORIES = "categories";
	public static final String CALENDAR_SUBJECT = "subject";
	public static final String CALENDAR_LOACATION = "location";
	public static final String CALENDAR_DSTART = "dstart";
	public static final String CALENDAR_DSTART_TZ = "dstart_tz";
	public static final String CALENDAR_DEND = "dend";
	public static final String CALENDAR_DEND_TZ = "dend_tz";
	public static final String CALENDAR_DURATION = "duration";
	public static final String CALENDAR_ALL_DAY = "all_day";
	public static final String CALENDAR_REMINDER = "reminder";
	public static final String CALENDAR_REMINDER_TIME = "reminder_time";
	public static final String CALENDAR_REMINDER_TZ = "reminder_tz";
	public static final String CALENDAR_BODY = "body";
	public static final String CALENDAR_SENSITIVITY = "sensitivity";
	public static final String CALENDAR_COMPLETED = "completed";
	public static final String CALENDAR_PERCENT_COMPLETE = "percent_complete";
	public static final String CALENDAR_REC_TYPE = "rec_type";
	public static final String CALENDAR_REC_START_DATE_PATTERN = "rec_start_date_pattern";
	public static final String CALENDAR_REC_END_DATE_PATTERN = "rec_end_date_pattern";
	public static final String CALENDAR_REC_INSTANCE = "rec_instance";
	public static final String CALENDAR_REC_INTERVAL = "rec_interval";
	public static final String CALENDAR_REC_DAY_OF_MONTH = "rec_day_of_month";
	public static final String CALENDAR_REC_DAY_OF_WEEK_MASK = "rec_day_of_week_mask";
	public static final String CALENDAR_REC_OCCURRENCES = "rec_occurrences";
	public static final String CALENDAR_REC_NO_END_DATE = "rec_no_end_date";
	public static final String CALENDAR_REC_MONTH_OF_YEAR = "rec_month_of_year";
	public static final String CALENDAR_LAST_UPDATE = "last_update";
	public static final String CALENDAR_MEETING_STATUS = "meeting_status";
	public static final String CALENDAR_BUSY_STATUS = "busy_status";
	public static final String CALENDAR_MILEAGE = "mileage";
	public static final String CALENDAR_STATUS = "status";
	public static final String CALENDAR_IMPORTANCE = "importance";
	public static final String CALENDAR_SHARE = "share";
	public static final String CALENDAR_FOLDER = "folder";
	public static final String CALENDAR_SOUND_FILE = "reminder_sound_file";
	public static final String CALENDAR_REPLY_TIME = "reply_time";
	public static final String CALENDAR_REMINDER_REPEAT_COUNT = "reminder_repeat_count";
	public static final String CALENDAR_REMINDER_OPTIONS = "reminder_options";
	public static final String CALENDAR_ISCOMPLETE = "isComplete";
	public static final String CALENDAR_CALENDARMOD = "calendarMod";
	public static final String CALENDAR_BIRTHDAY = "birthday";


	/**
	 * All three delete methods below act only on this table.
	 */
	public static final String TABLE_MSG = "msg";

	public static final String TABLE_SCHEDULE = "schedule";
	public static final String TABLE_SCHEDULE_TYPE = "schedule_type";
	public static final String TABLE_ATTENDANCE = "attendance";

	/**
	 * Deletes the single msg row whose _id equals msg.getId(). It returns true only when at least
	 * one row was actually removed. A null msg, no matching row, or any exception gives false, and
	 * an exception has its stack trace printed.
	 */
	@Override
	public boolean deleteMsg(ImMsg msg) {
		boolean isDelete = false;
		try {
			if (msg != null) {
				// The id is bound as a string argument instead of being spliced into the SQL. For
				// example, an id of 42 is passed as "42" and compared with _id.
				String[] args = { String.valueOf(msg.getId()) };
				String where = FIELD_ID + "= ?";
				SQLiteDatabase dbWrite = coreDatabase.getWritableDatabase();
				// delete() returns the number of rows removed, which is what lets this method tell
				// a real deletion from a miss.
				int count = dbWrite.delete(TABLE_MSG, where, args);
				if (count > 0) {
					isDelete = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDelete;
	}

	/**
	 * Deletes every msg row whose user column equals id. A null or empty id deletes nothing and
	 * returns false. A true result means only that the statement ran without throwing, not that
	 * any row matched. Exceptions are swallowed silently and give false.
	 */
	@Override
	public boolean deleteMsgsByUserId(String id) {
		boolean isDelete = false;
		try {
			if (id != null && !id.equals("")) {
				String where = FIELD_USER + "=?";
				String selString = "delete from " + TABLE_MSG + " where "
						+ where;
				SQLiteDatabase dbWrite = coreDatabase.getWritableDatabase();
				// execSQL gives back no row count, which is why the result cannot tell zero
				// deleted rows from many. The id is still bound through the argument array rather
				// than concatenated into the SQL.
				dbWrite.execSQL(selString, new Object[] { id });
				isDelete = true;
			}
		} catch (Exception e) {
		}
		return isDelete;
	}

	/**
	 * Follows the same rules as deleteMsgsByUserId but is keyed on the groupid column. A null or
	 * empty groupid returns false. True only says that the statement ran, and exceptions are
	 * swallowed without a trace.
	 */
	@Override
	public boolean deleteMsgsByGroupId(String groupid) {
		boolean isDelete = false;
		try {
			if (groupid != null && !groupid.equals("")) {
				String where = FIELD_GROUPID + "=?";
				String selString = "delete from " + TABLE_MSG + " where "
						+ where;
				SQLiteDatabase dbWrite = coreDatabase.getWritableDatabase();
				dbWrite.execSQL(selString, new Object[] { groupid });
				isDelete = true;
			}
		} catch (Exception e) {
		}
		return isDelete;
	}

}
