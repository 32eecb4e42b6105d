/*
 * Creates and migrates the app's local SQLite database, which holds messages, sessions, schedules,
 * friends and groups, attendance records, customer contacts, contact labels and a personal card
 * table. Android's SQLiteOpenHelper calls onCreate once, on a fresh install, and onUpgrade when
 * the stored version is lower than the one passed to the constructor. onCreate builds every table
 * in its final shape and then seeds two system labels through initConsumerLabel. onUpgrade instead
 * runs one numbered step for each version the database moves past. Any schema change must
 * therefore go both into onCreate and into a new upgrade step.
 */
package com.fenvatia.imdemo.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CoreDatabase  extends SQLiteOpenHelper{
	/**
	 * Equal to the _ID and SERVER_LABEL_ID given to the two seeded system rows in t_con_label, so
	 * code can refer to those rows by these constants.
	 */
	public static final int CON_LABEL_ALL = 1001;
	public static final int CON_LABEL_NO = 1002;
	/**
	 * Set in the constructor to the same table names that the SQL strings below spell out
	 * literally; renaming a table means changing both.
	 */
	public final String CON_TB_LABEL;
	public final String CON_TB_LABEL_CON_MAP;
	/**
	 * Kept so that label names can be read from string resources during onCreate and onUpgrade.
	 */
	private Context mContext;

	public CoreDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		CON_TB_LABEL = "t_con_label";
		CON_TB_LABEL_CON_MAP = "t_label_con_map";
		mContext = context;
	}

	/**
	 * The overrides of getWritableDatabase, getReadableDatabase and close are synchronized, so
	 * threads sharing one helper instance open and close it one at a time.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}
	
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}
	
	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.w("onCreate   :",  db.getVersion()+"");
		String msgTb = "CREATE TABLE msg (_id INTEGER PRIMARY KEY,account TEXT," +
				"user TEXT,groupid TEXT,date TEXT,attachmentType INTEGER," +
				"body TEXT,suffix TEXT,netFileName1 TEXT,netFileName2 TEXT,localFileName1 TEXT,localFileName2 TEXT," +
				"bigfilesize TEXT,smalfilesize TEXT,status INTEGER," +
				"issend INTEGER,data1 TEXT,data2 TEXT,data3 TEXT,packet_id TEXT);";
		db.execSQL(msgTb);
		
		String sessionTb = "CREATE TABLE session (_id INTEGER PRIMARY KEY," +
				"user_id TEXT,unread_count INTEGER,msg_content TEXT,name TEXT,account TEXT,msg_time TEXT);";
		db.execSQL(sessionTb);
		
		String scheduleTb = "CREATE TABLE schedule (schedule_id INTEGER PRIMARY KEY," +
				"schedule_type TEXT,schedule_subject TEXT,schedule_start_time TEXT,schedule_end_time TEXT,schedule_addr TEXT," +
				"schedule_memo TEXT,schedule_in_member TEXT,schedule_remind_time TEXT,schedule_creator TEXT);";
		db.execSQL(scheduleTb);
		
		String schedule_typeTb = "CREATE TABLE schedule_type (id INTEGER PRIMARY KEY," +
				"schedule_id TEXT,schedule_type TEXT,schedule_type_account TEXT);";
		db.execSQL(schedule_typeTb);
		
		String friend_infoTb = "CREATE TABLE friend_info (id INTEGER PRIMARY KEY," +
				"username TEXT,nickname TEXT,iscommon TEXT,account TEXT);";
		db.execSQL(friend_infoTb);
		
		String group_infoTb = "CREATE TABLE group_info (id INTEGER PRIMARY KEY," +
				"groupid TEXT,account TEXT,userid TEXT,iscommon TEXT,groupname TEXT);";
		db.execSQL(group_infoTb);

		String group_friendTb = "CREATE TABLE group_friend (group_id TEXT," +
				"friend_id TEXT,account TEXT);";
		db.execSQL(group_friendTb);

		String attendanceTb = "CREATE TABLE attendance (id TEXT,latlng TEXT,memo TEXT," +
				"time TEXT,type TEXT,local_snapshot_path TEXT,net_snapshot_path TEXT,addr TEXT);";
		db.execSQL(attendanceTb);

		String consumerTb = "CREATE TABLE my_consumer (id TEXT,name TEXT,group_name TEXT," +
				"department TEXT,job_title TEXT,fax TEXT,im TEXT,company TEXT,cell_phone TEXT," +
				"company_address TEXT,web_site TEXT,tel TEXT,email TEXT,belong_id TEXT," +
				"hometel TEXT,homeadd TEXT,remark TEXT,livephol TEXT,birthday TEXT," +
				"short_key_char TEXT,label TEXT,imagepath TEXT,postcode TEXT, imageurl TEXT );";
		db.execSQL(consumerTb);

		String consumerGroupTb = "CREATE TABLE consumer_group_info (id INTEGER PRIMARY KEY," +
				"groupid TEXT,account TEXT,groupname TEXT);";
		db.execSQL(consumerGroupTb);
		// The column order declared here is what the positional seven-value INSERTs in
		// initConsumerLabel depend on: _ID, LABEL_NAME, PIM_USER, IS_VALID, SERVER_LABEL_ID,
		// NEED_SYNC, UPDATE_DATE.
		String consumer_label = "CREATE TABLE IF NOT EXISTS t_con_label (_ID INTEGER PRIMARY KEY  AUTOINCREMENT " +
				" NOT NULL  DEFAULT 1, 'LABEL_NAME'  VARCHAR,'PIM_USER'\tVARCHAR,IS_VALID \tINTEGER DEFAULT 1, SERVER_LABEL_ID"
				  +"  VARCHAR, NEED_SYNC \tINTEGER DEFAULT 1,'UPDATE_DATE'\t VARCHAR)";
		db.execSQL(consumer_label);
		String consumer_label_map = "CREATE TABLE IF NOT EXISTS t_label_con_map (_ID INTEGER PRIMARY KEY  AUTOINCREMENT " +
				" NOT NULL  DEFAULT 1, 'PIM_USER'\tVARCHAR,'CON_ID'\tINTEGER,'SERVER_ID'  VARCHAR, 'LABEL_ID'  INTEGER,"
				  +"'SERVER_LABEL_ID'  VARCHAR, 'LABEL_NAME'  VARCHAR)";
		db.execSQL(consumer_label_map);
		
		String consumerCardTb = "CREATE TABLE IF NOT EXISTS my_card (id TEXT,name TEXT," +
				"department TEXT,job_title TEXT,fax TEXT,im TEXT,company TEXT,cell_phone TEXT," +
				"company_address TEXT,web_site TEXT,tel TEXT,email TEXT," +
				"hometel TEXT,homeadd TEXT,remark TEXT,livephol TEXT,birthday TEXT," +
				"short_key_char TEXT,imagepath TEXT,postcode TEXT, imageurl TEXT, aipim TEXT );";
		db.execSQL(consumerCardTb);
		
		// Runs last, after t_con_label exists, because the seed rows go into that table.
		initConsumerLabel(db);
	}
	
	 /**
     * AR名片夹初始化标签
     */
    private void initConsumerLabel( SQLiteDatabase db )
    {
    	// Seeds the "all" and "no label" rows as owner SYSTEM with explicit _IDs 1001 and 1002,
    	// IS_VALID 1, SERVER_LABEL_ID equal to the _ID, NEED_SYNC 1, and the current time in
    	// yyyy-MM-dd HH:mm:ss as UPDATE_DATE. The label names come from localized string resources
    	// and are concatenated directly into the SQL text.
    	Resources res  = mContext.getResources();
  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowtime = sdf.format(new Date());

		String sql1 = "INSERT INTO 't_con_label' VALUES(1001,'"+ res.getString(R.string.bcr_label_all) + "','SYSTEM',1,1001,1,'"+nowtime+"');";
		String sql2 = "INSERT INTO 't_con_label' VALUES(1002,'"+ res.getString(R.string.bcr_label_no) + "','SYSTEM',1,1002,1,'"+ nowtime +"');";
		db.execSQL( sql1 );
		db.execSQL( sql2 );
    }
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("test", newVersion+":"+oldVersion);
		Log.d("onUpgrade:",  db.getVersion()+"");
		// SQLiteOpenHelper calls onUpgrade only when the new version is higher, so this guard
		// always holds here. Each step below runs when the old version is below its number and the
		// new version reaches it. For example, going from 6 to 11 runs steps 7, 8, 9, 10 and 11,
		// in that order.
		if (newVersion > oldVersion) {
			System.out.println("newVersion:" + newVersion + ",oldVersion:"+oldVersion);
			String sql = "";
			// Creates the tables added in version 2 without columns that later steps add:
			// group_info gets userid in step 3, and both friend_info and group_info get iscommon
			// in step 5. Columns added by steps 6 through 8 are later superseded when step 9
			// replaces my_consumer.
			if(oldVersion<2 && newVersion>1){
				sql = "CREATE TABLE  if not exists friend_info (id INTEGER PRIMARY KEY," +
				"username TEXT,nickname TEXT,account TEXT);";
				db.execSQL(sql);
					sql = "CREATE TABLE  if not exists group_info (id INTEGER PRIMARY KEY," +
				"groupid TEXT,account TEXT,groupname TEXT);";
				db.execSQL(sql);
					sql = "CREATE TABLE  if not exists group_friend (group_id TEXT,friend_id TEXT,account TEXT);";
				db.execSQL(sql);
				sql = "CREATE TABLE  if not exists attendance (id TEXT," +
				"latlng TEXT,memo TEXT,time TEXT,type TEXT,local_snapshot_path TEXT,net_snapshot_path TEXT,addr TEXT);";
				db.execSQL(sql);
				sql = "CREATE TABLE  if not exists my_consumer (id TEXT," +
				"name TEXT,group_name TEXT,department TEXT,job_title TEXT,fax TEXT,im TEXT," +
				"company TEXT,cell_phone TEXT,company_address TEXT,web_site TEXT," +
				"tel TEXT,email TEXT,belong_id TEXT,short_key_char TEXT);";
				db.execSQL(sql);
			}
			if(oldVersion<3 && newVersion>2){
				sql = "ALTER TABLE group_info ADD userid TEXT;";
				db.execSQL(sql);
			}
			if(oldVersion<4 && newVersion>3){
				sql = "ALTER TABLE msg ADD packet_id TEXT;";
				db.execSQL(sql);
			}
			if(oldVersion<5 && newVersion>4){
				sql = "ALTER TABLE friend_info ADD iscommon TEXT;";
				db.execSQL(sql);
				sql = "ALTER TABLE group_info ADD iscommon TEXT;";
				db.execSQL(sql);
			}
			if(oldVersion<6 && newVersion>5){
				// IF NOT EXISTS only on the new table; the ALTERs that follow assume my_consumer
				// exists, which step 2 guarantees.
				sql = "CREATE TABLE if not exists consumer_group_info (id INTEGER PRIMARY KEY," + 
						"groupid TEXT,account TEXT,groupname TEXT);";
				db.execSQL(sql);
				db.execSQL("ALTER TABLE my_consumer ADD hometel TEXT;");
				db.execSQL("ALTER TABLE my_consumer ADD homeadd TEXT;");
				db.execSQL("ALTER TABLE my_consumer ADD remark TEXT;");
				db.execSQL("ALTER TABLE my_consumer ADD livephol TEXT;");
				db.execSQL("ALTER TABLE my_consumer ADD birthday TEXT;");
			}
			if(oldVersion<7 && newVersion>6){
				
				// Version 7 creates the label tables with only three columns, so the INSERTs below
				// supply three values. Step 10 later adds the remaining columns. Their defaults
				// give the seeded rows IS_VALID 1 and NEED_SYNC 1, and the updates at the end of
				// that step fill in SERVER_LABEL_ID.
				sql = "CREATE TABLE IF NOT EXISTS t_con_label (_ID INTEGER PRIMARY KEY  AUTOINCREMENT " +
						" NOT NULL  DEFAULT 1, 'LABEL_NAME'  VARCHAR,'PIM_USER'\tVARCHAR );";
				db.execSQL(sql);
				
				sql = "CREATE TABLE IF NOT EXISTS t_label_con_map (_ID INTEGER PRIMARY KEY  AUTOINCREMENT " +
						" NOT NULL  DEFAULT 1, 'PIM_USER'\tVARCHAR,'CON_ID'\tINTEGER," +
						"'LABEL_ID'  INTEGER,'LABEL_NAME'  VARCHAR);";
				db.execSQL(sql);
				
				sql = "ALTER TABLE my_consumer ADD label TEXT;";
				db.execSQL(sql);
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.format(new Date());

				String sql1 = "INSERT INTO 't_con_label' VALUES(1001,'"+ mContext.getResources().getString(R.string.bcr_label_all) + "','SYSTEM' );";
				String sql2 = "INSERT INTO 't_con_label' VALUES(1002,'"+ mContext.getResources().getString(R.string.bcr_label_no) + "','SYSTEM' );";
				db.execSQL( sql1 );
				db.execSQL( sql2 );
			}
			
			if(oldVersion<8 && newVersion>7){
				sql = "ALTER TABLE my_consumer ADD imagepath TEXT;";
				db.execSQL(sql);				
			}
			if(oldVersion<9 && newVersion>8){
				// DROP runs before CREATE because the CREATE has no IF NOT EXISTS and would fail
				// on the old table. my_consumer is rebuilt with the same columns as onCreate, and
				// existing rows are not copied across.
				sql = "DROP  TABLE my_consumer;";
				String consumerTb = "CREATE TABLE my_consumer (id TEXT,name TEXT,group_name TEXT," +
						"department TEXT,job_title TEXT,fax TEXT,im TEXT,company TEXT,cell_phone TEXT," +
						"company_address TEXT,web_site TEXT,tel TEXT,email TEXT,belong_id TEXT," +
						"hometel TEXT,homeadd TEXT,remark TEXT,livephol TEXT,birthday TEXT," +
						"short_key_char TEXT,label TEXT,imagepath TEXT,postcode TEXT, imageurl TEXT );";
				db.execSQL(sql);
				db.execSQL(consumerTb);
			}
			if(oldVersion<10 && newVersion>9){
				// Brings t_con_label and t_label_con_map up to the column set that onCreate
				// declares.
				String sql1 = "ALTER TABLE t_con_label ADD IS_VALID  INTEGER DEFAULT 1;";
				String sql2 = "ALTER TABLE t_con_label ADD SERVER_LABEL_ID  VARCHAR;";
				String sql3 = "ALTER TABLE t_con_label ADD NEED_SYNC  INTEGER DEFAULT 1;";
				String sql4 = "ALTER TABLE t_con_label ADD UPDATE_DATE  VARCHAR;";
				String sql5 = "ALTER TABLE t_label_con_map ADD SERVER_ID  VARCHAR;";
				String sql6 = "ALTER TABLE t_label_con_map ADD SERVER_LABEL_ID  VARCHAR;";
				
				db.execSQL( sql1 );
				db.execSQL( sql2 );
				db.execSQL( sql3 );
				db.execSQL( sql4 );
				db.execSQL( sql5 );
				db.execSQL( sql6 );
				
				ContentValues values = new ContentValues();
				// Sets SERVER_LABEL_ID equal to _ID, as initConsumerLabel does on fresh installs.
				// Only the two seeded rows, matched by _ID, are touched.
				values.put( "SERVER_LABEL_ID", Integer.valueOf(1001) );
				String whereClause = "_ID = 1001";
				db.update( "t_con_label", values, whereClause, null );
				
				values = new ContentValues();
				values.put( "SERVER_LABEL_ID", Integer.valueOf(1002) );
				whereClause = "_ID = 1002";
				db.update( "t_con_label", values, whereClause, null );
			}
			// Logged on every upgrade, whichever steps ran.
			Log.i("CoreDatabase : ","onUpdata!!");
			if(oldVersion < 11 && newVersion > 10){
				Log.i("CoreDatabase : ","onUpdata!!");
				// Same columns as the my_card table in onCreate; IF NOT EXISTS lets this step run
				// even if the table is already present.
				sql = "CREATE TABLE IF NOT EXISTS my_card (id TEXT,name TEXT," +
						"department TEXT,job_title TEXT,fax TEXT,im TEXT,company TEXT,cell_phone TEXT," +
						"company_address TEXT,web_site TEXT,tel TEXT,email TEXT," +
						"hometel TEXT,homeadd TEXT,remark TEXT,livephol TEXT,birthday TEXT," +
						"short_key_char TEXT,imagepath TEXT,postcode TEXT,imageurl TEXT,aipim TEXT );";
				db.execSQL(sql);
			}
			if (oldVersion<12 && newVersion>11 ) {
				// Removes the group_info rows whose account matches the string read from
				// SharedPreferenceUtil under KEY_ENT_ACCOUNT; rows for other accounts stay.
				db.delete("group_info","account= ?", new String[] { String.valueOf(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT)) });
			}
		}
	
	}
}
