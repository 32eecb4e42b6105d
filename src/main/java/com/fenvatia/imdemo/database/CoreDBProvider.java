/*
 * Stores and loads the app's local data in one SQLite database, reached through a lazily created
 * singleton and its CoreDatabase helper. The data covers chat messages, conversation sessions,
 * friends and group chats, schedules and schedule types, attendance records, consumers (contacts),
 * the user's own card, contact labels and label-to-contact maps. Chat rows are scoped by the
 * enterprise account and contact rows by the AIPIM account; both are read from
 * SharedPreferenceUtil on every call, so switching login changes what each query sees. Messages
 * share one wide row whose generic columns change meaning with attachmentType, so addMsg,
 * updateMsg and every message reader must change together. Many label methods close the helper
 * after each call, so each method fetches a fresh handle from coreDatabase instead of keeping one.
 */
package com.fenvatia.imdemo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.baidu.mapapi.model.LatLng;
import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.Approval;
import com.fenvatia.im.controller.Attendance;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.File;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.ICoreDBProvider;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.Image;
import com.fenvatia.im.controller.MyLocation;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.im.controller.Vcard;
import com.fenvatia.im.controller.Video;
import com.fenvatia.im.controller.VideoChatInviteMsg;
import com.fenvatia.im.controller.Voice;
import com.fenvatia.im.model.ChatRoomExtension;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.im.model.VerifyExtension;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.controller.consumer.model.ConsumerGroup;
import com.fenvatia.imdemo.controller.schedule.model.ScheduleType;
import com.fenvatia.imdemo.controller.vo.Session;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.TimeUtil;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jivesoftware.smack.packet.Message;

/**
 * Access to the local database: table and column names, message types and
 * helpers that delete chat messages by message id, user id or group id.
 */
public class CoreDBProvider implements ICoreDBProvider {
	/**
	 * File name and schema version handed to CoreDatabase when the singleton is built; every table
	 * named in this class lives in this one file.
	 */
	private final static String DB_NAME = "scan.db";
	private final static int DB_VERSION = 12;

	/**
	 * Kept from construction; the only later use is reading the "no label" string resource in
	 * addConLabelMap.
	 */
	private Context mContext;
	/**
	 * Holds the single instance that getInstance creates on first use and returns afterwards.
	 */
	private static CoreDBProvider coreDBProvider;
	/**
	 * All reads and writes go through this helper. Methods ask it for a readable or writable
	 * handle on each call instead of caching one, which matters because several label methods call
	 * close() on it when they finish.
	 */
	private CoreDatabase coreDatabase;

	/**
	 * Names of the label table and the label-to-contact map table; the label methods write these
	 * same names as string literals rather than through these fields.
	 */
	public final String CON_TB_LABEL = "t_con_label";
	public final String CON_TB_LABEL_CON_MAP = "t_label_con_map";

	/**
	 * Private, so instances come only from getInstance; the context is stored for resource lookups
	 * and passed to the helper together with the file name and version.
	 */
	private CoreDBProvider(Context context) {
		mContext = context;
		coreDatabase = new CoreDatabase(context, DB_NAME, null, DB_VERSION);
	}
	/**
	 * The first call builds the one CoreDBProvider, and with it its CoreDatabase, from
	 * IMApplication.context; every call returns that one.
	 */
	public static CoreDBProvider getInstance() {
		if (coreDBProvider == null) {
			coreDBProvider = new CoreDBProvider(
					IMApplication.context);
		}
		return coreDBProvider;
	}
	// 消息表
	public final static String FIELD_ID = "_id";
	public final static String FIELD_USER = "user"; // 用户 user
	public final static String FIELD_DATE = "date"; // 消息生成时间
	public final static String FIELD_ISSEND = "issend"; // 消息发送状态
	public final static String FIELD_BODY = "body"; // 消息内容
	public final static String FIELD_ATT_TYPE = "attachmentType";// 消息类型

	/**
	 * In the msg table these file-name and size columns are shared by all attachment types, and
	 * several types reuse them for unrelated values. For example, an Attendance keeps its id in
	 * localFileName1 and its "lat;lng" text in smalfilesize, and a Schedule keeps its member list
	 * in bigfilesize.
	 */
	public final static String FIELD_LOCALFILENAME1 = "localFileName1"; // 缩略图文件名
	public final static String FIELD_LOCALFILENAME2 = "localFileName2"; // 大图文件名
	public final static String FIELD_NETFILENAME1 = "netFileName1"; // 缩略图文件名
	public final static String FIELD_NETFILENAME2 = "netFileName2"; // 大图文件名

	public final static String FIELD_SMALLFILESIZE = "smalfilesize"; // 小图或者视频缩略图大小
	public final static String FIELD_BIGFILESIZE = "bigfilesize"; // 大图或者视频大图大小

	public final static String FIELD_STATUS = "status"; // 发送或接收状态
	public final static String FIELD_SUFFIX = "suffix";
	public final static String FIELD_ACCOUNT = "account";
	public final static String FIELD_GROUPID = "groupid";
	/**
	 * Generic slots whose meaning depends on attachmentType. Examples are the voice duration, a
	 * location's latitude, longitude and place name, the vcard text, the verify type, the
	 * video-chat id, nickname and message type, and the schedule and approval fields.
	 */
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
	 * These codes equal the literal attachmentType numbers that addMsg and updateMsg write and
	 * that the query switches decode. The methods use the literals, not these constants, so a
	 * renumbering has to be made in every writer and reader.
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
	 * The issend column follows the same 1 and 2 values: writers store 1 when isSend() is true and
	 * 2 otherwise. Readers treat only 1 as sent.
	 */
	private final static int STATUS_RECEIVE = 2;

	/**
	 * group_info holds one row per group per account, group_friend links a group_id to each
	 * member's friend_id, and friend_info holds contacts per account. queryGroupChats and
	 * getCommonGroupChats join all three to rebuild groups with their members.
	 */
	public final static String TABLE_GROUP_INFO = "group_info";
	public final static String GROUP_INFO_ID = "id";
	public final static String GROUP_INFO_ACCOUNT = "account";
	public final static String GROUP_INFO_NAME = "groupname";
	public final static String GROUP_INFO_USERID = "userid";
	public final static String GROUP_INFO_GROUP_ID = "groupid";
	/**
	 * iscommon is stored as the text of String.valueOf(boolean), so every reader compares it with
	 * the string "true".
	 */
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
	/**
	 * Reserved SERVER_LABEL_ID values in the label tables. The map methods insert 1001 for every
	 * mapped contact and add 1002 only when the contact has no labels, so 1001 gathers all
	 * contacts and 1002 the unlabelled ones; the code uses the literals, not these constants.
	 */
	public static final int CON_LABEL_ALL = 1001;
	public static final int CON_LABEL_NO = 1002;
	/**
	 * 消息id
	 */
	public final static String FIELD_PACKET_ID = "packet_id";

	/**
	 * Consumer groups, keyed by the AIPIM account rather than the enterprise chat account.
	 */
	public static final String TABLE_GROUP_CONSUMER_INFO = "consumer_group_info";
	public static final String GROUP_CONSUMER_INFO_ID = "id";
	public static final String GROUP_CONSUMER_INFO_ACCOUNT = "account";
	public static final String GROUP_CONSUMER_INFO_NAME = "groupname";
	public static final String GROUP_CONSUMER_INFO_GROUP_ID = "groupid";
	/**
	 * Consumers (contacts); belong_id holds the AIPIM account that owns the row, and every list
	 * query here filters on it.
	 */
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

	/**
	 * Columns of schedule_type. Lookups compare schedule_type_account with Upper() against an
	 * upper-cased argument, so the account's case does not matter.
	 */
	public static final String SCHEDULE_TYPE_ID = "id";
	public static final String SCHEDULE_TYPE_SERVER_ID = "schedule_id";
	public static final String SCHEDULE_TYPE_NAME = "schedule_type";
	public static final String SCHEDULE_TYPE_ACCOUNT = "schedule_type_account";

	/**
	 * queryAllScheule and queryScheduleByCreatorAndTime read schedule rows from select * by
	 * position: 0 id, 1 type, 2 subject, 3 start, 4 end, 5 addr, 6 memo, 7 members, 8 remind, 9
	 * creator. They depend on the result columns coming back in that order.
	 */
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

	/**
	 * Columns of the attendance table written by saveAttendance, where latlng is stored as the
	 * text "latitude;longitude".
	 */
	public static final String ATTENDANCE_ID = "id";
	public static final String ATTENDANCE_LATLNG = "latlng";
	public static final String ATTENDANCE_ADDR= "addr";
	public static final String ATTENDANCE_MEMO = "memo";
	public static final String ATTENDANCE_TIME = "time";
	public static final String ATTENDANCE_TYPE_1 = "type";
	public static final String ATTENDANCE_NET_SNAPSHOT_PAHT = "net_snapshot_path";
	public static final String ATTENDANCE_LOCAL_SNAPSHOT_PATH= "local_snapshot_path";

	/**
	 * Holds the user's own card, one per AIPIM account, matched through its aipim column.
	 */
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
	 * Chat messages. Each row carries the enterprise account that was current when it was written,
	 * and most message readers filter on it.
	 */
	public static final String TABLE_MSG = "msg";

	public static final String TABLE_SCHEDULE = "schedule";
	public static final String TABLE_SCHEDULE_TYPE = "schedule_type";
	public static final String TABLE_ATTENDANCE = "attendance";

	/**
	 * Deletes the row whose _id equals msg.getId(), the id that addMsg wrote back after its
	 * insert. Returns true only if at least one row went; a null message, an id that matches no
	 * row, or an exception (printed) all give false.
	 */
	@Override
	public boolean deleteMsg(ImMsg msg) {
		boolean isDelete = false;
		try {
			if (msg != null) {
				String[] args = { String.valueOf(msg.getId()) };
				String where = FIELD_ID + "= ?";
				SQLiteDatabase dbWrite = coreDatabase.getWritableDatabase();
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
	 * Deletes every msg row whose user column equals id, with no account filter. Because group
	 * messages store the sender's jid in user, that sender's group messages go too. Returns true
	 * once the statement runs, whatever the count; a null or empty id, or a swallowed exception,
	 * returns false.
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
				dbWrite.execSQL(selString, new Object[] { id });
				isDelete = true;
			}
		} catch (Exception e) {
		}
		return isDelete;
	}

	/**
	 * Deletes every msg row of one group chat, with no account filter. As in deleteMsgsByUserId,
	 * true means the statement ran; it does not mean any row matched.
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




	/**
	 * Inserts one message for the current enterprise account, mapping the attachment's fields onto
	 * the shared columns by type. It then writes the new row id back into data and stores the
	 * current time in preferences. A null message, a failed insert or any exception gives false.
	 */
	@Override
	public boolean addMsg(ImMsg data) {
		if(data == null){
			return false;
		}
		try {
			// Tagging each row with the logged-in enterprise account is what keeps queries for
			// another account from seeing it.
			String account = SharedPreferenceUtil
					.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			ContentValues values = new ContentValues();
			// 消息uid
			values.put("packet_id", data.getPacketId());
			// 所属用户
			values.put("account", account);
			values.put("groupid", data.getGroupid());
			// date is the local insert time in milliseconds, not the message's own timestamp.
			// queryMsg orders its pages by this value.
			values.put("date", System.currentTimeMillis());
			values.put("body", data.getBody());
			values.put("status", data.getStatus());
			if (data.isSend()) {
				values.put("issend", 1);
			} else {
				values.put("issend", 2);
			}
			// 判断是否是群聊消息
			if (data.getChatRoomExtension() != null) {
				// For group messages the user column gets the sender's jid from the chat-room
				// extension, so readers can rebuild the sender. For one-to-one messages it is the
				// conversation's peer.
				values.put("user", data.getChatRoomExtension()
						.getSenderJid());
			} else {
				values.put("user", data.getUser());
			}
			// Only the first matching instanceof branch runs. An attachment of any other type, or
			// none at all, leaves attachmentType unset, and the row holds only the text fields.
			Object att = data.getAttachment();
			// Attendance puts its id, address, memo, type and time into localFileName1/2,
			// netFileName1/2 and bigfilesize, and its file paths into data1/data2. The readers
			// parse the type and time back with Integer.valueOf and Long.valueOf.
			if (att instanceof Attendance) {
				values.put("attachmentType", 11);

				values.put("localFileName1",
						((Attendance) att).getId());
				values.put("localFileName2",
						((Attendance) att).getAddr());
				values.put("netFileName1",
						((Attendance) att).getMemo());
				values.put("netFileName2",
						((Attendance) att).getAttendanceType());
				values.put("bigfilesize",
						((Attendance) att).getTime());
				// The position is flattened to "latitude;longitude", for example 31.2 and 121.5
				// become "31.2;121.5", and readers split it on ';'. A null LatLng throws here, and
				// the whole add returns false.
				LatLng latlng = ((Attendance) att).getLatlng();
				values.put("smalfilesize", latlng.latitude
						+ ";" + latlng.longitude);
				values.put("data1",
						((Attendance) att).getFileLocalPath());
				values.put("data2",
						((Attendance) att).getFileNetPath());

			} else if (att instanceof Image) {
				// 存入数据库 消息内容类型
				values.put("attachmentType", 1);

				// The big image goes in slot 1 and the small one in slot 2, for both local and net
				// names, and the sizes go in bigfilesize and smalfilesize. Readers rely on this
				// exact order.
				values.put("localFileName1",
						((Image) att).getLocalBigImage());
				values.put("localFileName2",
						((Image) att).getLocalSmallImage());
				values.put("netFileName1",
						((Image) att).getNetBigImage());
				values.put("netFileName2",
						((Image) att).getNetSmallImage());
				values.put("bigfilesize",
						((Image) att).getBigImageSize());
				values.put("smalfilesize",
						((Image) att).getSmallImageSize());
			} else if (att instanceof Video) {
				values.put("attachmentType", 2);

				// Video uses only slot 1 for its local and net file, plus suffix and size. The
				// slot-2 columns stay empty.
				values.put("localFileName1",
						((Video) att).getLocalFile());
				values.put("netFileName1",
						((Video) att).getNetFile());
				values.put("suffix", ((Video) att).getSuffix());
				values.put("bigfilesize",
						((Video) att).getSize());
			} else if (att instanceof Voice) {
				values.put("attachmentType", 3);
				values.put("localFileName1",
						((Voice) att).getLocalFile());
				values.put("netFileName1",
						((Voice) att).getNetFile());
				values.put("suffix", ((Voice) att).getSuffix());
				values.put("bigfilesize",
						((Voice) att).getSize());
				// Voice stores its duration in data1, and the readers get it back with getInt.
				values.put("data1", ((Voice) att).getTime());

			} else if (att instanceof MyLocation) {
				values.put("attachmentType", 4);
				// Location uses only the data columns: latitude, longitude, then place name.
				// Readers read the first two back with getDouble.
				values.put("data1",
						((MyLocation) att).getLatitude());
				values.put("data2",
						((MyLocation) att).getLongitude());
				values.put("data3",
						((MyLocation) att).getPlaceName());

			} else if (att instanceof Vcard) {
				values.put("attachmentType", 5);

				values.put("data1",
						((Vcard) att).getVcardString());

			} else if (att instanceof VerifyExtension) {
				values.put("attachmentType", 6);
				values.put("data1",
						((VerifyExtension) att).getType());
			} else if (att instanceof File) {
				values.put("attachmentType", 7);
				// The file name is stored in suffix. Readers rebuild the File with its constructor
				// in the order net file, local file, suffix, size.
				values.put("localFileName1",
						((File) att).getLocalFile());
				values.put("netFileName1",
						((File) att).getNetFile());
				values.put("suffix", ((File)att).getFileName());
				values.put("bigfilesize",
						((File) att).getSize());
			} else if (att instanceof VideoChatInviteMsg) {
				// Only "refuse" and "end" invite messages are stored. Any other type returns true
				// with no row and no id set, and a null message type throws, giving false.
				if (((VideoChatInviteMsg) att).getMsg_Type().equals("refuse")
						|| ((VideoChatInviteMsg) att).getMsg_Type().equals(
								"end")) {
					values.put("attachmentType", 8);
					values.put("data1",
							((VideoChatInviteMsg) att).getId());
					values.put("data2",
							((VideoChatInviteMsg) att).getNickName());
					values.put("data3",
							((VideoChatInviteMsg) att).getMsg_Type());
					values.put("netFileName1",
							((VideoChatInviteMsg) att).getRoomId());
					values.put("netFileName2",
							((VideoChatInviteMsg) att).getTalktime());
				} else {

					return true;// 不统计
				}
			} else if (att instanceof Schedule) {
				// A schedule spreads its fields over the data, netFileName, localFileName and
				// suffix columns, in the same layout that queryMsg and queryUnSendMsg read back.
				values.put("attachmentType", 9);
				values.put("data1",
						((Schedule) att).getId());
				values.put("data2",
						((Schedule) att).getSubject());
				values.put("data3",
						((Schedule) att).getStartTime());
				values.put("netFileName1",
						((Schedule) att).getEndTime());
				values.put("netFileName2",
						((Schedule) att).getLocation());
				values.put("localFileName1",
						((Schedule) att).getScheduleType());
				values.put("localFileName2",
						((Schedule) att).getNote());
				values.put("suffix", 
						((Schedule) att).getRemindTime());
				// Members are flattened to "name,user;" each. For example, members A/a@x and B/b@x
				// give "A,a@x;B,b@x;". Readers split on ';' and then ',', so names and users must
				// not contain those characters.
				StringBuffer sb = new StringBuffer();
				for (FriendInfo fi : ((Schedule) att).getMembers()) {
					sb.append(fi.getName()).append(",")
							.append(fi.getUser()).append(";");
				}
				values.put("bigfilesize", sb.toString());
			} else if (att instanceof Approval) {
				// Approval fields are stored in the same column layout that the readers decode;
				// updateApprovalType later rewrites localFileName1 by matching data1 against the
				// event id.
				values.put("attachmentType", 10);
				
				values.put("data1",
						((Approval) att).getEventid());
				values.put("data2",
						((Approval) att).getTitle());
				values.put("data3",
						((Approval) att).getEventtype());
				values.put("netFileName1",
						((Approval) att).getUsername());
				values.put("netFileName2",
						((Approval) att).getAddtime());
				values.put("localFileName1",
						((Approval) att).getApprovalType());
				values.put("localFileName2",
						((Approval) att).getEventTypeName());
				values.put("suffix", 
						((Approval) att).getStatus());
				
			}
			SQLiteDatabase db = coreDatabase.getWritableDatabase();
			// SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so that
			// value is checked here.
			long id = db.insert("msg", null, values);
			if (id == -1) {
				return false;
			} else {
				// Writing the row id back lets deleteMsg and updateMsg address this row by _id
				// later.
				data.setId(id);
//				更新会话列表偏好设置
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				
				FenvatiaLog.d("entId=======>"+SharedPreferenceUtil
						.getStringValue(SharedPreferenceUtil.KEY_ENTID));
				SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil
						.getStringValue(SharedPreferenceUtil.KEY_ENTID), dateFormat.format(new Date()));
				return true;
			}
		} catch (Exception e) {
			// Any exception, including a null attachment field that a branch dereferences, is
			// printed and reported as false.
			e.printStackTrace();
			return false;
		}
	}
	
	
	// 更新最近聊天消息内容
			public void updateSessionLastMsgByUserId(String userid, String msg_content) {
				// Overwrites msg_content for the session with this user_id in every account, since
				// account is not in the clause. A null or empty userid, or a null content, does
				// nothing, and errors are swallowed.
				try {
					if (userid != null && !userid.equals("")&&msg_content!=null) {
						SQLiteDatabase db = coreDatabase.getWritableDatabase();
						String sql = "update session set msg_content=? where user_id=?";
						db.execSQL(sql, new Object[] { msg_content, userid });
					}
				} catch (Exception e) {
				}

			}
	
	/**
	 * Loads every message of the current enterprise account in table order and rebuilds
	 * attachments for types 1 to 7 and 11; types 8, 9 and 10 come back with no attachment. Any
	 * exception stops the read silently and returns the rows built so far. The cursor is closed in
	 * every case.
	 */
	public List<ImMsg> queryAllMsg() {
		List<ImMsg> result = new ArrayList<ImMsg>();
		Cursor cursor = null;
		try {
			String account = SharedPreferenceUtil
					.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String sqlStr = "select * from msg"
					+ " where account=?";
			SQLiteDatabase db = coreDatabase.getReadableDatabase();
			cursor = db.rawQuery(sqlStr, new String[] { account });
			if (null != cursor) {
				// Column indexes are looked up once before the loop, since they are the same for
				// every row of the cursor.
				int idIndex = cursor.getColumnIndex("_id");
				int userIndex = cursor.getColumnIndex("user");
				int groupidIndex = cursor
						.getColumnIndex("groupid");
				int dateIndex = cursor.getColumnIndex("date");
				int attTypeIndex = cursor
						.getColumnIndex("attachmentType");
				int bodyIndex = cursor.getColumnIndex("body");
				int netFileName1Index = cursor
						.getColumnIndex("netFileName1");
				int netFileName2Index = cursor
						.getColumnIndex("netFileName2");
				int localFileName1Index = cursor
						.getColumnIndex("localFileName1");
				int localFileName2Index = cursor
						.getColumnIndex("localFileName2");
				int suffixIndex = cursor
						.getColumnIndex("suffix");
				int bigFileSizeIndex = cursor
						.getColumnIndex("bigfilesize");
				int smallFileSizeIndex = cursor
						.getColumnIndex("smalfilesize");
				int statusIndex = cursor
						.getColumnIndex("status");
				int issendIndex = cursor
				.getColumnIndex("issend");
				int dataIndex1 = cursor.getColumnIndex("data1");
				int dataIndex2 = cursor.getColumnIndex("data2");
				int dataIndex3 = cursor.getColumnIndex("data3");

				while (cursor.moveToNext()) {
					ImMsg tmp = new ImMsg();
					tmp.setId(cursor.getLong(idIndex));
					tmp.setGroupid(cursor.getString(groupidIndex));
					tmp.setUser(cursor.getString(userIndex));
					// Only issend 1 means sent; 2, or any other value, reads as received.
					tmp.setSend(cursor.getInt(issendIndex)==1);

					tmp.setDate(cursor.getLong(dateIndex));
					tmp.setBody(cursor.getString(bodyIndex));
					tmp.setStatus(cursor.getInt(statusIndex));
					switch (cursor.getInt(attTypeIndex)) {
					case 1:
						Image image = new Image();
						image.setBigImageSize(cursor.getString(bigFileSizeIndex));
						image.setSmallImageSize(cursor.getString(smallFileSizeIndex));
						image.setLocalBigImage(cursor.getString(localFileName1Index));
						image.setLocalSmallImage(cursor.getString(localFileName2Index));
						image.setNetBigImage(cursor.getString(netFileName1Index));
						image.setNetSmallImage(cursor.getString(netFileName2Index));
						image.setSuffix(cursor.getString(suffixIndex));
						tmp.setAttachment(image);
						break;
					case 2:
						Video video = new Video();
						video.setLocalFile(cursor.getString(localFileName1Index));
						video.setNetFile(cursor.getString(netFileName1Index));
						video.setSize(cursor.getString(bigFileSizeIndex));
						video.setSuffix(cursor.getString(suffixIndex));
						tmp.setAttachment(video);
						break;
					case 3:
						Voice voice = new Voice();
						voice.setLocalFile(cursor.getString(localFileName1Index));
						voice.setNetFile(cursor.getString(netFileName1Index));
						voice.setSize(cursor.getString(bigFileSizeIndex));
						voice.setSuffix(cursor.getString(suffixIndex));
						voice.setTime(cursor.getInt(dataIndex1));
						tmp.setAttachment(voice);
						break;
					case 4:
						MyLocation location = new MyLocation(
								cursor.getDouble(dataIndex1),cursor.getDouble(dataIndex2),
								cursor.getString(dataIndex3));
						tmp.setAttachment(location);
						break;
					case 5:
						Vcard vcard = new Vcard(cursor.getString(dataIndex1));
						tmp.setAttachment(vcard);
						break;
					case 6:
						VerifyExtension verifyExtension = new VerifyExtension();
						verifyExtension.setType(cursor.getString(dataIndex1));
						tmp.setAttachment(verifyExtension);
						tmp.setStatus(cursor.getInt(statusIndex));
						break;
					case 7:
						File file = new File(cursor.getString(netFileName1Index),
								cursor.getString(localFileName1Index),
								cursor.getString(suffixIndex),
								cursor.getString(bigFileSizeIndex));
						tmp.setAttachment(file);
						break;
					// Attendance is parsed back from text. netFileName2 goes through
					// Integer.valueOf, bigfilesize through Long.valueOf, and smalfilesize is split
					// on ';' into latitude and longitude. A row missing any of these throws, which
					// ends the whole read with a shorter list.
					case 11:
						Attendance attendance = new Attendance();
						attendance.setAddr(cursor.getString(localFileName2Index));
						attendance.setAttendanceType(Integer.valueOf(cursor.getString(netFileName2Index)));
						attendance.setId(cursor.getString(localFileName1Index));
						
						String[] latLngStr = cursor.getString(smallFileSizeIndex).split(";");
						
						attendance.setLatlng(new LatLng(Double.valueOf(latLngStr[0]), Double.valueOf(latLngStr[1])));
						attendance.setMemo(cursor.getString(netFileName1Index));
						attendance.setTime(Long.valueOf(cursor.getString(bigFileSizeIndex)));
						attendance.setFileLocalPath(cursor.getString(dataIndex1));
						attendance.setFileNetPath(cursor.getString(dataIndex2));
						tmp.setAttachment(attendance);
						break;
					default:
						break;
					}
					result.add(tmp);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 通过msg主键查询msg
	 * 
	 * @param imMsgDatabaseId
	 */
	public ImMsg queryMsg(String imMsgDatabaseId) {
		// Returns the row with this _id as an ImMsg, with no account filter. When no row matches
		// or reading fails, it returns a fresh empty ImMsg instead of null, so callers must check
		// the id or body rather than test for null.
		ImMsg result = new ImMsg();
		Cursor cursor = null;
		try {
			String sqlStr = "select * from msg"
					+ " where _id = ?";
			SQLiteDatabase db = coreDatabase.getReadableDatabase();
			cursor = db.rawQuery(sqlStr, new String[] { imMsgDatabaseId });
			// moveToFirst is false when no row matches, which leaves result as the empty ImMsg
			// built above.
			if (cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex("_id");
				int userIndex = cursor.getColumnIndex("user");
				int groupidIndex = cursor
						.getColumnIndex("groupid");
				int dateIndex = cursor.getColumnIndex("date");
				int attTypeIndex = cursor
						.getColumnIndex("attachmentType");
				int bodyIndex = cursor.getColumnIndex("body");
				int netFileName1Index = cursor
						.getColumnIndex("netFileName1");
				int netFileName2Index = cursor
						.getColumnIndex("netFileName2");
				int localFileName1Index = cursor
						.getColumnIndex("localFileName1");
				int localFileName2Index = cursor
						.getColumnIndex("localFileName2");
				int suffixIndex = cursor
						.getColumnIndex("suffix");
				int bigFileSizeIndex = cursor
						.getColumnIndex("bigfilesize");
				int smallFileSizeIndex = cursor
						.getColumnIndex("smalfilesize");
				int statusIndex = cursor
						.getColumnIndex("status");
				int issendIndex = cursor
				.getColumnIndex("issend");
				int dataIndex1 = cursor.getColumnIndex("data1");
				int dataIndex2 = cursor.getColumnIndex("data2");
				int dataIndex3 = cursor.getColumnIndex("data3");
				
				ImMsg tmp = new ImMsg();
				tmp.setId(cursor.getLong(idIndex));
				tmp.setGroupid(cursor.getString(groupidIndex));
				tmp.setUser(cursor.getString(userIndex));
				tmp.setSend(cursor.getInt(issendIndex)==1);
				tmp.setDate(cursor.getLong(dateIndex));
				
				tmp.setBody(cursor.getString(bodyIndex));
				tmp.setStatus(cursor.getInt(statusIndex));
				// 群聊消息补上发送者与群名信息
				if (tmp.getGroupid() != null) {
					ChatRoomExtension cre = new ChatRoomExtension();
					cre.setSenderJid(cursor.getString(userIndex));
					for (FriendInfo f : MainActivity.friendsInfos) {
						if (f.getUser() != null
								&& cursor.getString(userIndex)
										.equals(f.getUser())) {
							cre.setSenderName(f.getName());
							break;
						}
						cre.setSenderName(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME));
					}
					// This costs one extra group_info query per group row; an unknown group id
					// gives an empty room name.
					String groupName = queryGroupChatNameByGroupId(tmp.getGroupid());
					cre.setChatRoomName(groupName);
					tmp.setChatRoomExtension(cre);
				}

				// The decoding is the same as in queryAllMsg; types 8, 9 and 10 are not rebuilt
				// here either.
				switch (cursor.getInt(attTypeIndex)) {
				case 1:
					Image image = new Image();
					image.setBigImageSize(cursor.getString(bigFileSizeIndex));
					image.setSmallImageSize(cursor.getString(smallFileSizeIndex));
					image.setLocalBigImage(cursor.getString(localFileName1Index));
					image.setLocalSmallImage(cursor.getString(localFileName2Index));
					image.setNetBigImage(cursor.getString(netFileName1Index));
					image.setNetSmallImage(cursor.getString(netFileName2Index));
					image.setSuffix(cursor.getString(suffixIndex));
					tmp.setAttachment(image);
					break;
				case 2:
					Video video = new Video();
					video.setLocalFile(cursor.getString(localFileName1Index));
					video.setNetFile(cursor.getString(netFileName1Index));
					video.setSize(cursor.getString(bigFileSizeIndex));
					video.setSuffix(cursor.getString(suffixIndex));
					tmp.setAttachment(video);
					break;
				case 3:
					Voice voice = new Voice();
					voice.setLocalFile(cursor.getString(localFileName1Index));
					voice.setNetFile(cursor.getString(netFileName1Index));
					voice.setSize(cursor.getString(bigFileSizeIndex));
					voice.setSuffix(cursor.getString(suffixIndex));
					voice.setTime(cursor.getInt(dataIndex1));
					tmp.setAttachment(voice);
					break;
				case 4:
					MyLocation location = new MyLocation(
							cursor.getDouble(dataIndex1),cursor.getDouble(dataIndex2),
							cursor.getString(dataIndex3));
					tmp.setAttachment(location);
					break;
				case 5:
					Vcard vcard = new Vcard(cursor.getString(dataIndex1));
					tmp.setAttachment(vcard);
					break;
				case 6:	
					VerifyExtension verifyExtension = new VerifyExtension();
					verifyExtension.setType(cursor.getString(dataIndex1));
					tmp.setAttachment(verifyExtension);
					tmp.setStatus(cursor.getInt(statusIndex));
					break;
				case 7:
					File file = new File(cursor.getString(netFileName1Index),
							cursor.getString(localFileName1Index),
							cursor.getString(suffixIndex),
							cursor.getString(bigFileSizeIndex));
					tmp.setAttachment(file);
					break;
				case 11:
					Attendance attendance = new Attendance();
					attendance.setAddr(cursor.getString(localFileName2Index));
					attendance.setAttendanceType(Integer.valueOf(cursor.getString(netFileName2Index)));
					attendance.setId(cursor.getString(localFileName1Index));
					
					String[] latLngStr = cursor.getString(smallFileSizeIndex).split(";");
					
					attendance.setLatlng(new LatLng(Double.valueOf(latLngStr[0]), Double.valueOf(latLngStr[1])));
					attendance.setMemo(cursor.getString(netFileName1Index));
					attendance.setTime(Long.valueOf(cursor.getString(bigFileSizeIndex)));
					attendance.setFileLocalPath(cursor.getString(dataIndex1));
					attendance.setFileNetPath(cursor.getString(dataIndex2));
					tmp.setAttachment(attendance);
					break;
				default:
					break;
				}
				result = tmp;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}




	/**
	 * Returns one page of a conversation, oldest first. Rows are fetched newest first with the
	 * offset start and the count limit, then each kept row is inserted at index 0, which reverses
	 * the page. For example, with 25 rows, start 0 and limit 10 give the newest 10 in time order,
	 * and start 10 gives the 10 before those.
	 */
	@Override
	public List<ImMsg> queryMsg(String jid, int start, int limit) {
		ArrayList<ImMsg> list = new ArrayList<ImMsg>();
		Cursor cursor = null;
		String where = null;
		try {
			// SQLite reads "limit a,b" as offset a and count b. It is appended to the order-by
			// argument because the seven-argument query() used here has no separate limit
			// parameter.
			String limitStr = " limit " + start + "," + (limit);
			// A null or empty jid returns the empty list without querying.
			if (StringUtil.isEmpty(jid))
				return list;

			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			// a jid holds '@'; anything else is a group id
			if (jid.contains("@")) {
				where = "account = ? AND user = ? AND groupid is null";
			} else {
				where = "account = ? AND groupid = ?";
			}
			// String.valueOf turns a missing account into the text "null", so the query binds that
			// string instead of a null argument.
			String[] whereArgs = new String[] { String.valueOf(account), jid };
			cursor = coreDatabase.getReadableDatabase().query("msg",
					new String[] { "_id", "user", "groupid", "date", 
					"attachmentType", "body", "netFileName1",
					"netFileName2", "localFileName1", 
					"localFileName2", "suffix",
					"bigfilesize",
					"issend", "smalfilesize", "status",
					"data1", "data2", "data3", "packet_id" }, where, whereArgs, null, null,
					"date desc" + limitStr);

			if (cursor == null)
				return list;
			// Column indexes follow the explicit projection above; packet_id is included so the
			// duplicate check below can compare it.
			int primaryKeyIndex = cursor.getColumnIndex("_id");
			int userIndex = cursor.getColumnIndex("user");
			int groupIdIndex = cursor.getColumnIndex("groupid");
			int dateIndex = cursor.getColumnIndex("date");
			int attachmentIndex = cursor.getColumnIndex("attachmentType");
			int bodyIndex = cursor.getColumnIndex("body");
			int netFileIndex1 = cursor.getColumnIndex("netFileName1");
			int netFileIndex2 = cursor.getColumnIndex("netFileName2");
			int localFileIndex1 = cursor.getColumnIndex("localFileName1");
			int localFileIndex2 = cursor.getColumnIndex("localFileName2");
			int sufFixIndex = cursor.getColumnIndex("suffix");
			int bigFileSizeIndex = cursor.getColumnIndex("bigfilesize");
			int smalFileSizeIndex = cursor.getColumnIndex("smalfilesize");
			int statusIndex = cursor.getColumnIndex("status");
			int isSendIndex = cursor.getColumnIndex("issend");
			int data1Index = cursor.getColumnIndex("data1");
			int data2Index = cursor.getColumnIndex("data2");
			int data3Index = cursor.getColumnIndex("data3");
			int packetIdIndex = cursor.getColumnIndex("packet_id");
			
			while (cursor.moveToNext()) {
				ImMsg msg = new ImMsg();
				msg.setPacketId(cursor.getString(packetIdIndex));
				msg.setId(cursor.getLong(primaryKeyIndex));
				msg.setGroupid(cursor.getString(groupIdIndex));
				msg.setUser(cursor.getString(userIndex));
				msg.setSend(cursor.getInt(isSendIndex) == 1 ? true : false);
				msg.setDate(cursor.getLong(dateIndex));
				msg.setBody(cursor.getString(bodyIndex));
				msg.setStatus(cursor.getInt(statusIndex));
				// Group rows get the same sender and room rebuild as in queryMsg by id: the sender
				// name ends as a matching friend's name or the user's own nickname, and the room
				// name comes from group_info.
				if(msg.getGroupid() != null){
					ChatRoomExtension extension = new ChatRoomExtension();
					extension.setSenderJid(cursor.getString(userIndex));
					Iterator<FriendInfo> iterator = MainActivity.friendsInfos.iterator();
					while (iterator.hasNext()) {
						FriendInfo info = iterator.next();
						if (info.getUser() != null && cursor.getString(userIndex).equals(info.getUser())) {
							extension.setSenderName(info.getName());
							break;
						}
						extension.setSenderName(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME));
					}
					String groupName = queryGroupChatNameByGroupId(msg.getGroupid());
					extension.setChatRoomName(groupName);
					msg.setChatRoomExtension(extension);
				}
				switch (cursor.getInt(attachmentIndex)) {
				case 1:

					Image image = new Image();

					image.setBigImageSize(cursor.getString(bigFileSizeIndex));
					image.setSmallImageSize(cursor.getString(smalFileSizeIndex));
					image.setLocalBigImage(cursor
							.getString(localFileIndex1));
					image.setLocalSmallImage(cursor
							.getString(localFileIndex2));
					image.setNetBigImage(cursor
							.getString(netFileIndex1));
					image.setNetSmallImage(cursor
							.getString(netFileIndex2));
					image.setSuffix(cursor.getString(sufFixIndex));
					msg.setAttachment(image);
					break;
				case 2:
					Video video = new Video();
					video.setLocalFile(cursor
							.getString(localFileIndex1));
					video.setNetFile(cursor.getString(netFileIndex1));
					video.setSize(cursor.getString(bigFileSizeIndex));
					video.setSuffix(cursor.getString(sufFixIndex));
					msg.setAttachment(video);
					break;

				case 3:
					Voice voice = new Voice();
					voice.setLocalFile(cursor
							.getString(localFileIndex1));
					voice.setNetFile(cursor.getString(netFileIndex1));
					voice.setSize(cursor.getString(bigFileSizeIndex));
					voice.setSuffix(cursor.getString(sufFixIndex));
					voice.setTime(cursor.getInt(data1Index));
					msg.setAttachment(voice);
					break;
				case 4:
					MyLocation location = new MyLocation(
							cursor.getDouble(data1Index),
							cursor.getDouble(data2Index),
							cursor.getString(data3Index));
					msg.setAttachment(location);
					break;
				case 5:
					Vcard card = new Vcard(cursor.getString(data1Index));
					msg.setAttachment(card);
					break;
				case 6:
					VerifyExtension verifyExtension = new VerifyExtension();
					verifyExtension.setType(cursor.getString(data1Index));
					msg.setAttachment(verifyExtension);
					msg.setStatus(cursor.getInt(statusIndex));
				break;
				case 7:
					File file = new File(cursor.getString(netFileIndex1), cursor.getString(localFileIndex1),  
							cursor.getString(sufFixIndex), cursor.getString(bigFileSizeIndex));
					msg.setAttachment(file);
					break;
				// Type 8 rows other than "refuse" or "end" are skipped by continue, before the
				// duplicate check and the add, so a page can hold fewer than limit messages.
				case 8:
					VideoChatInviteMsg mVideoChatInviteMsg = new VideoChatInviteMsg();
					// only refused or ended video chats are listed; other invites are skipped
					if(!cursor.getString(data3Index).equals("refuse") && !cursor.getString(data3Index).equals("end")){
						continue;
					}
					mVideoChatInviteMsg.setId(cursor.getString(data1Index));
					mVideoChatInviteMsg.setNickName(cursor.getString(data2Index));
					mVideoChatInviteMsg.setMsg_Type(cursor.getString(data3Index));
					mVideoChatInviteMsg.setRoomId(cursor.getString(netFileIndex1));
					mVideoChatInviteMsg.setTalktime(cursor.getString(netFileIndex2));
					msg.setAttachment(mVideoChatInviteMsg);
					break;
				case 9:
					Schedule mSchedule = new Schedule();
					mSchedule.setId(cursor.getString(data1Index));
					mSchedule.setSubject(cursor.getString(data2Index));
					mSchedule.setStartTime(cursor.getString(data3Index));
					mSchedule.setEndTime(cursor.getString(netFileIndex1));
					mSchedule.setLocation(cursor.getString(netFileIndex2));
					mSchedule.setScheduleType(cursor.getString(localFileIndex1));
					mSchedule.setRemindTime(cursor.getString(sufFixIndex));
					mSchedule.setNote(cursor.getString(localFileIndex2));
					// Splits "name,user;name,user;" back into FriendInfo objects. A trailing ';'
					// adds no empty part, since String.split drops trailing empty strings. An
					// empty member column yields one empty part, whose s[1] throws and ends the
					// page through the catch.
					String[] infos = cursor.getString(bigFileSizeIndex).split(";");
					if(infos.length>0){
						for (String info : infos) {
							FriendInfo fi = new FriendInfo();
							String[] s = info.split(",");
							fi.setName(s[0]);
							fi.setUser(s[1]);
							mSchedule.getMembers().add(fi);
						}
					}
					msg.setAttachment(mSchedule);
					break;
				case 10:
			        Approval mApproval = new Approval();
			        mApproval.setEventid(cursor.getString(data1Index));
			        mApproval.setTitle(cursor.getString(data2Index));
			        mApproval.setEventtype(cursor.getString(data3Index));
			        mApproval.setUsername(cursor.getString(netFileIndex1));
			        mApproval.setAddtime(cursor.getString(netFileIndex2));
			        mApproval.setApprovalType(cursor.getString(localFileIndex1));
			        mApproval.setEventTypeName(cursor.getString(localFileIndex2));
			        mApproval.setStatus(cursor.getString(sufFixIndex));
					msg.setAttachment(mApproval);
					break;
				// Attendance is parsed exactly as in queryAllMsg, including the ';' split of the
				// coordinates.
				case 11:
					Attendance mAttendance = new Attendance();
					mAttendance.setAddr(cursor.getString(localFileIndex2));
					mAttendance.setAttendanceType(Integer.valueOf(cursor.getString(netFileIndex2)));
					mAttendance.setId(cursor.getString(localFileIndex1));
					String[] latLngStr = cursor.getString(smalFileSizeIndex).split(";");
					mAttendance.setLatlng(new LatLng(Double.valueOf(latLngStr[0]), Double.valueOf(latLngStr[1])));
					mAttendance.setMemo(cursor.getString(netFileIndex1));
					mAttendance.setTime(Long.valueOf(cursor.getString(bigFileSizeIndex)));
					mAttendance.setFileLocalPath(cursor.getString(data1Index));
					mAttendance.setFileNetPath(cursor.getString(data2Index));
					msg.setAttachment(mAttendance);
					break;
				} 
				// A row is dropped when its packet_id matches one already kept. Rows arrive newest
				// first, so the newest copy of a duplicate survives. Rows with a null packet_id
				// are never treated as duplicates.
				boolean hasSame = false;
				if(list != null){
					for (ImMsg ms : list) {
						if(msg.getPacketId() != null && msg.getPacketId().equals(ms.getPacketId())){
							hasSame = true;
							break;
						}
					}
				}
				if(!hasSame)
					list.add(0,msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}


	/**
	 * Counts the rows of a conversation with the same account and '@' test as queryMsg, where a
	 * jid with '@' means a one-to-one chat and anything else a group id. It counts every matching
	 * row, including the type-8 rows that queryMsg skips. A null jid throws inside the try and
	 * gives 0.
	 */
	public int queryMsgCount(String jid) {


		Cursor cursor = null;
		String where = null;
		try { 
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			if (jid.contains("@")) {
				where = "account = ? AND user = ? AND groupid is null";
			} else {
				where = "account = ? AND groupid = ?";
			}
			String[] whereArgs = new String[] { String.valueOf(account), jid };
			cursor = coreDatabase.getReadableDatabase().query("msg",
					new String[] { "user", "groupid", "date", 
					"attachmentType", "body", "netFileName1",
					"netFileName2", "localFileName1", 
					"localFileName2", "suffix", "bigfilesize",
					"issend", "smalfilesize", "status",
					"data1", "data2", "data3" }, where, whereArgs, null, null, null);
			
			
			if (cursor == null)
				return 0;
			
			// getCount runs before the finally block closes the cursor, so the count is taken
			// while the cursor is still open.
			return cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	

	/**
	 * Rewrites the row with _id imm.getId() using addMsg's column mapping, and sets date to now
	 * only when isUpdateTime is true. Columns the new mapping does not put keep their stored
	 * values. Unlike addMsg, it stores a VideoChatInviteMsg of any type.
	 */
	@Override
	public boolean updateMsg(ImMsg imm, boolean isUpdateTime) {
		try {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String where = "_id= ?";
			String[] whereArgs = new String[] { String.valueOf(imm.getId()) };
			ContentValues values = new ContentValues();
			values.put("packet_id", imm.getPacketId());
			values.put("account", account);
			// As in addMsg, a group message keeps the sender jid in user instead of the peer.
			if(imm.getChatRoomExtension() != null)
				values.put("user", imm.getChatRoomExtension().getSenderJid());
			else
				values.put("user", imm.getUser());

			if(isUpdateTime)
				values.put("date", System.currentTimeMillis()); 
			values.put("groupid", imm.getGroupid());
			values.put("body", imm.getBody());
			values.put("status", imm.getStatus());
			if (imm.isSend()) {
				values.put("issend", 1);
			} else {
				values.put("issend", 2);
			}
			Object obj = imm.getAttachment();
			if (obj instanceof Image) {
				values.put("attachmentType", 1);
				values.put("localFileName1", ((Image) obj).getLocalBigImage());
				values.put("localFileName2", ((Image) obj).getLocalSmallImage());
				values.put("netFileName1", ((Image) obj).getNetBigImage());
				values.put("netFileName2", ((Image) obj).getNetSmallImage());
				values.put("bigfilesize", ((Image) obj).getBigImageSize());
				values.put("smalfilesize", ((Image) obj).getSmallImageSize());
			} else if(obj instanceof Attendance){
				values.put("attachmentType", 11);
				values.put("localFileName1", ((Attendance) obj).getId());
				values.put("localFileName2", ((Attendance) obj).getAddr());
				values.put("netFileName1", ((Attendance) obj).getMemo());
				values.put("netFileName2", ((Attendance) obj).getAttendanceType());
				values.put("bigfilesize", ((Attendance) obj).getTime());
				LatLng latlng = ((Attendance) obj).getLatlng();
				values.put("smalfilesize", latlng.latitude + ";"+latlng.longitude);
				values.put("data1", ((Attendance) obj).getFileLocalPath());
				values.put("data2", ((Attendance) obj).getFileNetPath());
			} else if (obj instanceof Video) {
				values.put("attachmentType", 2);
				values.put("localFileName1", ((Video) obj)
						.getLocalFile());
				values.put("netFileName1", ((Video) obj)
						.getNetFile());
				values.put("suffix", ((Video) obj).getSuffix());
				values.put("bigfilesize", ((Video) obj).getSize());

			} else if (obj instanceof Voice) {
				values.put("attachmentType", 3);
				values.put("localFileName1", ((Voice) obj)
						.getLocalFile());
				values.put("netFileName1", ((Voice) obj)
						.getNetFile());
				values.put("suffix", ((Voice) obj).getSuffix());
				values.put("bigfilesize", ((Voice) obj).getSize());
				values.put("data1", ((Voice) obj).getTime());

			} else if (obj instanceof MyLocation) {
				values.put("attachmentType", 4);
				values.put("data1", ((MyLocation) obj)
						.getLatitude());
				values.put("data2", ((MyLocation) obj)
						.getLongitude());
				values.put("data3", ((MyLocation) obj)
						.getPlaceName());
			} else if (obj instanceof Vcard) {
				values.put("attachmentType", 5);
				values.put("data1", ((Vcard) obj)
						.getVcardString());
			} else if (obj instanceof VerifyExtension) {
				values.put("attachmentType", 6);
				values.put("data1", ((VerifyExtension) obj)
						.getType());
			} else if (obj instanceof File) {
				values.put("attachmentType", 7);
				values.put("localFileName1", ((File) obj)
						.getLocalFile());
				values.put("netFileName1", ((File) obj)
						.getNetFile());
				values.put("suffix", ((File) obj).getFileName());
				values.put("bigfilesize", ((File) obj).getSize());
			} else if(obj instanceof VideoChatInviteMsg){
				values.put("attachmentType", 8);
				values.put("data1", ((VideoChatInviteMsg) obj).getId());
				values.put("data2", ((VideoChatInviteMsg) obj).getNickName());
				values.put("data3", ((VideoChatInviteMsg) obj).getMsg_Type());
				values.put("netFileName1", ((VideoChatInviteMsg) obj).getRoomId());
				values.put("netFileName2", ((VideoChatInviteMsg) obj).getTalktime());
			} else if(obj instanceof Schedule){
				values.put("attachmentType", 9);
				values.put("data1", ((Schedule) obj).getId());
				values.put("data2", ((Schedule) obj).getSubject());
				values.put("data3", ((Schedule) obj).getStartTime());
				values.put("netFileName1", ((Schedule) obj).getEndTime());
				values.put("netFileName2", ((Schedule) obj).getLocation());
				values.put("localFileName1", ((Schedule) obj).getScheduleType());
				values.put("localFileName2", ((Schedule) obj).getNote());
				values.put("suffix", ((Schedule) obj).getRemindTime());
				// members are stored as "name,user;name,user;..."
				StringBuffer sb = new StringBuffer();
				for (FriendInfo info : ((Schedule) obj).getMembers()) {
					sb.append(info.getName()).append(",").append(info.getUser()).append(";");
				}
				values.put("bigfilesize", sb.toString());
			}else if(obj instanceof Approval){
				values.put("attachmentType", 10);
				values.put("data1", ((Approval) obj).getEventid());
				values.put("data2", ((Approval) obj).getTitle());
				values.put("data3", ((Approval) obj).getEventtype());
				values.put("netFileName1", ((Approval) obj).getUsername());
				values.put("netFileName2", ((Approval) obj).getAddtime());
				values.put("localFileName1", ((Approval) obj).getApprovalType());
				values.put("localFileName2", ((Approval) obj).getEventTypeName());
				values.put("suffix", ((Approval) obj).getStatus());
			}
			// update returns the number of rows changed, so this is true even when no row matched;
			// only an exception, printed above, gives false.
			return coreDatabase.getWritableDatabase().update("msg", values, where, whereArgs)!=-1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * 根据接收到的消息更新或插入Session
	 * 
	 * @param msg
	 * @return Session
	 */
	private Session updateOrCreateSession1(ImMsg msg) {
		// Behaves like updateOrCreateSession, except that it returns an empty Session at once when
		// the message has no user.
		Session session = new Session();
		Cursor c = null;
		try {
            String account = SharedPreferenceUtil
                    .getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			if  (StringUtil.isEmpty(msg.getUser())) return session;
			String where = "user_id = ? AND account = ?";
			String[] whereArgs;
			if (!StringUtil.isEmpty(msg.getGroupid())) {
				whereArgs = new String[] { msg.getGroupid(), String.valueOf(account) };
			} else {
				whereArgs = new String[] { msg.getUser(), String.valueOf(account) };
			}
			c = coreDatabase.getReadableDatabase().query("session", null, where, whereArgs, null, null, null);
			if (c != null && c.getCount() != 0) {
				if (c.moveToFirst()) {
					session.setUser_id(c.getString(c.getColumnIndex("user_id")));
					session.setLastMsgContent(msg.getBody());
					if (msg.getStatus() == 8) {
						int unReadCount = c.getInt(c.getColumnIndex("unread_count"));
						session.setUnReadCount(unReadCount + 1);
					}
					session.setName(msg.getUserName());
					session.setTime(msg.getDate());
					updateSession(session);
				}
			} else {
				createSession(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return session;
	}
	
	/**
	 * 根据接收到的消息更新或插入Session
	 * 
	 * @param msg
	 * @return Session
	 */
	public Session updateOrCreateSession(ImMsg msg) {
		// Finds the session for this message under the current account, keyed by the group id for
		// group chats and by the user otherwise. If a row exists, it fills a Session with the new
		// content, name and time and saves it with updateSession; if not, it inserts one through
		// createSession. Only the update path fills the returned Session; after a create it comes
		// back empty.
		Session session = new Session();
		Cursor c = null;
		try {
            String account = SharedPreferenceUtil
                    .getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String where = "user_id = ? AND account = ?";
			String[] whereArgs;
			if (!StringUtil.isEmpty(msg.getGroupid())) {
				whereArgs = new String[] { msg.getGroupid(), String.valueOf(account) };
			} else {
				// String.valueOf turns a null user into "null" for the lookup, but createSession
				// still stores the actual getUser() value.
				whereArgs = new String[] { String.valueOf(msg.getUser()), String.valueOf(account) };
			}
			c = coreDatabase.getReadableDatabase().query("session", null, where, whereArgs, null, null, null);
			if (c != null && c.getCount() != 0) {
				if (c.moveToFirst()) {
					session.setUser_id(c.getString(c.getColumnIndex("user_id")));
					session.setLastMsgContent(msg.getBody());
					// Only a message with status 8 carries the unread count forward, for example a
					// stored 2 becomes 3. For any other status, updateSession writes the new
					// Session's own unread value rather than the stored one.
					if (msg.getStatus() == 8) {
						int unReadCount = c.getInt(c.getColumnIndex("unread_count"));
						session.setUnReadCount(unReadCount + 1);
					}
					session.setName(msg.getUserName());
					session.setTime(msg.getDate());
					updateSession(session);
				}
			} else {
				createSession(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return session;
	}
	
	/**
	 * 根据消息内容创建Session
	 * 
	 * @param msg
	 * @return
	 */
	private boolean createSession(ImMsg msg) {
		// Inserts a session row for the current account. user_id is the group id when getGroupid()
		// is non-null, otherwise the user. The result is false when the insert returns -1 or an
		// exception is swallowed.
		try {
            String account = SharedPreferenceUtil
                    .getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			ContentValues values = new ContentValues();
			if (msg.getGroupid() != null) {
				values.put("user_id", msg.getGroupid()); //userid是群组ID
			} else {
				values.put("user_id", msg.getUser());
			}
			//如果是未读消息，那么未读数+1
			if (msg.getStatus() == 8) {
				// A status-8 message opens the session with one unread message; any other status
				// starts at zero.
				values.put("unread_count", 1);
			} else {
				values.put("unread_count", 0);
			}
			values.put("msg_content", msg.getBody());
			values.put("name", msg.getUserName());
			values.put("account", account);
			values.put("msg_time",msg.getDate());
			long success = coreDatabase.getWritableDatabase().insert("session", null, values);
			return success != -1;
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * 根据用户id删除消息列表展示的session
	 * 
	 * @param user_id
	 */
	public void deleteSessionByUserId(String user_id) {
		// Removes every session with this user_id in all accounts. A null or empty id does
		// nothing, and errors are swallowed.
		try {
			if (user_id != null && !user_id.equals("")) {
				String deleteSQL = "delete from session where user_id=?";
				coreDatabase.getWritableDatabase().execSQL(deleteSQL, new Object[] { user_id });
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 删除消息列表展示的session
	 * 
	 * @param session
	 * @return boolean
	 */
	public boolean delSession(Session session) {
		try {
			// The session id is placed straight into the clause, so it needs no bind arguments.
			// delete reports a row count, so only an exception gives false.
			String where = "_id = " + session.getId();
			long success = coreDatabase.getWritableDatabase().delete("session", where, null);
			return success != -1;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 更新消息列表展示的session
	 * 
	 * @param session
	 * @return boolean
	 */
	public boolean updateSession(Session session) {
		// Updates the row matching the session's user_id under the current account, overwriting
		// unread count, content, name and time together. Passing a Session with defaults therefore
		// overwrites the stored values with those defaults.
		try {
            String account = SharedPreferenceUtil
                    .getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String where = "user_id = ? AND account = ?";
			String[] whereArgs = new String[] { String.valueOf(session.getUser_id()), String.valueOf(account) };
			ContentValues values = new ContentValues();
			values.put("unread_count", session.getUnReadCount());
			values.put("msg_content", session.getLastMsgContent());
			values.put("name", session.getName());
			values.put("account", account);
			values.put("msg_time",session.getTime());
            long success = coreDatabase.getWritableDatabase().update("session",
					values, where, whereArgs);
			return success != -1;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 查询全部消息列表展示的session
	 * 
	 * @return List<Session>
	 */
	public synchronized List<Session> querySessions() {
		// Lists the current account's sessions and names each from the friend's nickname or,
		// failing that, the group name. Sessions with neither name are dropped. The last message
		// text is fetched fresh per session with queryLastMsgContent instead of using the stored
		// msg_content. synchronized keeps two callers from overlapping their transactions on the
		// shared helper.
		Cursor c = null;
		boolean began = false;
		List<Session> list = new ArrayList<Session>();
		try {
            String account = SharedPreferenceUtil
                    .getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			// The left joins attach group_info by groupid and friend_info by username. The where
			// clause keeps only rows where either joined table belongs to the same account, and
			// "group by s.user_id" folds join duplicates back to one row per session.
			String sql = "s.account = ? and (fi.account = s.account or gi.account = s.account) group by s.user_id";
			sql = "select * from session s " +
					"left join group_info gi on s.user_id = gi.groupid " +
					"left join friend_info fi on fi.username = s.user_id " +
					"where " + sql;
            // The reads run inside a transaction on the readable handle. began records that
            // beginTransaction succeeded, so endTransaction in finally runs only when there is a
            // transaction to end.
            coreDatabase.getReadableDatabase().beginTransaction();
            began = true;
			c = coreDatabase.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(account) });
			if (c != null) {
				int _id = c.getColumnIndex("_id");
				int user_id = c.getColumnIndex("user_id");
				int unread_count = c.getColumnIndex("unread_count");
				int msg_content = c.getColumnIndex("msg_content");
				int name = c.getColumnIndex("name");
                int nickname = c.getColumnIndex("nickname");
                int groupname = c.getColumnIndex("groupname");
				int time = c.getColumnIndex("msg_time");
				while (c.moveToNext()) {
					Session s = new Session();
					s.setId(c.getInt(_id));
					s.setUser_id(c.getString(user_id));
					s.setUnReadCount(c.getInt(unread_count));
                    // A row that joined neither a friend with a nickname nor a named group is
                    // skipped, because it has no name to show.
                    if(StringUtil.isEmpty(c.getString(nickname)) && StringUtil.isEmpty(c.getString(groupname))){
                        continue;
                    }
                    if(StringUtil.isEmpty(c.getString(nickname))){
                        s.setName(c.getString(groupname));
                    }else{
                        s.setName(c.getString(nickname));
                    }
					String uid = s.getUser_id();
					String lastMsgContent = queryLastMsgContent(uid,account);
					if (StringUtil.isEmpty(lastMsgContent)) {
						lastMsgContent = "";
					}
					s.setLastMsgContent(lastMsgContent);
					// msg_time is parsed with Long.parseLong. A null or non-numeric value throws
					// into the silent catch, which returns the sessions read so far and ends the
					// transaction without marking it successful.
					long messageTimes = Long.parseLong(c.getString(time));
					s.setTime(messageTimes);
					list.add(s);
				}
                coreDatabase.getReadableDatabase().setTransactionSuccessful();
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
			if (began) {
				coreDatabase.getReadableDatabase().endTransaction();
			}
		}
		return list;
	}
	
	/**
	 * Returns the body of the first row of the query, or null when there is none or an error
	 * occurs. Ids containing EnterpriseController.ENT_ID_BREAK_FLAG are searched as one-to-one
	 * users, and all others as group ids.
	 */
	private String queryLastMsgContent(String session_userId, String account) {
		String content = null;
		Cursor mCursor = null;
		try {
			String sql = "select body from msg";
			if (session_userId.contains(EnterpriseController.ENT_ID_BREAK_FLAG)) {
				sql += " where account = ? and user = ? AND groupid is null group by user order by date desc";
			} else {
				sql += " where account = ? and groupid = ? group by groupid order by date desc";
			}
            mCursor = coreDatabase.getReadableDatabase().rawQuery(sql,
                    new String[] { String.valueOf(account), session_userId });
			if (mCursor != null && mCursor.moveToFirst()) {
				content = mCursor.getString(mCursor.getColumnIndex("body"));
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return content;
	}

	/**
	 * 根据用户id查询消息列表展示的session
	 * 
	 * @param user_id
	 *            用户id
	 * @return Session
	 */
	public Session querySessionByuserId(String user_id) {
		// Returns the stored session for this user_id under the current account, or an empty
		// Session when none matches or parsing msg_time fails.
		Cursor c = null;
		Session s = new Session();
		try {
            String account = SharedPreferenceUtil
                    .getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String where = "user_id = ? AND account = ?";
			String[] whereArgs = new String[] { String.valueOf(user_id), String.valueOf(account) };
			c = coreDatabase.getReadableDatabase().query("session", null, where, whereArgs, null,
					null, null);
			if (c != null) {
				int _id = c.getColumnIndex("_id");
				int user_id_index = c.getColumnIndex("user_id");
				int unread_count = c.getColumnIndex("unread_count");
				int msg_content = c.getColumnIndex("msg_content");
				int name = c.getColumnIndex("name");
				int time = c.getColumnIndex("msg_time");
				if (c.moveToFirst()) {
					s.setId(c.getInt(_id));
					s.setUser_id(c.getString(user_id_index));
					s.setUnReadCount(c.getInt(unread_count));
					s.setLastMsgContent(c.getString(msg_content));
					s.setName(c.getString(name));
					long messageTimes = Long.parseLong(c.getString(time));
					s.setTime(messageTimes);
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return s;
	}


	/**
	 * 查询日程
	 * @return
	 */
	public List<Schedule> queryAllScheule(){
		// Reads every schedule row with no creator filter, by column position. The member list in
		// column 7 is not read here.
		List<Schedule> list = new ArrayList<Schedule>();
		Cursor c = null;
		try {
			String query  = "Select * From schedule";
			c = coreDatabase.getReadableDatabase().rawQuery(query,null);
			while(c.moveToNext()){
				Schedule temp = new Schedule();
				temp.setSubject(c.getString(2));
				temp.setScheduleType(c.getString(1));
				temp.setLocation(c.getString(5));
				temp.setStartTime(c.getString(3));
				temp.setEndTime(c.getString(4));
				temp.setId(c.getString(0));
				temp.setNote(c.getString(6));
				temp.setRemindTime(c.getString(8));
				temp.setCreator(c.getString(9));
				list.add(temp);
			}
		}catch (Exception e){
			
		}finally {
			if(c != null){
				c.close();
			}
		}
		return  list;
	}

	/**
	 * 查询某个creator的某段时间的日程
	 * @param creator
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<Schedule> queryScheduleByCreatorAndTime(String creator, long startTime, long endTime) {
		// Matches the creator case-insensitively in SQL, because saveSchedule upper-cases it, then
		// filters by time in Java. Start and end, parsed as "yyyy-MM-dd HH:mm", must both fall
		// within [startTime, endTime], inclusive. For example, a 09:00 to 18:00 window keeps 10:00
		// to 11:00 and drops 17:00 to 19:00.
		List<Schedule> list = new ArrayList<Schedule>();
		Cursor c = null;
		try {
			String query  = "Select * From schedule where Upper(schedule_creator) = ?";
			c = coreDatabase.getReadableDatabase().rawQuery(query, new String[] { creator.toUpperCase() });
			while(c.moveToNext()){
				long tempStartTime = TimeUtil.parseDate(c.getString(3), "yyyy-MM-dd HH:mm").getTime();
				long tempEndTime = TimeUtil.parseDate(c.getString(4), "yyyy-MM-dd HH:mm").getTime();
				if (tempStartTime >= startTime && tempStartTime <= endTime
						&& tempEndTime <= endTime && tempEndTime >= startTime) {
					Schedule temp = new Schedule();
					temp.setSubject(c.getString(2));
					temp.setScheduleType(c.getString(1));
					temp.setLocation(c.getString(5));
					temp.setStartTime(c.getString(3));
					temp.setEndTime(c.getString(4));
					temp.setId(c.getString(0));
					temp.setNote(c.getString(6));
					temp.setRemindTime(c.getString(8));
					temp.setCreator(c.getString(9));
					// 成员格式："名称,账号;名称,账号;"
					String[] strings = c.getString(7).split(";");
					for (String string : strings) {
						String strings2[] = string.split(",");
						// Parts without a ',' are skipped, so an empty member column or the
						// trailing text after the final ';' adds no blank member.
						if (strings2.length > 1) {
							FriendInfo friendInfo = new FriendInfo();
							friendInfo.setName(strings2[0]);
							friendInfo.setUser(strings2[1]);
							temp.getMembers().add(friendInfo);
						}
					}
					list.add(temp);
				}
			}
		}catch (Exception e){

		}finally {
			if(c != null){
				c.close();
			}
		}
		return  list;
	}
	
	/**
	 * 将schedule信息存入数据库
	 * @param schedule
	 * @return
	 */
	public boolean saveSchedule(Schedule schedule){
		// Inserts one schedule. Members are flattened to "name,user;" parts, and the creator is
		// upper-cased so the Upper() lookups match. A null creator throws inside the try and
		// returns false.
		if (schedule == null) {
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("schedule_id",schedule.getId());
			values.put("schedule_addr",schedule.getLocation());
			values.put("schedule_end_time",schedule.getEndTime());
			values.put("schedule_start_time",schedule.getStartTime());
			StringBuilder members = new StringBuilder();
			for (FriendInfo friendInfo : schedule.getMembers()) {
				members.append(friendInfo.getName()).append(",");
				members.append(friendInfo.getUser());
				members.append(";");
			}
			values.put("schedule_in_member", members.toString());
			values.put("schedule_memo",schedule.getNote());
			values.put("schedule_remind_time",schedule.getRemindTime());
			values.put("schedule_subject", schedule.getSubject());
			values.put("schedule_type", schedule.getScheduleType());
			values.put("schedule_creator", schedule.getCreator().toUpperCase());
			long success = coreDatabase.getWritableDatabase().insert("schedule", null, values);
			return success != -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 删除某个日期内的日程，并插入同一个日期的日程列表
	 * @param schedules
	 * @return
	 */
	public boolean delAndInsertSameDaySchedule(String user,List<Schedule> schedules,String[] times) {
		// Replaces a creator's schedules for the given days. It deletes that creator's rows whose
		// start time contains any of the times strings, then saves each new schedule with the
		// creator set. A null or empty schedules list returns false and deletes nothing.
		try {
			if (schedules != null && schedules.size() != 0) {
				StringBuffer sb = new StringBuffer();
				// Builds "schedule_start_time like '%A%' or schedule_start_time like '%B%' or "
				// for times {A, B}. The substring below strips the last three characters, "or ",
				// leaving a closed OR list. An empty times array makes that substring throw, which
				// returns false.
				for (String string : times) {
					sb.append("schedule_start_time")
					.append(" like '%")
					.append(string)
					.append("%' ")
					.append("or ");
				}
				String str = sb.substring(0, sb.length() - 3);

				String whereClause = "schedule_creator = ? and (" + str + ")";
				// The results of saveSchedule are ignored, so true is returned even if inserts fail.
				coreDatabase.getWritableDatabase().delete("schedule",
						whereClause, new String[] { user.toUpperCase() });
				FenvatiaLog.d("creator.toUpperCase()==>" + user.toUpperCase());
				for (Schedule schedule : schedules) {
					schedule.setCreator(user);
					saveSchedule(schedule);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * 根据id删除日程
	 * @param id
	 * @return
	 */
	public boolean delScheduleById(String id){
		// Deletes schedules by their server id. The result is true unless the id is null or an
		// exception occurs, since delete reports a count rather than -1.
		if(id != null){
			try {
				String where = "schedule_id = ?";
				long result = coreDatabase.getWritableDatabase().delete("schedule",where, new String[] { id });
				return result != -1;
			}catch (Exception e){
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Stores a schedule type with the server id in schedule_id, the type name, and the owner in
	 * schedule_type_account. A null input, a failed insert (-1) or an exception gives false.
	 */
	public boolean addScheduleType(ScheduleType schedule) {
		if (schedule != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("schedule_id",schedule.getId());
				values.put("schedule_type",schedule.getType());
				values.put("schedule_type_account", schedule.getUserid());
				long success = coreDatabase.getWritableDatabase().insert("schedule_type", null, values);
				return success != -1;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Deletes the schedule type with this server id. A null id returns false; otherwise the result
	 * is true unless an exception occurs.
	 */
	public boolean delScheduleTypeByServerId(String serverid) {
		if (serverid != null) {
			try {
				String where = "schedule_id = ?";
				long result = coreDatabase.getWritableDatabase().delete("schedule_type",where, new String[] { serverid });
				return result != -1;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Deletes all schedule types of an account, matching case-insensitively through Upper() on
	 * both sides.
	 */
	public boolean delScheduleTypeByAccount(String account) {
		if(account != null){
			try {
				String where = "Upper(schedule_type_account) = ?";
				long result = coreDatabase.getWritableDatabase().delete("schedule_type",where, new String[] { account.toUpperCase() });
				return result != -1;
			}catch (Exception e){
				return false;
			}
		}
		return false;
	}

	/**
	 * 数据库的增、删、改、查
	 * 
	 */


	public List<ScheduleType> getScheduleTypes(String account) {
		// Lists an account's schedule types, matched case-insensitively. An empty account returns
		// an empty list without querying, and errors are swallowed.
		List<ScheduleType> list = new ArrayList<ScheduleType>();
		Cursor cursor = null;
		try {
			if (StringUtil.isEmpty(account)) {
				return list;
			}

			String scheduleTypeTable = "schedule_type";
			String selection = "Upper(schedule_type_account) = ?";

			cursor = coreDatabase.getReadableDatabase().query(
					scheduleTypeTable,
					new String[] { "schedule_id",
							"schedule_type",
							"schedule_type_account", }, selection,
					new String[] { account.toUpperCase() },
					null, null, null);
			if (cursor == null) {
				return list;
			}

			int idIndex = cursor.getColumnIndex("schedule_id");
			int typeIndex = cursor
					.getColumnIndex("schedule_type");
			int userIndex = cursor
					.getColumnIndex("schedule_type_account");

			while (cursor.moveToNext()) {
				ScheduleType st = new ScheduleType();
				st.setId(cursor.getString(idIndex));
				st.setType(cursor.getString(typeIndex));
				st.setUserid(cursor.getString(userIndex));
				list.add(st);
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Builds all rows first, then inserts them inside one transaction, so the batch commits as a
	 * unit. insert signals a rejected row with -1 instead of throwing, so res is true as long as
	 * no exception occurs. A null or empty list returns false at once.
	 */
	public boolean addFriendInfo(String account, List<FriendInfo> infos) {
		boolean res = false;
		if (infos == null || infos.size() == 0) {
			return res;
		}
		try {
			List<ContentValues> contentValues = new ArrayList<ContentValues>();

			ContentValues cv = null;
			for (FriendInfo fi : infos) {
				cv = new ContentValues();
				cv.put("account", account);
				cv.put("nickname", fi.getName());
				cv.put("username", fi.getUser());
				cv.put("iscommon",
						String.valueOf(fi.getIsCommon()));
				contentValues.add(cv);
			}
			coreDatabase.getWritableDatabase().beginTransaction();
			for (ContentValues value : contentValues) {
				coreDatabase.getWritableDatabase().insert(
						"friend_info", null, value);
			}
			coreDatabase.getWritableDatabase().setTransactionSuccessful();
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			coreDatabase.getWritableDatabase().endTransaction();
		}
		return res;
	}

	public boolean updateFriendInfo(FriendInfo mFriendInfo) {
		boolean res = false;
		// Updates nickname and iscommon of the friend with this username under the current
		// enterprise account. The result is true only if a row matched.
		if (mFriendInfo == null || StringUtil.isEmpty(mFriendInfo.getUser())) {
			return res;
		}
		try {
			String account = SharedPreferenceUtil
					.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String where = "username = ? and account = ?";

			ContentValues cv = new ContentValues();
			cv.put("nickname", mFriendInfo.getName());
			cv.put("iscommon",
					String.valueOf(mFriendInfo.getIsCommon()));

			int rows = coreDatabase.getWritableDatabase().update(
					"friend_info", cv, where,
					new String[] { mFriendInfo.getUser(), account });
			if (rows > 0) {
				res = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Lists an account's friends. iscommon must hold text; a null value throws, and the silent
	 * catch returns the friends read so far.
	 */
	public List<FriendInfo> queryFriendInfos(String account) {
		List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
		Cursor cursor = null;
		try {
			String where = "account = ?";
			cursor = coreDatabase.getReadableDatabase().query(
					"friend_info",
					new String[] { "username",
							"nickname",
							"iscommon" }, where, new String[] { account },
					null, null, null);
			if (null == cursor) {
				return friendInfos;
			}

			int username_index = cursor
					.getColumnIndex("username");
			int nickname_index = cursor
					.getColumnIndex("nickname");
			int iscommon_index = cursor
					.getColumnIndex("iscommon");

			while (cursor.moveToNext()) {
				FriendInfo fi = new FriendInfo(cursor.getString(username_index),
						cursor.getString(nickname_index));
				fi.setIsCommon(cursor.getString(iscommon_index).equals("true"));
				friendInfos.add(fi);
			}

		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return friendInfos;
	}

	/**
	 * Returns the usernames of friends stored under either of the first two accounts. accounts
	 * must hold at least two entries, since both are read before the try; further entries are
	 * ignored.
	 */
	public List<String> queryFriendInfos(List<String> accounts) {
		List<String> friendInfos = new ArrayList<String>();
		Cursor cursor = null;
		String where = "account in (?,?);";
		String[] whereArgs = new String[] { accounts.get(0), accounts.get(1) };
		try {
			cursor = coreDatabase.getReadableDatabase().query(
					"friend_info",
					new String[] { "username",
							"nickname",
							"iscommon" }, where, whereArgs,
					null, null, null);
			if (null == cursor) {
				return friendInfos;
			}

			int username_index = cursor
					.getColumnIndex("username");

			while (cursor.moveToNext()) {
				friendInfos.add(cursor.getString(username_index));
			}

		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return friendInfos;
	}

	/**
	 * Stores the groups and their memberships for an account in one transaction. Member rows are
	 * inserted only when the group row's insert did not return -1.
	 */
	public boolean addGroupInfo(String account, Map<String, GroupChat> map) {
		boolean res = false;
		if (map == null || map.size() == 0) {
			return res;
		}
		String xmppUser = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
		// Takes the server part of the logged-in account, from '@' up to but not including '/'.
		// For example, "u@host/r" gives "@host", which is appended to each member's user to form
		// friend_id. An account without both characters throws here, before the try.
		String server = xmppUser.substring(xmppUser.indexOf("@"), xmppUser
				.indexOf("/"));

		try {
			coreDatabase.getWritableDatabase().beginTransaction();

			Set<String> keySet = map.keySet();
			ContentValues cv = null;
			for (String groupid : keySet) {
				cv = new ContentValues();
				cv.put("groupid", map.get(groupid)
						.getGroupId());
				cv.put("groupname", map.get(groupid)
						.getGroupName());
				cv.put("account", account);
				cv.put("userid", map.get(groupid)
						.getUserId());
				cv.put("iscommon",
						String.valueOf(map.get(groupid).getIsCommon()));

				long index = coreDatabase.getWritableDatabase().insert(
						"group_info", null, cv);

				if (index != -1) {
					ContentValues value = null;

					for (FriendInfo fi : map.get(groupid).getMemberList()) {
						value = new ContentValues();
						value.put("account",
								account);
						value.put("group_id", map
								.get(groupid).getGroupId());

						value.put("friend_id", fi
								.getUser() + server);
						coreDatabase
								.getWritableDatabase()
								.insert("group_friend", null,
										value);
					}
				}
			}
			coreDatabase.getWritableDatabase().setTransactionSuccessful();
			coreDatabase.getWritableDatabase().endTransaction();

		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Stores one group under the full enterprise account value inside a transaction; any error is
	 * swallowed.
	 */
	public boolean addGroupInfo(GroupChat mGroupChat) {
		boolean res = false;
		String xmppUser = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
		try {
			coreDatabase.getWritableDatabase().beginTransaction();
			ContentValues cv = null;
			cv = new ContentValues();
			cv.put("groupid", mGroupChat.getGroupId());
			cv.put("groupname",
					mGroupChat.getGroupName());
			cv.put("account", xmppUser);
			cv.put("userid", mGroupChat.getUserId());
			cv.put("iscommon",
					String.valueOf(mGroupChat.getIsCommon()));
			coreDatabase.getWritableDatabase().insert(
					"group_info", null, cv);
			coreDatabase.getWritableDatabase().setTransactionSuccessful();
			coreDatabase.getWritableDatabase().endTransaction();
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Rebuilds the account's groups with their members from a three-way join. Each group repeats
	 * once per member, so its first row creates the GroupChat and every row adds one member. This
	 * is an inner join, so groups without any member that has a friend_info row do not appear.
	 */
	public Map<String, GroupChat> queryGroupChats(String account) {
		Map<String, GroupChat> map = new HashMap<String, GroupChat>();
		Cursor cursor = null;
		try {
			// joins friends, groups and their membership for the account
			String where = "select a.username,a.nickname,b.groupid,b.groupname,b.userid,b.iscommon"
					+ " from friend_info a,group_info b,group_friend c where "
					+ "b.groupid = c.group_id and "
					+ " c.friend_id = a.username and c.account = ?";
			cursor = coreDatabase.getReadableDatabase().rawQuery(where,
					new String[] { account });
			if (cursor == null) {
				return map;
			}

			int username_index = cursor
					.getColumnIndex("username");
			int nickname_index = cursor
					.getColumnIndex("nickname");
			int groupid_index = cursor
					.getColumnIndex("groupid");
			int groupname_index = cursor
					.getColumnIndex("groupname");
			int groupUserId_index = cursor
					.getColumnIndex("userid");
			int iscommon_index = cursor
					.getColumnIndex("iscommon");

			while (cursor.moveToNext()) {
				String groupid = cursor.getString(groupid_index);

				if (!map.containsKey(groupid)) {
					GroupChat gc = new GroupChat();
					gc.setGroupId(groupid);
					gc.setGroupName(cursor.getString(groupname_index));
					gc.setUserId(cursor.getString(groupUserId_index));
					gc.setIsCommon(cursor.getString(iscommon_index).equals(
							"true"));
					map.put(groupid, gc);
				}

				FriendInfo fi = new FriendInfo();
				fi.setUser(cursor.getString(username_index));
				fi.setName(cursor.getString(nickname_index));
				map.get(groupid).getMemberList().add(fi);
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * Lists the account's groups without members. It returns null only when rawQuery gives no
	 * cursor, and otherwise a list, possibly empty.
	 */
	public List<GroupChat> queryChatRooms() {
		List<GroupChat> gcList = new ArrayList<GroupChat>();
		Cursor cursor = null;
		String account = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);;
		try {
			String where = "select * from group_info  where account = ?";
			cursor = coreDatabase.getReadableDatabase().rawQuery(where,
					new String[] { account });
			if (cursor == null) {
				return null;
			}

			int groupid_index = cursor
					.getColumnIndex("groupid");
			int groupname_index = cursor
					.getColumnIndex("groupname");
			int groupUserId_index = cursor
					.getColumnIndex("userid");
			int iscommon_index = cursor
					.getColumnIndex("iscommon");

			while (cursor.moveToNext()) {
				GroupChat gc = new GroupChat();
				gc.setGroupId(cursor.getString(groupid_index));
				gc.setGroupName(cursor.getString(groupname_index));
				gc.setUserId(cursor.getString(groupUserId_index));
				gc.setIsCommon(cursor.getString(iscommon_index).equals("true"));
				gcList.add(gc);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return gcList;
	}

	/**
	 * Returns the groupname of the last matching row, with no account filter, or "" when nothing
	 * matches or an error occurs.
	 */
	public String queryGroupChatNameByGroupId(String groupId) {
		String groupName = "";
		Cursor cursor = null;
		try {
			String where = "groupid = ?";
			cursor = coreDatabase.getReadableDatabase().query(
					"group_info", null, where, new String[] { groupId }, null,
					null, null);
			if (null == cursor) {
				return "";
			}

			cursor.getColumnIndex("username");
			cursor.getColumnIndex("nickname");
			cursor.getColumnIndex("groupid");
			int groupname_index = cursor
					.getColumnIndex("groupname");
			cursor.getColumnIndex("userid");
			cursor.getColumnIndex("iscommon");

			while (cursor.moveToNext()) {
				groupName = cursor.getString(groupname_index);
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return groupName;
	}

	/**
	 * Returns a GroupChat built from the last matching row, with id, name and owner only, or null
	 * when nothing matches.
	 */
	public GroupChat queryChatRoomByGroupId(String groupId) {
		GroupChat groupChat = null;
		Cursor cursor = null;
		try {
			String where = "groupid = ?";
			cursor = coreDatabase.getReadableDatabase().query(
					"group_info", null, where, new String[] { groupId }, null,
					null, null);
			if (null == cursor) {
				return null;
			}

			cursor.getColumnIndex("username");
			cursor.getColumnIndex("nickname");
			int groupid_index = cursor
					.getColumnIndex("groupid");
			int groupname_index = cursor
					.getColumnIndex("groupname");
			int groupUserId_index = cursor
					.getColumnIndex("userid");
			cursor.getColumnIndex("iscommon");

			while (cursor.moveToNext()) {
				groupChat = new GroupChat();
				groupChat.setGroupId(cursor.getString(groupid_index));
				groupChat.setGroupName(cursor.getString(groupname_index));
				groupChat.setUserId(cursor.getString(groupUserId_index));
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return groupChat;
	}

	/**
	 * Updates name and iscommon of a group under the current enterprise account. A null group or
	 * empty id returns false, and the result is true only if a row matched.
	 */
	public boolean updateGroupChat(GroupChat mGroupChat) {
		boolean res = false;
		if (mGroupChat == null || StringUtil.isEmpty(mGroupChat.getGroupId())) {
			return res;
		}
		try {
			String account = SharedPreferenceUtil
					.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String where = "groupid = ? and account = ?";

			ContentValues cv = new ContentValues();
			cv.put("groupname",
					mGroupChat.getGroupName());
			cv.put("iscommon",
					String.valueOf(mGroupChat.getIsCommon()));

			int rows = coreDatabase.getWritableDatabase().update(
					"group_info", cv, where,
					new String[] { mGroupChat.getGroupId(), account });
			if (rows > 0) {
				res = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Deletes the group row and its membership rows in one transaction, using the same (groupid,
	 * account) arguments for both tables. An empty groupid returns false without touching the
	 * database.
	 */
	public boolean delGroupInfo(String groupid) {
		boolean success = false;
		if (StringUtil.isEmpty(groupid)) {
			return success;
		}
		try {

			String account = SharedPreferenceUtil
					.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String[] whereArgs = new String[] { groupid, String.valueOf(account) };
			coreDatabase.getWritableDatabase().beginTransaction();
			String where = "groupid = ? and account= ?";
			coreDatabase.getWritableDatabase().delete(
					"group_info", where, whereArgs);

			where = "group_id = ? and account= ?";
			coreDatabase.getWritableDatabase().delete(
					"group_friend", where, whereArgs);
			coreDatabase.getWritableDatabase().setTransactionSuccessful();
			coreDatabase.getWritableDatabase().endTransaction();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Deletes all friends stored under an account. An empty account returns false; errors are
	 * swallowed, leaving false.
	 */
	public boolean delTableFriendInfo(String account){
		boolean success = false;
		if (StringUtil.isEmpty(account)) {
			return success;
		}
		try {
			String where = "account= ?";
			coreDatabase.getWritableDatabase().delete(
					"friend_info", where, new String[] { account });
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Deletes an account's groups and memberships together in one transaction.
	 */
	public boolean delTableGroupInfo(String account){
		boolean success = false;
		if (StringUtil.isEmpty(account)) {
			return success;
		}
		try {
	
			coreDatabase.getWritableDatabase().beginTransaction();
			String where = "account= ?";
			String[] whereArgs = new String[] { account };
			coreDatabase.getWritableDatabase().delete(
					"group_info", where, whereArgs);

			coreDatabase.getWritableDatabase().delete(
					"group_friend", where, whereArgs);
			coreDatabase.getWritableDatabase().setTransactionSuccessful();
			coreDatabase.getWritableDatabase().endTransaction();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Rewrites localFileName1, where approval messages keep their approval type, to the new type
	 * as text. It affects every msg row whose data1 equals eventId, with no account or
	 * attachmentType filter.
	 */
	public boolean updateApprovalType(String eventId,int approvalType) {
		boolean success = false;
		if (StringUtil.isEmpty(eventId)) {
			return success;
		}
		try {
			String where = "data1= ?";
			ContentValues values = new ContentValues();
			values.put("localFileName1", String.valueOf(approvalType));
			coreDatabase.getWritableDatabase().update(
					"msg", values, where, new String[] { eventId });
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Sets the status of every row with this packet id. Errors are printed and the method still
	 * returns true.
	 */
	@Override
	public boolean updateMsgStatus(String packetId, int msgStatus) {
		try {
			String where = "packet_id= ?";
			ContentValues values = new ContentValues();
			values.put("status", msgStatus);
			if(coreDatabase.getWritableDatabase().update(
					"msg", values, where, new String[] { packetId }) == -1){
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Sets status 9 on every row with this packet id, with the same result handling as the
	 * two-argument overload.
	 */
	@Override
	public boolean updateMsgStatus(String packetId) {
		try {
			String where = "packet_id= ?";
			ContentValues values = new ContentValues();
			values.put("status", 9);
			if(coreDatabase.getWritableDatabase().update(
					"msg", values, where, new String[] { packetId }) == -1){
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}



	
    /**
     * Collects one-to-one messages of the current account whose status is 10 or 8. They are
     * fetched newest first and each is inserted at index 0, so the list ends oldest first.
     * Attachments of types 1 to 10 are rebuilt; type 11 is not.
     */
    @Override
    public List<ImMsg> queryUnSendMsg() {
        Cursor c = null;
        List<ImMsg> msgList = new ArrayList<ImMsg>();
        String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
        String sqlStr = "account = ? AND status in ('10','8') AND groupid is null";
        try {
            SQLiteDatabase db = coreDatabase.getReadableDatabase();
            c = db.query("msg", new String[] { "_id", "user",
                    "groupid", "date", "attachmentType",
                    "body", "netFileName1", "netFileName2",
                    "localFileName1", "localFileName2", "suffix",
                    "bigfilesize", "issend", "smalfilesize",
                    "status", "data1", "data2",
                    "data3", "packet_id" }, sqlStr, new String[] { String.valueOf(account) },
                    null, null, "date desc");
            if (c == null)
                return msgList;
            int idColumn = c.getColumnIndex("_id");
            int userColumn = c.getColumnIndex("user");
            int groupidColumn = c.getColumnIndex("groupid");
            int dateColumn = c.getColumnIndex("date");
            int typeColumn = c.getColumnIndex("attachmentType");
            int bodyColumn = c.getColumnIndex("body");
            int netFileName1Column = c.getColumnIndex("netFileName1");
            int netFileName2Column = c.getColumnIndex("netFileName2");
            int localFileName1Column = c.getColumnIndex("localFileName1");
            int localFileName2Column = c.getColumnIndex("localFileName2");
            int suffixColumn = c.getColumnIndex("suffix");
            int bigFileSizeColumn = c.getColumnIndex("bigfilesize");
            int smalFileSizeColumn = c.getColumnIndex("smalfilesize");
            int statusColumn = c.getColumnIndex("status");
            int isSendColumn = c.getColumnIndex("issend");
            int data1Column = c.getColumnIndex("data1");
            int data2Column = c.getColumnIndex("data2");
            int data3Column = c.getColumnIndex("data3");
            int packetidColumn = c.getColumnIndex("packet_id");
            while (c.moveToNext()) {
                ImMsg msg = new ImMsg();
                msg.setPacketId(c.getString(packetidColumn));
                msg.setId(c.getLong(idColumn));
                msg.setGroupid(c.getString(groupidColumn));
                msg.setUser(c.getString(userColumn));
                msg.setSend(c.getInt(isSendColumn) == 1);
                msg.setDate(c.getLong(dateColumn));
                msg.setBody(c.getString(bodyColumn));
                msg.setStatus(c.getInt(statusColumn));

                switch (c.getInt(typeColumn)) {
                case 1: { // image
                    Image att = new Image();
                    att.setBigImageSize(c.getString(bigFileSizeColumn));
                    att.setSmallImageSize(c.getString(smalFileSizeColumn));
                    att.setLocalBigImage(c.getString(localFileName1Column));
                    att.setLocalSmallImage(c.getString(localFileName2Column));
                    att.setNetBigImage(c.getString(netFileName1Column));
                    att.setNetSmallImage(c.getString(netFileName2Column));
                    att.setSuffix(c.getString(suffixColumn));
                    msg.setAttachment(att);
                    break;
                }
                case 2: { // video
                    Video att = new Video();
                    att.setLocalFile(c.getString(localFileName1Column));
                    att.setNetFile(c.getString(netFileName1Column));
                    att.setSize(c.getString(bigFileSizeColumn));
                    att.setSuffix(c.getString(suffixColumn));
                    msg.setAttachment(att);
                    break;
                }
                case 3: { // voice
                    Voice att = new Voice();
                    att.setLocalFile(c.getString(localFileName1Column));
                    att.setNetFile(c.getString(netFileName1Column));
                    att.setSize(c.getString(bigFileSizeColumn));
                    att.setSuffix(c.getString(suffixColumn));
                    att.setTime(c.getInt(data1Column));
                    msg.setAttachment(att);
                    break;
                }
                case 4: { // location
                    MyLocation att = new MyLocation(c.getDouble(data1Column), c.getDouble(data2Column),
                            c.getString(data3Column));
                    msg.setAttachment(att);
                    break;
                }
                case 5: { // vcard
                    Vcard att = new Vcard(c.getString(data1Column));
                    msg.setAttachment(att);
                    break;
                }
                case 6: { // verification
                    VerifyExtension att = new VerifyExtension();
                    att.setType(c.getString(data1Column));
                    msg.setAttachment(att);
                    msg.setStatus(c.getInt(statusColumn));
                    break;
                }
                case 7: { // file
                    File att = new File(c.getString(netFileName1Column), c.getString(localFileName1Column),
                            c.getString(suffixColumn), c.getString(bigFileSizeColumn));
                    msg.setAttachment(att);
                    break;
                }
                case 8: { // video chat invite
                    VideoChatInviteMsg mVideoChatInviteMsg = new VideoChatInviteMsg();
                    if (!c.getString(data3Column).equals("refuse") && !c.getString(data3Column).equals("end")) { // only refused or ended chats are kept
                        continue;
                    }
                    mVideoChatInviteMsg.setId(c.getString(data1Column));
                    mVideoChatInviteMsg.setNickName(c.getString(data2Column));
                    mVideoChatInviteMsg.setMsg_Type(c.getString(data3Column));
                    mVideoChatInviteMsg.setRoomId(c.getString(netFileName1Column));
                    mVideoChatInviteMsg.setTalktime(c.getString(netFileName2Column));
                    msg.setAttachment(mVideoChatInviteMsg);
                    break;
                }
                case 9: {// schedule; members are stored as "name,user;name,user"
                	Schedule mSchedule = new Schedule();
                	mSchedule.setId(c.getString(data1Column));
                	mSchedule.setSubject(c.getString(data2Column));
                	mSchedule.setStartTime(c.getString(data3Column));
                	mSchedule.setEndTime(c.getString(netFileName1Column));
                	mSchedule.setLocation(c.getString(netFileName2Column));
                	mSchedule.setScheduleType(c.getString(localFileName1Column));
                	mSchedule.setRemindTime(c.getString(suffixColumn));
                	mSchedule.setNote(c.getString(localFileName2Column));
                	// Parses members as in queryMsg; an empty member column makes s[1] throw, and
                	// the catch returns the messages gathered so far.
                	String[] fis = c.getString(bigFileSizeColumn).split(";");
                	if(fis.length > 0){
                		for (String string : fis) {
                			FriendInfo fi = new FriendInfo();        	
                			String[] s = string.split(",");
                			fi.setName(s[0]);
                			fi.setUser(s[1]);
                			mSchedule.getMembers().add(fi);
                		}
                	}
                	msg.setAttachment(mSchedule);
                	break;
                }
                case 10: { // approval
                	Approval mApproval = new Approval();                	
                	mApproval.setEventid(c.getString(data1Column));
                	mApproval.setTitle(c.getString(data2Column));
                	mApproval.setEventtype(c.getString(data3Column));
                	mApproval.setUsername(c.getString(netFileName1Column));
                	mApproval.setAddtime(c.getString(netFileName2Column));
                	mApproval.setApprovalType(c.getString(localFileName1Column));
                	mApproval.setEventTypeName(c.getString(localFileName2Column));
                	mApproval.setStatus(c.getString(suffixColumn));
                	msg.setAttachment(mApproval);
                	break;
                }
                }
                msgList.add(0, msg);// oldest first
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return msgList;
    }
    
	/**
	 * True when a row with this packet id already exists for the current enterprise account. Any
	 * error counts as not existing.
	 */
	@Override
	public boolean msgIsExist(Message message) {
		Cursor mCursor = null;
		try {
			IMApplication.getInstance();
			EnterpriseStaff mySelf = IMApplication.mySelf;
			String account = SharedPreferenceUtil
					.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
			String sqlStr = "packet_id = ?"
					+ " AND account=?";
			SQLiteDatabase db = coreDatabase.getReadableDatabase();
			mCursor = db.query("msg", null, sqlStr,
					new String[] { String.valueOf(message.getPacketID()), String.valueOf(account) },
					null, null, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {

		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return false;
	}

	/**
	 * Inserts one attendance record with its position stored as "lat;lng". A null input, a null
	 * LatLng (which throws inside the try) or a failed insert gives false.
	 */
	public boolean saveAttendance(Attendance attendance){
		boolean b = false;
		if(attendance != null){
			try{
				ContentValues values = new ContentValues();
				values.put("addr", attendance.getAddr());
				values.put("id", attendance.getId());
				values.put("latlng", attendance.getLatlng().latitude + ";" + attendance.getLatlng().longitude);
				values.put("memo", attendance.getMemo());
				values.put("time", attendance.getTime());
				values.put("type", attendance.getAttendanceType());				
				b = (coreDatabase.getWritableDatabase().insert("attendance", null, values) != -1);
			}catch(Exception e){}
		}
		return b;
	}
	
	/**
	 * Reads every consumer of the current AIPIM account in table order. When rows exist, it closes
	 * the whole helper as well as the cursor; with no rows it closes only the cursor. The query
	 * runs outside the try, so its errors reach the caller, and a null cursor returns null.
	 */
	public List<Consumer> queryAllConsumer(){
		List<Consumer> consumers = new ArrayList<Consumer>();
		String aipim = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String sql = "Select * From my_consumer where belong_id=?";
		Cursor mCursor = coreDatabase.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(aipim) });
		if(mCursor == null) return null;
		if(mCursor.getCount() > 0){
			try {
				mCursor.moveToFirst();
				int id = mCursor.getColumnIndex("id");
				int name = mCursor.getColumnIndex("name");
				int group_name = mCursor.getColumnIndex("group_name");
				int department=mCursor.getColumnIndex("department");
				int job_title =mCursor.getColumnIndex("job_title");
				int fax = mCursor.getColumnIndex("fax");
				int im = mCursor.getColumnIndex("im");
				int company = mCursor.getColumnIndex("company");
				int cell_phone=mCursor.getColumnIndex("cell_phone");
				int company_address=mCursor.getColumnIndex("company_address");
				int web_site=mCursor.getColumnIndex("web_site");
				int tel = mCursor.getColumnIndex("tel");
				int email = mCursor.getColumnIndex("email");
				int belong_id = mCursor.getColumnIndex("belong_id");
				int short_key_char=mCursor.getColumnIndex("short_key_char");
				int hometel=mCursor.getColumnIndex("hometel");
				int homeadd=mCursor.getColumnIndex("homeadd");
				int remark=mCursor.getColumnIndex("remark");
				int livephol=mCursor.getColumnIndex("livephol");
				int birthday=mCursor.getColumnIndex("birthday");
				int label=mCursor.getColumnIndex("label");
				int imagepath=mCursor.getColumnIndex("imagepath");
				int postcode=mCursor.getColumnIndex("postcode");
				int imageurl=mCursor.getColumnIndex("imageurl");				
				
				// The loop relies on the moveToFirst above; each pass reads the current row and
				// then advances, until the cursor is past the last row.
				while(!mCursor.isAfterLast()){
					Consumer c = new Consumer();
					c.setId(mCursor.getString(id));
					c.setName(mCursor.getString(name));
					c.setGroupName(mCursor.getString(group_name));
					c.setDepartment(mCursor.getString(department));
					c.setJobTitle(mCursor.getString(job_title));
					c.setFax(mCursor.getString(fax));
					c.setIm(mCursor.getString(im));
					c.setCompany(mCursor.getString(company));
					c.setCellPhone(mCursor.getString(cell_phone));
					c.setCompanyAddress(mCursor.getString(company_address));
					c.setWebSite(mCursor.getString(web_site));
					c.setTel(mCursor.getString(tel));
					c.setEmail(mCursor.getString(email));
					c.setBelongId(mCursor.getString(belong_id));
					c.setSortKeyChar(mCursor.getString(short_key_char));
					c.setHomeTel(mCursor.getString(hometel));
					c.setHomeAdd(mCursor.getString(homeadd));
					c.setRemark(mCursor.getString(remark));
					c.setLivePhol(mCursor.getString(livephol));
					c.setBirthday(mCursor.getString(birthday));
					c.setLabelIds(mCursor.getString(label));
					c.setImagePath(mCursor.getString(imagepath));
					c.setPostCode(mCursor.getString(postcode));
					c.setImageUrl(mCursor.getString(imageurl));					
					consumers.add(c);
					mCursor.moveToNext();
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if (mCursor != null) {
		            mCursor.close();
		            coreDatabase.close();
		        }
			}
		} else {
			mCursor.close();
		}
		return consumers;
	}

	/**
	 * Inserts a consumer owned by the current AIPIM account, set in belong_id regardless of the
	 * consumer's own value. A null input or a failed insert gives false.
	 */
	public boolean saveMyConsumer(Consumer consumer) {
	    boolean ret = false;
	    if(consumer!=null){
	    String aipim = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
	    try{
		ContentValues values = new ContentValues();
		values.put("id", consumer.getId());
		values.put("name", consumer.getName());
		values.put("group_name", consumer.getGroupName());
		values.put("department",consumer.getDepartment());
		values.put("job_title",consumer.getJobTitle());
		values.put("fax", consumer.getFax());
		values.put("im", consumer.getIm());
		values.put("company", consumer.getCompany());
		values.put("cell_phone",consumer.getCellPhone());
		values.put("company_address",consumer.getCompanyAddress());
		values.put("web_site",consumer.getWebSite());
		values.put("tel", consumer.getTel());
		values.put("email", consumer.getEmail());
		values.put("belong_id", aipim);
		values.put("short_key_char", consumer.getSortKeyChar());
		values.put("hometel", consumer.getHomeTel());
		values.put("homeadd", consumer.getHomeAdd());
		values.put("remark", consumer.getRemark());
		values.put("livephol", consumer.getLivePhol());
		values.put("birthday", consumer.getBirthday());
		values.put("label",consumer.getLabelIds());
		values.put("imagepath",consumer.getImagePath());
		values.put("postcode",consumer.getPostCode());
		values.put("imageurl",consumer.getImageUrl());
		ret = (coreDatabase.getWritableDatabase().insert("my_consumer", null, values) != -1);
	    }catch(Exception e){}
	    }
		return ret;
	}
	
	/**
	 * Inserts the user's own card, keyed by the AIPIM account in the aipim column. Group name and
	 * label are not stored.
	 */
	public boolean saveMyCard(Consumer consumer){
		boolean ret = false;
	    if(consumer!=null){
	    String aipim = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
	    try{
		ContentValues values = new ContentValues();
		values.put("id", consumer.getId());
		values.put("name", consumer.getName());
		values.put("department",consumer.getDepartment());
		values.put("job_title",consumer.getJobTitle());
		values.put("fax", consumer.getFax());
		values.put("im", consumer.getIm());
		values.put("company", consumer.getCompany());
		values.put("cell_phone",consumer.getCellPhone());
		values.put("company_address",consumer.getCompanyAddress());
		values.put("web_site",consumer.getWebSite());
		values.put("tel", consumer.getTel());
		values.put("email", consumer.getEmail());
		values.put("short_key_char", consumer.getSortKeyChar());
		values.put("hometel", consumer.getHomeTel());
		values.put("homeadd", consumer.getHomeAdd());
		values.put("remark", consumer.getRemark());
		values.put("livephol", consumer.getLivePhol());
		values.put("birthday", consumer.getBirthday());		
		values.put("imagepath",consumer.getImagePath());
		values.put("postcode",consumer.getPostCode());
		values.put("imageurl",consumer.getImageUrl());
		values.put("aipim", aipim);
		ret = (coreDatabase.getWritableDatabase().insert("my_card", null, values) != -1);
	    }catch(Exception e){}
	    }
		return ret;
	}



	/**
	 * Overwrites the card whose aipim is the current AIPIM account; nothing is created when no
	 * card exists, which saveMyCard handles. Errors are not caught here.
	 */
	public void updateMyCard(Consumer bcr) {
		String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		ContentValues values = new ContentValues();
		values.put("id", bcr.getId());
		values.put("name", bcr.getName());
		values.put("department", bcr.getDepartment());
		values.put("job_title", bcr.getJobTitle());
		values.put("fax", bcr.getFax());
		values.put("im", bcr.getIm());
		values.put("company", bcr.getCompany());
		values.put("cell_phone", bcr.getCellPhone());
		values.put("company_address", bcr.getCompanyAddress());
		values.put("web_site", bcr.getWebSite());
		values.put("tel", bcr.getTel());
		values.put("email", bcr.getEmail());
		values.put("short_key_char", bcr.getSortKeyChar());
		values.put("hometel", bcr.getHomeTel());
		values.put("homeadd", bcr.getHomeAdd());
		values.put("remark", bcr.getRemark());
		values.put("livephol", bcr.getLivePhol());
		values.put("birthday", bcr.getBirthday());
		values.put("imagepath", bcr.getImagePath());
		values.put("postcode", bcr.getPostCode());
		values.put("imageurl", bcr.getImageUrl());
		values.put("aipim", account);
		String whereClause = "aipim= ?";
		coreDatabase.getReadableDatabase().update("my_card", values, whereClause,
				new String[] { String.valueOf(account) });
	}

	/**
	 * True when at least one card row exists for the current AIPIM account; an error counts as no
	 * card.
	 */
	public boolean hasMyCard() {
		Cursor cursor = null;
		int count = -1;
		try {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String whereClause = "aipim = ?";
			cursor = coreDatabase.getWritableDatabase().query("my_card", null, whereClause,
					new String[] { String.valueOf(account) }, null, null, null);
			if (cursor == null) {
				return false;
			} else {
				count = cursor.getCount();
				if (count > 0) {
					return true;
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Deletes the current AIPIM account's card; errors are not caught.
	 */
	public void delMyCard() {
		String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String whereClause = "aipim = ?";
		coreDatabase.getWritableDatabase().delete("my_card", whereClause, new String[] { String.valueOf(account) });
	}

	/**
	 * Returns the first card of the current AIPIM account, or null when none exists or reading
	 * fails.
	 */
	public Consumer queryMyCard() {
		Consumer bcr = null;
		Cursor cursor = null;
		try {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String whereClause = "aipim= ?";
			cursor = coreDatabase.getReadableDatabase().query("my_card", null, whereClause,
					new String[] { String.valueOf(account) }, null, null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			int idIndex = cursor.getColumnIndex("id");
			int nameIndex = cursor.getColumnIndex("name");
			cursor.getColumnIndex("group_name");
			int departmentIndex = cursor.getColumnIndex("department");
			int jobTitleIndex = cursor.getColumnIndex("job_title");
			int faxIndex = cursor.getColumnIndex("fax");
			int imIndex = cursor.getColumnIndex("im");
			int companyIndex = cursor.getColumnIndex("company");
			int cellPhoneIndex = cursor.getColumnIndex("cell_phone");
			int companyAddressIndex = cursor.getColumnIndex("company_address");
			int webSiteIndex = cursor.getColumnIndex("web_site");
			int telIndex = cursor.getColumnIndex("tel");
			int emailIndex = cursor.getColumnIndex("email");
			int shortKeyCharIndex = cursor.getColumnIndex("short_key_char");
			int homteTelIndex = cursor.getColumnIndex("hometel");
			int homeAddIndex = cursor.getColumnIndex("homeadd");
			int remarkIndex = cursor.getColumnIndex("remark");
			int livepholIndex = cursor.getColumnIndex("livephol");
			int birthdayIndex = cursor.getColumnIndex("birthday");
			int imagepathIndex = cursor.getColumnIndex("imagepath");
			int postCodeIndex = cursor.getColumnIndex("postcode");

			cursor.moveToNext();
			bcr = new Consumer();
			bcr.setId(cursor.getString(idIndex));
			bcr.setName(cursor.getString(nameIndex));
			bcr.setDepartment(cursor.getString(departmentIndex));
			bcr.setJobTitle(cursor.getString(jobTitleIndex));
			bcr.setFax(cursor.getString(faxIndex));
			bcr.setIm(cursor.getString(imIndex));
			bcr.setCompany(cursor.getString(companyIndex));
			bcr.setCellPhone(cursor.getString(cellPhoneIndex));
			bcr.setCompanyAddress(cursor.getString(companyAddressIndex));
			bcr.setWebSite(cursor.getString(webSiteIndex));
			bcr.setTel(cursor.getString(telIndex));
			bcr.setEmail(cursor.getString(emailIndex));
			bcr.setSortKeyChar(cursor.getString(shortKeyCharIndex));
			bcr.setHomeTel(cursor.getString(homteTelIndex));
			bcr.setHomeAdd(cursor.getString(homeAddIndex));
			bcr.setRemark(cursor.getString(remarkIndex));
			bcr.setLivePhol(cursor.getString(livepholIndex));
			bcr.setBirthday(cursor.getString(birthdayIndex));
			bcr.setImagePath(cursor.getString(imagepathIndex));
			bcr.setPostCode(cursor.getString(postCodeIndex));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bcr;
	}

	// 删除好友资料
	public boolean deleteConsumerId(String bcrId) {
		// Deletes the consumer with this id regardless of belong_id. The result is true unless the
		// id is null or an exception occurs.
		boolean result = false;
		try {
			if (bcrId == null) {
				return result;
			}
			String whereClause = "id = ?";
			long id = coreDatabase.getWritableDatabase().delete("my_consumer", whereClause, new String[] { bcrId });
			if (id == -1) {
				return result;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;

		}

	}

	/**
	 * 更新联系人资料
	 */
	public boolean updateConsumer(Consumer bcr) {
		// Overwrites all stored fields of the consumer with this id and reassigns belong_id to the
		// current AIPIM account; imageurl is not touched. The result is true only if a row
		// matched.
		boolean result = false;
		if (bcr != null) {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			if (!StringUtil.isEmpty(bcr.getId())) {
				try {
					String whereClause = "id= ?";
					ContentValues values = new ContentValues();
					values.put("belong_id", account);
					values.put("cell_phone", bcr.getCellPhone());
					values.put("company", bcr.getCompany());
					values.put("company_address", bcr.getCompanyAddress());
					values.put("department", bcr.getDepartment());
					values.put("email", bcr.getEmail());
					values.put("fax", bcr.getFax());
					values.put("group_name", bcr.getGroupName());
					values.put("im", bcr.getIm());
					values.put("job_title", bcr.getJobTitle());
					values.put("short_key_char", bcr.getSortKeyChar());
					values.put("tel", bcr.getTel());
					values.put("web_site", bcr.getWebSite());
					values.put("name", bcr.getName());
					values.put("hometel", bcr.getHomeTel());
					values.put("homeadd", bcr.getHomeAdd());
					values.put("remark", bcr.getRemark());
					values.put("livephol", bcr.getLivePhol());
					values.put("birthday", bcr.getBirthday());
					values.put("label", bcr.getLabelIds());
					values.put("imagepath", bcr.getImagePath());
					values.put("postcode", bcr.getPostCode());
					int i = coreDatabase.getWritableDatabase().update("my_consumer", values, whereClause,
							new String[] { bcr.getId() });
					if (i >= 1) {
						result = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public boolean updateConsumerLabels(String bcrId, List<String> listLabelId) {
		// Joins the ids with commas and no trailing comma: ["3", "7"] becomes "3,7". A null or
		// empty list yields "".
		StringBuilder sb = new StringBuilder();
		if (listLabelId != null && listLabelId.size() > 0) {
			for (int i = 0; i < listLabelId.size(); i++) {
				if (i != listLabelId.size() - 1) {
					sb.append(listLabelId.get(i)).append(",");
				} else {
					sb.append(listLabelId.get(i));
				}
			}
		}
		boolean result = false;
		try {
			String whereClause = "id= ? AND PIM_USER = ?";
			String[] whereArgs = new String[] { String.valueOf(bcrId),
					String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
			ContentValues values = new ContentValues();
			values.put("label", sb.toString());
			int i = coreDatabase.getWritableDatabase().update("my_consumer", values, whereClause, whereArgs);
			if (i >= 1) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Updates only the image path of one consumer; an empty id returns false without querying.
	 */
	public boolean updateConsumerImagePath(String bcrId, String imagePath) {
		boolean result = false;
		if (!StringUtil.isEmpty(bcrId)) {
			try {
				String whereClause = "id= ?";
				ContentValues values = new ContentValues();
				values.put("imagepath", imagePath);
				int i = coreDatabase.getWritableDatabase().update("my_consumer", values, whereClause,
						new String[] { bcrId });
				if (i >= 1) {
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 删除当前账号的全部联系人
	public boolean delAllConsumer() {
		// Deletes every consumer of the current AIPIM account. Errors are swallowed, and the
		// method still reports true.
		boolean result = true;
		try {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String whereClause = "belong_id = ?";
			long id = coreDatabase.getWritableDatabase().delete("my_consumer", whereClause,
					new String[] { String.valueOf(account) });
			if (id == -1) {
				result = false;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/***
	 * 根据组名称从本地数据库my_consumer查找名片资料
	 */
	public List<Consumer> queryConsumerByGroupName(String groupName) {
		// LIKE '%name%' narrows the rows in SQL, then the Java check below keeps only exact group
		// matches. The query runs outside the try, and a null cursor returns null.
		List<Consumer> result = new ArrayList<Consumer>();
		Consumer bcr = null;
		Cursor cursor = null;
		String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		StringBuilder sql = new StringBuilder();
		sql.append("Select * From ").append("my_consumer").append(" where ")
				.append("belong_id").append("=? and ")
				.append("group_name").append(" like ?");
		cursor = coreDatabase.getReadableDatabase().rawQuery(sql.toString(),
				new String[] { String.valueOf(account), "%" + groupName + "%" });
		if (cursor == null) {
			return null;
		}
		try {

			int idIndex = cursor.getColumnIndex("id");
			int nameIndex = cursor.getColumnIndex("name");
			int groupNameIndex = cursor.getColumnIndex("group_name");
			int departmentIndex = cursor.getColumnIndex("department");
			int jobTitleIndex = cursor.getColumnIndex("job_title");
			int faxIndex = cursor.getColumnIndex("fax");
			int imIndex = cursor.getColumnIndex("im");
			int companyIndex = cursor.getColumnIndex("company");
			int cellPhoneIndex = cursor.getColumnIndex("cell_phone");
			int companyAddressIndex = cursor.getColumnIndex("company_address");
			int webSiteIndex = cursor.getColumnIndex("web_site");
			int telIndex = cursor.getColumnIndex("tel");
			int emailIndex = cursor.getColumnIndex("email");
			int belongIdIndex = cursor.getColumnIndex("belong_id");
			int shortKeyCharIndex = cursor.getColumnIndex("short_key_char");
			int imgPathIndex = cursor.getColumnIndex("imagepath");
			int labelIndex = cursor.getColumnIndex("label");
			int postCodeIndex = cursor.getColumnIndex("postcode");

			while (cursor.moveToNext()) {
				bcr = new Consumer();
				bcr.setId(cursor.getString(idIndex));
				bcr.setName(cursor.getString(nameIndex));
				bcr.setGroupName(cursor.getString(groupNameIndex));
				bcr.setDepartment(cursor.getString(departmentIndex));
				bcr.setJobTitle(cursor.getString(jobTitleIndex));
				bcr.setFax(cursor.getString(faxIndex));
				bcr.setIm(cursor.getString(imIndex));
				bcr.setCompany(cursor.getString(companyIndex));
				bcr.setCellPhone(cursor.getString(cellPhoneIndex));
				bcr.setCompanyAddress(cursor.getString(companyAddressIndex));
				bcr.setWebSite(cursor.getString(webSiteIndex));
				bcr.setTel(cursor.getString(telIndex));
				bcr.setEmail(cursor.getString(emailIndex));
				bcr.setBelongId(cursor.getString(belongIdIndex));
				bcr.setSortKeyChar(cursor.getString(shortKeyCharIndex));
				bcr.setImagePath(cursor.getString(imgPathIndex));
				bcr.setLabelName(cursor.getString(labelIndex));
				bcr.setPostCode(cursor.getString(postCodeIndex));
				// A single group name must equal groupName, and a comma list must contain it
				// exactly. For "Sales", "Sales" and "VIP,Sales" are kept while "PreSales" is
				// dropped. An empty group_name passes the LIKE only when groupName is itself
				// empty, and is then kept.
				if (!StringUtil.isEmpty(bcr.getGroupName())) {
					// 多个组名时须与其中之一完全相同
					if (bcr.getGroupName().contains(",")) {
						boolean isMeet = false;
						String[] groupArray = bcr.getGroupName().split(",");
						for (String group : groupArray) {
							if (group.equals(groupName)) {
								isMeet = true;
								break;
							}
						}
						if (isMeet) {
							result.add(bcr);
						} else {
							continue;
						}
					} else if (bcr.getGroupName().equals(groupName)) {
						result.add(bcr);
					}
				} else {
					result.add(bcr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Lists the current enterprise account's friends whose iscommon is the text "true".
	 */
	@Override
	public List<FriendInfo> getCommonContact() {
		Cursor cursor = null;
		List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
		String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
		try {
			String whereClause = "account = ? and iscommon = 'true'";
			cursor = coreDatabase.getReadableDatabase().query("friend_info",
					new String[] { "username", "nickname", "iscommon" },
					whereClause, new String[] { String.valueOf(account) }, null, null, null);
			if (cursor == null) {
				return friendInfos;
			}
			int usernameIndex = cursor.getColumnIndex("username");
			int nicknameIndex = cursor.getColumnIndex("nickname");
			int isCommonIndex = cursor.getColumnIndex("iscommon");
			while (cursor.moveToNext()) {
				FriendInfo fi = new FriendInfo(cursor.getString(usernameIndex), cursor.getString(nicknameIndex));
				fi.setIsCommon(cursor.getString(isCommonIndex).equals("true"));
				friendInfos.add(fi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return friendInfos;
	}

	/**
	 * Rebuilds the account's common groups with members. Because the where clause tests b.account,
	 * rows without a group_info match are excluded, so the left join on group_info filters like an
	 * inner join. Groups come out in HashMap order, which is unspecified.
	 */
	public List<GroupChat> getCommonGroupChats() {
		Cursor cursor = null;
		Map<String, GroupChat> groupMap = new HashMap<String, GroupChat>();
		List<GroupChat> groupChats = new ArrayList<GroupChat>();
		try {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);

			StringBuilder sb = new StringBuilder();
			sb.append("select * from group_friend c");
			sb.append(" left join friend_info a on ");
			sb.append(" c.friend_id = a.username");
			sb.append(" left join group_info b on b.groupid = c.group_id");
			sb.append(" where b.account = ? and c.account = ?");
			sb.append(" and b.iscommon = 'true'");
			String sql = sb.toString();
			cursor = coreDatabase.getReadableDatabase().rawQuery(sql,
					new String[] { String.valueOf(account), String.valueOf(account) });

			if (cursor == null) {
				return groupChats;
			}
			int usernameIndex = cursor.getColumnIndex("username");
			int nicknameIndex = cursor.getColumnIndex("nickname");
			int groupidIndex = cursor.getColumnIndex("groupid");
			int groupnameIndex = cursor.getColumnIndex("groupname");
			int groupUserIdIndex = cursor.getColumnIndex("userid");
			int groupIsCommonIndex = cursor.getColumnIndex("iscommon");

			while (cursor.moveToNext()) {
				String groupid = cursor.getString(groupidIndex);
				if (!groupMap.containsKey(groupid)) {
					GroupChat gc = new GroupChat();
					gc.setGroupId(groupid);
					gc.setGroupName(cursor.getString(groupnameIndex));
					gc.setUserId(cursor.getString(groupUserIdIndex));
					gc.setIsCommon(cursor.getString(groupIsCommonIndex).equals("true"));
					groupMap.put(groupid, gc);
				}
				String nicknmae = cursor.getString(nicknameIndex);
				// A member with no friend_info row has a null nickname and is taken to be the
				// logged-in user: the account up to '/' with the stored nickname. For example,
				// "u@host/r" gives "u@host".
				if (!StringUtil.isEmpty(nicknmae)) {
					FriendInfo fi = new FriendInfo();
					fi.setUser(cursor.getString(usernameIndex));
					fi.setName(cursor.getString(nicknameIndex));
					groupMap.get(groupid).getMemberList().add(fi);
				} else {
					// 没有好友资料的成员视为当前登录用户
					FriendInfo fi = new FriendInfo();
					String adminAccont = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT);
					fi.setUser(adminAccont.substring(0, adminAccont.indexOf("/")));
					fi.setName(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME));
					groupMap.get(groupid).getMemberList().add(fi);
				}
			}

			Iterator<String> iterator = groupMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				groupChats.add(groupMap.get(key));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupChats;
	}

	/**
	 * Inserts a consumer group owned by the current AIPIM account. A null input or an insert that
	 * returns -1 gives false.
	 */
	public boolean addConsumerGroupInfo(ConsumerGroup mConsumerGroup) {
		boolean res = false;
		if (mConsumerGroup != null) {
			String account = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			try {
				ContentValues cv = new ContentValues();
				cv.put("groupid", mConsumerGroup.getGroupId());
				cv.put("groupname", mConsumerGroup.getGroupName());
				cv.put("account", account);
				long newRowId = coreDatabase.getWritableDatabase().insert("consumer_group_info", null,
						cv);
				if (newRowId == -1) {
					return res;
				}
				res = true;
			} catch (Exception e) {
			}
		}
		return res;
	}




	/**
	 * Deletes all consumer groups of the current AIPIM account; the result is true unless an
	 * exception occurs.
	 */
	public boolean deleteAllConsumerGroup() {
		boolean flag = false;
		try {
			String aipim = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
			String where = "account = ?";
			int rets = coreDatabase.getWritableDatabase().delete("consumer_group_info", where,
					new String[] { String.valueOf(aipim) });
			if (rets != -1) {
				flag = true;
			}
		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * Lists the current AIPIM account's consumer groups. It returns null only when the query gives
	 * no cursor, and the query itself runs outside the try.
	 */
	public List<ConsumerGroup> queryAllConsumerGroup() {
		ArrayList<ConsumerGroup> result = null;
		result = new ArrayList<ConsumerGroup>();
		String aipim = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String where = "account = ?";
		Cursor cursor = coreDatabase.getReadableDatabase().query("consumer_group_info", null, where,
				new String[] { String.valueOf(aipim) }, null, null, null);
		if (cursor != null) {
			try {

				int groupIdIndex = cursor.getColumnIndex("groupid");
				int groupNameIndex = cursor.getColumnIndex("groupname");

				while (cursor.moveToNext()) {
					ConsumerGroup temp = new ConsumerGroup();
					temp.setGroupId(cursor.getString(groupIdIndex));
					temp.setGroupName(cursor.getString(groupNameIndex));
					result.add(temp);
				}
			} catch (Exception e) {
				// the groups read so far are still returned
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * True when a label with this name already exists for the current AIPIM account. The database
	 * handle is closed afterwards.
	 */
	public boolean isConLabelRename(String labelName) {
		boolean isrename = false;
		String where = "LABEL_NAME=? AND PIM_USER = ?";
		Cursor rets = coreDatabase.getReadableDatabase().query("t_con_label", null, where,
				new String[] { String.valueOf(labelName),
						String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) },
				null, null, null);
		if (rets.moveToNext()) {
			isrename = true;
		}
		rets.close();
		coreDatabase.getReadableDatabase().close();
		return isrename;
	}

	/**
	 * Inserts a label and returns its row id, or -1 when the insert fails, then closes the helper.
	 */
	public long addConLabel(String serverLabelId,String labelName) {
		ContentValues values = new ContentValues();
		values.put("LABEL_NAME", labelName);
		values.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
		values.put("SERVER_LABEL_ID",serverLabelId);
		long id = coreDatabase.getWritableDatabase().insert(
				"t_con_label", null, values);
		coreDatabase.close();
		return id;
	}

	/**
	 * Replaces one contact's labels, keyed by CON_ID rather than the SERVER_ID used by the other
	 * map methods. It deletes the contact's rows except 1001, then inserts each checked label, or
	 * a single 1002 row named from R.string.label_no when none is checked. All of this runs in one
	 * transaction, and a null list does nothing. conId is an int, so it goes straight into the
	 * clause text.
	 */
	public void addConLabelMap(int conId, List<DLabel> labelList) {
		if (labelList != null) {
			coreDatabase.getWritableDatabase().beginTransaction();
			boolean hasChecked = false;
			for (DLabel d : labelList) {
				if (d.isChecked()) {
					hasChecked = true;
					break;
				}
			}
			String where = "CON_ID = " + conId + " AND "
					+ "SERVER_LABEL_ID != 1001 AND PIM_USER = ?";
			coreDatabase.getWritableDatabase().delete(
					"t_label_con_map", where,
					new String[] { String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) });
			if (hasChecked) {
				for (DLabel label : labelList) {
					if (label.isChecked()) {
						ContentValues values = new ContentValues();
						values.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
						values.put("CON_ID", conId);
						values.put("SERVER_LABEL_ID",
									label.getLabelId());
						values.put("LABEL_NAME",
									label.getLabelName());
						coreDatabase.getWritableDatabase().insert(
									"t_label_con_map", null, values);
					}
				}
			} else {
				// no label checked: map the contact to the "no label" entry
				ContentValues values = new ContentValues();
				values.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
				values.put("CON_ID", conId);
				values.put("SERVER_LABEL_ID", 1002);
				values.put("LABEL_NAME", mContext
						.getResources().getString(R.string.label_no));
				coreDatabase.getWritableDatabase().insert(
						"t_label_con_map", null, values);
			}
			coreDatabase.getWritableDatabase().setTransactionSuccessful();
			coreDatabase.getWritableDatabase().endTransaction();
			coreDatabase.close();
		}
	}

	/**
	 * Adds map rows without deleting earlier ones: always a 1001 row, then one row per label id.
	 * For {"5", "9"} it inserts 1001, 5 and 9. A null or empty array inserts 1001 and 1002
	 * instead.
	 */
	public void addConLabelMap(String conId, String[] labelArray) {
		coreDatabase.getWritableDatabase().beginTransaction();
		if (labelArray != null && labelArray.length != 0) {
			ContentValues values1 = new ContentValues();
			values1.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
			values1.put("SERVER_ID", conId);
			values1.put("SERVER_LABEL_ID", 1001);
			coreDatabase.getWritableDatabase().insert(
					"t_label_con_map", null, values1);
			for (String labelId : labelArray) {
				ContentValues values = new ContentValues();
				values.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
				values.put("SERVER_ID", conId);
				values.put("SERVER_LABEL_ID", labelId);
				coreDatabase.getWritableDatabase().insert(
						"t_label_con_map", null, values);
			}
		} else {
			// without labels the contact goes into "all" and "no label"
			ContentValues values1 = new ContentValues();
			values1.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
			values1.put("SERVER_ID", conId);
			values1.put("SERVER_LABEL_ID", 1001);
			coreDatabase.getWritableDatabase().insert(
					"t_label_con_map", null, values1);
			ContentValues values2 = new ContentValues();
			values2.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
			values2.put("SERVER_ID", conId);
			values2.put("SERVER_LABEL_ID", 1002);
			coreDatabase.getWritableDatabase().insert(
					"t_label_con_map", null, values2);
		}
		coreDatabase.getWritableDatabase().setTransactionSuccessful();
		coreDatabase.getWritableDatabase().endTransaction();
		coreDatabase.close();
	}

	/**
	 * Lists the account's labels except 1001 and 1002, carrying the local _ID as labelId and the
	 * server id separately.
	 */
	public List<DLabel> getConLabelsNotContainAll() {
		List<DLabel> labelList = new ArrayList<DLabel>();
		String where = "SERVER_LABEL_ID != '1001' AND SERVER_LABEL_ID != '1002' AND "
				+ "PIM_USER = ?";
		Cursor rets = coreDatabase.getReadableDatabase().query(
				"t_con_label", null, where,
				new String[] { String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) },
				null, null, null);
		if (rets.getCount() > 0) {
			rets.moveToFirst();
			while (!rets.isAfterLast()) {
				DLabel lebel = new DLabel();
				lebel.setLabelId(rets.getInt(rets
						.getColumnIndex("_ID")));
				lebel.setLabelName(rets.getString(rets
						.getColumnIndex("LABEL_NAME")));
				lebel.setServerLabelId(rets.getString(rets
						.getColumnIndex("SERVER_LABEL_ID")));
				labelList.add(lebel);
				rets.moveToNext();
			}
		}
		rets.close();
		coreDatabase.close();
		return labelList;
	}

	/**
	 * For 1001, returns every contact of the account once, because group by collapses repeated
	 * SERVER_ID values; for any other id, only the contacts mapped to that label. The handle is
	 * closed at the end.
	 */
	public List<String> getConLabelByLabelId(String labelId) {
		String sql = "";
		String[] selectionArgs;
		if ((1001+"").equals(labelId)) {
			sql = "select * from t_label_con_map"
					+ " where  PIM_USER = ? group by SERVER_ID";
			selectionArgs = new String[] {
					String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
		} else {
			sql = "select * from t_label_con_map"
					+ " where SERVER_LABEL_ID = ? AND PIM_USER"
					+ " = ? group by SERVER_ID";
			selectionArgs = new String[] { String.valueOf(labelId),
					String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
		}

		Cursor rets = coreDatabase.getReadableDatabase().rawQuery(sql, selectionArgs);
		FenvatiaLog.d("rets count:" + labelId + "<>" + rets.getCount());
		ArrayList<String> con_ids = new ArrayList<String>();
		if (rets != null && rets.getCount() > 0) {
			while (rets.moveToNext()) {
				con_ids.add(rets.getString(rets
						.getColumnIndex("SERVER_ID")));
			}
		}
		rets.close();
		coreDatabase.close();
		return con_ids;
	}

	/**
	 * Returns the name of the first label with this server id in any account, or null when none
	 * exists.
	 */
	public String getLabelNameById(String labelId) {
		String labelName = null;
		String sql = "select * from t_con_label"
				+ " where SERVER_LABEL_ID= ?";
		Cursor rets = coreDatabase.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(labelId) });
		if (rets != null && rets.getCount() > 0) {
			if (rets.moveToNext()) {
				labelName = rets.getString(rets
						.getColumnIndex("LABEL_NAME"));
			}
		}
		rets.close();
		coreDatabase.close();
		return labelName;
	}

	/**
	 * Renames the label with this server id for the current AIPIM account, then closes the helper.
	 */
	public void updateConLabel(DLabel label) {
		String where = "SERVER_LABEL_ID = ? AND "
				+ "PIM_USER = ?";
		ContentValues values = new ContentValues();
		values.put("LABEL_NAME", label.getLabelName());
		coreDatabase.getWritableDatabase().update(
				"t_con_label", values, where,
				new String[] { String.valueOf(label.getServerLabelId()),
						String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) });
		coreDatabase.close();
		
	}

	/**
	 * Deletes a label definition and returns the number of rows removed; its map rows stay until
	 * delLabelMapByLabelId removes them.
	 */
	public int deleteConLabelById(String id) {
		String where = "SERVER_LABEL_ID = ? AND "
				+ "PIM_USER = ?";
		int count = coreDatabase.getWritableDatabase().delete("t_con_label",where,
				new String[] { String.valueOf(id),
						String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) });
		coreDatabase.close();
		return count;
	}

	/**
	 * Deletes every label of the current AIPIM account and reports true.
	 */
	public boolean deleteAllConLabels() {
		String where = "PIM_USER = ?";
		coreDatabase.getWritableDatabase().delete("t_con_label",where,
				new String[] { String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) });
		coreDatabase.close();
		return true;
	}

	/**
	 * Same result as getConLabelsNotContainAll, except the reserved ids are compared as integer
	 * literals instead of quoted strings.
	 */
	public List<DLabel> getLabelsNotContainAll() {
		List<DLabel> labelList = new ArrayList<DLabel>();
		String where = "SERVER_LABEL_ID != 1001 AND SERVER_LABEL_ID != 1002 AND "
				+ "PIM_USER = ?";
		Cursor rets = coreDatabase.getReadableDatabase().query(
				"t_con_label", null, where,
				new String[] { String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) },
				null, null, null);
		if (rets.getCount() > 0) {
			rets.moveToFirst();
			while (!rets.isAfterLast()) {
				DLabel lebel = new DLabel();
				lebel.setLabelId(rets.getInt(rets
						.getColumnIndex("_ID")));
				lebel.setLabelName(rets.getString(rets
						.getColumnIndex("LABEL_NAME")));
				lebel.setServerLabelId(rets.getString(rets
						.getColumnIndex("SERVER_LABEL_ID")));
				labelList.add(lebel);
				rets.moveToNext();
			}
		}
		rets.close();
		coreDatabase.close();
		return labelList;
	}

	/**
	 * Returns the SERVER_ID of every map row for this label and account, duplicates included, then
	 * closes the helper.
	 */
	public List<String> queryConMapLabelById(String labelId){
		List<String> cons_id = new ArrayList<String>();
		String where = "SERVER_LABEL_ID = ? AND "
				+ "PIM_USER = ?";
		Cursor rets = coreDatabase.getReadableDatabase().query("t_label_con_map",null,where,
				new String[] { String.valueOf(labelId),
						String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) },
				null,null,null);
		if (rets != null && rets.getCount()>0) {
			while (rets.moveToNext()) {
				cons_id.add(rets.getString(rets.getColumnIndex("SERVER_ID")));
			}
		}
		rets.close();
		coreDatabase.close();
		return cons_id;
	}
	
	/**
	 * Lists the account's consumers with no label, meaning label is '' or NULL. The quote
	 * concatenation builds the SQL text "label = '' or label is null".
	 */
	public List<Consumer> queryUArchiveConsumer() {
		ArrayList<Consumer> result = new ArrayList<Consumer>();
		String aipim = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		String sql = "Select * From my_consumer where belong_id=? "+
				"and (label = "+"'"+"'"+" or label is null)";
		Cursor cursor = coreDatabase.getReadableDatabase().rawQuery(sql,new String[] { String.valueOf(aipim) });
		if (cursor == null) {
			result = null;
			return result;
		}
		try {

			int idIndex = cursor.getColumnIndex("id");
			int nameIndex = cursor.getColumnIndex("name");
			int groupNameIndex = cursor
					.getColumnIndex("group_name");
			int departmentIndex = cursor
					.getColumnIndex("department");
			int jobTitleIndex = cursor
					.getColumnIndex("job_title");
			int faxIndex = cursor.getColumnIndex("fax");
			int imIndex = cursor.getColumnIndex("im");
			int companyIndex = cursor
					.getColumnIndex("company");
			int cellPhoneIndex = cursor
					.getColumnIndex("cell_phone");
			int companyAddressIndex = cursor
					.getColumnIndex("company_address");
			int webSiteIndex = cursor
					.getColumnIndex("web_site");
			int telIndex = cursor.getColumnIndex("tel");
			int emailIndex = cursor.getColumnIndex("email");
			int belongIdIndex = cursor
					.getColumnIndex("belong_id");
			int shortKeyCharIndex = cursor
					.getColumnIndex("short_key_char");
			int homeTelIndex = cursor
					.getColumnIndex("hometel");
			int homeAddIndex = cursor
					.getColumnIndex("homeadd");
			int remarkIndex = cursor.getColumnIndex("remark");
			int livepholIndex = cursor
					.getColumnIndex("livephol");
			int birthdayIndex = cursor
					.getColumnIndex("birthday");
			int lalelIndex = cursor
					.getColumnIndex("label");
			while (cursor.moveToNext()) {
				Consumer temp = new Consumer();
				temp.setId(cursor.getString(idIndex));
				temp.setName(cursor.getString(nameIndex));
				temp.setGroupName(cursor.getString(groupNameIndex));
				temp.setDepartment(cursor.getString(departmentIndex));
				temp.setJobTitle(cursor.getString(jobTitleIndex));
				temp.setFax(cursor.getString(faxIndex));
				temp.setIm(cursor.getString(imIndex));
				temp.setCompany(cursor.getString(companyIndex));
				temp.setCellPhone(cursor.getString(cellPhoneIndex));
				temp.setCompanyAddress(cursor.getString(companyAddressIndex));
				temp.setWebSite(cursor.getString(webSiteIndex));
				temp.setTel(cursor.getString(telIndex));
				temp.setEmail(cursor.getString(emailIndex));
				temp.setBelongId(cursor.getString(belongIdIndex));
				temp.setSortKeyChar(cursor.getString(shortKeyCharIndex));
				temp.setHomeTel(cursor.getString(homeTelIndex));
				temp.setHomeAdd(cursor.getString(homeAddIndex));
				temp.setRemark(cursor.getString(remarkIndex));
				temp.setLivePhol(cursor.getString(livepholIndex));
				temp.setBirthday(cursor.getString(birthdayIndex));
				temp.setLabelName(cursor.getString(lalelIndex));
				result.add(temp);
			}
		} catch (Exception e) {
			// the consumers read so far are still returned
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns a contact's own label ids, leaving out 1001 and 1002.
	 */
	public List<String> queryLabelsById(String bcrId) {
		List<String> labelIds = new ArrayList<String>();
		String where = "SERVER_ID = ? AND "
				+ "PIM_USER = ?" + " AND "
				+ "SERVER_LABEL_ID != 1001 AND "
				+ "SERVER_LABEL_ID != 1002";
		Cursor rets = coreDatabase.getReadableDatabase().query("t_label_con_map",null,where,
				new String[] { String.valueOf(bcrId),
						String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) },
				null,null,null);
		if (rets != null && rets.getCount()>0) {
			while (rets.moveToNext()) {
				labelIds.add(rets.getString(rets.getColumnIndex("SERVER_LABEL_ID")));
			}
		}
		rets.close();
		coreDatabase.close();
		return labelIds;
	}



	/**
	 * 更新联系人和标签的映射关系
	 */
	public void updateConsumerMap(String consumerId,String[] labelIds) {
		// Replaces all label rows of a contact in one transaction. It deletes every row for that
		// SERVER_ID and account, then inserts 1001 plus one row per label id, or 1001 and 1002
		// when labelIds is null or empty. For example, {"4"} leaves rows 1001 and 4.
		String whereClause = "SERVER_ID = ? AND PIM_USER = ?";
		String[] whereArgs = new String[] { String.valueOf(consumerId),
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
		coreDatabase.getWritableDatabase().beginTransaction();
		//先删除原有的数据
		coreDatabase.getWritableDatabase().delete("t_label_con_map", whereClause, whereArgs);
		if(null != labelIds && labelIds.length != 0){
			ContentValues defaultCv = new ContentValues();
			defaultCv.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
			defaultCv.put("SERVER_ID", consumerId);
			defaultCv.put("SERVER_LABEL_ID", Integer.valueOf(1001));
			coreDatabase.getWritableDatabase().insert("t_label_con_map", null, defaultCv);
			for (String item : labelIds) {
				ContentValues labelCv = new ContentValues();
				labelCv.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
				labelCv.put("SERVER_ID", consumerId);
				labelCv.put("SERVER_LABEL_ID", item);
				coreDatabase.getWritableDatabase().insert("t_label_con_map", null, labelCv);
			}
		} else {
			FenvatiaLog.d("kkkkkkkkk");
			ContentValues labelCv = new ContentValues();
			labelCv.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
			labelCv.put("SERVER_ID", consumerId);
			labelCv.put("SERVER_LABEL_ID", Integer.valueOf(1001));
			coreDatabase.getWritableDatabase().insert("t_label_con_map", null, labelCv);
			ContentValues labelUnCl = new ContentValues();
			labelUnCl.put("PIM_USER", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
			labelUnCl.put("SERVER_ID", consumerId);
			labelUnCl.put("SERVER_LABEL_ID", Integer.valueOf(1002));
			coreDatabase.getWritableDatabase().insert("t_label_con_map", null, labelUnCl);
		}
		coreDatabase.getWritableDatabase().setTransactionSuccessful();
		coreDatabase.getWritableDatabase().endTransaction();
		coreDatabase.close();
	}

	@Override
	public List<Consumer> queryConsumerByIds(List<String> consId) {
		// Produces "belong_id = ? and id in(3,7)" from ids ["3", "7"]. Integer.valueOf turns "07"
		// into 7, and a non-numeric id throws NumberFormatException before the query runs.
		String whereClause = "belong_id = ? and id in(";
		// ids are parsed as integers, so they can be put into the clause directly
		for(int i=0; i<consId.size(); i++){
			if (i == consId.size()-1) {
				whereClause += Integer.valueOf(consId.get(i))+")";
			} else {
				whereClause += Integer.valueOf(consId.get(i))+",";
			}
		}
		Cursor ret = coreDatabase.getReadableDatabase().query("my_consumer", null,  
                whereClause, new String[] { String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) },
                null, null, null);
		if (ret == null) {
			return null;
		}
		List<Consumer> result = new ArrayList<Consumer>();
		try {
			int idColumnInd = ret.getColumnIndex("id");
			int nameColumnInd = ret.getColumnIndex("name");
			int groupnameColumnInd = ret.getColumnIndex("group_name");
			int departmentColumnInd = ret.getColumnIndex("department");
			int jobtitleColumnInd = ret.getColumnIndex("job_title");
			int faxColumnInd = ret.getColumnIndex("fax");
			int imColumnInd = ret.getColumnIndex("im");
			int companyColumnInd = ret.getColumnIndex("company");
			int cellphoneColumnInd = ret.getColumnIndex("cell_phone");
			int companyaddressColumnInd = ret.getColumnIndex("company_address");
			int websiteColumnInd = ret.getColumnIndex("web_site");
			int telColumnInd = ret.getColumnIndex("tel");
			int emailColumnInd = ret.getColumnIndex("email");
			int belongIdColumnInd = ret.getColumnIndex("belong_id");
			int sortKeyCharColumnInd = ret.getColumnIndex("short_key_char");
			int hometelColumnInd = ret.getColumnIndex("hometel");
			int homeaddColumnInd = ret.getColumnIndex("homeadd");
			int remarkColumnInd = ret.getColumnIndex("remark");
			int liveholColumnInd = ret.getColumnIndex("livephol");
			int birthdayColumnInd = ret.getColumnIndex("birthday");
			int labelColumnInd = ret.getColumnIndex("label");
			int imagepathColumnInd = ret.getColumnIndex("imagepath");
			int postCodeColumnInd = ret.getColumnIndex("postcode");
			while(ret.moveToNext()) {
				Consumer temp = new Consumer();
				temp.setId(ret.getString(idColumnInd));
				temp.setName(ret.getString(nameColumnInd));
				temp.setGroupName(ret.getString(groupnameColumnInd));
				temp.setDepartment(ret.getString(departmentColumnInd));
				temp.setJobTitle(ret.getString(jobtitleColumnInd));
				temp.setFax(ret.getString(faxColumnInd));
				temp.setIm(ret.getString(imColumnInd));
				temp.setCompany(ret.getString(companyColumnInd));
				temp.setCellPhone(ret.getString(cellphoneColumnInd));
				temp.setCompanyAddress(ret.getString(companyaddressColumnInd));
				temp.setWebSite(ret.getString(websiteColumnInd));
				temp.setTel(ret.getString(telColumnInd));
				temp.setEmail(ret.getString(emailColumnInd));
				temp.setBelongId(ret.getString(belongIdColumnInd));
				temp.setSortKeyChar(ret.getString(sortKeyCharColumnInd));
				temp.setHomeTel(ret.getString(hometelColumnInd));
				temp.setHomeAdd(ret.getString(homeaddColumnInd));
				temp.setRemark(ret.getString(remarkColumnInd));
				temp.setLivePhol(ret.getString(liveholColumnInd));
				temp.setBirthday(ret.getString(birthdayColumnInd));
				temp.setLabelIds(ret.getString(labelColumnInd));
				temp.setImagePath(ret.getString(imagepathColumnInd));
				temp.setPostCode(ret.getString(postCodeColumnInd));
				result.add(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ret != null) {
				ret.close();
			}
		}
		return result;
		
	}

	/**
	 * 根据标签ID统计映射的联系人数量
	 * @param id 标签ID
	 * @return 该标签的映射数量
	 */
	public int queryLabelCountById(String id) {
		// Counts the map rows for a label under the current AIPIM account; a null cursor counts as
		// 0.
		String whereClause = "SERVER_LABEL_ID = ? AND PIM_USER = ?";
		String[] whereArgs = new String[] { String.valueOf(id),
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
		Cursor query = coreDatabase.getReadableDatabase().query("t_label_con_map", null, whereClause, whereArgs, null, null, null);
		if (null == query) {
			return 0;
		}
		int count = query.getCount();
		query.close();
		return count;
	}

	/**
	 * 根据标签ID查询该标签下的所有联系人ID
	 * @param id 标签ID
	 * @return 该标签所属的所有联系人ID
	 */
	public List<String> queryBcrIdsById(String id) {
		// Returns the SERVER_ID of every map row for this label, like queryConMapLabelById, but
		// leaves the helper open.
		List<String> bcrIdList = new ArrayList<String>();
		String whereClause = "SERVER_LABEL_ID = ? AND PIM_USER = ?";
		String[] whereArgs = new String[] { String.valueOf(id),
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
		Cursor ret = coreDatabase.getReadableDatabase().query("t_label_con_map", null, whereClause, whereArgs, null, null, null);
		if(ret.getCount() > 0){
			ret.moveToFirst();
			while(!ret.isAfterLast()) {
				int index = ret.getColumnIndex("SERVER_ID");
				bcrIdList.add(ret.getString(index));
				ret.moveToNext();
			}
		}
		ret.close();
		return bcrIdList;
	}
	
	/**
	 * 根据联系人ID查询所在的分组映射表
	 */
	@Override
	public List<Integer> queryLabelIdByConId(String id){
		List<Integer> labelIds = null;
		String whereClause = "PIM_USER = ? and SERVER_ID = ?";
		String[] whereArgs = new String[] {
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)),
				String.valueOf(id) };

		Cursor ret = coreDatabase.getReadableDatabase().query("t_label_con_map", null, whereClause, whereArgs, null, null, null);
		if(null != ret){
			labelIds = new ArrayList<Integer>();
			if(ret.getCount() > 0){
				while(ret.moveToNext()){
					// The label id is read from column position 3 of the map row, so this depends
					// on the table's column order.
					int serVerId = ret.getInt(3);
					labelIds.add(serVerId);
				}
			}
			ret.close();
			coreDatabase.close();
		}
		return labelIds;
	}

	/**
	 * 根据联系人ID删除分组映射表
	 */
	@Override
	public void delLabelMapById(String id) {
		// Deletes every map row of one contact for the current AIPIM account.
		String whereClause = "PIM_USER = ? and SERVER_ID = ?";
		String[] whereArgs = new String[] {
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)),
				String.valueOf(id) };
		coreDatabase.getWritableDatabase().delete("t_label_con_map", whereClause, whereArgs);
		coreDatabase.close();
	}

	@Override
	public void delLabelMapByUserId() {
		// Deletes every map row of the current AIPIM account.
		String whereClause = "PIM_USER = ?";
		String[] whereArgs = new String[] {
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)) };
		coreDatabase.getWritableDatabase().delete("t_label_con_map", whereClause, whereArgs);
		coreDatabase.close();
	}

	@Override
	public void delLabelMapByLabelId(String labelId) {
		// Deletes the map rows of one label, which deleteConLabelById leaves in place.
		String whereClause = "PIM_USER = ? and SERVER_LABEL_ID = ?";
		String[] whereArgs = new String[] {
				String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT)),
				String.valueOf(labelId) };
		coreDatabase.getWritableDatabase().delete("t_label_con_map", whereClause, whereArgs);
		coreDatabase.close();
	}
	
	/**
	 * 根据目标ID修改目标
	 */
	@Override
	public boolean updateConsumer(Consumer consumer,String labelName) {
		// Same overwrite as updateConsumer(Consumer), except the label column takes labelName
		// instead of the consumer's label ids. A null consumer or empty id returns false.
		boolean ret = false;
		if (consumer == null) {
			return ret;
		}
		String aipim = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		if (StringUtil.isEmpty(consumer.getId())) {
			return ret;
		}
		try {
			String whereClause = "id= ?";
			String[] whereArgs = new String[] { consumer.getId() };
			ContentValues contentValues = new ContentValues();
			contentValues.put("belong_id", aipim);
			contentValues.put("cell_phone",consumer.getCellPhone());
			contentValues.put("company",consumer.getCompany());
			contentValues.put("company_address",consumer.getCompanyAddress());
			contentValues.put("department",consumer.getDepartment());
			contentValues.put("email",consumer.getEmail());
			contentValues.put("fax",consumer.getFax());
			contentValues.put("group_name",consumer.getGroupName());
			contentValues.put("im",consumer.getIm());
			contentValues.put("job_title",consumer.getJobTitle());
			contentValues.put("short_key_char",consumer.getSortKeyChar());
			contentValues.put("tel",consumer.getTel());
			contentValues.put("web_site",consumer.getWebSite());
			contentValues.put("name",consumer.getName());
			contentValues.put("hometel", consumer.getHomeTel());
			contentValues.put("homeadd", consumer.getHomeAdd());
			contentValues.put("remark", consumer.getRemark());
			contentValues.put("livephol", consumer.getLivePhol());
			contentValues.put("birthday",  consumer.getBirthday());
			contentValues.put("imagepath",consumer.getImagePath());
			contentValues.put("label",labelName);
			contentValues.put("postcode",consumer.getPostCode());
			int effectRows = coreDatabase.getWritableDatabase().update(
					"my_consumer", contentValues,
					whereClause, whereArgs);
			if (effectRows >= 1) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 根据联系人Id列表查询联系人
	 */
	@Override
	public List<Consumer> queryConsumerByConsumerId(List<String> cons_ids) {
		String aipim=SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
		List<Consumer> result=new ArrayList<Consumer>();
		List<String> args=new ArrayList<String>();
		args.add(String.valueOf(aipim));
		// Uses one placeholder per id, so ["3", "7"] gives "in (?,?)" with arguments [aipim, "3",
		// "7"] and no need for the ids to be numeric.
		StringBuilder filter=new StringBuilder("Select * From my_consumer where belong_id=? and id in (");
		for(int i=0;i<cons_ids.size();i++){
			args.add(String.valueOf(cons_ids.get(i)));
			if(i==cons_ids.size()-1){
				filter.append("?").append(")");
			}else{
				filter.append("?").append(",");
			}
		}
		Cursor ret = coreDatabase.getReadableDatabase().rawQuery(filter.toString(), args.toArray(new String[args.size()]));
		if (ret == null) {
			return null;
		}
		try {
			int idColumnInd = ret.getColumnIndex("id");
			int nameColumnInd = ret.getColumnIndex("name");
			int groupnameColumnInd = ret.getColumnIndex("group_name");
			int departmentColumnInd = ret.getColumnIndex("department");
			int jobtitleColumnInd = ret.getColumnIndex("job_title");
			int faxColumnInd = ret.getColumnIndex("fax");
			int imColumnInd = ret.getColumnIndex("im");
			int companyColumnInd = ret.getColumnIndex("company");
			int cellphoneColumnInd = ret.getColumnIndex("cell_phone");
			int companyaddressColumnInd = ret.getColumnIndex("company_address");
			int websiteColumnInd = ret.getColumnIndex("web_site");
			int telColumnInd = ret.getColumnIndex("tel");
			int emailColumnInd = ret.getColumnIndex("email");
			int belongIdColumnInd = ret.getColumnIndex("belong_id");
			int sortKeyCharColumnInd = ret.getColumnIndex("short_key_char");
			int labelColumnInd = ret.getColumnIndex("label");
			int imagepathColumnInd = ret.getColumnIndex("imagepath");
			int postCodeColumnInd = ret.getColumnIndex("postcode");
			while(ret.moveToNext()) {
				Consumer temp = new Consumer();
				temp.setId(ret.getString(idColumnInd));
				temp.setName(ret.getString(nameColumnInd));
				temp.setGroupName(ret.getString(groupnameColumnInd));
				temp.setDepartment(ret.getString(departmentColumnInd));
				temp.setJobTitle(ret.getString(jobtitleColumnInd));
				temp.setFax(ret.getString(faxColumnInd));
				temp.setIm(ret.getString(imColumnInd));
				temp.setCompany(ret.getString(companyColumnInd));
				temp.setCellPhone(ret.getString(cellphoneColumnInd));
				temp.setCompanyAddress(ret.getString(companyaddressColumnInd));
				temp.setWebSite(ret.getString(websiteColumnInd));
				temp.setTel(ret.getString(telColumnInd));
				temp.setEmail(ret.getString(emailColumnInd));
				temp.setBelongId(ret.getString(belongIdColumnInd));
				temp.setSortKeyChar(ret.getString(sortKeyCharColumnInd));
				temp.setLabelIds(ret.getString(labelColumnInd));
				temp.setImagePath(ret.getString(imagepathColumnInd));
				temp.setPostCode(ret.getString(postCodeColumnInd));
				result.add(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ret != null) {
				ret.close();
			}
		}
		return result;
	}
	
}
