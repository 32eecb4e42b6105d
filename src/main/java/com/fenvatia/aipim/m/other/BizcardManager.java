/*
 * Keeps the app's local SQLite store for scanned documents, their per-character OCR results,
 * groups, labels, group rules and auto-scan images, with one method per read or write. Callers get
 * the shared instance through get(Context); many methods lock on it, open a connection into the
 * rdb or wdb field, run SQL built mostly by string concatenation, turn cursor rows into Document,
 * DGroup, DLabel and similar objects, and then close the helper. Rows are scoped to the account
 * stored under KEY_AIPIM_ACCOUNT, and the seeded rows belong to 'SYSTEM'. Sync code feeds server
 * records in with status N, U or D and reports progress through a Handler; later calls clear
 * NEED_SYNC or store server ids from DMapping objects. Several writers read OCR text from the
 * static DOcrEngine.allcharacterInfos, so they must run after the engine has filled it.
 */
package com.fenvatia.aipim.m.other;

import static com.fenvatia.imdemo.util.SharedPreferenceUtil.KEY_AIPIM_ACCOUNT;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvatia.aipim.d.activity.MyDocMainActivity;
import com.fenvatia.aipim.d.engine.DOcrEngine;
import com.fenvatia.aipim.d.sync.DMapping;
import com.fenvatia.aipim.d.sync.DSyncResult;
import com.fenvatia.aipim.d.vo.DBizGroup;
import com.fenvatia.aipim.d.vo.DBizGroupList;
import com.fenvatia.aipim.d.vo.DCharacterInfo;
import com.fenvatia.aipim.d.vo.DField;
import com.fenvatia.aipim.d.vo.DFieldList;
import com.fenvatia.aipim.d.vo.DGroup;
import com.fenvatia.aipim.d.vo.DGroupList;
import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.aipim.d.vo.DLabelMapVo;
import com.fenvatia.aipim.d.vo.DMultiBizInfo;
import com.fenvatia.aipim.d.vo.DOcrData;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.d.vo.DocumentList;
import com.fenvatia.aipim.d.vo.GroupRule;
import com.fenvatia.aipim.d.vo.NoRecognizeDocs;
import com.fenvatia.aipim.d.vo.ScanImage;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.util.Product;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * @content >>>>>>>>对各个表进行操作<<<<<<<
 */

public class BizcardManager extends SQLiteOpenHelper {

    // ---------------------------------数据库-----------------------------------

    public static final String DB_FILENAME = "bcr.db2";

    /**
     * Table names used throughout. t_bizcard holds one row per document or card. t_ocrdata holds
     * one row per recognized character, found again by BIZ_ID or OCRIMAGE_PATH. t_biz_group and
     * t_label_doc_map link documents to groups and to labels. t_grouprule stores one row per rule
     * item, and t_scan_data lists auto-scanned images per account.
     */
    public static final String DOC_TB_BIZCARD = "t_bizcard";
    public static final String DOC_TB_OCRDATA = "t_ocrdata";
    public static final String DOC_TB_GROUP = "t_group";
    public static final String DOC_TB_BIZ_GROUP = "t_biz_group";
    public static final String DOC_TB_LABEL_DOC_MAP = "t_label_doc_map";
    public static final String DOC_TB_LABEL = "t_label";
    public static final String DOC_TB_GROUPRULE = "t_grouprule";
    public static final String DOC_TB_AUTO_SCAN_DATA = "t_scan_data";

    /**
     * Schema versions, one per upgrade step. All six share the Product.REG_MARK * 10000 offset, so
     * consecutive steps differ by exactly 1 and keep their order whatever that offset is. The
     * helper is opened at DB_VERSION5, and onUpgrade tests the stored version against each
     * constant in turn.
     */
    private static final int DB_VERSION = 1000000068 + Product.REG_MARK * 10000;
    private static final int DB_VERSION1 = 1000000069 + Product.REG_MARK * 10000;
    private static final int DB_VERSION2 = 1000000070 + Product.REG_MARK * 10000;
    private static final int DB_VERSION3 = 1000000071 + Product.REG_MARK * 10000;
    private static final int DB_VERSION4 = 1000000072 + Product.REG_MARK * 10000;
    private static final int DB_VERSION5 = 1000000073 + Product.REG_MARK * 10000;

    /**
     * mDBHandler is the instance handed out by get(Context) and is the monitor that every
     * synchronized method locks. mContext is static because the static row readers need it for
     * string resources and for building Document and DGroup objects. Each new instance overwrites
     * it.
     */
    private static BizcardManager mDBHandler;
    private static Context mContext;

    /**
     * These fields hold the last connection obtained through getReadableDatabase or
     * getWritableDatabase. Methods assign them on entry and usually release them through close().
     * Helpers such as addDocLabelMap(long, DLabel) write through wdb without opening it, so they
     * depend on a caller having set it first.
     */
    private SQLiteDatabase rdb;
    private SQLiteDatabase wdb;

    // 分类表：默认的分组，全部
    public static final int DOC_GROUP_ID_ALL = 0;
    // 分类表：默认的分组，常用
    public static final int DOC_GROUP_ID_COMMONLY = 2;
    // 分类表：默认的分组，最近
    public static final int DOC_GROUP_ID_LATELY = 3;
    // 分类表：默认的分组，点击新建
    public static final int DOC_GROUP_ID_ADD = 4;
    // 分类表：默认的分组，未分组
    public static final int DOC_GROUP_ID_NONE = 1;
    // 分组表：证件
    public static final int DOC_GROUP_ID_CREDENTIALS = 7;
    // 分组表：名片
    public static final int DOC_GROUP_ID_CARDS = 6;
    // 分组表：文档
    public static final int DOC_GROUP_ID_DOCS = 5;
    // 分组表：屏幕截图
    public static final int DOC_GROUP_ID_SCREEN_CAPTURE = 8;
    // 分组表：其它图片
    public static final int DOC_GROUP_ID_OTHER_IMAGES = 9;
    // 表签表：全部
    public static final int DOC_LABEL_ALL = 1001;
    // 表签表：未标记
    public static final int DOC_LABEL_NO = 1002;

    // 排序和查询
    public static final int SORT_TYPE_NAME_ASC = 1;
    /**
     * Sort codes read by getDocGroupOrderBy and doc_getBizcardOrderBy. The CORP pair changes only
     * document order; for groups those two codes fall to the default, which is name ascending.
     */
    public static final int SORT_TYPE_NAME_DESC = 2;
    public static final int SORT_TYPE_DATE_ASC = 3;
    public static final int SORT_TYPE_DATE_DESC = 4;
    public static final int SORT_TYPE_CORP_ASC = 5;
    public static final int SORT_TYPE_CORP_DESC = 6;

    /**
     * Progress total kept across calls of doc_addOrUpdateBizcard. After each addsync call its
     * getsync value is sent to the Handler as arg1. Unlike the DSyncResult that method creates for
     * each call, this one is static and survives between batches until doc_setsync sets it to 0.
     */
    public static DSyncResult syncResult1 = new DSyncResult();

    public static int i = 0;

    /**
     * 构造方法
     */
    public BizcardManager(Context context) {
        // Opens the helper at DB_VERSION5. SQLiteOpenHelper therefore runs onCreate for a new file
        // and onUpgrade when the stored version is lower. Construction alone does not set
        // mDBHandler. Synchronized methods lock on whatever get(Context) stored, and they throw
        // NullPointerException if get has never run.
        super(context, DB_FILENAME, null, DB_VERSION5);
        mContext = context;
    }

    /**
     * 创建数据库中的表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表单
        String doc_auto_scan = "CREATE  TABLE  IF NOT EXISTS t_scan_data ('_ID' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL UNIQUE  DEFAULT 1, " //
                + "PIM_USER" + "\t\tVARCHAR," //
                + "'IMAGE_NAME'" + "\t\tVARCHAR," // 名称
                + "'IMAGE_INDEX'" + "\tINTEGER DEFAULT 0," // 索引
                + "'IMAGE_MARK'" + " \tVARCHAR" // imageMark
                + ")";

        // The column order here fixes the positions that doc_getBizcard reads: _ID 0, TYPE 1,
        // DISPLAY 2, CREATE_DATE 3, UPDATE_DATE 4, IMAGE_PATH 5, ICON 6, EXPORTED 7, SYNC_VERSION
        // 10, VISIBLE_LEVEL 11, IS_VALID 12, PIM_USER 13, NOTE 14, FILTER_STRING 25 and
        // IMAGE_DEGREES 26. Columns that ALTER TABLE adds later go to the end of the row, so those
        // are read by name.
        String doc_bizcard = "CREATE  TABLE  IF NOT EXISTS "
                + DOC_TB_BIZCARD
                + " ('_ID' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL UNIQUE  DEFAULT 1, "//
                + "'TYPE'" + "\t\t\t\t\tINTEGER DEFAULT 0, " // 类型(0:文档|1:我的名片)
                + "'DISPLAY'" + "\t\t\t\tINTEGER DEFAULT 0, " // 主要名片标记(0:非主要名片|1:主要名片)
                + "'CREATE_DATE'" + "\t\t\tVARCHAR, " // 创建时间
                + "'UPDATE_DATE'" + "\t\t\tVARCHAR, " // 最后修改时间
                + "'IMAGE_PATH'" + " \t\t\tVARCHAR, " // 名片图片路径
                + "'ICON'" + " \t\t\t\tBLOB, " // 名片图标 缩略图
                + "'EXPORTED'" + " \t\t\tINTEGER DEFAULT 0, " // 是否导入到通讯录(0:未导入|>0通讯录记录ID)
                + "'SYNC_VCARD_STATUS'" + "\tINTEGER DEFAULT 0, " // 同步VCARD状态
                + "'SYNC_THUMB_STATUS'" + "\tINTEGER DEFAULT 0, " // 同步缩略图状态
                + "'SYNC_VERSION'" + " \t\tINTEGER DEFAULT 0, " // 同步版本
                + "'VISIBLE_LEVEL'" + "\t\tINTEGER DEFAULT 0, " // 可见级别
                + "'IS_VALID'" + " \t\t\tINTEGER DEFAULT 1, " // 是否有效(0:无效|1:有效)
                + "'PIM_USER'" + " \t\t\tVARCHAR," // 登录账号

                + "'NOTE'" + "\t\t\t\t\tVARCHAR," // 备注
                // 搜索相关
                + "'PINYIN'" + " \t\t\t\tVARCHAR," // 全拼|首拼
                + "'SORT_KEY_DATE'" + " \t\tVARCHAR," // 创建时间|修改时间
                + "'SORT_KEY_NAME'" + " \t\tVARCHAR," // 名称
                + "'SORT_KEY_NAME_PINYIN'"
                + "  VARCHAR," // 名称拼音
                + "'SORT_KEY_COPY'" + " \t\tVARCHAR," // 公司名称
                + "'SORT_KEY_COPY_PINYIN'" + " VARCHAR,"// 公司名称拼音
                + "'DISPLAY_NAME'" + " \t\tVARCHAR," // 显示名称
                + "'DISPLAY_INFO_1'" + " \t\tVARCHAR," // 第一显示项
                + "'DISPLAY_INFO_2'" + " \t\tVARCHAR," // 第二显示项
                + "'DISPLAY_INFO_3'" + " \t\tVARCHAR," // 第三显示项
                + "'FILTER_STRING'" + " \t\tVARCHAR," // 每个联系人属性fields组合字符串
                + "'IMAGE_DEGREES'"
                + "\t\tINTEGER DEFAULT 0,"// 旋转角度

                + "'CONTACTS_ACCOUNT_NAME'" + "\t\tVARCHAR," // 导入分组名称
                + "'DOC_TITLE'" + "\t\tVARCHAR," // 文档名称
                + "'DOC_CONTENT'" + "  VARCHAR," // 文档内容

                + "'UUID'" + "\t\tVARCHAR," // uuid

                + "'MARK'" + "\t\tINTEGER DEFAULT 0," // 文档是否收藏
                + "'NEED_SYNC'" + "\t\tINTEGER DEFAULT 1," // 是否需要同步
                + "'GROUP_ID'" + "\t\tINTEGER DEFAULT -1," // 所属分组

                + "'STATUS'" + "\t\tVARCHAR," // 数据状态
                + "'SID'" + "\t\t\tINTEGER DEFAULT -1," // 服务端ID

                + "'OCRIMAGE_PATH'" + " \t\tVARCHAR," // ocr图片路径
                + " 'CONTRAST'" + "       INTEGER DEFAULT 50," // 对比度
                + "'BRIGHTNESS'" + "    INTEGER DEFAULT 50," // 亮度
                + "'FILEPATH'" + " \t\t\tVARCHAR," + " 'FILENAME'" + " \t\t\tVARCHAR," // filename
                + " 'ENGINEFILEPATH'"
                + " \t\t\tVARCHAR,"// enginefilepath
                + " 'DETAIL' " + "        INTEGER DEFAULT 50,"
                // 图片清晰度

                + "'PDF_PATH'" + "    VARCHAR," + "'IS_NEW_CREATE_PDF'" + "    INTEGER DEFAULT 0," + "'WORD_PATH'" + "    VARCHAR," + "'IS_NEW_CREATE_WORD'"
                + "    INTEGER DEFAULT 0," + "'TXT_PATH'" + "    VARCHAR," + "'IS_NEW_CREATE_TXT'" + "  INTEGER DEFAULT 0,"

                + "'WEB_SRC_IMAGE_PATH'" + "  VARCHAR," // 上传调OCR的图片路径
                + "'SRC_IMAGE_PATH'" + "  VARCHAR," // web源图片
                + "'OCR_RECT'" + "  VARCHAR,"// 剪裁
                + "'OCR_LANGUAGE'" + " INTEGER DEFAULT 0,"// Ocr语言
                + "'IS_RECOGNIZED'" + " INTEGER DEFAULT 1" // 是否识别(0:没识别|1:识别)
                + ")";

        // PID holds the local parent group id, and SGID and SPID hold the server-side id and
        // parent id. SORT_KEY is the first ordering key in every group query. doc_initData's
        // positional INSERT values depend on this exact column order.
        String doc_group = "CREATE TABLE IF NOT EXISTS "
                + DOC_TB_GROUP
                + " (_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 1, "//
                + "NAME" + " \t\t\tVARCHAR," + " SORT_KEY"
                + " \t\tINTEGER DEFAULT 1," + " CREATE_DATE"
                + " \t\t\tVARCHAR," + " IS_VALID" + " \t\tINTEGER DEFAULT 1," + " PIM_USER" + "\t\tVARCHAR,"
                + "PID" + " \t\t\t\tINTEGER DEFAULT 1," + " SGID" + " \t\t\t\tINTEGER DEFAULT 0,"
                + " SPID" + " \t\t\t\tINTEGER DEFAULT 0," + " NEED_SYNC" + "\tINTEGER DEFAULT 1,"
                + "SORT_KEY_NAME_PINYIN"
                + " \t\t\tVARCHAR,"
                + " UPDATE_DATE"
                + "\t\t\tVARCHAR )";

        // Link rows between a document (BIZCARD_ID) and a group. Unlinking sets IS_VALID to 0
        // instead of deleting the row, so readers filter on IS_VALID = 1, and relinking finds the
        // old row again through an update before it tries an insert.
        String doc_biz_group = "CREATE TABLE IF NOT EXISTS "
                + DOC_TB_BIZ_GROUP
                + " (_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 1, "//
                + "BIZCARD_ID" + " \tINTEGER NOT NULL  DEFAULT 1," + " GROUP_ID" + " \t\tINTEGER NOT NULL  DEFAULT 1,"
                + " IS_VALID" + " \t\tINTEGER DEFAULT 1 )";

        // One row per recognized character, holding its text, its rectangle, its confidence and
        // its row number. The update and delete paths below treat OCRIMAGE_PATH as the key when
        // they replace a document's OCR rows.
        String doc_ocrdata = "CREATE TABLE IF NOT EXISTS "
                + DOC_TB_OCRDATA
                + " (_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 1, "//
                + "'BIZ_ID'" + "\t\t\t\tINTEGER, " // 所属BIZ_ID
                + "'OCRIMAGE_PATH'" + " \tVARCHAR, " // ocr图片路径
                + "'WORD'" + " \t\tVARCHAR, " // 字符
                + "'LEFT'" + " \t\tINTEGER, " + "'TOP'" + " \t\tINTEGER, " + "'RIGHT'" + "\t\tINTEGER, " + "'BOTTOM'"
                + " \t\tINTEGER,"// 字符位置
                + "'TEXTCREDIBILITY'" + "\t\tINTEGER, " // 置信度
                + "'WORDSTR'" + " \t\tVARCHAR, " // 字符串
                + "'ROWCOUNT'" + "\tINTEGER NOT NULL DEFAULT 1" + ")"; // 行号

        // A rule spans several rows that share RULE_ID, one row per KEY/VALUE/TYPE item.
        // insertGroupRule repeats the rule-level columns on each row, and getAllGroupRules folds
        // the rows back into GroupRule objects.
        String doc_grouprule = "CREATE TABLE IF NOT EXISTS "
                + DOC_TB_GROUPRULE
                + " (_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 1, "
                + "'RULE_ID'" + "  INTEGER, "
                + "'GROUP_ID'" + " INTEGER, "
                + "'CLIENT_GROUP_ID'" + " INTEGER, "
                + "'STATUS'" + " INTEGER, "
                + "'LASTUPDATETIME'" + " VARCHAR, "
                + "'KEY'" + " INTEGER, "
                + "'VALUE'" + " VARCHAR, "
                + "'TYPE'" + " INTEGER "
                + ")";

        // doc_initData seeds labels 1001 and 1002 here with PIM_USER 'SYSTEM'. Because the key is
        // AUTOINCREMENT, user labels added later get ids above the largest id ever used, so they
        // never collide with those two.
        String doc_label = "CREATE TABLE IF NOT EXISTS "
                + DOC_TB_LABEL
                + " (_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 1, "//
                + "'LABEL_NAME' " + " VARCHAR,"//
                + "'PIM_USER'" + "\tVARCHAR,"//
                + "IS_VALID" + " \tINTEGER DEFAULT 1," + " SERVER_LABEL_ID "
                + " VARCHAR," + " NEED_SYNC" + " \tINTEGER DEFAULT 1,"
                + "'UPDATE_DATE'"
                + "\t VARCHAR"
                + ")";

        // Many-to-many rows between documents and labels, filtered by PIM_USER. The insert paths
        // in this class fill only PIM_USER, DOC_ID and LABEL_ID.
        String doc_label_map = "CREATE TABLE IF NOT EXISTS "
                + DOC_TB_LABEL_DOC_MAP
                + " (_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 1, "//
                + "'PIM_USER'" + "\tVARCHAR," + "'DOC_ID'" + "\tINTEGER," + "'LABEL_ID'" + "  INTEGER," + "'LABEL_NAME'"
                + "  VARCHAR" + ")";

        // The eight tables are created in one transaction. The seed rows are written afterwards by
        // doc_initData, which needs t_group and t_label to exist already.
        db.beginTransaction();
        // 执行建表SQL
        db.execSQL(doc_auto_scan);
        db.execSQL(doc_bizcard);
        db.execSQL(doc_group);
        db.execSQL(doc_biz_group);
        db.execSQL(doc_ocrdata);
        db.execSQL(doc_grouprule);
        db.execSQL(doc_label);
        db.execSQL(doc_label_map);
        db.setTransactionSuccessful();
        db.endTransaction();

        // 初始化分组资料
        doc_initData(db);
    }

    /**
     * 数据库版本更新处理方法
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block below runs when the stored version is older than its step, and the blocks run
        // from top to bottom, so an old database receives every later step in order. For example,
        // oldVersion equal to DB_VERSION2 skips the first three blocks (DB_VERSION2 < DB_VERSION2
        // is false) and applies DB_VERSION3, DB_VERSION4 and DB_VERSION5.
        Log.d("Version", "oldVersion = " + oldVersion + " newVersion=" + newVersion + " DB_VERSION=" + DB_VERSION);
        // Oldest step. It adds the image-adjustment and file columns to t_bizcard and the date and
        // pinyin columns to t_group, removes one seeded group, creates t_grouprule, and adds
        // ENGINEFILEPATH, all in one transaction.
        if (oldVersion < DB_VERSION) {
            Log.d("come in", "yes");
            // 新增表单栏位SQL
            String sql1 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD CONTRAST INTEGER DEFAULT 50";
            String sql2 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD BRIGHTNESS INTEGER DEFAULT 50";
            String sql3 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD DETAIL INTEGER DEFAULT 50";

            String sql4 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD FILEPATH VARCHAR";
            String sql5 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD FILENAME VARCHAR";
            String sql6 = "ALTER TABLE " + DOC_TB_GROUP + " ADD CREATE_DATE  VARCHAR";
            String sql7 = "ALTER TABLE " + DOC_TB_GROUP + " ADD SORT_KEY_NAME_PINYIN  VARCHAR";
            // Removes the group row whose _ID is 4, the id that DOC_GROUP_ID_ADD names.
            String sql8 = "DELETE FROM  " + DOC_TB_GROUP + " WHERE _ID = 4";

            String doc_grouprule = "CREATE TABLE IF NOT EXISTS "
                + DOC_TB_GROUPRULE
                + " (_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 1, "
                + "'RULE_ID'" + "  INTEGER, "
                + "'GROUP_ID'" + " INTEGER, "
                + "'CLIENT_GROUP_ID'" + " INTEGER, "
                + "'STATUS'" + " INTEGER, "
                + "'LASTUPDATETIME'" + " VARCHAR, "
                + "'KEY'" + " INTEGER, "
                + "'VALUE'" + " VARCHAR, "
                + "'TYPE'" + " INTEGER "
                + ")";
            
            String sql10 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD ENGINEFILEPATH VARCHAR";

            db.beginTransaction();
            db.execSQL(sql1);
            db.execSQL(sql2);
            db.execSQL(sql3);
            db.execSQL(sql4);
            db.execSQL(sql5);
            db.execSQL(sql6);
            db.execSQL(sql7);
            db.execSQL(sql8);
            db.execSQL(doc_grouprule);
            db.execSQL(sql10);
            db.setTransactionSuccessful();
            db.endTransaction();

        }

        // Adds the confidence, text-string and row-number columns to t_ocrdata. These are the
        // columns that docGetOcrData reads at positions 5 to 7.
        if (oldVersion < DB_VERSION1) {
            // 新增表单栏位SQL
            String sql1 = "ALTER TABLE " + DOC_TB_OCRDATA + " ADD TEXTCREDIBILITY INTEGER";
            String sql2 = "ALTER TABLE " + DOC_TB_OCRDATA + " ADD WORDSTR VARCHAR(50)";
            String sql3 = "ALTER TABLE " + DOC_TB_OCRDATA + " ADD ROWCOUNT INTEGER";
            db.beginTransaction();
            db.execSQL(sql1);
            db.execSQL(sql2);
            db.execSQL(sql3);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        // Adds the PDF and Word export path columns to t_bizcard, together with their flags, which
        // default to 0.
        if (oldVersion < DB_VERSION2) {
            // 新增表单栏位SQL
            String sql1 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD PDF_PATH " + "  VARCHAR";
            String sql2 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD IS_NEW_CREATE_PDF " + "  INTEGER DEFAULT 0";
            String sql3 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD WORD_PATH " + "  VARCHAR";
            String sql4 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD IS_NEW_CREATE_WORD " + "  INTEGER DEFAULT 0";
            db.beginTransaction();
            db.execSQL(sql1);
            db.execSQL(sql2);
            db.execSQL(sql3);
            db.execSQL(sql4);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        // Creates t_scan_data with the same statement that onCreate uses, so upgraded and fresh
        // databases share the column layout that doc_getScanImage reads by position.
        if (oldVersion < DB_VERSION3) {
            // 版本三新增本地自动扫描数据库
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.format(new Date());
            // 创建表单
            String sql1 = "CREATE  TABLE  IF NOT EXISTS t_scan_data ('_ID' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL UNIQUE  DEFAULT 1, "//
                    + "PIM_USER" + "\t\tVARCHAR,"//
                    + "'IMAGE_NAME'" + "\t\tVARCHAR," // 名称
                    + "'IMAGE_INDEX'" + "\tINTEGER DEFAULT 0," // 索引
                    + "'IMAGE_MARK'" + " \tVARCHAR" // imageMark
                    + ")";

            db.beginTransaction();
            // 执行建表SQL
            db.execSQL(sql1);
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // 从版本DB_VERSION3升级到版本DB_VERSION4，增加TXT_PATH,IS_NEW_CREATE_TXT两列
        if (oldVersion < DB_VERSION4) {
            // 新增表单栏位SQL
            String sql1 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD TXT_PATH " + "  VARCHAR";
            String sql2 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD IS_NEW_CREATE_TXT " + "  INTEGER DEFAULT 0";
            db.beginTransaction();
            db.execSQL(sql1);
            db.execSQL(sql2);
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // Last step. It adds the web-upload and source image paths, the crop rect, the recognition
        // flag, the document text and the OCR language. IS_RECOGNIZED defaults to 1, so rows that
        // existed before the upgrade read as recognized.
        if (oldVersion < DB_VERSION5) {
            // 新增表单栏位SQL
            String sql1 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD WEB_SRC_IMAGE_PATH " + " VARCHAR"; // 上传调OCR的图片路径
            String sql2 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD SRC_IMAGE_PATH " + " VARCHAR"; // web源图片
            String sql3 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD OCR_RECT " + " VARCHAR";// 剪裁
            String sql4 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD IS_RECOGNIZED " + " INTEGER DEFAULT 1";// 是否识别
            String sql5 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD DOC_CONTENT " + " VARCHAR";// 文档内容
            String sql6 = "ALTER TABLE " + DOC_TB_BIZCARD + " ADD OCR_LANGUAGE " + " INTEGER DEFAULT 0";// Ocr语言
            db.beginTransaction();
            db.execSQL(sql1);
            db.execSQL(sql2);
            db.execSQL(sql3);
            db.execSQL(sql4);
            db.execSQL(sql5);
            db.execSQL(sql6);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * 获取单例模式对象
     */
    public static BizcardManager get(Context context) {

        // 判断当前对象是否为空
        if (mDBHandler == null) {

            // 实例化当前对象
            mDBHandler = new BizcardManager(context);
        }
        // Returns the single shared instance. The first call creates it with the context it is
        // given, and later calls ignore their context argument.
        return mDBHandler;
    }

    /**
     * 不做任何操作，直接返回true
     */
    public boolean empty(boolean initDefaultGroup) {
        synchronized (mDBHandler) {

            return true;
        }
    }

    /**
     * 关闭数据库
     */
    @Override
    public void close() {
        // Takes the shared monitor, so closing cannot interleave with another synchronized method
        // that sits between its getXxxDatabase call and its own close. Many methods end here, and
        // the next call reopens the database through SQLiteOpenHelper.
        synchronized (mDBHandler) {

            super.close();
        }
    }

    /**
     * 建表后初始化默认分组和标签
     */
    private void doc_initData(SQLiteDatabase db) {

        // Writes the fixed rows in one transaction. nowtime uses the yyyy-MM-dd HH:mm:ss pattern,
        // which later text comparisons on CREATE_DATE rely on to sort in time order.
        db.beginTransaction();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowtime = format.format(new Date());
        // 默认的全部分组
        String sql01 = "INSERT INTO 't_group' VALUES(0,'" + mContext.getResources().getString(R.string.group_type_all) + "', 0,'"
                + nowtime + "', 1, 'SYSTEM', 0, " + "0" + ", " + "0" + ", " + "0" + ", NULL, NULL);";
        // 默认的未分组
        String sql02 = "INSERT INTO 't_group' VALUES(1,'" + mContext.getResources().getString(R.string.group_type_none) + "', 2147483646,'"
                + nowtime + "', 1, 'SYSTEM', 0, " + "0" + ", " + "0" + ", " + "0" + ", NULL, NULL);";
        // 文档分组
        String sql03 = "INSERT INTO 't_group' VALUES(5,'" + mContext.getResources().getString(R.string.group_type_doc) + "', 2147483642,'"
                + nowtime + "', 1, '', 0, " + "0" + ", " + "0" + ", " + "0" + ", NULL, NULL);";

        // 名片分组
        String sql04 = "INSERT INTO 't_group' VALUES(6,'" + mContext.getResources().getString(R.string.group_type_card) + "', 2147483643,'"
                + nowtime + "', 1, '', 0, " + "0" + ", " + "0" + ", " + "0" + ", NULL, NULL);";

        // 证件分组
        String sql05 = "INSERT INTO 't_group' VALUES(7,'" + mContext.getResources().getString(R.string.group_type_credential) + "', 2147483644,'"
                + nowtime + "', 1, '', 0, " + "0" + ", " + "0" + ", " + "0" + ", NULL, NULL);";

        // 屏幕截图分组
        String sql06 = "INSERT INTO 't_group' VALUES(8,'" + mContext.getResources().getString(R.string.group_type_capture) + "', 2147483645,'"
                + nowtime + "', 1, '', 0, " + "0" + ", " + "0" + ", " + "0" + ", NULL, NULL);";

        //默认标表签
        String sql07 = "INSERT INTO 't_label' VALUES(1001,'"+mContext.getResources().getString(R.string.label_all)+"'," +
                "'SYSTEM',"+1+","+"'0'"+","+1+",'"+nowtime+"');";

        // The positional values follow t_label's column order: _ID, LABEL_NAME, PIM_USER 'SYSTEM',
        // IS_VALID 1, SERVER_LABEL_ID '0', NEED_SYNC 1 and UPDATE_DATE. The fixed ids 1001 and
        // 1002 are DOC_LABEL_ALL and DOC_LABEL_NO.
        String sql08 = "INSERT INTO 't_label' VALUES(1002,'"+mContext.getResources().getString(R.string.label_no)+"'," +
                "'SYSTEM',"+1+","+"'0'"+","+1+",'"+nowtime+"');";

        // Group rows use t_group's column order: _ID, NAME, SORT_KEY, CREATE_DATE, IS_VALID,
        // PIM_USER, PID, SGID, SPID, NEED_SYNC, SORT_KEY_NAME_PINYIN, UPDATE_DATE. Group 0 gets
        // SORT_KEY 0 and group 1 gets 2147483646, one below Integer.MAX_VALUE. Under SORT_KEY ASC
        // the 'all' group therefore comes first, and the 'none' group comes after every group that
        // has the default SORT_KEY of 1.
        db.execSQL(sql01);
        db.execSQL(sql02);
        db.execSQL(sql07);
        db.execSQL(sql08);
        db.setTransactionSuccessful();

        db.endTransaction();

    }

    /**
     * Hard-deletes every document and every group link, for all accounts. Groups go next: with
     * initDefaultGroup true only rows with _ID above 4 are removed, which keeps ids 0 to 4; with
     * false the null where clause clears the whole table. t_ocrdata, labels and scan rows are left
     * as they are.
     */
    public boolean doc_empty(boolean initDefaultGroup) {
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();

            // 文档信息表删除
            wdb.delete(DOC_TB_BIZCARD, null, null);
            // 文档信息分组表删除
            wdb.delete(DOC_TB_BIZ_GROUP, null, null);
            // Example: with true the clause is _ID > 4, so seeded group 0 and 1 survive. With
            // false no row survives, and the 'all' and 'none' groups have to be inserted again
            // before the group queries can show them.
            String where = "_ID > 4";
            if (!initDefaultGroup)
                where = null;
            // 分组表删除
            wdb.delete(DOC_TB_GROUP, where, null);

            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
            return true;
        }
    }

    /**
     * 关闭数据库
     */
    public void doc_close() {
        // Has the same effect as close(): it locks the shared monitor and closes the helper's
        // database.
        synchronized (mDBHandler) {

            super.close();
        }
    }

    /**
     * 添加本地自动扫描图片到数据库
     * 
     * @param scanImage 扫描图片对象
     */
    public void addScanImage(ScanImage scanImage) {
        // Not synchronized, so it does not take the lock the other writers use. The row holds
        // whatever ScanImage.getContentValues supplies.
        wdb = getWritableDatabase();
        wdb.insert(DOC_TB_AUTO_SCAN_DATA, null, scanImage.getContentValues());
        close();

    }

    /**
     * 获取当前用户的所有扫描图片
     */
    public List<ScanImage> getScanImageList() {
        rdb = getReadableDatabase();

        // Reads only rows whose PIM_USER equals the stored account. doc_parseScanImage closes the
        // cursor itself, so the close check that follows finds it already closed.
        String where = "PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
        Cursor rets = rdb.query(DOC_TB_AUTO_SCAN_DATA, null, where, null, null, null, null);
        List<ScanImage> scanImageList = doc_parseScanImage(rets, rdb);
        if (rets != null && !rets.isClosed())
            rets.close();
        rdb.close();
        return scanImageList;
    }

    public List<NoRecognizeDocs> getNotRecognizeDocs() {
        List<NoRecognizeDocs> noRecognizeDocsList = new ArrayList<NoRecognizeDocs>();

        return noRecognizeDocsList;
    }
    

    /**
     * 获取所有名片列表
     * 
     * @return 名片列表
     */
    public static DocumentList doc_getBizcardList(SQLiteDatabase db) {

        // Reads every row of t_bizcard with no account, validity or type filter, on a database the
        // caller opened and still owns. This method closes the cursor but not the database.
        Cursor rets = db.query(DOC_TB_BIZCARD, null, null, null, null, null, null);
        DocumentList bizcardList = doc_parseBizcards(rets, db);
        if (rets != null && !rets.isClosed())
            rets.close();

        return bizcardList;
    }

    /**
     * 获取所有分组列表
     * 
     * @return 分组列表
     */
    public static DGroupList doc_getGroupList(SQLiteDatabase db) {

        // Returns the valid groups of every account, SYSTEM rows included, in SORT_KEY order. The
        // caller's database stays open.
        String where = "IS_VALID = 1";
        String order = "SORT_KEY asc";
        Cursor rets = db.query(DOC_TB_GROUP, null, where, null, null, null, order);
        DGroupList groups = doc_parseGroups(rets);
        if (rets != null && !rets.isClosed())
            rets.close();

        return groups;
    }

    /**
     * 获取所有名片分组列表
     * 
     * @return 名片分组列表
     */
    public static DBizGroupList doc_getBizGroupList(SQLiteDatabase db) {

        // Returns every valid group link for all accounts, read by position through
        // doc_readBizGroupRets. The caller's database stays open.
        String where = "IS_VALID = 1";
        Cursor rets = db.query(DOC_TB_BIZ_GROUP, null, where, null, null, null, null);
        DBizGroupList groups = doc_parseBizGroups(rets);
        if (rets != null && !rets.isClosed())
            rets.close();

        return groups;
    }

    /**
     * 添加分组
     * 
     * @param group
     *            需要添加的分组
     * @return 新分组的id
     */
    public long doc_addGroup(DGroup group) {
        // needSync is set on the object before getContentValues builds the row values. The return
        // is the new _ID from insert, which is -1 when the insert fails.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            group.needSync = 1;
            long id = wdb.insert(DOC_TB_GROUP, null, group.getContentValues());
            close();
            return id;
        }
    }

    /**
     * 保存同步下来的分组(新增、删除、更新)
     * 
     * @param groupList
     *            同步下来的分组
     * @return 新增分组的id映射
     */
    public ArrayList<DMapping> doc_addOrUpdateGroup(DGroupList groupList, Handler download) {
        // Applies server groups inside one transaction. Status N inserts a row, D deletes one, and
        // any other status (U or null included) updates by _ID. For each record the Handler gets a
        // message, and the method returns DMapping entries only for the inserted groups.
        synchronized (mDBHandler) {
            DSyncResult syncResult = new DSyncResult();
            ArrayList<DMapping> list = new ArrayList<DMapping>();
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            String where = null;
            String uwhere = null;
            for (DGroup group : groupList) {
                // N: insert first, so that group.id holds the new local _ID before the parent
                // lookup and the mapping use it.
                if ("N".equals(group.status)) {
                    long id = wdb.insert(DOC_TB_GROUP, null, group.getContentValues());
                    group.id = id;

                    // Resolves the local parent from the server parent. Example: the group arrives
                    // with spid 12 and pid 0. If exactly one valid group of this account has SGID
                    // 12, say _ID 40, the new row is rewritten with PID 40. Zero matches, or
                    // several, leave PID at 0.
                    if (group.spid != 0 && group.pid == 0) {
                        uwhere = "IS_VALID = 1 AND SGID=" + "'" + group.spid + "'" + "AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
                        Cursor rets = wdb.query(DOC_TB_GROUP, null, uwhere, null, null, null, null);
                        DGroupList groups = doc_parseGroups(rets);
                        if (groups.size() == 1) {
                            group.pid = groups.get(0).id;
                            where = "_ID = " + group.id;
                            wdb.update(DOC_TB_GROUP, group.getContentValues(), where, null);
                        }
                    }
                    Log.e("ss", "group " + group.creatDate);
                    // The mapping pairs the new local id with the server SGID, for the caller that
                    // reports new ids back.
                    list.add(new DMapping("" + id, group.sgid + "", ""));
                    syncResult.downn1();
                    int mount = syncResult.getdownn1();
                    // The Handler gets what=1 with arg1 set to the count of new groups so far in
                    // this call. The D and update branches do the same with what=2 and what=3.
                    // Messages go out while the transaction is still open, before the changes are
                    // committed.
                    Message msg = download.obtainMessage();
                    msg.arg1 = mount;
                    msg.what = 1;
                    MyDocMainActivity.groupdownn1 = false;
                    download.sendMessage(msg);
                } else if ("D".equals(group.status)) {
                    where = "_ID = " + group.id;
                    wdb.delete(DOC_TB_GROUP, where, null);
                    doc_deleteGroup(group);
                    syncResult.downd1();
                    int mount = syncResult.getdownd1();
                    Message msg = download.obtainMessage();
                    msg.arg1 = mount;
                    msg.what = 2;
                    MyDocMainActivity.groupdownd1 = false;
                    download.sendMessage(msg);
                } else {
                    where = "_ID = " + group.id;
                    wdb.update(DOC_TB_GROUP, group.getContentValues(), where, null);
                    syncResult.downu1();
                    int mount = syncResult.getdownu1();
                    Message msg = download.obtainMessage();
                    msg.arg1 = mount;
                    msg.what = 3;
                    MyDocMainActivity.groupdownu1 = false;
                    download.sendMessage(msg);
                }
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
            return list;
        }
    }
    
    /**
     * Applies server labels with the same N, D and other-status split and the same Handler codes
     * as doc_addOrUpdateGroup. Unlike that method, each branch first reads the matching local row
     * and writes only when it needs to. The returned mappings cover inserted labels only.
     */
    public ArrayList<DMapping> addOrUpdateLabel(List<DLabel> labelList, Handler download){
        synchronized (mDBHandler) {
            DSyncResult syncResult = new DSyncResult();
            ArrayList<DMapping> list = new ArrayList<DMapping>();
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            String where = null;
            String uwhere = null;
            for (DLabel label : labelList) {
                if ("N".equals(label.status)) {
                    // N inserts only when no valid row with that _ID exists for this account. A
                    // match skips the label completely: no mapping is added and no message is
                    // sent.
                    uwhere = "IS_VALID = 1 AND _ID=" + "'" + label.getLabelId() + "'" + "AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
                    Cursor rets = wdb.query(DOC_TB_LABEL, null, uwhere, null, null, null, null);
                    int labelCount = rets.getCount();
                    rets.close();
                    if(labelCount<=0){
                        long id = wdb.insert(DOC_TB_LABEL, null, label.getContentValues() );
                        // The object takes the new local id, and the mapping pairs it with the
                        // server label id.
                        label.setLabelId((int) id);
                        list.add(new DMapping("" + id, label.getServerLabelId() + "", ""));
                        syncResult.downn1();
                        int mount = syncResult.getdownn1();
                        Message msg = download.obtainMessage();
                        msg.arg1 = mount;
                        msg.what = 1;
                        MyDocMainActivity.groupdownn1 = false;
                        download.sendMessage(msg);
                    }
                } else if ("D".equals(label.status)) {
                    // D looks the label up by _ID whatever its IS_VALID is. The query already
                    // matched the same id, so the name and validity comparisons decide: the label
                    // is soft-deleted through doc_deleteLabel only when one of them differs from
                    // the stored row.
                    uwhere = "_ID=" + "'" + label.getLabelId() + "'" + "AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
                    Cursor rets = wdb.query(DOC_TB_LABEL, null, uwhere, null, null, null, null);
                    List<DLabel> labelsList=parseLabels(rets);
                    if(labelsList!=null&&labelsList.size()>0){
                        DLabel d=labelsList.get(0);
                        if(d.getLabelId()!=label.getLabelId()||!label.getLabelName().equals(d.getLabelName())||(label.getIsValid()!=d.getIsValid())){
                            doc_deleteLabel(label);
                            syncResult.downd1();
                            int mount = syncResult.getdownd1();
                            Message msg = download.obtainMessage();
                            msg.arg1 = mount;
                            msg.what = 2;
                            MyDocMainActivity.groupdownd1 = false;
                            download.sendMessage(msg);
                        }
                    }
                } else {
                    // Other statuses consider only valid local labels of this account. The row is
                    // rewritten only when the incoming name differs from the stored one; an
                    // unchanged label sends no message.
                    uwhere = "IS_VALID = 1 AND _ID=" + "'" + label.getLabelId() + "'" + "AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
                    Cursor rets = wdb.query(DOC_TB_LABEL, null, uwhere, null, null, null, null);
                    List<DLabel> labelsList=parseLabels(rets);
                    if(labelsList!=null&&labelsList.size()>0){
                        DLabel d=labelsList.get(0);
                        if(d.getLabelId()!=label.getLabelId()||!label.getLabelName().equals(d.getLabelName())){
                            where = "_ID = " + label.getLabelId();
                            wdb.update(DOC_TB_LABEL, label.getContentValues(), where, null);
                            syncResult.downu1();
                            int mount = syncResult.getdownu1();
                            Message msg = download.obtainMessage();
                            msg.arg1 = mount;
                            msg.what = 3;
                            MyDocMainActivity.groupdownu1 = false;
                            download.sendMessage(msg);
                        }
                    }
                }
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
            return list;
        }
    }

    /**
     * 删除分组
     * 
     * @param group
     *            分组
     */
    public void doc_deleteGroup(DGroup group) {
        // Soft-deletes in three steps. The group row gets is_valid 0 and NEED_SYNC 1. Its links in
        // t_biz_group get is_valid 0. Documents whose GROUP_ID is this group go back to -1, the
        // value doc_getNoneGroupBizcards looks for. It does not close the database, so it works
        // inside a caller's transaction.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("is_valid", 0);
            values.put("NEED_SYNC", 1);
            String where = "_id = " + group.id;
            wdb.update(DOC_TB_GROUP, values, where, null);
            // 分组和文档关联
            where = "GROUP_ID = " + group.id;
            // NEED_SYNC is removed before the link update because t_biz_group has no such column,
            // and an update naming it would fail.
            values.remove("NEED_SYNC");
            wdb.update(DOC_TB_BIZ_GROUP, values, where, null);

            values = new ContentValues();
            values.put("GROUP_ID", -1);
            // The where string still reads GROUP_ID = id, which here matches t_bizcard's GROUP_ID
            // column. Every document in the group is moved out of it.
            wdb.update(DOC_TB_BIZCARD, values, where, null);
        }
    }
    
    /**
     *删除标签
     * @param label
     */
    public void doc_deleteLabel(DLabel label) {
        // Marks the label invalid and due for sync. Its t_label_doc_map rows stay, unlike in
        // deleteDocLabelById. The database is left open, so the call can run inside
        // addOrUpdateLabel's transaction.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("is_valid", 0);
            values.put("NEED_SYNC", 1);
            String where = "_id = " + label.getLabelId() ;
            wdb.update(DOC_TB_LABEL, values, where, null);
        }
    }
    /**
     * 查询分组名称是否存在
     * 
     * @param name
     *            分组名称
     */
    public boolean doc_groupExists(String name) {
        // Names equal to the 'all' or 'none' resource strings count as taken without any table
        // lookup. The query below then runs with an empty where and can only confirm true. Every
        // other name is compared, as a bound argument, against the valid groups of this account.
        synchronized (mDBHandler) {
            boolean result = false;
            rdb = getReadableDatabase();
            String where = "";
            String[] whereArgs = null;
            if (mContext.getResources().getString(R.string.group_type_all).equals(name)
                    || mContext.getResources().getString(R.string.group_type_none).equals(name)) {
                result = true;
            } else {
                where = "IS_VALID = 1 AND NAME = ? " + "AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
                whereArgs = new String[] { String.valueOf(name) };
            }

            // Only the _ID column is fetched, since the answer depends only on whether any row
            // matched.
            Cursor rets = rdb.query(DOC_TB_GROUP, new String[] { "_ID" }, where, whereArgs, null, null, null);
            if (rets.getCount() > 0) {
                result = true;
            }

            if (rets != null && !rets.isClosed())
                rets.close();
            close();
            return result;
        }
    }

    /**
     * 更新数据库里分组信息
     * 
     * @param group
     *            分组
     */
    public void doc_updateGroup(DGroup group) {
        // needSync is set to 1 on the object before its values are built, and the whole row is
        // rewritten by _ID.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            String where = "_id = " + group.id;
            group.needSync = 1;
            wdb.update(DOC_TB_GROUP, group.getContentValues(), where, null);
            close();
        }
    }

    /**
     * 获取所有分组(含系统分组)
     * 
     * @return 所有分组列表
     */
    public DGroupList doc_getAllGroups() {
        // AND binds tighter than OR, so this matches the valid groups of the current account plus
        // every SYSTEM row whatever its IS_VALID. With the seeded data that adds groups 0 and 1.
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            String where = "IS_VALID = 1" + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)
                    + "' OR PIM_USER = 'SYSTEM'";
            String order = "SORT_KEY asc";
            Cursor rets = rdb.query(DOC_TB_GROUP, null, where, null, null, null, order);
            DGroupList groups = doc_parseGroups(rets);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();
            return groups;
        }
    }

    /**
     * 按指定方式排序获取所有分组(含系统分组)
     * 
     * @return 所有分组列表
     */
    public DGroupList doc_getAllGroups(int sortType) {
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            String where = "IS_VALID = 1" + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)
                    + "' OR PIM_USER = 'SYSTEM'";
            // Same row set as doc_getAllGroups(), ordered by getDocGroupOrderBy, which always
            // sorts SORT_KEY first.
            String order = getDocGroupOrderBy(sortType);
            Cursor rets = rdb.query(DOC_TB_GROUP, null, where, null, null, null, order);
            DGroupList groups = doc_parseGroups(rets);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();
            return groups;
        }
    }

    /**
     * 获取所有的第一级分组
     * 
     * @return 第一级分组列表
     */
    public DGroupList doc_getMainGroups(int sortType) {
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            // Under AND-before-OR precedence this reads as two alternatives. The first is valid
            // top-level groups of the account, with PID and SPID both 0. The second is SYSTEM rows
            // other than _ID 0, so the seeded 'none' group appears and the 'all' group does not.
            String where = "IS_VALID = 1 AND PIM_USER = '"
                    + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)
                    + "' AND PID = 0 AND SPID = 0 OR PIM_USER = 'SYSTEM' AND _ID != 0";
            String order = getDocGroupOrderBy(sortType);
            Cursor rets = rdb.query(DOC_TB_GROUP, null, where, null, null, null, order);
            DGroupList groups = doc_parseGroups(rets);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();
            return groups;
        }
    }

    /**
     * 获取指定分组的子分组
     * 
     * @return 指定分组下的所有分组
     */
    public DGroupList doc_getlowGroups(long groupid, int sortType) {
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            // Returns the direct children of groupid among valid groups of any account. PID holds
            // the local parent id, as set in doc_addOrUpdateGroup.
            String where = "IS_VALID = 1" + " and PID=" + groupid;
            String order = getDocGroupOrderBy(sortType);
            Cursor rets = rdb.query(DOC_TB_GROUP, null, where, null, null, null, order);
            DGroupList groups = doc_parseGroups(rets);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();
            return groups;
        }
    }
    
    /**
     * Always sorts by SORT_KEY first, so seeded group 0 leads and group 1 trails in every mode.
     * Example: SORT_TYPE_DATE_DESC gives "SORT_KEY ASC , CREATE_DATE DESC", and user groups with
     * SORT_KEY 1 come newest first, because yyyy-MM-dd HH:mm:ss text sorts in time order. Unknown
     * codes, and the CORP codes, use name ascending.
     */
    private String getDocGroupOrderBy(int sortType) {
        String order;

        switch (sortType) {
        case SORT_TYPE_NAME_ASC:
            order = "SORT_KEY ASC , SORT_KEY_NAME_PINYIN ASC";
            break;
        case SORT_TYPE_NAME_DESC:
            order = "SORT_KEY ASC , SORT_KEY_NAME_PINYIN DESC";
            break;
        case SORT_TYPE_DATE_ASC:
            order = "SORT_KEY ASC , CREATE_DATE ASC";
            break;
        case SORT_TYPE_DATE_DESC:
            order = "SORT_KEY ASC , CREATE_DATE DESC";
            break;
        default:
            order = "SORT_KEY ASC , SORT_KEY_NAME_PINYIN ASC";
            break;
        }
        return order;
    }

    /**
     * 查询得到所有需要同步的分组
     * 
     * @return 需要同步的分组列表
     */
    public DGroupList doc_getSyncGroups(String status) {
        // status is only tested for null; its value is never used. Example: null gives NEED_SYNC =
        // 1 AND PIM_USER = 'account', which includes soft-deleted groups. Any non-null status adds
        // IS_VALID = 1 in front.
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            String where = "NEED_SYNC = 1";
            // SYSTEM-owned groups never match, because the account filter is appended in both
            // cases.
            if (status != null) {
                where = "IS_VALID = 1 AND " + where;
            }
            where += " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
            String order = "SORT_KEY asc";
            Cursor rets = rdb.query(DOC_TB_GROUP, null, where, null, null, null, order);
            DGroupList groups = doc_parseGroups(rets);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();

            return groups;
        }
    }
    
    /**
     * 查询得到当前用户的所有有效分组
     * 
     * @return 分组列表
     */
    public DGroupList doc_getsyncmangGroups( String status) {
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            // "1 = 1" is a neutral starting clause, so " AND PIM_USER = ..." can be appended
            // without checking whether anything came before. With a non-null status the start is
            // IS_VALID = 1 instead.
            String where = "1 = 1";
            if (status != null) {
                where = "IS_VALID = 1  ";
            }
            where += " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
            String order = "SORT_KEY asc";
            Cursor rets = rdb.query(DOC_TB_GROUP, null, where, null, null, null, order);
            DGroupList groups = doc_parseGroups(rets);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();

            return groups;
        }
    }
    
    /**
     * Label version of doc_getsyncmangGroups: returns all labels of this account, or only the
     * valid ones when status is non-null, with no NEED_SYNC filter and no ordering.
     */
    public List<DLabel> doc_getSyncSlowLabels ( String status) {
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            String where = "1 = 1";
            if (status != null) {
                where = "IS_VALID = 1  ";
            }
            where += " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
            Cursor rets = rdb.query(DOC_TB_LABEL, null, where, null, null, null, null);
            List<DLabel> labels = parseLabels(rets);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();
            return labels;
        }
    }

    /**
     * Label version of doc_getSyncGroups: returns labels of this account with NEED_SYNC 1,
     * restricted to valid ones when status is non-null. The seeded SYSTEM labels never match.
     */
    public List<DLabel> doc_getSyncLabels(String status) {
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            String where = "NEED_SYNC = 1";
            if (status != null) {
                where = "IS_VALID = 1 AND " + where;
            }
            where += " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
            Cursor rets = rdb.query(DOC_TB_LABEL, null, where, null, null, null, null);
            List<DLabel> labelList = parseLabels(rets);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();
            return labelList;
        }
    }

    /**
     * 获得所有分组信息
     * 
     * @return
     */
    public DGroupList doc_getGroups() {
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            // _id > 1 drops groups 0 and 1. The account filter drops every SYSTEM row as well, so
            // only user-owned groups come back.
            String where = "is_valid = 1" + " and _id > 1" + " AND PIM_USER = '"
                    + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
            String order = "SORT_KEY ASC";
            Cursor rets = rdb.query(DOC_TB_GROUP, null, where, null, null, null, order);
            DGroupList groups = doc_cursor2Groups(rets);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();

            return groups;
        }
    }

    /**
     * 获取当前用户的有效分组及系统的'默认'分组
     */
    public DGroupList getAllDocsGroups() {
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            // The parentheses keep the validity and account tests on the first alternative. The
            // result is the account's valid groups plus exactly one SYSTEM row, the 'none' group
            // with _id 1.
            String where = "(is_valid = 1" + " and _id >= 1 and " + "PIM_USER = '"
                    + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "')"
                    + " or " + "(_id=1 and PIM_USER = 'SYSTEM')";
            String order = "SORT_KEY ASC";
            Cursor rets = rdb.query(DOC_TB_GROUP, null, where, null, null, null, order);
            DGroupList groups = doc_cursor2Groups(rets);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();

            return groups;
        }
    }

    /**
     * 获得指定ID的分组
     * 
     * @param groupid
     *            分组的ID
     * @return 指定的分组
     */
    public DGroup doc_getGroup(long groupid) {

        // Starts from an empty DGroup, so an unknown id returns that blank object, never null.
        DGroup group = new DGroup(mContext);

        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            String where = "_ID=" + groupid;

            Cursor rets = rdb.query(DOC_TB_GROUP, null, where, null, null, null, null);
            if (rets.moveToNext()) {

                group = doc_readGroupRets(rets);
            }
            if (rets != null && !rets.isClosed())
                rets.close();
            close();
            return group;
        }
    }

    /**
     * 获得指定ID分组的父分组
     * 
     * @param groupid
     *            分组的ID
     * @return 父分组
     */
    public DGroup doc_getParentGroupById(long groupid) {

        // Returns the parent when both rows exist. When the group exists but no row has its pid,
        // the group itself is returned; when the group is missing, a blank DGroup is returned.
        DGroup group = new DGroup(mContext);

        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            String where = "_ID=" + groupid;

            Cursor rets = rdb.query(DOC_TB_GROUP, null, where, null, null, null, null);
            if (rets.moveToNext()) {

                group = doc_readGroupRets(rets);

                // Looks up the parent by the PID just read, on the same connection, before the
                // outer cursor is closed.
                Cursor cursor = rdb.query(DOC_TB_GROUP, null, "_ID=" + group.pid, null, null, null, null);

                if (cursor.moveToNext()) {
                    group = doc_readGroupRets(cursor);
                }
                if (cursor != null && !cursor.isClosed())
                    cursor.close();

            }
            if (rets != null && !rets.isClosed())
                rets.close();
            close();
            return group;
        }
    }

    /**
     * 获得所有分组信息
     * 
     * @param rets
     *            包含所有分组信息的cusor
     * @return 所有分组列表
     */
    private DGroupList doc_cursor2Groups(Cursor rets) {

        // Turns every row into a DGroup through doc_readGroupRets, in cursor order. It closes the
        // cursor before returning, and an empty cursor yields an empty list.
        DGroupList groups = new DGroupList();

        if (rets.getCount() > 0) {

            rets.moveToFirst();

            while (!rets.isAfterLast()) {

                groups.add(doc_readGroupRets(rets));
                rets.moveToNext();
            }
        }
        rets.close();
        return groups;
    }

    /**
     * 取得所有分组
     * 
     * @param rets
     *            要转换成分组信息的cursor
     * @return 所有分组的结果集
     */
    private static DGroupList doc_parseGroups(Cursor rets) {

        // Static twin of doc_cursor2Groups, usable from the static list readers. It closes the
        // cursor itself, so callers' later isClosed checks skip their own close.
        DGroupList groups = new DGroupList();

        if (rets.getCount() > 0) {

            rets.moveToFirst();

            while (!rets.isAfterLast()) {

                groups.add(doc_readGroupRets(rets));
                rets.moveToNext();
            }
        }
        rets.close();
        return groups;
    }

    /**
     * Reads every row through readLabelRets and closes the cursor. An empty result gives an empty
     * list, never null.
     */
    private static List<DLabel> parseLabels(Cursor rets){
        List<DLabel> labelsList = new ArrayList<DLabel>();

        if (rets.getCount() > 0) {

            rets.moveToFirst();

            while (!rets.isAfterLast()) {

                labelsList.add(readLabelRets(rets));
                rets.moveToNext();
            }
        }
        rets.close();
        return labelsList;
    }
    /**
     * 取得指定的分组
     * 
     * @param rets
     *            要转换成分组信息的cursor
     * @return 分组对象
     */
    private static DGroup doc_readGroupRets(Cursor rets) {

        // Columns are looked up by name, so this works on any t_group query that selects all
        // columns, whatever their order.
        DGroup group = new DGroup(mContext);

        group.id = rets.getInt(rets.getColumnIndex("_ID"));
        group.name = rets.getString(rets.getColumnIndex("NAME"));
        group.sortKey = rets.getInt(rets.getColumnIndex("SORT_KEY"));
        group.isValid = rets.getInt(rets.getColumnIndex("IS_VALID"));
        group.pid = rets.getInt(rets.getColumnIndex("PID"));
        group.spid = rets.getInt(rets.getColumnIndex("SPID"));
        group.sgid = rets.getInt(rets.getColumnIndex("SGID"));
        group.updateDate = rets.getString(rets.getColumnIndex("UPDATE_DATE"));
        group.needSync = rets.getInt(rets.getColumnIndex("NEED_SYNC"));
        group.pimUser = rets.getString(rets.getColumnIndex("PIM_USER"));
        group.creatDate = rets.getString(rets.getColumnIndex("CREATE_DATE"));

        // The 'all' group, id 0, is the one marked focused by default.
        if (group.id == 0) {
            group.isFocused = true;
        }
        // 特殊分组过滤(全部,默认)
        switch ((int) group.id) {
        // The seeded 'all' and 'none' groups take their names from the current string resources,
        // which override the stored NAME, so a change of language shows up without rewriting rows.
        case DOC_GROUP_ID_ALL:
            group.name = mContext.getString(R.string.group_type_all);
            break;
        case DOC_GROUP_ID_NONE:
            group.name = mContext.getString(R.string.group_type_none);
            break;
        default:
            break;
        }

        return group;
    }
    /**
     * 从cursor当前行读取标签
     * @param rets
     * @return
     */
    private static DLabel readLabelRets(Cursor rets){
        // Reads every t_label column by name. Queries passed here must select all columns, since
        // getColumnIndex returns -1 for a missing one.
        DLabel label=new DLabel();
        label.setLabelId(rets.getInt(rets.getColumnIndex("_ID")));
        label.setLabelName(rets.getString(rets.getColumnIndex("LABEL_NAME")));
        label.setUserName(rets.getString(rets.getColumnIndex("PIM_USER")));
        label.setServerLabelId(rets.getString(rets.getColumnIndex("SERVER_LABEL_ID")));
        label.setNeedSync(rets.getInt(rets.getColumnIndex("NEED_SYNC")));
        label.setIsValid(rets.getInt(rets.getColumnIndex("IS_VALID")));
        label.setUpdateDate(rets.getString(rets.getColumnIndex("UPDATE_DATE")));
        return label;
    }

    /**
     * 添加到常用分组
     * 
     * @param id
     *            所选中的名片的ID
     */
    public void doc_addBizGroupCommonly(long id) {
        // Adds a document to the 'commonly used' group (id 2) as an upsert. The link is rewritten
        // if it exists and inserted otherwise.
        synchronized (mDBHandler) {

            DBizGroup bizGroup = new DBizGroup();
            bizGroup.groupId = DOC_GROUP_ID_COMMONLY;
            bizGroup.bizId = id;
            String where = "GROUP_ID = " + DOC_GROUP_ID_COMMONLY + " AND BIZCARD_ID = " + id;
            wdb = getWritableDatabase();

            // update returns the number of rows changed. Zero means no link row exists yet for
            // this document and group 2, so one is inserted. An existing link, even an invalidated
            // one, is rewritten in place, which avoids duplicate rows.
            if (wdb.update(DOC_TB_BIZ_GROUP, bizGroup.getContentValues(), where, null) < 1) {
                wdb.insert(DOC_TB_BIZ_GROUP, null, bizGroup.getContentValues());
            }

            close();
        }
    }

    /**
     * 从常用分组中删除
     * 
     * @param id
     *            所选中的名片的ID
     */
    public void doc_deleteBizGroupCommonly(long id) {
        // Only sets IS_VALID to 0 on the link. The row stays, so a later doc_addBizGroupCommonly
        // finds it through its update.
        synchronized (mDBHandler) {
            String where = "GROUP_ID = " + DOC_GROUP_ID_COMMONLY + " AND BIZCARD_ID = " + id;
            ContentValues values = new ContentValues();
            values.put("IS_VALID", 0);

            wdb = getWritableDatabase();
            wdb.update(DOC_TB_BIZ_GROUP, values, where, null);

            close();
        }
    }

    /**
     * True only when a valid link between this document and group 2 exists.
     */
    public boolean doc_isCommonly(long id) {
        synchronized (mDBHandler) {

            boolean result = false;
            String where = "GROUP_ID = " + DOC_GROUP_ID_COMMONLY + " AND BIZCARD_ID = " + id + " AND IS_VALID = 1";
            rdb = getReadableDatabase();

            Cursor rets = rdb.query(DOC_TB_BIZ_GROUP, new String[] { "_ID" }, where, null, null, null, null);
            if (rets.getCount() > 0) {
                result = true;
            }
            if (rets != null && !rets.isClosed())
                rets.close();
            close();

            return result;
        }
    }

    /**
     * 保存文档旋转角度
     */
    public boolean doc_setImageDegressNEED_SYNpath(long id, int degrees, int Need_Sync, String imagepath) {
        // Writes the rotation, sync flag and image path together, and returns true when a row with
        // that _ID was changed. An unknown id returns false.
        synchronized (mDBHandler) {
            boolean result = false;
            wdb = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("IMAGE_DEGREES", degrees);
            values.put("NEED_SYNC", Need_Sync);
            values.put("IMAGE_PATH", imagepath);

            if (wdb.update(DOC_TB_BIZCARD, values, "_ID = " + id, null) > 0) {
                result = true;
            }

            close();

            return result;
        }
    }

    /**
     * 添加文档并保存识别引擎中的OCR数据
     * 
     * @param bizcard
     *            文档
     * @return 新文档的id
     */
    public long doc_addBizcard(Document bizcard) {
        // Inserts the document, then one t_ocrdata row per character held in
        // DOcrEngine.allcharacterInfos, then stores the joined text as DOC_CONTENT. All of it
        // commits together. The engine list must already hold this document's recognition results.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            long id = wdb.insert(DOC_TB_BIZCARD, null, bizcard.getContentValues());
            // The text is built by plain concatenation, with no separators. Example: characters
            // "H", "i" and "!" give DOC_CONTENT "Hi!". An empty engine list writes "".
            String contentStr = "";
            DOcrData ocrData = new DOcrData();
            for (int i = 0; i < DOcrEngine.allcharacterInfos.size(); i++) {
                contentStr += DOcrEngine.allcharacterInfos.get(i).getText();
                ocrData.biz_id = id;
                ocrData.ocrimage_path = bizcard.ocrImagePath;
                ocrData.word = DOcrEngine.allcharacterInfos.get(i).getText();
                ocrData.left = DOcrEngine.allcharacterInfos.get(i).getRect().left;
                ocrData.top = DOcrEngine.allcharacterInfos.get(i).getRect().top;
                ocrData.right = DOcrEngine.allcharacterInfos.get(i).getRect().right;
                ocrData.bottom = DOcrEngine.allcharacterInfos.get(i).getRect().bottom;
                ocrData.textCredibility = DOcrEngine.allcharacterInfos.get(i).getTextCredibility();
                ocrData.wordStr = DOcrEngine.allcharacterInfos.get(i).getTextStr();
                ocrData.rowcount = DOcrEngine.allcharacterInfos.get(i).getRowcount();

                wdb.insert(DOC_TB_OCRDATA, null, ocrData.getContentValues());
            }

            // The content is written after the insert because the row id is needed for the where
            // clause, and the text is known only after the loop.
            String where = "_ID = " + id;
            ContentValues values = new ContentValues();
            values.put("DOC_CONTENT", contentStr);
            wdb.update(DOC_TB_BIZCARD, values, where, null);

            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
            return id;
        }
    }

    /**
     * Not synchronized. It files an auto-scanned document into a group picked from imageType,
     * creating that group if it is missing, and inserts the document and its OCR rows in one
     * transaction. The new document's _ID is returned.
     */
    public long addAutoScanDoc(Document bizcard, int imageType) {
        wdb = getWritableDatabase();
        wdb.beginTransaction();
        String uwhere = "";
        // The group is chosen by name. Values below 131 go to the credential group, 132 and 133
        // both go to the documents group, and 131, 137 and 144 each go to their own group. The
        // name must match a valid top-level group (PID and SPID both 0) of this account.
        if (imageType < 131) {
            // 证件分组
            uwhere = "IS_VALID = 1 AND NAME=" + "'"
                    + mContext.getResources().getString(R.string.group_type_credential) + "'"
                    + " AND PID = 0 AND SPID = 0  AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
        } else if (imageType == 131) {

            // 名片分组
            uwhere = "IS_VALID = 1 AND NAME= "
                    + "'"
                    + mContext.getResources().getString(R.string.group_type_card)
                    + "'"
                    + " AND PID = 0 AND SPID = 0 AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
        } else if (imageType == 132) {
            // 文档分组
            uwhere = "IS_VALID = 1 AND NAME=" + "'"
                    + mContext.getResources().getString(R.string.group_type_doc) + "'"
                    + " AND PID = 0 AND SPID = 0 AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
        } else if (imageType == 133) {
            // 文档分组
            uwhere = "IS_VALID = 1 AND NAME=" + "'"
                    + mContext.getResources().getString(R.string.group_type_doc) + "'"
                    + " AND PID = 0 AND SPID = 0 AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
        } else if (imageType == 137) {
            // 屏幕截图分组
            uwhere = "IS_VALID = 1 AND NAME=" + "'"
                    + mContext.getResources().getString(R.string.group_type_capture) + "'"
                    + " AND PID = 0 AND SPID = 0 AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
        } else if (imageType == 144) {
            // 其它图片分组
            uwhere = "IS_VALID = 1 AND NAME=" + "'"
                    + mContext.getResources().getString(R.string.group_type_other_images) + "'"
                    + " AND PID = 0 AND SPID = 0 AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
        }

        // When several groups match, the loop leaves the last row in group.
        Cursor rets = wdb.query(DOC_TB_GROUP, null, uwhere, null, null, null, null);
        DGroup group = null;
        if (rets.getCount() > 0) {
            rets.moveToFirst();
            while (!rets.isAfterLast()) {
                group = doc_readGroupRets(rets);
                rets.moveToNext();
            }
        }
        rets.close();
        long gid;
        // No such group exists yet, so one is created with the same name, PID 0 and the current
        // time. SORT_KEY, SGID, SPID and NEED_SYNC take their column defaults: 1, 0, 0 and 1.
        if (group != null) {
            gid = group.id;
        } else {
            String name = "";
            if (imageType < 131) {
                // 证件分组
                name = mContext.getResources().getString(R.string.group_type_credential);
            } else if (imageType == 131) {
                // 名片分组
                name = mContext.getResources().getString(R.string.group_type_card);

            } else if (imageType == 132) {
                // 文档分组
                name = mContext.getResources().getString(R.string.group_type_doc);
            } else if (imageType == 133) {
                // 文档分组
                name = mContext.getResources().getString(R.string.group_type_doc);
            } else if (imageType == 137) {
                // 屏幕截图分组
                name = mContext.getResources().getString(R.string.group_type_capture);
            } else if (imageType == 144) {
                // 其它图片分组
                name = mContext.getResources().getString(R.string.group_type_other_images);
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ContentValues value = new ContentValues();
            value.put("IS_VALID", 1);
            value.put("NAME", name);
            value.put("PID", 0);
            value.put("CREATE_DATE", format.format(new Date()));
            value.put("PIM_USER", SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT));
            gid = wdb.insert(DOC_TB_GROUP, null, value);
        }
        // gid is the _ID of the found or new group. It is set on the Document before
        // getContentValues runs, so the inserted row carries it.
        bizcard.groupId = (int) gid;
        long id = wdb.insert(DOC_TB_BIZCARD, null, bizcard.getContentValues());
        // OCR rows come from the document's own character list, not from the engine. Their
        // OCRIMAGE_PATH is filled from imagePath.
        for (int i = 0; i < bizcard.allcharacterInfos.size(); i++) {
            DOcrData ocrData = new DOcrData();
            ocrData.biz_id = id;
            ocrData.ocrimage_path = bizcard.imagePath;
            ocrData.word = bizcard.allcharacterInfos.get(i).getText();

            ocrData.left = bizcard.allcharacterInfos.get(i).getRect().left;
            ocrData.top = bizcard.allcharacterInfos.get(i).getRect().top;
            ocrData.right = bizcard.allcharacterInfos.get(i).getRect().right;
            ocrData.bottom = bizcard.allcharacterInfos.get(i).getRect().bottom;
            ocrData.textCredibility = bizcard.allcharacterInfos.get(i).getTextCredibility();
            ocrData.wordStr = bizcard.allcharacterInfos.get(i).getTextStr();
            ocrData.rowcount = bizcard.allcharacterInfos.get(i).getRowcount();

            wdb.insert(DOC_TB_OCRDATA, null, ocrData.getContentValues());
        }
        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        close();
        return id;

    }

    /**
     * Same insert as addScanImage, wrapped in a transaction. It is not synchronized either.
     */
    public void addScannedImages(ScanImage scanImage) {

        wdb = getWritableDatabase();
        wdb.beginTransaction();// 开启事务

        wdb.insert(DOC_TB_AUTO_SCAN_DATA, null, scanImage.getContentValues());

        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        close();

    }

    /**
     * Writes only UPDATE_DATE on the document row, then adds OCR rows for it from
     * bizcard.allcharacterInfos. Existing OCR rows for the document are not removed first.
     */
    public void updateAutoScanDoc(Document bizcard) {
        wdb = getWritableDatabase();
        wdb.beginTransaction();// 开启事务

        ContentValues values = new ContentValues();
        values.put("UPDATE_DATE", bizcard.updateDate);
        String where = "_ID = " + bizcard.id;
        wdb.update(DOC_TB_BIZCARD, values, where, null);
        for (int i = 0; i < bizcard.allcharacterInfos.size(); i++) {
            DOcrData ocrData = new DOcrData();
            ocrData.biz_id = bizcard.id;
            ocrData.ocrimage_path = bizcard.imagePath;
            ocrData.word = bizcard.allcharacterInfos.get(i).getText();

            ocrData.left = bizcard.allcharacterInfos.get(i).getRect().left;
            ocrData.top = bizcard.allcharacterInfos.get(i).getRect().top;
            ocrData.right = bizcard.allcharacterInfos.get(i).getRect().right;
            ocrData.bottom = bizcard.allcharacterInfos.get(i).getRect().bottom;
            ocrData.textCredibility = bizcard.allcharacterInfos.get(i).getTextCredibility();
            ocrData.wordStr = bizcard.allcharacterInfos.get(i).getTextStr();
            ocrData.rowcount = bizcard.allcharacterInfos.get(i).getRowcount();

            wdb.insert(DOC_TB_OCRDATA, null, ocrData.getContentValues());
        }
        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        close();
    }

    /**
     * 批量添加文档
     * 
     * @param bizcardList
     *            bizcardList文档列表
     * @return 是否添加成功
     */
    public boolean doc_batchAddBizcard(DocumentList bizcardList) {
        // Inserts all documents in one transaction. Insert reports failure through its return
        // value instead of throwing, so result stays true.
        synchronized (mDBHandler) {
            boolean result = true;
            wdb = getWritableDatabase();
            wdb.beginTransaction();

            for (Document bizcard : bizcardList) {
                wdb.insert(DOC_TB_BIZCARD, null, bizcard.getContentValues());
            }

            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();

            return result;
        }
    }

    /**
     * 保存同步下来的文档(新增、更新、删除)
     * 
     * @param bizcardList
     *            文档列表
     * @return 同步结果
     */
    public DSyncResult doc_addOrUpdateBizcard(DocumentList bizcardList, Handler updataupload) {
        // Applies downloaded documents inside one transaction. N and U update by server SID, or
        // insert when no local row has that SID. D removes the row, its label links and its OCR
        // rows. The returned result counts each outcome, and the Handler gets the running total
        // from the static syncResult1.
        synchronized (mDBHandler) {
            DSyncResult syncResult = new DSyncResult();
            int row = 0;
            wdb = getWritableDatabase();
            wdb.beginTransaction();

            String where = null;

            int mount = 0;

            for (Document bizcard : bizcardList) {
                if ("N".equals(bizcard.status) || "U".equals(bizcard.status)) {
                    // row is the number of rows changed. Zero means there is no local copy of this
                    // SID yet, so the insert branch runs.
                    row = wdb.update(DOC_TB_BIZCARD, bizcard.getContentValues(), "SID = " + bizcard.sid, null);
                    if (row == 0) {
                        long id = wdb.insert(DOC_TB_BIZCARD, null, bizcard.getContentValues());
                        // 标签
                        if (bizcard.getLabelIds() != null && !"".equals(bizcard.getLabelIds())) {
                            // Label links for a new row. Example: labelIds "3,7" splits into "3"
                            // and "7", giving map rows for 1001, 3 and 7. Null or empty labelIds
                            // gives 1001 and 1002. addDocLabelMap(long, DLabel) writes through
                            // wdb, so when get(mContext) returns this instance the inserts join
                            // the open transaction.
                            DLabel label1 = new DLabel(BizcardManager.DOC_LABEL_ALL, mContext.getString(R.string.label_all));
                            String[] labelIdsArray = bizcard.getLabelIds().split(",");
                            get(mContext).addDocLabelMap(id, label1);
                            if (labelIdsArray != null && labelIdsArray.length > 0) {
                                get(mContext).addDocLabelMap(id, labelIdsArray);
                            }
                        } else {
                            // With no server labels the document is still linked to 'all' (1001)
                            // and also marked as unlabelled (1002).
                            DLabel label1 = new DLabel(BizcardManager.DOC_LABEL_ALL, mContext.getString(R.string.label_all));
                            DLabel label2 = new DLabel(BizcardManager.DOC_LABEL_NO, mContext.getString(R.string.label_no));

                            get(mContext).addDocLabelMap(id, label1);
                            get(mContext).addDocLabelMap(id, label2);
                        }
                        // An exception inside this loop ends the OCR inserts for this document.
                        // The document row and its label links stay, and the batch goes on.
                        DOcrData ocrData = null;
                        try {
                            ocrData = new DOcrData();
                            for (int i = 0; i < bizcard.allcharacterInfos.size(); i++) {
                                ocrData.biz_id = id;
                                ocrData.ocrimage_path = bizcard.ocrImagePath;
                                ocrData.word = bizcard.allcharacterInfos.get(i).getText();
                                ocrData.rowcount = bizcard.allcharacterInfos.get(i).getRowcount();
                                ocrData.left = bizcard.allcharacterInfos.get(i).getRect().left;
                                ocrData.top = bizcard.allcharacterInfos.get(i).getRect().top;
                                ocrData.right = bizcard.allcharacterInfos.get(i).getRect().right;
                                ocrData.bottom = bizcard.allcharacterInfos.get(i).getRect().bottom;
                                ocrData.textCredibility = bizcard.allcharacterInfos.get(i).getTextCredibility();
                                ocrData.wordStr = bizcard.allcharacterInfos.get(i).getTextStr();
                                ocrData.rowcount = bizcard.allcharacterInfos.get(i).getRowcount();
                                wdb.insert(DOC_TB_OCRDATA, null, ocrData.getContentValues());
                            }
                        } catch (Exception e) {

                        }

                        // syncResult counts per outcome for the value returned. syncResult1 is the
                        // static running total sent as arg1. The message's what keeps its default
                        // of 0.
                        syncResult.addDownNCount();
                        syncResult1.addsync();
                        mount = syncResult1.getsync();
                        Message msg = updataupload.obtainMessage();
                        msg.arg1 = mount;

                        updataupload.sendMessage(msg);
                    } else {
                        // The row already existed, so its local _ID is looked up by SID. When
                        // several rows share the SID, the loop leaves docId at the last one, and
                        // no match leaves it at 0.
                        String wh = "SID = " + bizcard.sid;
                        Cursor rets = wdb.query(DOC_TB_BIZCARD, null, wh, null, null, null, null);
                        int docId = 0;

                        if (rets.getCount() > 0) {
                            rets.moveToFirst();
                            while (!rets.isAfterLast()) {
                                docId = doc_getCursorInt(rets, "_ID");
                                rets.moveToNext();
                            }
                        }
                        rets.close();

                        FenvatiaLog.d(docId + "<=====>" + bizcard.sid);
                        where = "DOC_ID = " + docId + " AND PIM_USER = " + "'" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
                        // All label links of the document for this account are dropped and then
                        // rebuilt from labelIds, so the local links mirror the server's list, with
                        // 1001 and 1002 added as in the insert branch.
                        wdb.delete(DOC_TB_LABEL_DOC_MAP, where, null);
                        // 标签
                        if (bizcard.getLabelIds() != null && !"".equals(bizcard.getLabelIds())) {
                            FenvatiaLog.d(bizcard.getLabelIds());
                            DLabel label1 = new DLabel(BizcardManager.DOC_LABEL_ALL, mContext.getString(R.string.label_all));
                            String[] labelIdsArray = bizcard.getLabelIds().split(",");
                            get(mContext).addDocLabelMap(docId, label1);
                            if (labelIdsArray != null && labelIdsArray.length > 0){
                                get(mContext).addDocLabelMap(docId, labelIdsArray);
                            }
                        } else {

                            DLabel label1 = new DLabel(BizcardManager.DOC_LABEL_ALL, mContext.getString(R.string.label_all));
                            DLabel label2 = new DLabel(BizcardManager.DOC_LABEL_NO, mContext.getString(R.string.label_no));

                            get(mContext).addDocLabelMap(docId, label1);
                            get(mContext).addDocLabelMap(docId, label2);
                        }
                        DOcrData ocrData = null;
                        try {
                            // Old OCR rows for the path are deleted only when new characters
                            // arrived. A null or empty list keeps the stored OCR data. A null list
                            // makes the loop's size() call throw, which the catch below absorbs.
                            if ((bizcard.allcharacterInfos != null)
                                    && (bizcard.allcharacterInfos.size() > 0)) {
                                wdb.delete(DOC_TB_OCRDATA, "OCRIMAGE_PATH=" + "'" + bizcard.ocrImagePath + "'", null);
                            }
                            ocrData = new DOcrData();
                            for (int i = 0; i < bizcard.allcharacterInfos.size(); i++) {
                                ocrData.biz_id = bizcard.id;
                                ocrData.ocrimage_path = bizcard.ocrImagePath;
                                ocrData.word = bizcard.allcharacterInfos.get(i).getText();
                                ocrData.left = bizcard.allcharacterInfos.get(i).getRect().left;
                                ocrData.top = bizcard.allcharacterInfos.get(i).getRect().top;
                                ocrData.right = bizcard.allcharacterInfos.get(i).getRect().right;
                                ocrData.bottom = bizcard.allcharacterInfos.get(i).getRect().bottom;
                                ocrData.textCredibility = bizcard.allcharacterInfos.get(i).getTextCredibility();
                                ocrData.wordStr = bizcard.allcharacterInfos.get(i).getTextStr();
                                ocrData.rowcount = bizcard.allcharacterInfos.get(i).getRowcount();
                                wdb.insert(DOC_TB_OCRDATA, null, ocrData.getContentValues());
                            }
                        } catch (Exception e) {

                        }

                        syncResult.addDownUCount();
                        syncResult1.addsync();
                        mount = syncResult1.getsync();
                        Message msg = updataupload.obtainMessage();
                        msg.arg1 = mount;
                        updataupload.sendMessage(msg);
                    }
                } else if ("D".equals(bizcard.status)) {
                    // Looks up the local _ID for the label cleanup, then deletes the document by
                    // SID and the OCR rows by its ocrImagePath.
                    String wh = "SID = " + bizcard.sid;
                    Cursor rets = wdb.query(DOC_TB_BIZCARD, null, wh, null, null, null, null);
                    int docId = 0;

                    if (rets.getCount() > 0) {
                        rets.moveToFirst();
                        while (!rets.isAfterLast()) {
                            docId = doc_getCursorInt(rets, "_ID");
                            rets.moveToNext();
                        }
                    }
                    rets.close();

                    where = "DOC_ID = " + docId + " AND PIM_USER = " + "'" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
                    wdb.delete(DOC_TB_LABEL_DOC_MAP, where, null);
                    // This is a hard delete: unlike doc_deleteBizcardById no soft-deleted row is
                    // kept for later sync.
                    wdb.delete(DOC_TB_BIZCARD, "SID=" + bizcard.sid, null);
                    wdb.delete(DOC_TB_OCRDATA, "OCRIMAGE_PATH=" + "'" + bizcard.ocrImagePath + "'", null);
                    syncResult.addDownDCount();
                    syncResult1.addsync();
                    mount = syncResult1.getsync();
                    Message msg = updataupload.obtainMessage();
                    msg.arg1 = mount;
                    updataupload.sendMessage(msg);
                }
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
            return syncResult;
        }
    }

    /**
     * Resets the static progress total that doc_addOrUpdateBizcard reports.
     */
    public static void doc_setsync() {
        syncResult1.setsync(0);
    }

    /**
     * 根据id删除文档
     * 
     * @param id
     *            所要删除文档的id
     * @return 是否删除成功
     */
    public boolean doc_deleteBizcardById(long id) {
        // Soft-deletes a document: IS_VALID 0 with NEED_SYNC 1 keeps the row for
        // doc_getSyncBizcards, which does not filter on IS_VALID. The document's label links for
        // this account are removed outright. Always returns true.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("IS_VALID", 0);
            values.put("NEED_SYNC", 1);
            values.put("UPDATE_DATE", String.valueOf(System.currentTimeMillis()));

            String where = "_ID = " + id;
            wdb.update(DOC_TB_BIZCARD, values, where, null);
            where = "DOC_ID = " + id + " AND PIM_USER = " + "'" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)
                    + "'";
            wdb.delete(DOC_TB_LABEL_DOC_MAP, where, null);
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();

            return true;
        }
    }

    /**
     * Like doc_deleteBizcardById, but NEED_SYNC is set to 0, so doc_getSyncBizcards does not
     * return the row. Label links and UPDATE_DATE are left unchanged. Always returns true.
     */
    public boolean doc_deleteBizcardById2(long id) {
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("IS_VALID", 0);
            values.put("NEED_SYNC", 0);

            String where = "_ID = " + id;
            wdb.update(DOC_TB_BIZCARD, values, where, null);

            close();

            return true;
        }
    }

    /**
     * 根据id批量删除文档
     * 
     * @param ids
     *            所要删除文档的id列表
     * @return 是否删除全部成功
     */
    public boolean doc_batchDelBizcard(ArrayList<Long> ids) {
        // Soft-deletes each id with NEED_SYNC 1 in one transaction. Label links are not touched,
        // and an empty list commits an empty transaction. Always returns true.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("IS_VALID", 0);
            values.put("NEED_SYNC", 1);
            for (long id : ids) {
                String where = "_ID = " + id;
                wdb.update(DOC_TB_BIZCARD, values, where, null);
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();

            return true;
        }
    }

    /**
     * 批量删除未保存的文档
     * 
     * @param multiBizInfo
     *            多名片信息
     * @return 是否删除全部成功
     */
    public boolean doc_batchDelBizcard(DMultiBizInfo multiBizInfo) {
        // Hard-deletes only the entries that multiBizInfo reports as not saved. Saved entries are
        // skipped, and the return is always true.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            for (int i = 0; i < multiBizInfo.size(); i++) {
                if (multiBizInfo.isSaved(i))
                    continue;
                String where = "_ID = " + multiBizInfo.getId(i);
                wdb.delete(DOC_TB_BIZCARD, where, null);
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();

            return true;
        }
    }

    /**
     * 更新文档的icon
     * 
     * @param bizcard
     *            需要更新的文档
     */
    public void doc_updateBizcardIcon(Document bizcard) {
        // Despite its name, it rewrites the whole row from getContentValues, not only the icon.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            String where = "_ID = " + bizcard.id;
            wdb.update(DOC_TB_BIZCARD, bizcard.getContentValues(), where, null);
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
        }
    }

    /**
     * 根据文档的filename更新文档的icon
     * 
     * @param filename
     *            文档的filename
     * @param icon
     *            需要更新的名片icon
     */
    public void doc_updateBizcardIcon(String filename, byte[] icon) {
        // Updates every document with that FILENAME, for all accounts. The filename is placed
        // inside quotes with no escaping, so a name containing a quote changes the SQL.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            String where = "FILENAME = '" + filename + "'";
            ContentValues values = new ContentValues();
            values.put("ICON", icon);
            wdb.update(DOC_TB_BIZCARD, values, where, null);
            close();
        }
    }

    /**
     * 根据文档的id更新文档的icon
     * 
     * @param id
     *            文档的id
     * @param icon
     *            需要更新的文档icon
     */
    public void doc_updateBizcardIcon(long id, byte[] icon) {
        // Replaces the ICON blob of a single row, matched by _ID. No sync flag or date changes.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            String where = "_ID = " + id;
            ContentValues values = new ContentValues();
            values.put("ICON", icon);
            wdb.update(DOC_TB_BIZCARD, values, where, null);

            close();
        }
    }

    /**
     * 将指定文档的DISPLAY标记为3
     * 
     * @param id
     *            文档的id
     */
    public void doc_updateBizcardIconStatus(long id) {
        // Sets DISPLAY to 3 and nothing else. doc_getMyCardMainDisplay and doc_getMyCard look for
        // DISPLAY = 1, so those queries skip such a row.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            String where = "_ID = " + id;
            ContentValues values = new ContentValues();
            values.put("DISPLAY", 3);
            Log.e("xiao", "-----DISPLAY-----------");
            wdb.update(DOC_TB_BIZCARD, values, where, null);

            close();
        }
    }

    /**
     * 更新文档的收藏标记
     * 
     * @param bizcard
     *            需要更新的文档
     */
    public void updateDocMark(Document bizcard) {
        // Not synchronized. It writes the favourite flag, bumps UPDATE_DATE to the current epoch
        // milliseconds as text and flags the row for sync. getCollectDocs lists rows with MARK =
        // 1.
        wdb = getWritableDatabase();

        String where = "_ID = " + bizcard.id;
        ContentValues values = new ContentValues();
        values.put("MARK", bizcard.mark);
        values.put("UPDATE_DATE", String.valueOf(System.currentTimeMillis()));
        values.put("NEED_SYNC", 1);
        wdb.update(DOC_TB_BIZCARD, values, where, null);

        close();
    }

    /**
     * Stores the Word export path and resets IS_NEW_CREATE_WORD to 0, with NEED_SYNC 1 and a fresh
     * millisecond UPDATE_DATE.
     */
    public void updateDoc(Document doc) {
        wdb = getWritableDatabase();

        String where = "_ID = " + doc.id;
        ContentValues values = new ContentValues();
        values.put("NEED_SYNC", 1);
        values.put("UPDATE_DATE", String.valueOf(System.currentTimeMillis()));
        values.put("WORD_PATH", doc.wordPath);
        values.put("IS_NEW_CREATE_WORD", 0);
        wdb.update(DOC_TB_BIZCARD, values, where, null);

        close();
    }

    /**
     * PDF version of updateDoc: it stores PDF_PATH and resets IS_NEW_CREATE_PDF to 0, marking the
     * row for sync.
     */
    public void updateDocPDF(Document doc) {
        wdb = getWritableDatabase();

        String where = "_ID = " + doc.id;
        ContentValues values = new ContentValues();
        values.put("NEED_SYNC", 1);
        values.put("UPDATE_DATE", String.valueOf(System.currentTimeMillis()));
        values.put("PDF_PATH", doc.pdfPath);
        values.put("IS_NEW_CREATE_PDF", 0);

        wdb.update(DOC_TB_BIZCARD, values, where, null);

        close();
    }

    /**
     * TXT version of updateDoc: it stores TXT_PATH and resets IS_NEW_CREATE_TXT to 0, marking the
     * row for sync.
     */
    public void updateDocTXT(Document doc) {
        wdb = getWritableDatabase();

        String where = "_ID = " + doc.id;
        ContentValues values = new ContentValues();
        values.put("NEED_SYNC", 1);
        values.put("UPDATE_DATE", String.valueOf(System.currentTimeMillis()));
        values.put("TXT_PATH", doc.txtPath);// 更新文档的TXT_PATH字段
        values.put("IS_NEW_CREATE_TXT", 0);

        wdb.update(DOC_TB_BIZCARD, values, where, null);

        close();
    }

    /**
     * Moves one document to doc.groupId, marks it for sync and bumps UPDATE_DATE. Group links in
     * t_biz_group are not touched.
     */
    public void updateDocGroup(Document doc) {
        wdb = getWritableDatabase();

        String where = "_ID = " + doc.id;
        ContentValues values = new ContentValues();
        values.put("NEED_SYNC", 1);
        values.put("UPDATE_DATE", String.valueOf(System.currentTimeMillis()));
        values.put("GROUP_ID", doc.groupId);

        wdb.update(DOC_TB_BIZCARD, values, where, null);

        close();
    }

    /**
     * 更新文档
     * 
     * @param bizcard
     *            文档
     */
    public void doc_updateBizcard(Document bizcard) {
        // Rewrites the whole document row with NEED_SYNC 1 and UPDATE_DATE set to the current
        // epoch milliseconds as text. It then reconciles the OCR rows keyed by the document's
        // ocrImagePath.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            String where = "_ID = " + bizcard.id;
            bizcard.needSync = 1;// 设置为需要同步
            bizcard.updateDate = String.valueOf(System.currentTimeMillis());
            wdb.update(DOC_TB_BIZCARD, bizcard.getContentValues(), where, null);
            // Three cases for the character list. Non-empty, for example three entries: the old
            // rows for the path are deleted and three are inserted. Empty: the old rows are only
            // deleted. Null: the OCR rows are left alone.
            if ((bizcard.allcharacterInfos != null) && (bizcard.allcharacterInfos.size() > 0)) {
                wdb.delete(DOC_TB_OCRDATA, "OCRIMAGE_PATH=" + "'" + bizcard.ocrImagePath + "'", null);
                StringBuilder contentStr = new StringBuilder();

                DOcrData ocrData = new DOcrData();
                for (int i = 0; i < bizcard.allcharacterInfos.size(); i++) {
                    if (("").equals(bizcard.allcharacterInfos.get(i).getText())) {
                        contentStr.append(" ");
                    } else {
                        contentStr.append(bizcard.allcharacterInfos.get(i).getText());
                    }
                    ocrData.biz_id = bizcard.id;
                    ocrData.ocrimage_path = bizcard.ocrImagePath;
                    ocrData.word = bizcard.allcharacterInfos.get(i).getText();
                    try {
                        ocrData.left = bizcard.allcharacterInfos.get(i).getRect().left;
                        ocrData.top = bizcard.allcharacterInfos.get(i).getRect().top;
                        ocrData.right = bizcard.allcharacterInfos.get(i).getRect().right;
                        ocrData.bottom = bizcard.allcharacterInfos.get(i).getRect().bottom;

                        ocrData.wordStr = bizcard.allcharacterInfos.get(i).getTextStr();
                        ocrData.textCredibility = bizcard.allcharacterInfos.get(i).getTextCredibility();
                        ocrData.rowcount = bizcard.allcharacterInfos.get(i).getRowcount();
                    } catch (Exception e) {
                    }

                    wdb.insert(DOC_TB_OCRDATA, null, ocrData.getContentValues());
                }
            } else {
                // An empty list clears the stored OCR rows for the path. A null list skips this
                // branch and keeps them.
                if ((bizcard.allcharacterInfos != null)
                        && (bizcard.allcharacterInfos.size() == 0)) {
                    wdb.delete(DOC_TB_OCRDATA, "OCRIMAGE_PATH=" + "'" + bizcard.ocrImagePath + "'", null);
                }

            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
        }
    }

    /**
     * 保存识别引擎中的OCR数据，并更新文档内容、识别状态和语言
     * 
     * @param doc
     *            文档
     */
    public void doc_updateDocument(Document doc) {
        // Appends the engine's current characters as OCR rows for doc.id. Old rows for the path
        // are not deleted first. It then stores the joined text, the recognition flag and the OCR
        // language in one transaction.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            String contentStr = "";
            DOcrData ocrData = new DOcrData();
            for (int i = 0; i < DOcrEngine.allcharacterInfos.size(); i++) {
                contentStr += DOcrEngine.allcharacterInfos.get(i).getText();
                ocrData.biz_id = doc.id;
                ocrData.ocrimage_path = doc.ocrImagePath;
                ocrData.word = DOcrEngine.allcharacterInfos.get(i).getText();

                ocrData.left = DOcrEngine.allcharacterInfos.get(i).getRect().left;
                ocrData.top = DOcrEngine.allcharacterInfos.get(i).getRect().top;
                ocrData.right = DOcrEngine.allcharacterInfos.get(i).getRect().right;
                ocrData.bottom = DOcrEngine.allcharacterInfos.get(i).getRect().bottom;
                ocrData.textCredibility = DOcrEngine.allcharacterInfos.get(i).getTextCredibility();
                ocrData.wordStr = DOcrEngine.allcharacterInfos.get(i).getTextStr();
                ocrData.rowcount = DOcrEngine.allcharacterInfos.get(i).getRowcount();

                wdb.insert(DOC_TB_OCRDATA, null, ocrData.getContentValues());
            }

            // needSync and updateDate change only on the in-memory doc. The update below writes
            // just the three columns that are put into values.
            doc.docContent = contentStr;
            String where = "_ID = " + doc.id;
            doc.needSync = 1;// 设置为需要同步
            doc.updateDate = String.valueOf(System.currentTimeMillis());
            ContentValues values = new ContentValues();
            values.put("IS_RECOGNIZED", doc.isRecognized);

            values.put("DOC_CONTENT", doc.docContent);
            values.put("OCR_LANGUAGE", doc.ocrLanguage);

            wdb.update(DOC_TB_BIZCARD, values, where, null);

            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
        }
    }

    /**
     * Replaces the document's OCR data with the engine's current results and rewrites the content
     * and image fields. UPDATE_DATE becomes the current epoch milliseconds. NEED_SYNC is not
     * changed here.
     */
    public void doc_updateDoc(Document doc) {
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            String where = "_ID = " + doc.id;
            doc.updateDate = String.valueOf(System.currentTimeMillis());
            // Old OCR rows for the path are deleted before the new ones are inserted, so repeated
            // calls do not pile up duplicates. An empty engine list leaves no OCR rows and writes
            // DOC_CONTENT "".
            wdb.delete(DOC_TB_OCRDATA, "OCRIMAGE_PATH=" + "'" + doc.ocrImagePath + "'", null);
            String contentStr = "";
            DOcrData ocrData = new DOcrData();
            if ((DOcrEngine.allcharacterInfos != null)
                    && (DOcrEngine.allcharacterInfos.size() > 0)) {
                for (int i = 0; i < DOcrEngine.allcharacterInfos.size(); i++) {
                    contentStr += DOcrEngine.allcharacterInfos.get(i).getText();
                    ocrData.biz_id = doc.id;
                    ocrData.ocrimage_path = doc.ocrImagePath;
                    ocrData.word = DOcrEngine.allcharacterInfos.get(i).getText();
                    ocrData.left = DOcrEngine.allcharacterInfos.get(i).getRect().left;
                    ocrData.top = DOcrEngine.allcharacterInfos.get(i).getRect().top;
                    ocrData.right = DOcrEngine.allcharacterInfos.get(i).getRect().right;
                    ocrData.bottom = DOcrEngine.allcharacterInfos.get(i).getRect().bottom;
                    ocrData.textCredibility = DOcrEngine.allcharacterInfos.get(i).getTextCredibility();
                    ocrData.wordStr = DOcrEngine.allcharacterInfos.get(i).getTextStr();
                    ocrData.rowcount = DOcrEngine.allcharacterInfos.get(i).getRowcount();

                    wdb.insert(DOC_TB_OCRDATA, null, ocrData.getContentValues());
                }
            }

            // Only the columns listed here are written. Other document fields, such as title and
            // group, keep their stored values.
            ContentValues values = new ContentValues();
            values.put("DOC_CONTENT", contentStr);

            // 文档Thumb
            values.put("ICON", doc.icon);
            // 文档图片
            values.put("OCRIMAGE_PATH", doc.ocrImagePath);
            // 剪图
            values.put("OCR_RECT", doc.ocrRect);
            // 文档更新时间
            values.put("UPDATE_DATE", doc.updateDate);
            // 文档是否识别
            values.put("IS_RECOGNIZED", doc.isRecognized);
            // 文档语言
            values.put("OCR_LANGUAGE", doc.ocrLanguage);
            values.put("IS_NEW_CREATE_PDF", doc.isNewCreatePDF);
            values.put("IS_NEW_CREATE_WORD", doc.isNewCreateWord);
            values.put("IS_NEW_CREATE_TXT", doc.isNewCreateTXT);

            wdb.update(DOC_TB_BIZCARD, values, where, null);
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
        }
    }

    /**
     * 更新文档
     * 
     * @param bizcard
     *            文档
     */
    public void doc_updateBizcard2(Document bizcard) {
        // Rewrites the row with NEED_SYNC 1, deletes the OCR rows for bizcard.ocrImagePath, then
        // inserts the engine's characters. The joined text is not stored here.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            String where = "_ID = " + bizcard.id;
            bizcard.needSync = 1;// 设置为需要同步
            wdb.update(DOC_TB_BIZCARD, bizcard.getContentValues(), where, null);
            wdb.delete(DOC_TB_OCRDATA, "OCRIMAGE_PATH=" + "'" + bizcard.ocrImagePath + "'", null);
            String contentStr = "";
            DOcrData ocrData = new DOcrData();
            for (int i = 0; i < DOcrEngine.allcharacterInfos.size(); i++) {
                contentStr += DOcrEngine.allcharacterInfos.get(i).getText();
                ocrData.biz_id = bizcard.id;
                // New rows carry DOcrEngine.ocrImagePath as OCRIMAGE_PATH, and docGetOcrData finds
                // them by that value.
                ocrData.ocrimage_path = DOcrEngine.ocrImagePath;
                ocrData.word = DOcrEngine.allcharacterInfos.get(i).getText();

                ocrData.left = DOcrEngine.allcharacterInfos.get(i).getRect().left;
                ocrData.top = DOcrEngine.allcharacterInfos.get(i).getRect().top;
                ocrData.right = DOcrEngine.allcharacterInfos.get(i).getRect().right;
                ocrData.bottom = DOcrEngine.allcharacterInfos.get(i).getRect().bottom;
                ocrData.textCredibility = DOcrEngine.allcharacterInfos.get(i).getTextCredibility();
                ocrData.wordStr = DOcrEngine.allcharacterInfos.get(i).getTextStr();
                ocrData.rowcount = DOcrEngine.allcharacterInfos.get(i).getRowcount();

                wdb.insert(DOC_TB_OCRDATA, null, ocrData.getContentValues());
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();

        }
    }

    /**
     * 更新文档
     * 
     * @param bizcard
     *            文档
     */
    public void doc_updateBizcard3(Document bizcard) {
        // Like doc_updateBizcard2, but the characters come from bizcard.allcharacterInfos, which
        // must be non-null because the loop calls size() without a check.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            String where = "_ID = " + bizcard.id;
            bizcard.needSync = 1;// 设置为需要同步
            wdb.update(DOC_TB_BIZCARD, bizcard.getContentValues(), where, null);
            wdb.delete(DOC_TB_OCRDATA, "OCRIMAGE_PATH=" + "'" + bizcard.ocrImagePath + "'", null);
            String contentStr = bizcard.docContent;
            DOcrData ocrData = new DOcrData();
            for (int i = 0; i < bizcard.allcharacterInfos.size(); i++) {
                contentStr += bizcard.allcharacterInfos.get(i).getText();
                ocrData.biz_id = bizcard.id;
                ocrData.ocrimage_path = bizcard.ocrImagePath;
                ocrData.word = bizcard.allcharacterInfos.get(i).getText();

                ocrData.left = bizcard.allcharacterInfos.get(i).getRect().left;
                ocrData.top = bizcard.allcharacterInfos.get(i).getRect().top;
                ocrData.right = bizcard.allcharacterInfos.get(i).getRect().right;
                ocrData.bottom = bizcard.allcharacterInfos.get(i).getRect().bottom;
                ocrData.textCredibility = bizcard.allcharacterInfos.get(i).getTextCredibility();
                ocrData.wordStr = bizcard.allcharacterInfos.get(i).getTextStr();
                ocrData.rowcount = bizcard.allcharacterInfos.get(i).getRowcount();
                wdb.insert(DOC_TB_OCRDATA, null, ocrData.getContentValues());
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();

        }
    }

    /**
     * 根据联系人id更新文档联系人
     * 
     * @param id
     *            文档id
     * @param contactId
     *            联系人id
     */
    public void doc_updateBizcardContactId(long id, long contactId) {
        // EXPORTED holds the contact id after an export, 0 meaning not exported.
        // doc_getBizContactIds and doc_resetBizContactId read and clear it.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            String where = "_ID = " + id;
            ContentValues values = new ContentValues();
            values.put("EXPORTED", contactId);

            wdb.update(DOC_TB_BIZCARD, values, where, null);

            close();
        }
    }

    /**
     * 更新notes字段
     * 
     * @param id
     *            要更新的文档在数据库里的id
     * @param note
     *            新的notes内容
     */
    public void doc_updateBizcardNote(long id, String note) {
        // Writes NOTE only. The sync flag and dates are unchanged.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            String where = "_ID = " + id;
            ContentValues values = new ContentValues();
            values.put("NOTE", note);

            wdb.update(DOC_TB_BIZCARD, values, where, null);

            close();
        }
    }

    /**
     * 更新文档的最后更新时间
     * 
     * @param id
     *            要更新的文档在数据库里的id
     */
    public void doc_updateBizcardUpdateDate(long id) {
        // Writes UPDATE_DATE in the yyyy-MM-dd HH:mm:ss pattern rather than as milliseconds.
        // doc_parseBizcards spots the '-' when it reads the value back and converts it to
        // milliseconds.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            String where = "_ID = " + id;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ContentValues values = new ContentValues();
            values.put("UPDATE_DATE", format.format(new Date()));
            wdb.update(DOC_TB_BIZCARD, values, where, null);
            close();
        }
    }

    /**
     * 保存多名片中的一部分
     * 
     * @param multiBizInfo
     *            多名片类的实例
     */
    public void doc_saveBizcardById(DMultiBizInfo multiBizInfo) {
        // Makes the listed documents valid again in one transaction. Only rows with IS_VALID = 0
        // are touched, so ids that are already valid are left as they are.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("IS_VALID", 1);
            Iterator<String> iterator = multiBizInfo.getBizIdList().iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                String where = "IS_VALID = 0 AND _ID = " + id;
                wdb.update(DOC_TB_BIZCARD, values, where, null);
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
        }
    }

    /**
     * 设置自己的文档为特定的文档
     * 
     * @param id
     *            需要设置的文档的id
     */
    public void doc_setMyCardMainDisplay(long id) {

        // Makes one document the single main card. First DISPLAY is cleared on every valid TYPE 1
        // row, for all accounts, then it is set on the given id if that row is valid. If the id
        // does not exist, or is invalid, no row keeps DISPLAY 1.
        synchronized (mDBHandler) {

            wdb = getWritableDatabase();
            wdb.beginTransaction();

            // 取消原来的主要文档标记
            String where = "IS_VALID = 1 AND TYPE = 1 AND DISPLAY = 1";
            ContentValues values = new ContentValues();
            values.put("DISPLAY", 0);
            wdb.update(DOC_TB_BIZCARD, values, where, null);

            where = "IS_VALID = 1 AND _ID = " + id;
            // The same ContentValues object is reused, so putting DISPLAY again replaces the 0
            // with 1.
            values.put("DISPLAY", 1);
            wdb.update(DOC_TB_BIZCARD, values, where, null);

            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
        }
    }

    /**
     * 获取自己的特定的文档
     * 
     * @return 获取自己的特定的文档
     */
    public Document doc_getMyCardMainDisplay() {

        // Returns the first row of the account's main card, or null when there is none.
        synchronized (mDBHandler) {

            rdb = getReadableDatabase();
            String where = "IS_VALID = 1 AND TYPE = 1 AND DISPLAY = 1" + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)
                    + "'";

            Cursor rets = rdb.query(DOC_TB_BIZCARD, null, where, null, null, null, null);
            Document bizcard = doc_parseBizcard(rets);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();

            return bizcard;
        }
    }

    /**
     * 获取自己的文档
     * 
     * @return
     */
    public Document doc_getMyCard() {

        // Same query as doc_getMyCardMainDisplay, through the two-argument overload, which ignores
        // its database argument.
        synchronized (mDBHandler) {

            rdb = getReadableDatabase();
            String where = "IS_VALID = 1 AND TYPE = 1 AND DISPLAY = 1" + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)
                    + "'";

            Cursor rets = rdb.query(DOC_TB_BIZCARD, null, where, null, null, null, null);
            Document bizcard = doc_parseBizcard(rets, rdb);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();

            return bizcard;
        }
    }
    
    /**
     * Rebuilds DCharacterInfo objects from the stored OCR rows for one image path, using a bound
     * argument, in the order the query returns them. An unknown path gives an empty list.
     */
    public List<DCharacterInfo> docGetOcrData(String ocrimage_path) {
        List<DCharacterInfo> characterInfos = new ArrayList<DCharacterInfo>();
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            String where = "OCRIMAGE_PATH=?";
            // The projection is one comma-separated string, which the query builder puts into the
            // column list unchanged. Cursor positions 0 to 7 therefore follow that text: WORD,
            // LEFT, TOP, RIGHT, BOTTOM, TEXTCREDIBILITY, WORDSTR, ROWCOUNT.
            Cursor cursor=rdb.query(DOC_TB_OCRDATA, new String[]{"WORD,LEFT,TOP,RIGHT,BOTTOM,TEXTCREDIBILITY,WORDSTR,ROWCOUNT"}, where, new String[]{String.valueOf(ocrimage_path)}, null, null, null);
            while(cursor.moveToNext()){
                DCharacterInfo ocrData=new DCharacterInfo();
                ocrData.setText(cursor.getString(0));
                Rect rect=new Rect();
                rect.left=cursor.getInt(1);
                rect.top=cursor.getInt(2);
                rect.right=cursor.getInt(3);
                rect.bottom=cursor.getInt(4);
                ocrData.setRect(rect);
                ocrData.setTextCredibility(cursor.getInt(5));
                ocrData.setTextStr(cursor.getString(6));
                ocrData.setRowcount(cursor.getInt(7));
                characterInfos.add(ocrData);
            }
            cursor.close();
            rdb.close();
        }
        return characterInfos;
    }
    
    
    /**
     * 获取自己的文档数量
     * 
     * @return 自己的文档数量
     */
    public int doc_getMyCardCount() {

        // Counts the valid TYPE 1 rows of this account. Only _ID is fetched, because only the row
        // count is used.
        synchronized (mDBHandler) {

            rdb = getReadableDatabase();
            String where = "IS_VALID = 1 AND TYPE = 1" + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)
                    + "'";

            Cursor rets = rdb.query(DOC_TB_BIZCARD, new String[] { "_ID" }, where, null, null, null, null);
            int count = rets.getCount();
            if (rets != null && !rets.isClosed())
                rets.close();
            close();
            return count;
        }
    }


    /**
     * 获取用户所有文档列表
     * 
     * @return 返回包含所有名片的对象
     */
    public DocumentList doc_getMyCards() {

        // Returns the account's valid TYPE 1 documents, newest created first. A placeholder
        // Document with type -1 is appended as the last element, so callers always see at least
        // one entry.
        synchronized (mDBHandler) {

            rdb = getReadableDatabase();
            String where = "IS_VALID = 1 AND TYPE = 1" + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)
                    + "'";
            Cursor rets = rdb.query(DOC_TB_BIZCARD, null, where, null, null, null, doc_getBizcardOrderBy(SORT_TYPE_DATE_DESC));

            DocumentList bizcardList = doc_parseBizcards(rets, rdb);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();
            // The placeholder is built after the query and is never stored. Code that saves list
            // entries has to skip type -1.
            Document addCard = new Document(mContext);
            addCard.type = -1;
            bizcardList.add(addCard);
            return bizcardList;
        }
    }

    /**
     * Maps a sort code to an ORDER BY clause on t_bizcard. Unknown codes fall back to CREATE_DATE
     * DESC. Example: SORT_TYPE_CORP_ASC gives "SORT_KEY_COPY_PINYIN ASC".
     */
    private String doc_getBizcardOrderBy(int sortType) {
        String order;
        switch (sortType) {
        case SORT_TYPE_NAME_ASC:
            order = "SORT_KEY_NAME_PINYIN ASC";
            break;
        case SORT_TYPE_NAME_DESC:
            order = "SORT_KEY_NAME_PINYIN DESC";
            break;
        case SORT_TYPE_DATE_ASC:
            order = "CREATE_DATE ASC";
            break;
        case SORT_TYPE_DATE_DESC:
            order = "CREATE_DATE DESC";
            break;
        case SORT_TYPE_CORP_ASC:
            order = "SORT_KEY_COPY_PINYIN ASC";
            break;
        case SORT_TYPE_CORP_DESC:
            order = "SORT_KEY_COPY_PINYIN DESC";
            break;
        default:
            order = "CREATE_DATE DESC";
            break;
        }
        return order;
    }

    /**
     * Returns the open cursor of the account's valid TYPE 0 ids. The caller closes it, and the
     * helper is left open here.
     */
    public Cursor doc_getBizcardsCount() {
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            String where = "IS_VALID = 1 AND TYPE = 0" + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)
                    + "'";
            return rdb.query(DOC_TB_BIZCARD, new String[] { "_ID" }, where, null, null, null, null);
        }
    }
    /**
     * Returns an open cursor that the caller must close. Calling getCount makes the cursor run its
     * query now, while the lock is still held.
     */
    public Cursor doc_getBizcards(int sortType) {
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            String where = "IS_VALID = 1 AND TYPE = 0" + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)
                    + "'";
            Cursor rets = rdb.query(DOC_TB_BIZCARD, null, where, null, null, null, doc_getBizcardOrderBy(sortType));
            rets.getCount();
            return rets;
        }
    }
    
    /**
     * True when a valid TYPE 0 document of this account already has exactly this title. The title
     * is passed as a bound argument.
     */
    public boolean doc_isBizcardRename(String doctitlestr) {
        synchronized (mDBHandler) {
            boolean isrename = false;
            rdb = getReadableDatabase();
            String where = "DOC_TITLE=?" + " AND IS_VALID = 1 AND TYPE = 0" + " AND PIM_USER = '"
                    + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";

            Cursor rets = rdb.query(DOC_TB_BIZCARD, null, where, new String[] { String.valueOf(doctitlestr) }, null, null, null);
            if (rets.moveToNext()) {
                isrename = true;
            }
            rets.close();

            close();

            return isrename;
        }
    }

    /**
     * 获取所有文档
     * 
     * @return 获取所有文档
     */
    public DocumentList doc_getAllBizcards(int sortType) {

        // Returns the account's valid TYPE 0 documents in the chosen order. Rows with a
        // date-formatted UPDATE_DATE come back converted to milliseconds.
        synchronized (mDBHandler) {
            
            rdb = getReadableDatabase();
            String where = "IS_VALID = 1 AND TYPE = 0" + " AND PIM_USER = '"
                    + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
            Cursor rets = rdb.query(DOC_TB_BIZCARD, null, where, null, null, null,
                    doc_getBizcardOrderBy(sortType));
            DocumentList bizcardList = doc_parseBizcards(rets, rdb);

            if (rets != null && !rets.isClosed())
                rets.close();

            close();

            return bizcardList;
        }
    }

    /**
     * 获取所有带有收藏标识的文档
     * 
     * @return 返回带有收藏标识的文档列表
     */
    public DocumentList getCollectDocs(int sortType) {

        // Same as doc_getAllBizcards, restricted to rows with MARK = 1.
        synchronized (mDBHandler) {

            rdb = getReadableDatabase();
            String where = "IS_VALID = 1 AND TYPE = 0" + " AND PIM_USER = '"
                    + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "' AND MARK = 1";
            Cursor rets = rdb.query(DOC_TB_BIZCARD, null, where, null, null, null,
                    doc_getBizcardOrderBy(sortType));
            DocumentList bizcardList = doc_parseBizcards(rets, rdb);

            if (rets != null && !rets.isClosed())
                rets.close();

            close();

            return bizcardList;
        }
    }

    /**
     * 获取最近一周的所有文档
     * 
     * @return 返回最近一周的文档列表
     */
    public DocumentList getRecentlyDocs(int sortType) {

        // The window runs from seven days ago to one hour ahead: 60*60*1000 is 3,600,000 ms, and
        // times 24 times 7 that is 604,800,000 ms, which still fits in an int. The bounds are
        // compared as quoted text, and for 13-digit millisecond strings text order equals numeric
        // order.
        synchronized (mDBHandler) {
            long currentTime = System.currentTimeMillis() + 60 * 60 * 1000;
            long beforeTime = System.currentTimeMillis() - (60 * 60 * 1000) * 24 * 7;
            rdb = getReadableDatabase();
            String where = "IS_VALID = 1 AND TYPE = 0" + " AND PIM_USER = '"
                    + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "' AND UPDATE_DATE >= '" + beforeTime + "' AND UPDATE_DATE <= '" + currentTime +"'";
            Cursor rets = rdb.query(DOC_TB_BIZCARD, null, where, null, null, null,
                    doc_getBizcardOrderBy(sortType));
            DocumentList bizcardList = doc_parseBizcards(rets, rdb);

            if (rets != null && !rets.isClosed())
                rets.close();

            close();

            return bizcardList;
        }
    }

    /**
     * 获取需要同步的文档
     * 
     * @return 需要同步的文档列表
     */
    public DocumentList doc_getSyncBizcards() {

        // Returns every TYPE 0 row of the account with NEED_SYNC 1, including soft-deleted ones
        // (IS_VALID 0), so deletions are among the records returned.
        synchronized (mDBHandler) {

            rdb = getReadableDatabase();
            String where = "NEED_SYNC = 1 AND TYPE = 0" + " AND PIM_USER = '"
                    + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";

            Cursor rets = rdb.query(DOC_TB_BIZCARD, null, where, null, null, null, null);
            DocumentList bizcardList = doc_parseBizcards(rets, rdb);
            if (rets != null && !rets.isClosed())
                rets.close();

            close();

            return bizcardList;
        }
    }

    /**
     * 获得未分组下的文档
     * 
     * @param sortType
     *            排序方式
     * @return 未分组的所有文档
     */
    public DocumentList doc_getNoneGroupBizcards(int sortType) {

        // Returns valid documents whose GROUP_ID is -1, the value doc_deleteGroup assigns. No
        // space is needed before "order by", because the closing quote already ends the string
        // token.
        synchronized (mDBHandler) {
            String sql = "SELECT * FROM " + DOC_TB_BIZCARD + " WHERE IS_VALID = 1 AND TYPE = 0" + " AND GROUP_ID = -1" + " AND PIM_USER = '"
                    + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'"
                    + "order by " + doc_getBizcardOrderBy(sortType);
            rdb = getReadableDatabase();
            Cursor rets = rdb.rawQuery(sql, null);
            DocumentList bizcardList = doc_parseBizcards(rets, rdb);
            if (rets != null && !rets.isClosed())
                rets.close();

            close();

            return bizcardList;
        }

    }

    /**
     * 获取最近的50张文档
     * 
     * @return 只有50张名片的文档列表
     */
    public DocumentList doc_getLatelyBizcards(int sortType) {

        // Not synchronized. The LIMIT is appended to the order string, which the query builder
        // places after ORDER BY. Example: SORT_TYPE_DATE_DESC gives "UPDATE_DATE DESC limit 0,
        // 50", the 50 most recently updated documents. Codes other than the two date codes keep
        // doc_getBizcardOrderBy's order.
        rdb = getReadableDatabase();
        String where = "IS_VALID = 1 AND TYPE = 0" + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
        String orderBy;
        switch (sortType) {

        case SORT_TYPE_DATE_ASC:
            orderBy = "UPDATE_DATE ASC limit 0, 50";
            break;
        case SORT_TYPE_DATE_DESC:
            orderBy = "UPDATE_DATE DESC limit 0, 50";
            break;

        default:
            orderBy = doc_getBizcardOrderBy(sortType) + " limit 0, 50";
            break;
        }

        Cursor rets = rdb.query(DOC_TB_BIZCARD, null, where, null, null, null, orderBy);
        DocumentList bizcardList = doc_parseBizcards(rets, rdb);
        if (rets != null && !rets.isClosed())
            rets.close();

        close();

        return bizcardList;
    }

    /**
     * 获得指定ID的文档
     * 
     * @param bizId
     *            文档的ID
     * @return 指定的文档
     */
    public Document doc_getBizcardById(String bizId) {

        // bizId is placed into the SQL unquoted, so it must be a numeric id string. The result is
        // the first matching row of this account, or null.
        synchronized (mDBHandler) {

            rdb = getReadableDatabase();
            String where = "_ID = " + bizId + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
            Cursor bizRets = rdb.query(DOC_TB_BIZCARD, null, where, null, null, null, null);
            Document bizcard = null;
            if (bizRets != null) {

                bizcard = doc_parseBizcard(bizRets);
            }
            if (bizRets != null && !bizRets.isClosed())
                bizRets.close();

            close();

            return bizcard;
        }
    }

    /**
     * 获得指定ID的文档
     * 
     * @param bizId
     *            文档的ID
     * @return 指定的文档
     */
    public Document doc_getSimpleBizcardById(String bizId) {

        // Same lookup as doc_getBizcardById. If the connection throws IllegalStateException, for
        // example because another thread closed it, the method calls itself again with the same
        // id.
        synchronized (mDBHandler) {
            Document document;
            try {
                rdb = getReadableDatabase();

                String where = "_ID = " + bizId + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
                Cursor bizRets = rdb.query(DOC_TB_BIZCARD, null, where, null, null, null, null);
                document = doc_parseBizcard(bizRets);
                if (bizRets != null && !bizRets.isClosed())
                    bizRets.close();

                rdb.close();

            } catch (IllegalStateException e) {
                // Each retry opens the database afresh through getReadableDatabase.
                document = doc_getSimpleBizcardById(bizId);
            }
            return document;
        }
    }

    /**
     * 获得指定分组下得所有文档
     * 
     * @param group
     *            分组
     * @return 指定分组下的所有文档
     */
    public DocumentList doc_getBizcardsByGroup(DGroup group, int sortType) {

        // Passes only the group's id on to the overload below.
        return doc_getBizcardsByGroup(group.id, sortType);
    }

    /**
     * 获得指定分组下得所有文档
     * 
     * @param groupId
     *            分组的ID
     * @return 指定分组下的所有文档
     */
    public DocumentList doc_getBizcardsByGroup(long groupId, int sortType) {
        // Returns valid TYPE 0 documents of this account in one group. groupId -1 gives the same
        // rows as doc_getNoneGroupBizcards.
        synchronized (mDBHandler) {
            String sql = "SELECT * FROM " + DOC_TB_BIZCARD + " WHERE GROUP_ID = " + groupId + " AND TYPE = 0 AND IS_VALID = 1 "
                    + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'"
                    + "order by " + doc_getBizcardOrderBy(sortType);
            rdb = getReadableDatabase();
            Cursor rets = rdb.rawQuery(sql, null);
            DocumentList bizcardList = doc_parseBizcards(rets, rdb);
            if (rets != null && !rets.isClosed())
                rets.close();

            close();

            return bizcardList;
        }
    }

    /**
     * 获得指定ID列表的所有文档
     * 
     * @param ids
     *            指定的ID列表
     * @return 指定ID的所有文档
     */
    public DocumentList doc_getBizcardListByIds(ArrayList<String> ids) {

        synchronized (mDBHandler) {

            // Builds an SQL IN list from the list's toString. Example: ids "3" and "7" print as
            // "[3, 7]" and become "(3, 7)". The ids must be numeric, because they are not quoted.
            String inStr = ids.toString().replace("[", "(").replace("]", ")");
            String sql = "SELECT * FROM " + DOC_TB_BIZCARD + " WHERE _ID IN " + inStr + " AND PIM_USER = "
                    + "'" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";

            rdb = getReadableDatabase();
            Cursor rets = rdb.rawQuery(sql, null);
            DocumentList bizcardList = doc_parseBizcards(rets, rdb);
            if (rets != null && !rets.isClosed())
                rets.close();

            close();

            return bizcardList;
        }
    }

    /**
     * 获取已导入通讯录的文档的联系人id
     * 
     * @return 联系人id列表
     */
    public ArrayList<Long> doc_getBizContactIds() {
        // Collects the EXPORTED contact ids of valid documents of this account. The EXPORTED > 0
        // filter drops rows that were never exported.
        synchronized (mDBHandler) {

            ArrayList<Long> bizContactIds = new ArrayList<Long>();

            rdb = getReadableDatabase();
            String where = "IS_VALID = 1 AND EXPORTED > 0" + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)
                    + "'";
            Cursor rets = rdb.query(DOC_TB_BIZCARD, new String[] { "EXPORTED" }, where, null, null, null, null);

            if (rets.getCount() > 0) {

                rets.moveToFirst();

                while (!rets.isAfterLast()) {
                    bizContactIds.add(rets.getLong(0));
                    rets.moveToNext();

                }

            }
            if (rets != null && !rets.isClosed())
                rets.close();

            close();

            return bizContactIds;
        }
    }

    /**
     * 重置联系人ID
     * 
     * @param bcrContactIds
     *            需要重置的联系人ID列表
     */
    public void doc_resetBizContactId(ArrayList<Long> bcrContactIds) {
        // Clears EXPORTED to 0 on every row holding one of the given contact ids, for all
        // accounts, in one transaction.
        synchronized (mDBHandler) {

            wdb = getWritableDatabase();
            wdb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("EXPORTED", 0);
            for (long bcrContactId : bcrContactIds)
                wdb.update(DOC_TB_BIZCARD, values, "EXPORTED = " + bcrContactId, null);

            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
        }
    }

    /**
     * 得到结果集中的第一个文档
     * 
     * @param rets
     *            查询结果
     * @return 文档，无结果时为null
     */
    private Document doc_parseBizcard(Cursor rets) {

        // Reads the first row only. The lock is reentrant, so calling this from the synchronized
        // readers does not block.
        synchronized (mDBHandler) {
            Document document;

            if (rets.getCount() > 0) {

                rets.moveToFirst();
                document = doc_getBizcard(rets);
            } else {
                document = null;
            }
            return document;
        }

    }

    /**
     * 得到结果集中的第一个文档
     * 
     * @param rets
     *            查询结果
     * @return 文档，无结果时为null
     */
    private Document doc_parseBizcard(Cursor rets, SQLiteDatabase rdb) {
        // Same as the one-argument overload, without the lock. The rdb parameter is not used.
        Document document;
        if (rets.getCount() > 0) {

            rets.moveToFirst();
            document = doc_getBizcard(rets);
        } else {
            document = null;
        }
        return document;
    }

    /**
     * 得到所有文档的列表
     * 
     * @param rets
     *            所要求的cursor
     * @return 所得到的文档列表
     */
    private static DocumentList doc_parseBizcards(Cursor rets, SQLiteDatabase rdb) {

        // Reads every row through doc_getBizcard, normalizing UPDATE_DATE to epoch milliseconds,
        // and closes the cursor.
        DocumentList bizcards = new DocumentList();

        if (rets.getCount() > 0) {

            rets.moveToFirst();

            while (!rets.isAfterLast()) {

                Document bizcard = doc_getBizcard(rets);

                // A value containing '-', such as one written by doc_updateBizcardUpdateDate, is
                // parsed with yyyy-MM-dd HH:mm:ss and replaced by its getTime() as text. A value
                // that fails to parse stays unchanged.
                try {
                    // 日期格式的更新时间转换为毫秒
                    if (bizcard.updateDate.indexOf("-") != -1) {
                        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        Date date = sdf.parse(bizcard.updateDate);
                        bizcard.updateDate = String.valueOf(date.getTime());
                    }
                } catch (ParseException e) {

                }
                bizcards.add(bizcard);
                rets.moveToNext();
            }

        }
        rets.close();

        return bizcards;
    }

    /**
     * 获取自动扫描图片表数据
     * 
     * @param rets
     *            所要求的cursor
     */
    private static List<ScanImage> doc_parseScanImage(Cursor rets, SQLiteDatabase rdb) {

        // Reads every row through doc_getScanImage and closes the cursor. The rdb parameter is not
        // used.
        List<ScanImage> scanImageList = new ArrayList<ScanImage>();

        if (rets.getCount() > 0) {

            rets.moveToFirst();

            while (!rets.isAfterLast()) {

                ScanImage scanImage = doc_getScanImage(rets);
                scanImageList.add(scanImage);
                rets.moveToNext();
            }

        }
        rets.close();

        return scanImageList;
    }

    /**
     * 获取自动扫描图片表数据
     * 
     * @param rets
     *            所要求的cursor
     * @return 所得到的扫描的图片
     */
    private static ScanImage doc_getScanImage(Cursor rets) {

        // Reads by position in t_scan_data's column order: _ID, PIM_USER, IMAGE_NAME, IMAGE_INDEX,
        // IMAGE_MARK.
        ScanImage scanImage = new ScanImage();
        scanImage.setSid(rets.getInt(0));
        scanImage.setUserName(rets.getString(1));
        scanImage.setImageName(rets.getString(2));
        scanImage.setImageIndex(rets.getInt(3));
        scanImage.setImageMark(rets.getString(4));

        return scanImage;

    }

    /**
     * 获取文档
     * 
     * @param rets
     *            所要求的cursor
     * @return 所得到的文档
     */
    private static Document doc_getBizcard(Cursor rets) {

        // The first fields are read by position and depend on the cursor selecting all t_bizcard
        // columns in onCreate's order. The rest are read by name.
        Document bizcard = new Document(mContext);

        bizcard.id = rets.getInt(0);
        bizcard.type = rets.getInt(1);
        bizcard.display = rets.getInt(2);
        bizcard.createDate = rets.getString(3);
        bizcard.updateDate = rets.getString(4);
        bizcard.imagePath = rets.getString(5);
        bizcard.icon = rets.getBlob(6);
        bizcard.contactId = rets.getInt(7);
        bizcard.syncVersion = rets.getInt(10);
        bizcard.visibleLevel = rets.getInt(11);
        bizcard.isValid = rets.getInt(12);
        bizcard.pimUser = rets.getString(13);
        bizcard.note = rets.getString(14);

        // Positions 15 to 24, the pinyin, sort-key and display columns, are not read into the
        // Document.
        bizcard.filterString = rets.getString(25);
        bizcard.imageDegrees = rets.getInt(26);

        // 文档title和content
        bizcard.docTitle = doc_getCursorString(rets, "DOC_TITLE");
        // From here on, fields are read by name through helpers that return null or 0 when the
        // column is absent, so a cursor without these columns still yields a Document.
        bizcard.docContent = doc_getCursorString(rets, "DOC_CONTENT");
        bizcard.uuid = doc_getCursorString(rets, "UUID");
        bizcard.mark = doc_getCursorInt(rets, "MARK");
        // SID is read as an int and turned into text. A row whose SID kept its column default of
        // -1 gives "-1", and a missing column gives "0".
        bizcard.sid = String.valueOf(doc_getCursorInt(rets, "SID"));
        bizcard.groupId = doc_getCursorInt(rets, "GROUP_ID");
        bizcard.ocrImagePath = doc_getCursorString(rets, "OCRIMAGE_PATH");

        bizcard.contrast = doc_getCursorInt(rets, "CONTRAST");
        bizcard.brightness = doc_getCursorInt(rets, "BRIGHTNESS");
        bizcard.detail = doc_getCursorInt(rets, "DETAIL");
        bizcard.filepath = doc_getCursorString(rets, "FILEPATH");
        bizcard.filename = doc_getCursorString(rets, "FILENAME");
        bizcard.enginefilepath = doc_getCursorString(rets, "ENGINEFILEPATH");
        bizcard.pdfPath = doc_getCursorString(rets, "PDF_PATH");
        bizcard.isNewCreatePDF = doc_getCursorInt(rets, "IS_NEW_CREATE_PDF");
        bizcard.wordPath = doc_getCursorString(rets, "WORD_PATH");
        bizcard.isNewCreateWord = doc_getCursorInt(rets, "IS_NEW_CREATE_WORD");

        bizcard.txtPath = doc_getCursorString(rets, "TXT_PATH");
        bizcard.isNewCreateTXT = doc_getCursorInt(rets, "IS_NEW_CREATE_TXT");

        bizcard.webSrcImagePath = doc_getCursorString(rets, "WEB_SRC_IMAGE_PATH");
        bizcard.srcImagePath = doc_getCursorString(rets, "SRC_IMAGE_PATH");
        bizcard.ocrRect = doc_getCursorString(rets, "OCR_RECT");
        bizcard.isRecognized = doc_getCursorInt(rets, "IS_RECOGNIZED");
        bizcard.ocrLanguage = doc_getCursorInt(rets, "OCR_LANGUAGE");
        return bizcard;
    }

    /**
     * 按照ID顺序查询字段
     * 
     * @param rets
     * @return 查询到的字段列表
     */
    private DFieldList doc_parseFields(Cursor rets) {

        // Reads every row through doc_getField and closes the cursor. The cursor must use the
        // column layout that doc_getField expects.
        DFieldList fields = new DFieldList();

        if (rets.getCount() > 0) {

            rets.moveToFirst();

            while (!rets.isAfterLast()) {

                fields.add(doc_getField(rets));
                rets.moveToNext();
            }

        }
        rets.close();

        return fields;
    }

    /**
     * 获取字段
     * 
     * @param bizcard
     * @param rets
     */
    private static void doc_parseFields(Document bizcard, Cursor rets) {

        if (rets.getCount() > 0) {

            rets.moveToFirst();

            while (!rets.isAfterLast()) {

                doc_getField(rets);
                rets.moveToNext();
            }

        }
        rets.close();
    }

    /**
     * 从查询结果中得到所需的字段
     * 
     * @param rets
     *            cursor
     * @return 提取到的字段
     */
    private static DField doc_getField(Cursor rets) {

        // Reads by position: id 0, bizId 1, type 2, value 3, pinYin 4, sortKey 5, isValid 6,
        // imagePath 7.
        DField field = new DField();

        field.id = rets.getLong(0);
        field.bizId = rets.getLong(1);
        field.type = rets.getInt(2);
        field.value = rets.getString(3);
        field.pinYin = rets.getString(4);
        field.sortKey = rets.getInt(5);
        field.isValid = rets.getInt(6);
        field.imagePath = rets.getString(7);

        return field;
    }

    /**
     * 将名片添加到指定的分组中
     * 
     * @param bizGroups
     *            名片分组的分组列表
     * @param bizId
     *            需要添加到分组的名片ID
     * @return 添加结果
     */
    public boolean doc_addBizGroup(ArrayList<DBizGroup> bizGroups, long bizId) {

        // Replaces one document's group links. First all of them are invalidated, then each listed
        // link is upserted. Links that are not in the list stay at IS_VALID 0 instead of being
        // deleted.
        synchronized (mDBHandler) {

            wdb = getWritableDatabase();
            wdb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("IS_VALID", 0);
            String where = "BIZCARD_ID = " + bizId;
            wdb.update(DOC_TB_BIZ_GROUP, values, where, null);
            // Each link is rewritten from its own getContentValues and inserted only when no row
            // for that document and group exists, so an earlier invalidated link is reused.
            for (DBizGroup bizGroup : bizGroups) {
                where = "BIZCARD_ID = " + bizGroup.bizId + " AND GROUP_ID = " + bizGroup.groupId;
                if (wdb.update(DOC_TB_BIZ_GROUP, bizGroup.getContentValues(), where, null) < 1)
                    wdb.insert(DOC_TB_BIZ_GROUP, null, bizGroup.getContentValues());
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
            return true;
        }
    }

    /**
     * 将文档添加到指定的分组中
     * 
     * @param bizGroups
     *            文档分组的分组列表
     * @param bizIds
     *            需要添加到分组的文档ID
     * @return 添加结果
     */
    public boolean doc_addBizGroups(ArrayList<DBizGroup> bizGroups, ArrayList<String> bizIds) {

        // Batch form of doc_addBizGroup. Every listed document loses all its links before the
        // given links are upserted. bizIds are placed into the SQL unquoted, so they must be
        // numeric.
        synchronized (mDBHandler) {

            wdb = getWritableDatabase();
            wdb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("IS_VALID", 0);

            for (String bizId : bizIds) {

                String where = "BIZCARD_ID = " + bizId;
                wdb.update(DOC_TB_BIZ_GROUP, values, where, null);
            }

            for (DBizGroup bizGroup : bizGroups) {

                String where = "BIZCARD_ID = " + bizGroup.bizId + " AND GROUP_ID = " + bizGroup.groupId;
                if (wdb.update(DOC_TB_BIZ_GROUP, bizGroup.getContentValues(), where, null) < 1)
                    wdb.insert(DOC_TB_BIZ_GROUP, null, bizGroup.getContentValues());
            }

            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();

            return true;
        }
    }

    /**
     * 设置文档所属分组
     * 
     * @param bizGroups
     *            文档与分组的对应列表
     * @return 设置结果
     */
    public boolean doc_setBizcardGroup(ArrayList<DBizGroup> bizGroups) {

        // Sets GROUP_ID on t_bizcard for each pair and marks the row for sync. t_biz_group is not
        // touched.
        synchronized (mDBHandler) {

            wdb = getWritableDatabase();
            wdb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("NEED_SYNC", 1);
            for (DBizGroup bizGroup : bizGroups) {

                // The same ContentValues is reused, so each pass overwrites GROUP_ID while
                // NEED_SYNC stays at 1.
                values.put("GROUP_ID", bizGroup.groupId);
                wdb.update(DOC_TB_BIZCARD, values, "_ID = " + bizGroup.bizId, null);
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();

            return true;
        }
    }

    /**
     * 获得所选中名片的分组列表
     * 
     * @param id
     *            所选中名片的id
     * @return 所选中名片的分组列表
     */
    public ArrayList<Long> doc_getGroupIdsByBizId(long id) {

        // Returns the group ids of the document's valid links. The for loop handles an empty
        // cursor, because moveToFirst fails and isAfterLast is then true.
        synchronized (mDBHandler) {

            ArrayList<Long> ids = new ArrayList<Long>();

            String where = "IS_VALID = 1" + " AND " + "" + "BIZCARD_ID = " + id;
            rdb = getReadableDatabase();

            Cursor rets = rdb.query(DOC_TB_BIZ_GROUP, new String[] { "GROUP_ID" }, where, null, null, null, null);
            for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {

                ids.add(rets.getLong(0));
            }
            if (rets != null && !rets.isClosed())
                rets.close();

            close();

            return ids;
        }
    }

    /**
     * 获得所有有效的名片分组关联
     * 
     * @return 分组列表
     */
    public DGroupList doc_getAllGroup() {

        // Returns the groups referenced by any valid link, for all accounts, in table order.
        synchronized (mDBHandler) {

            String where = "IS_VALID = 1";
            rdb = getReadableDatabase();

            Cursor rets = rdb.query(DOC_TB_GROUP, null, "_ID IN (SELECT GROUP_ID FROM " + DOC_TB_BIZ_GROUP + " WHERE " + where + ")", null, null, null, null);

            DGroupList groups = doc_parseGroups(rets);

            if (rets != null && !rets.isClosed())
                rets.close();
            close();

            return groups;
        }
    }

    /**
     * 获得所选中的文档的分组列表
     * 
     * @param id
     *            所选中文档的id
     * @return 所选中文档的分组列表
     */
    public ArrayList<String> doc_getGroupIdsAsStringsByBizId(long id) {

        // String version of doc_getGroupIdsByBizId, with the same filter and the same loop.
        synchronized (mDBHandler) {
            ArrayList<String> groupIds = new ArrayList<String>();

            String where = "IS_VALID = 1" + " AND " + "" + "BIZCARD_ID = " + id;
            rdb = getReadableDatabase();

            Cursor rets = rdb.query(DOC_TB_BIZ_GROUP, new String[] { "GROUP_ID" }, where, null, null, null, null);
            for (rets.moveToFirst(); !rets.isAfterLast(); rets.moveToNext()) {

                groupIds.add(rets.getString(0));
            }
            if (rets != null && !rets.isClosed())
                rets.close();
            close();

            return groupIds;
        }
    }

    /**
     * 还原分组信息
     * 
     * @param groupList
     *            还原的分组列表
     */
    public void doc_restoreGroup(DGroupList groupList) {
        // Inserts groups with their stored ids through getContentValuesWithId, all in one
        // transaction. An insert whose id already exists fails and returns -1 without throwing.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            for (DGroup group : groupList) {
                wdb.insert(DOC_TB_GROUP, null, group.getContentValuesWithId());
            }

            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
        }
    }

    /**
     * 还原名片分组信息
     * 
     * @param bizGroupList
     *            修复的名片分组列表
     */
    public void doc_restoreBizGroup(DBizGroupList bizGroupList) {
        // Inserts each link through getContentValues in one transaction.
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            for (DBizGroup bizGroup : bizGroupList) {
                wdb.insert(DOC_TB_BIZ_GROUP, null, bizGroup.getContentValues());
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
        }
    }

    /**
     * 还原文档
     * 
     * @param bizcardList
     *            需要还原的文档列表
     */
    public boolean doc_restoreBizcard(DocumentList bizcardList) {
        // Inserts documents with their stored ids in one transaction. result is never changed, so
        // the method returns true.
        synchronized (mDBHandler) {
            boolean result = true;
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            for (Document bizcard : bizcardList) {
                long id = wdb.insert(DOC_TB_BIZCARD, null, bizcard.getContentValuesWithId());
                doc_restoreFields(wdb, id, bizcard);
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
            return result;
        }
    }

    private void doc_restoreFields(SQLiteDatabase wdb, long bizId, Document bizcard) {
    }

    // ------------------------------------分组表相关-------------------------------------

    private static DBizGroupList doc_parseBizGroups(Cursor rets) {

        // Reads every row through doc_readBizGroupRets and closes the cursor.
        DBizGroupList list = new DBizGroupList();

        if (rets.getCount() > 0) {

            rets.moveToFirst();

            while (!rets.isAfterLast()) {

                list.add(doc_readBizGroupRets(rets));
                rets.moveToNext();
            }

        }
        rets.close();

        return list;
    }

    /**
     * 从cursor当前行读取名片分组关联
     * 
     * @param rets
     *            查询结果
     * @return 名片分组
     */
    private static DBizGroup doc_readBizGroupRets(Cursor rets) {

        DBizGroup group = new DBizGroup();

        // Reads by position in t_biz_group's column order: _ID, BIZCARD_ID, GROUP_ID, IS_VALID.
        group.id = rets.getInt(0);
        group.bizId = rets.getInt(1);
        group.groupId = rets.getInt(2);
        group.isValid = rets.getInt(3);

        return group;
    }

    /**
     * 获取数据库中的指定字段中的所存储的东西
     * 
     * @param rets
     *            某个查询的结果集
     * @param columnName
     *            查询的列名
     * @return 对应字段的查询结果，列不存在时为null
     */
    private static String doc_getCursorString(Cursor rets, String columnName) {
        // getColumnIndex returns -1 when the cursor lacks the column. That case yields null
        // instead of an exception.
        int index = rets.getColumnIndex(columnName);
        return index != -1 ? rets.getString(index) : null;
    }

    /**
     * 获取数据库中的指定字段中所存储的整数
     * 
     * @param rets
     *            所要求的行
     * @param columnName
     *            所要的列
     * @return 对应字段的整数，列不存在时为0
     */
    private static int doc_getCursorInt(Cursor rets, String columnName) {
        // A missing column yields 0. doc_getBizcard depends on this for cursors that lack the
        // later-added columns.
        int index = rets.getColumnIndex(columnName);
        return index != -1 ? rets.getInt(index) : 0;
    }

    /**
     * 获取所有文档的标题
     * 
     * @return 所有文档的标题
     */
    public ArrayList<String> doc_getAllDocTitle() {
        // Returns the DOC_TITLE of every valid row of this account, of both TYPE values, in table
        // order. Null titles are included as null.
        synchronized (mDBHandler) {
            ArrayList<String> titleList = new ArrayList<String>();
            rdb = getReadableDatabase();
            String where = "IS_VALID = 1" + " AND PIM_USER = '" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)
                    + "'";
            Cursor rets = rdb.query(DOC_TB_BIZCARD, new String[] { "DOC_TITLE" }, where, null, null, null, null);
            if (rets.getCount() > 0) {
                rets.moveToFirst();
                while (!rets.isAfterLast()) {
                    titleList.add(rets.getString(0));
                    rets.moveToNext();
                }
            }
            if (rets != null && !rets.isClosed())
                rets.close();

            close();

            return titleList;

        }

    }

    /**
     * 更新分组同步状态
     */
    public void doc_updateGroupSyncStatus(int status) {
        // Sets NEED_SYNC on every group of this account. getReadableDatabase normally returns the
        // same writable connection the helper keeps, which is what lets this update go through.
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("NEED_SYNC", status);
            String where = "PIM_USER = " + "'" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
            rdb.update(DOC_TB_GROUP, values, where, null);
            close();
        }
    }

    /**
     * 更新标签同步状态
     */
    public void updateLabelSyncStatus(int status) {
        // Sets NEED_SYNC on every label of this account. SYSTEM labels are not touched.
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("NEED_SYNC", status);
            String where = "PIM_USER = " + "'" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
            rdb.update(DOC_TB_LABEL, values,  where, null);
            close();
        }
    }

    /**
     * 更新标签同步状态
     */
    public void doc_updateLabelSyncStatus(int status) {
        // Has the same effect as updateLabelSyncStatus.
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("NEED_SYNC", status);
            String where = "PIM_USER = " + "'" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
            rdb.update(DOC_TB_LABEL, values, where, null);
            close();
        }
    }
    /**
     * 更新同步状态
     */
    public void doc_updateSyncStatus(int status) {
        // Sets NEED_SYNC on every document of this account, valid or not.
        synchronized (mDBHandler) {
            wdb = getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("NEED_SYNC", status);
            String where = "PIM_USER = " + "'" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
            wdb.update(DOC_TB_BIZCARD, values, where, null);
            close();
        }
    }

    /**
     * 更新新增文档
     */
    public void doc_updateBizcard(ArrayList<DMapping> mappingList) {
        // Stores the server SID and the modification time for each local id, in one transaction.
        // The same ContentValues is reused, and each pass overwrites both keys. NEED_SYNC is left
        // as it was.
        synchronized (mDBHandler) {
            wdb = getReadableDatabase();
            wdb.beginTransaction();
            ContentValues values = new ContentValues();
            for (DMapping mapping : mappingList) {
                values.put("SID", mapping.sid);
                values.put("UPDATE_DATE", mapping.lastmodifytime);
                Log.d("oooooooooooooo", mapping.lastmodifytime + "");
                wdb.update(DOC_TB_BIZCARD, values, "_ID = " + mapping.cid, null);
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
        }

    }

    /**
     * Stores the server SID for one local id and clears NEED_SYNC, so doc_getSyncBizcards no
     * longer returns the row.
     */
    public void doc_updateBizcard(DMapping mapping) {
        synchronized (mDBHandler) {
            wdb = getReadableDatabase();
            wdb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("SID", mapping.sid);
            values.put("NEED_SYNC", 0);
            wdb.update(DOC_TB_BIZCARD, values, "_ID = " + mapping.cid, null);
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
        }

    }

    /**
     * 更新文档同步状态
     */
    public void doc_updateSyncStatu(long id) {
        // Not synchronized. It clears NEED_SYNC on one row of this account.
        wdb = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("NEED_SYNC", 0);
        String where = "_ID =" + id + " AND " + "PIM_USER = " + "'" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
        wdb.update(DOC_TB_BIZCARD, values, where, null);
        close();
    }

    /**
     * 更新文档同步状态
     */
    public void doc_updateDeleteSyncStatu(ArrayList<String> ids) {
        // Clears NEED_SYNC per id without a transaction, so each update commits on its own.
        wdb = getReadableDatabase();

        for (String Id : ids) {
            Log.d("cao", "Id " + Id);
            // A non-numeric id throws NumberFormatException here. Updates already made for earlier
            // ids stay in place.
            long id = Long.valueOf(Id);
            ContentValues values = new ContentValues();
            values.put("NEED_SYNC", 0);
            String where = "_ID =" + id + " AND " + "PIM_USER = " + "'" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "'";
            wdb.update(DOC_TB_BIZCARD, values, where, null);
        }

        close();
    }

    /**
     * Gives groups and documents whose PIM_USER is the empty string to pimUser, in one
     * transaction. Rows with a null PIM_USER do not match = ''.
     */
    public void doc_updateNotUserData(String pimUser) {
        synchronized (mDBHandler) {
            wdb = getReadableDatabase();
            wdb.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("PIM_USER", pimUser);
            String where = "PIM_USER = ''";
            wdb.update(DOC_TB_GROUP, values, where, null);
            wdb.update(DOC_TB_BIZCARD, values, where, null);
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
        }
    }

    /**
     * Folds t_grouprule rows back into GroupRule objects. Each row becomes one Item, attached to
     * the rule whose ruleid matches. An empty table returns an empty list without closing the
     * helper.
     */
    public List<GroupRule> getAllGroupRules() {
        synchronized (mDBHandler) {
            List<GroupRule> grs=new ArrayList<GroupRule>();
            rdb = getReadableDatabase();
            Cursor cursor=rdb.query(DOC_TB_GROUPRULE, null, null, null, null, null, null);
            if(cursor!=null&&cursor.getCount()>0){
                int ruleidIndex=cursor.getColumnIndex("RULE_ID");
                int groupidIndex=cursor.getColumnIndex("GROUP_ID");
                int statusIndex=cursor.getColumnIndex("STATUS");
                int clientGroupIndex=cursor.getColumnIndex("CLIENT_GROUP_ID");
                int lastupdatetimeIndex=cursor.getColumnIndex("LASTUPDATETIME");
                int keyIndex=cursor.getColumnIndex("KEY");
                int valueIndex=cursor.getColumnIndex("VALUE");
                int typeIndex=cursor.getColumnIndex("TYPE");
                while(cursor.moveToNext()){
                   GroupRule gr=null;
                    // Linear search over the rules built so far. Example: rows (RULE_ID 5, KEY 1),
                    // (5, KEY 2) and (8, KEY 1) give two rules, rule 5 with two items and rule 8
                    // with one. Rule-level fields come from the first row seen for each id.
                    for(GroupRule rule:grs){
                        if(rule.ruleid==cursor.getInt(ruleidIndex)){
                            gr=rule;
                            break;
                        }
                    }
                    if(gr==null){
                        gr=new GroupRule();
                        gr.ruleid=cursor.getInt(ruleidIndex);
                        gr.groupid=cursor.getInt(groupidIndex);
                        gr.clientgroupid=cursor.getInt(clientGroupIndex);
                        gr.status=cursor.getInt(statusIndex);
                        gr.lastupdatetime=cursor.getString(lastupdatetimeIndex);
                        grs.add(gr);
                    }
                    GroupRule.Item item=new GroupRule.Item();
                    item.key=cursor.getInt(keyIndex);
                    item.value=cursor.getString(valueIndex);
                    item.type=cursor.getInt(typeIndex);
                    gr.items.add(item);
                }
                if(cursor!=null&&!cursor.isClosed())
                    cursor.close();
                rdb.close();
                close();
                return grs;
            }else {
                if(cursor!=null)
                    cursor.close();
                return grs;
            }
        }
    }

    /**
     * Writes the rules in the row layout that getAllGroupRules reads, without a transaction, so
     * each insert commits on its own.
     */
    public void insertGroupRule(List<GroupRule> grs) {
        synchronized (mDBHandler) {
            wdb= getWritableDatabase();
            for(GroupRule gr : grs){
                ContentValues values=new ContentValues();
                values.put("RULE_ID", gr.ruleid);
                values.put("GROUP_ID", gr.groupid);
                values.put("STATUS", gr.status);
                values.put("CLIENT_GROUP_ID", gr.clientgroupid);
                values.put("LASTUPDATETIME", gr.lastupdatetime);
                // Each item becomes its own row repeating the rule's RULE_ID, GROUP_ID, STATUS,
                // CLIENT_GROUP_ID and LASTUPDATETIME. The ContentValues is reused, with the item
                // keys overwritten on each pass, and a rule with no items writes no row.
                for(GroupRule.Item item:gr.items){
                    values.put("KEY", item.key);
                    values.put("VAlUE", item.value);
                    values.put("TYPE", item.type);
                    wdb.insert(DOC_TB_GROUPRULE, null, values);
                }
            }
            wdb.close();
            close();
        }
    }

    /**
     * Removes every rule row for all accounts.
     */
    public void delAllGroupRule() {
        synchronized (mDBHandler) {
            wdb= getWritableDatabase();
            wdb.delete(DOC_TB_GROUPRULE, null, null);
            close();
        }
    }

    /**
     * 获取指定用户的所有文档列表
     * 
     * @return 返回包含所有名片的对象
     */
    public DocumentList doc_getUserBizcards(String pimUser, int sortType) {

        // Returns the valid TYPE 1 documents of the given account, not of the stored one. pimUser
        // is quoted into the SQL.
        synchronized (mDBHandler) {

            rdb = getReadableDatabase();
            String where = "IS_VALID = 1 AND TYPE = 1" + " AND PIM_USER = '" + pimUser + "'";
            String orderby = doc_getBizcardOrderBy(sortType);
            Cursor rets = rdb.query(DOC_TB_BIZCARD, null, where, null, null, null,orderby);

            DocumentList bizcardList = doc_parseBizcards(rets, rdb);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();

            return bizcardList;
        }
    }

    /**
     * Applies downloaded TYPE 1 records in one transaction. N and U update by SID or insert when
     * none matched, with isValid forced to 1 first. D deletes by SID and by OCR image path. No
     * label links are written and no progress is reported.
     */
    public void doc_UpdateUserBizcard(DocumentList bizcardList) {
        synchronized (mDBHandler) {
            wdb = getWritableDatabase();
            wdb.beginTransaction();
            for (Document bizcard : bizcardList) {
                if ("N".equals(bizcard.status) || "U".equals(bizcard.status)) {
                    // Set before getContentValues, so both the update and the insert store the row
                    // as valid.
                    bizcard.isValid = 1;
                    Debug.e("doc " + bizcard.docTitle + "sid = " + bizcard.sid);
                    int row = wdb.update(DOC_TB_BIZCARD, bizcard.getContentValues(), "SID = " + bizcard.sid,
                            null);
                    if (row == 0) {
                        wdb.insert(DOC_TB_BIZCARD, null, bizcard.getContentValues());
                        DOcrData ocrData = new DOcrData();
                        for (int i = 0; i < bizcard.allcharacterInfos.size(); i++) {
                            ocrData.biz_id = bizcard.id;
                            ocrData.ocrimage_path = bizcard.ocrImagePath;
                            ocrData.word = bizcard.allcharacterInfos.get(i).getText();

                            ocrData.left = bizcard.allcharacterInfos.get(i).getRect().left;
                            ocrData.top = bizcard.allcharacterInfos.get(i).getRect().top;
                            ocrData.right = bizcard.allcharacterInfos.get(i).getRect().right;
                            ocrData.bottom = bizcard.allcharacterInfos.get(i).getRect().bottom;
                            ocrData.textCredibility = bizcard.allcharacterInfos.get(i).getTextCredibility();
                            ocrData.wordStr = bizcard.allcharacterInfos.get(i).getTextStr();
                            ocrData.rowcount = bizcard.allcharacterInfos.get(i).getRowcount();

                            wdb.insert(DOC_TB_OCRDATA, null, ocrData.getContentValues());
                        }

                    } else {
                        Cursor rets = wdb.query(DOC_TB_BIZCARD, new String[] { "_ID" }, "SID = " + bizcard.sid
                                + " AND PIM_USER = " + "'" + bizcard.pimUser + "'", null, null, null, null);

                        DOcrData ocrData = new DOcrData();
                        for (int i = 0; i < bizcard.allcharacterInfos.size(); i++) {
                            ocrData.biz_id = bizcard.id;
                            ocrData.ocrimage_path = bizcard.ocrImagePath;
                            ocrData.word = bizcard.allcharacterInfos.get(i).getText();

                            ocrData.left = bizcard.allcharacterInfos.get(i).getRect().left;
                            ocrData.top = bizcard.allcharacterInfos.get(i).getRect().top;
                            ocrData.right = bizcard.allcharacterInfos.get(i).getRect().right;
                            ocrData.bottom = bizcard.allcharacterInfos.get(i).getRect().bottom;
                            ocrData.textCredibility = bizcard.allcharacterInfos.get(i).getTextCredibility();
                            ocrData.wordStr = bizcard.allcharacterInfos.get(i).getTextStr();
                            ocrData.rowcount = bizcard.allcharacterInfos.get(i).getRowcount();

                            wdb.insert(DOC_TB_OCRDATA, null, ocrData.getContentValues());
                        }
                        rets.close();

                    }
                } else if ("D".equals(bizcard.status)) {
                    // Removes the document and its OCR rows; the label map is not touched in this
                    // method.
                    wdb.delete(DOC_TB_BIZCARD, "SID=" + bizcard.sid, null);
                    wdb.delete(DOC_TB_OCRDATA, "OCRIMAGE_PATH=" + "'" + bizcard.ocrImagePath + "'", null);
                }
            }
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            close();
        }
    }

    /**
     * Returns the valid TYPE 0 documents of this account, in table order.
     */
    public DocumentList getAllDocs() {
        synchronized (mDBHandler) {
            rdb = getReadableDatabase();
            String where = "IS_VALID = 1" + " AND PIM_USER = "
                    + "'" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "' AND TYPE = 0";
            Cursor rets = rdb.query(DOC_TB_BIZCARD, null, where, null, null, null, null);

            DocumentList bizcardList = doc_parseBizcards(rets, rdb);
            if (rets != null && !rets.isClosed())
                rets.close();
            close();
            return bizcardList;
        }
    }

    /**
     * Returns the valid group of this account with that id, or null when there is none. Unlike
     * doc_getGroup, a miss returns null instead of a blank DGroup.
     */
    public DGroup getFatherGroup(int gid) {

        synchronized (mDBHandler) {

            DGroup group = null;
            rdb = getReadableDatabase();
            String where = "IS_VALID = 1 " + " AND PIM_USER = "
                    + "'" + SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT) + "' AND _ID = " + gid;
            Cursor rets = rdb.query(DOC_TB_GROUP, null, where, null, null, null, null);
            if (rets != null && rets.getCount()>0) {
                rets.moveToFirst();
                while (!rets.isAfterLast()) {

                    group = doc_readGroupRets(rets);
                    rets.moveToNext();
                }

            }
            if (rets != null && !rets.isClosed())
                rets.close();
            close();

            return group;

        }

    }
    
    /**获取所有标签(包括全部，未标签)
     * 
     * @return
     */
    public List<DLabel> getAllLabels(){
        // Not synchronized. Under AND-before-OR precedence this returns the account's valid labels
        // plus every SYSTEM label, 1001 and 1002, whatever its IS_VALID. It reads by position: _ID
        // 0, LABEL_NAME 1, IS_VALID 3.
        List<DLabel> labelList=new ArrayList<DLabel>();
        rdb=getReadableDatabase();
        String where="PIM_USER = "+"'"+SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)+"' AND IS_VALID = 1 OR PIM_USER = 'SYSTEM'";
        Cursor rets=rdb.query(DOC_TB_LABEL, null, where, null, null, null, null);
        if(rets.getCount()>0){
            rets.moveToFirst();
            while(!rets.isAfterLast()){
                DLabel lebel=new DLabel();
                lebel.setLabelId(rets.getInt(0));
                lebel.setLabelName(rets.getString(1));
                lebel.setIsValid(rets.getInt(3));
                labelList.add(lebel);
                rets.moveToNext();
            }
        }
        rets.close();
        rdb.close();
        return labelList;
    }
    /**获取所有标签(不包括全部，未标签)
     * 
     * @return
     */
    public List<DLabel> getLabelsNotContainAll(){
        // Excludes the two seeded labels by id, so only the account's own valid labels are
        // returned, with id and name set.
        List<DLabel> labelList=new ArrayList<DLabel>();
        rdb=getReadableDatabase();
        String where="_ID != 1001 AND _ID != 1002 AND PIM_USER = "+"'"+SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)+"' AND IS_VALID = 1";
        Cursor rets=rdb.query(DOC_TB_LABEL, null, where, null, null, null, null);
        if(rets.getCount()>0){
            rets.moveToFirst();
            while(!rets.isAfterLast()){
                DLabel lebel=new DLabel();
                lebel.setLabelId(rets.getInt(0));
                lebel.setLabelName(rets.getString(1));
                labelList.add(lebel);
                rets.moveToNext();
            }
        }
        rets.close();
        rdb.close();
        return labelList;
    }
    
    /**标签id查找文档id
     * 
     * @param labelId
     * @return
     */
    public  List<Integer> getDocIdsByLabelId(int labelId){
        // Returns the DOC_ID of every link to the label for this account, including links to
        // soft-deleted documents.
        List<Integer> docIdList=new ArrayList<Integer>();
        rdb=getReadableDatabase();
        String where = "LABEL_ID = "+labelId+" AND PIM_USER = "+"'"+SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)+"'";
        Cursor rets=rdb.query(DOC_TB_LABEL_DOC_MAP, null, where, null, null, null, null);
        if(rets.getCount()>0){
            rets.moveToFirst();
            while(!rets.isAfterLast()){
                docIdList.add(doc_getCursorInt(rets, "DOC_ID"));
                rets.moveToNext();
            }
        }
        rets.close();
        close();
        rdb.close();
        return docIdList;
    }
    
    /**文档id查找标签
     * 
     * @param docId
     * @return
     */
    public  List<DLabelMapVo> getDocLabelById(long docId){
            // Joins the links with the label rows to return the document's own labels. The seeded
            // labels 1001 and 1002 are filtered out.
            List<DLabelMapVo> labelMapList=new ArrayList<DLabelMapVo>();
            rdb=getReadableDatabase();
          String sql="select * from t_label_doc_map as a Left Join t_label as b where a.LABEL_ID = b._ID and a.DOC_ID = "+docId+" AND LABEL_ID != 1001 AND LABEL_ID != 1002 AND a.PIM_USER = "+
                  "'"+SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)+"'";
          Cursor rets=rdb.rawQuery(sql, null);

            if(rets.getCount()>0){
                rets.moveToFirst();
                while(!rets.isAfterLast()){
                    DLabelMapVo label=new DLabelMapVo();
                    label.setUserId(rets.getString(rets.getColumnIndex("a.PIM_USER")));
                    label.setDocId(rets.getInt(rets.getColumnIndex("DOC_ID")));
                    label.setLabelId(rets.getInt(rets.getColumnIndex("LABEL_ID")));
                    label.setLabelName(rets.getString(rets.getColumnIndex("b.LABEL_NAME")));
                    labelMapList.add(label);
                    rets.moveToNext();
                }
            }
            rets.close();
            rdb.close();
            return labelMapList;
        }
    
    /**标签id查找文档
     * 
     * @param labelId
     * @return
     */
    public  DocumentList getDocsByLabelId(long labelId, int sortType){
            // Lists the account's documents carrying the label, skipping rows with IS_VALID 0.
            // GROUP BY a.DOC_ID collapses duplicate links, so each document appears once, ordered
            // by doc_getBizcardOrderBy.
            DocumentList docList = new DocumentList();
            rdb=getReadableDatabase();
        String sql="select * from t_label_doc_map as a Left Join t_bizcard as b where a.DOC_ID = b._ID and a.LABEL_ID = "+labelId+" and b.IS_VALID != 0 and b.PIM_USER = "
                +"'"+SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)+"' group by a.DOC_ID ORDER BY "+doc_getBizcardOrderBy(sortType) ;
        Cursor rets=rdb.rawQuery(sql, null);
            if(rets.getCount()>0){
                rets.moveToFirst();
                while(!rets.isAfterLast()){
                    Document doc = new Document();
                    // doc.id is read from DOC_ID rather than _ID, because the joined row carries
                    // an _ID column from each table. The join condition makes DOC_ID equal the
                    // document's own _ID.
                    doc.id = doc_getCursorInt(rets, "DOC_ID");
                    doc.createDate = doc_getCursorString(rets, "CREATE_DATE");
                    doc.updateDate = doc_getCursorString(rets, "UPDATE_DATE");
                    doc.imagePath = doc_getCursorString(rets, "IMAGE_PATH");
                    doc.icon = rets.getBlob(rets.getColumnIndex("ICON"));
                    doc.isValid = doc_getCursorInt(rets, "IS_VALID");
                    doc.pimUser = doc_getCursorString(rets, "PIM_USER");
                    doc.note = doc_getCursorString(rets, "NOTE");
                    doc.filterString = doc_getCursorString(rets, "FILTER_STRING");
                    doc.imageDegrees = doc_getCursorInt(rets, "IMAGE_DEGREES");
                    doc.docTitle = doc_getCursorString(rets, "DOC_TITLE");
                    doc.docContent = doc_getCursorString(rets, "DOC_CONTENT");
                    doc.uuid = doc_getCursorString(rets, "UUID");
                    doc.mark = doc_getCursorInt(rets, "MARK");
                    doc.sid = String.valueOf(doc_getCursorInt(rets, "SID"));
                    doc.groupId = doc_getCursorInt(rets, "GROUP_ID");
                    doc.ocrImagePath = doc_getCursorString(rets, "OCRIMAGE_PATH");
                    doc.contrast = doc_getCursorInt(rets, "CONTRAST");
                    doc.brightness = doc_getCursorInt(rets, "BRIGHTNESS");
                    doc.detail = doc_getCursorInt(rets, "DETAIL");
                    doc.filepath = doc_getCursorString(rets, "FILEPATH");
                    doc.filename = doc_getCursorString(rets, "FILENAME");
                    doc.enginefilepath = doc_getCursorString(rets, "ENGINEFILEPATH");
                    doc.pdfPath = doc_getCursorString(rets, "PDF_PATH");
                    doc.isNewCreatePDF = doc_getCursorInt(rets, "IS_NEW_CREATE_PDF");
                    doc.wordPath = doc_getCursorString(rets, "WORD_PATH");
                    doc.isNewCreateWord = doc_getCursorInt(rets, "IS_NEW_CREATE_WORD");
                    doc.txtPath = doc_getCursorString(rets, "TXT_PATH");
                    doc.isNewCreateTXT = doc_getCursorInt(rets, "IS_NEW_CREATE_TXT");
                    doc.webSrcImagePath = doc_getCursorString(rets, "WEB_SRC_IMAGE_PATH");
                    doc.srcImagePath = doc_getCursorString(rets, "SRC_IMAGE_PATH");
                    doc.ocrRect = doc_getCursorString(rets, "OCR_RECT");
                    doc.isRecognized = doc_getCursorInt(rets, "IS_RECOGNIZED");
                    doc.ocrLanguage = doc_getCursorInt(rets, "OCR_LANGUAGE");
                    docList.add(doc);
                    rets.moveToNext();
            }
        }
        rets.close();
        rdb.close();
        return docList;
    }
    
    /**
     * Replaces the document's label links with the checked labels, keeping its 1001 link. It then
     * flags the document for sync with a fresh UPDATE_DATE, all in one transaction. A null list
     * returns at once.
     */
    public void addDocLabelMap(long docId,List<DLabel> labelList){
        if(labelList==null){
            return;
        }
        wdb=getWritableDatabase();
        wdb.beginTransaction();
        boolean hasChecked=false;
        for(DLabel d: labelList){
            if(d.isChecked()){
                hasChecked=true;
                break;
            }
        }
        //先删除
        String where = "DOC_ID = "+docId+" AND LABEL_ID != 1001 AND PIM_USER = "+"'"+SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)+"'";
        // Every link of the document except 1001 goes. The 'all' link survives, so the rebuilt set
        // is 1001 plus the new links.
        wdb.delete(DOC_TB_LABEL_DOC_MAP, where, null);
        
        if(hasChecked){
            //再添加映射关系
            for(DLabel label:labelList){
                // Example: checked labels 3 and 7 leave rows 1001 (if present), 3 and 7. When
                // nothing is checked, the else branch adds 1002 instead.
                if(label.isChecked()){
                    ContentValues values = new ContentValues();
                    values.put("PIM_USER",SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT));
                    values.put("DOC_ID",docId);
                    values.put("LABEL_ID",label.getLabelId());
                    wdb.insert(DOC_TB_LABEL_DOC_MAP, null, values);
                }
            }
        }else{
            // No label was checked, so the document is linked to 'unlabelled' (1002), which keeps
            // it listed under that label.
            ContentValues values = new ContentValues();
            values.put("PIM_USER", SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT));
            values.put("DOC_ID",docId);
            values.put("LABEL_ID",DOC_LABEL_NO);
            wdb.insert(DOC_TB_LABEL_DOC_MAP, null, values);
        }
        // Label edits count as document edits: NEED_SYNC 1 and a millisecond UPDATE_DATE bring the
        // document into doc_getSyncBizcards.
        String where1 = "_ID = "+docId;
        ContentValues values = new ContentValues();
        values.put("NEED_SYNC", 1);
        values.put("UPDATE_DATE", String.valueOf(System.currentTimeMillis()));
        wdb.update(DOC_TB_BIZCARD, values, where1, null);
        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        wdb.close();
        close();
    }
    /**
     * Inserts one link per label id string without deleting anything, and without closing the
     * database, so it can run inside doc_addOrUpdateBizcard's transaction. A null array returns at
     * once.
     */
    public void addDocLabelMap(long docId,String[] labelList){
        if(labelList==null){
            return;
        }
        wdb=getWritableDatabase();
        wdb.beginTransaction();
        //添加映射关系
        for(String labelId:labelList){
            ContentValues values = new ContentValues();
            values.put("PIM_USER",SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT));
            values.put("DOC_ID",docId);
            values.put("LABEL_ID",labelId);
            wdb.insert(DOC_TB_LABEL_DOC_MAP, null, values);
        }
        wdb.setTransactionSuccessful();
        wdb.endTransaction();
    }
    
    /**
     * Inserts a single link and closes. Nothing is deleted first, so calling it twice for the same
     * pair leaves two rows.
     */
    public void addOneDocLabelMap(long docId,DLabel label){
        wdb=getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("PIM_USER",SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT));
        values.put("DOC_ID",docId);
        values.put("LABEL_ID",label.getLabelId());
        wdb.insert(DOC_TB_LABEL_DOC_MAP, null, values);
        wdb.close();
        close();
    }
    
    /**
     * Inserts through the wdb field without opening, beginning or closing anything. wdb must
     * already hold an open writable connection, as it does inside doc_addOrUpdateBizcard.
     */
    public void addDocLabelMap(long docId,DLabel label){
        ContentValues values = new ContentValues();
        values.put("PIM_USER",SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT));
        values.put("DOC_ID",docId);
        values.put("LABEL_ID",label.getLabelId());
        wdb.insert(DOC_TB_LABEL_DOC_MAP, null, values);
    }
    /**
     * Only the name and account are given. IS_VALID and NEED_SYNC take their defaults of 1, and
     * SERVER_LABEL_ID and UPDATE_DATE stay null. Returns the new _ID, or -1 if the insert fails.
     */
    public long addDocLabel(String labelName){
        wdb=getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("LABEL_NAME", labelName);
        values.put("PIM_USER", SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT));
        long id=wdb.insert(DOC_TB_LABEL, null, values);
        wdb.close();
        close();
        return id;
    }
    
    /**
     * Renames the label of this account, flags it for sync and stamps UPDATE_DATE in the
     * yyyy-MM-dd HH:mm:ss pattern.
     */
    public void updateDocLabel(DLabel label){
        wdb=getWritableDatabase();
        wdb.beginTransaction();
        String where = "_ID = "+label.getLabelId()+" AND PIM_USER = "+"'"+SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)+"'";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowtime = format.format(new Date());
        
        ContentValues values = new ContentValues();
        values.put("NEED_SYNC", 1);
        values.put("LABEL_NAME", label.getLabelName());
        values.put("UPDATE_DATE", nowtime);
        long l = wdb.update(DOC_TB_LABEL, values,  where, null);
        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        wdb.close();
        close();
    }
    
    /**删除标签
     * 
     * @param dl
     */
    public void deleteDocLabelById(DLabel dl){
        // Soft-deletes the label, flagged for sync, and removes all its links. Every document
        // listed in dl.getDocIdList that is left with at most one link is then linked to 1002, all
        // in one transaction.
        wdb=getWritableDatabase();
        wdb.beginTransaction();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowtime = format.format(new Date());
        String where = "_ID = "+dl.getLabelId()+" AND PIM_USER = "+"'"+SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)+"'";
        ContentValues values = new ContentValues();
        values.put("IS_VALID",0);
        values.put("NEED_SYNC", 1);
        values.put("UPDATE_DATE", nowtime);
        wdb.update(DOC_TB_LABEL, values, where, null);
       String where2 = "LABEL_ID = "+dl.getLabelId()+" AND PIM_USER = "+"'"+SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)+"'";
        // The links are removed before the per-document count below, so each count sees only the
        // links that remain.
        wdb.delete(DOC_TB_LABEL_DOC_MAP, where2, null);
        if(dl.getDocIdList()!=null && dl.getDocIdList().size()>0){
            for(Integer docId:dl.getDocIdList()){
                String where1 = "DOC_ID = "+docId+" AND PIM_USER = "+"'"+SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)+"'";
                Cursor rets=wdb.query(DOC_TB_LABEL_DOC_MAP, null, where1, null, null, null, null);
                // Example: a document linked to 1001 and 5 keeps only 1001 once label 5 is
                // removed. The count is 1, so 1002 is added. A document with 1001, 5 and 9 keeps
                // two links and gets nothing.
                if(rets.getCount()<=1){
                    ContentValues values1 = new ContentValues();
                    values1.put("PIM_USER", SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT));
                    values1.put("DOC_ID",docId);
                    values1.put("LABEL_ID",DOC_LABEL_NO);
                    wdb.insert(DOC_TB_LABEL_DOC_MAP, null, values1);
                }
                rets.close();
            }
        }
        wdb.setTransactionSuccessful();
        wdb.endTransaction();
        wdb.close();
        close();
    }
    
    /**
     * True when a valid label of this account already has this exact name. The name is passed as a
     * bound argument. SYSTEM labels are not compared.
     */
    public boolean isDocLabelRename(String labelName){
            boolean isrename=false;
            rdb=getReadableDatabase();
            String where = "LABEL_NAME=?"+" AND PIM_USER = "+"'"+SharedPreferenceUtil.getStringValue(KEY_AIPIM_ACCOUNT)+"' AND IS_VALID = 1";
            Cursor rets=rdb.query(DOC_TB_LABEL, null, where, new String[]{String.valueOf(labelName)}, null, null, null);
            if(rets.moveToNext()){
                isrename=true;
                rets.close();
            }
            close();
           return isrename;
    }
 }
