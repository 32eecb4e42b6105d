/*
 * Reads and deletes entries in the Android system call log through a ContentResolver passed to the
 * constructor, turning cursor rows into CallRecord objects. Each query method builds a projection,
 * selection and arguments, queries CallLog.Calls.CONTENT_URI newest first, copies only meaningful
 * column values into each record, and closes the cursor before returning. Number lookups either
 * match a stored number exactly or do a suffix LIKE match against the result of
 * PhoneNumberUtil.formatNumber1. findLatestCalllogByNumber reuses queryCallLogsCountForNumber to
 * attach a call count. The delete methods report success only when at least one row was removed.
 */
package com.fenvatia.im.controller.callrecord;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

public class CallRecordProvider15 implements ICallRecordProvider
{

	/**
	 * Every query and delete goes through this resolver; the constructor assigns it once and
	 * nothing checks it for null.
	 */
	private ContentResolver mContentResolver = null;

	public CallRecordProvider15(ContentResolver contentResolver)
	{
		this.mContentResolver = contentResolver;
	}

	/**
	 * Counts log rows whose number ends with the formatted form of callNumber, and returns 0 when
	 * the cursor is null or empty. The leading % in the argument turns LIKE into a suffix match,
	 * so a stored number with any extra prefix before those digits is counted too. The sort order
	 * does not change the count.
	 */
	@Override
	public int queryCallLogsCountForNumber(String callNumber) throws Exception
	{
		int callLogsCount = 0;
		Cursor cursor = null;
		String[] projection = null;
		String selection = " " + CallLog.Calls.NUMBER + " like ?";
		String[] selectionArgs = { "%" + PhoneNumberUtil.formatNumber1(callNumber) };
		cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection, selectionArgs, "date DESC");
		if (cursor != null && cursor.getCount() > 0)
		{

			callLogsCount = cursor.getCount();

		}
		if (cursor != null)
		{
			cursor.close();
		}
		return callLogsCount;
	}

	/**
	 * Counts every row in the call log with no filter. A null cursor gives 0, and a non-null
	 * cursor is closed whether or not it has rows.
	 */
	@Override
	public int queryAllCallLogsCount()
	{
		int callLogsCount = 0;
		Cursor cursor = null;

		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;

		cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection, selectionArgs, "date DESC");
		if (cursor != null && cursor.getCount() > 0)
		{
			callLogsCount = cursor.getCount();
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return callLogsCount;
	}

	/**
	 * Returns one record per distinct number, each carrying how many log rows share that number.
	 * It returns null rather than an empty list when the query gives no cursor or no rows. For the
	 * columns that are not aggregated, SQLite takes the values from one row of each group.
	 */
	@Override
	public List<CallRecord> queryAllCallLogs()
	{
		List<CallRecord> listCallLogs = null;

		// The count(*) expression is aliased to count so that getColumnIndex("count") below can
		// find it.
		String[] projection = { " count(*) as count", CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_LABEL, CallLog.Calls.CACHED_NUMBER_TYPE,
				CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.NEW, CallLog.Calls.NUMBER, CallLog.Calls.TYPE };
		// 通过 selection 拼入 group by，按号码分组
		String selection = " 1=1)  group by " + CallLog.Calls.NUMBER + "--(";
		String[] selectionArgs = null;

		// The selection closes the parenthesis that wraps the where clause, appends group by on
		// the number, and uses -- to turn the rest into an SQL comment, so the trailing
		// parenthesis is ignored. selectionArgs stays null because the text has no placeholders.
		Cursor cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection, selectionArgs, "date DESC");
		if (cursor != null && cursor.getCount() > 0)
		{
			// The list is created only once a row exists, which is why callers see null for an
			// empty log.
			listCallLogs = new ArrayList<CallRecord>();
			while (cursor.moveToNext())
			{
				CallRecord mCallRecord = new CallRecord();
				int count = cursor.getInt(cursor.getColumnIndex("count"));
				System.out.println("count=" + count);
				int _id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
				String cachedName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				String cachedNumberType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
				String cachedNumberLabel = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
				long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
				long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
				int isNew = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW));
				String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
				int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

				// A column is copied only when it holds a usable value: a non-zero id, date,
				// duration or type, or a non-empty string. Otherwise the record keeps the value
				// CallRecord starts with.
				if (_id != 0)
				{
					mCallRecord.set_id(_id);
				}
				if (cachedName != null && cachedName.length() > 0)
				{
					mCallRecord.setCachedName(cachedName);
				}
				if (cachedNumberType != null && cachedNumberType.length() > 0)
				{
					mCallRecord.setCachedNumberType(cachedNumberType);
				}
				if (cachedNumberLabel != null && cachedNumberLabel.length() > 0)
				{
					mCallRecord.setCachedNumberLabel(cachedNumberLabel);
				}
				if (date > 0)
				{
					mCallRecord.setDate(date);
				}
				if (duration > 0)
				{
					mCallRecord.setDuration(duration);
				}
				// NEW maps 0 to false and 1 to true. Any other value leaves the record's flag
				// untouched.
				if (isNew != -1)
				{
					if (isNew == 0)
					{
						mCallRecord.setNew(false);
					}
					else if (isNew == 1)
					{
						mCallRecord.setNew(true);
					}
				}
				// A null or empty number does not skip the row; the record is still added with no
				// number set. A number starting with - jumps to the next row before setCount and
				// add run, so that group never reaches the list.
				if (number != null && number.length() > 0)
				{
					if (number.startsWith("-"))
					{// 以 - 开头的号码不显示通话记录
						System.out.println("----continue---");
						continue;
					}

					mCallRecord.setNumber(number);
				}
				if (type != 0)
				{
					mCallRecord.setType(type);
				}
				// Count is set without a check because every grouped row covers at least one log
				// entry, so it is at least 1.
				mCallRecord.setCount(count);
				listCallLogs.add(mCallRecord);
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return listCallLogs;
	}

	/**
	 * Returns every row, newest first, whose number equals either callNumber or its formatted
	 * form, or null when nothing matches. These are exact comparisons, unlike the suffix match
	 * used for counting. If both forms are the same string, each row is still returned once.
	 */
	@Override
	public List<CallRecord> queryCallLogsByNumber(String callNumber)
	{
		List<CallRecord> listCallLogs = null;

		String[] projection = { CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_LABEL, CallLog.Calls.CACHED_NUMBER_TYPE,
				CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.NEW, CallLog.Calls.NUMBER, CallLog.Calls.TYPE };
		String formatCallNumber = PhoneNumberUtil.formatNumber1(callNumber);
		String selection = CallLog.Calls.NUMBER + "=? or " + CallLog.Calls.NUMBER + "=?";
		String[] selectionArgs = { callNumber, formatCallNumber };

		Cursor cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection, selectionArgs, "date DESC");

		if (cursor != null && cursor.getCount() > 0)
		{
			listCallLogs = new ArrayList<CallRecord>();
			while (cursor.moveToNext())
			{
				CallRecord mCallRecord = new CallRecord();

				int _id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
				String cachedName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				String cachedNumberType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
				String cachedNumberLabel = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
				long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
				long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
				int isNew = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW));
				String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
				int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

				if (_id != 0)
				{
					mCallRecord.set_id(_id);
				}
				if (cachedName != null && cachedName.length() > 0)
				{
					mCallRecord.setCachedName(cachedName);
				}
				if (cachedNumberType != null && cachedNumberType.length() > 0)
				{
					mCallRecord.setCachedNumberType(cachedNumberType);
				}
				if (cachedNumberLabel != null && cachedNumberLabel.length() > 0)
				{
					mCallRecord.setCachedNumberLabel(cachedNumberLabel);
				}
				if (date > 0)
				{
					mCallRecord.setDate(date);
				}
				if (duration > 0)
				{
					mCallRecord.setDuration(duration);
				}
				if (isNew != -1)
				{
					if (isNew == 0)
					{
						mCallRecord.setNew(false);
					}
					else if (isNew == 1)
					{
						mCallRecord.setNew(true);
					}
				}
				// Unlike queryAllCallLogs, this method keeps numbers that start with -.
				if (number != null && number.length() > 0)
				{
					mCallRecord.setNumber(number);
				}
				if (type != 0)
				{
					mCallRecord.setType(type);
				}

				listCallLogs.add(mCallRecord);

			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return listCallLogs;
	}

	/**
	 * A null where clause deletes every log row, so the result is false only when the log was
	 * already empty.
	 */
	@Override
	public boolean deleteAllCallLogs()
	{

		String where = null;
		String[] selectionArgs = null;
		int numberOfRecordsAffected = 0;
		numberOfRecordsAffected = mContentResolver.delete(CallLog.Calls.CONTENT_URI, where, selectionArgs);
		return (numberOfRecordsAffected > 0);
	}

	/**
	 * Deletes rows whose stored number equals callNumber exactly. There is no formatting or suffix
	 * match, so other spellings of the same number remain.
	 */
	@Override
	public boolean deleteCallLogByNumber(String callNumber)
	{

		String where = CallLog.Calls.NUMBER + "=?";
		String[] selectionArgs = { callNumber };

		int numberOfRecordsAffected = 0;
		numberOfRecordsAffected = mContentResolver.delete(CallLog.Calls.CONTENT_URI, where, selectionArgs);

		return (numberOfRecordsAffected > 0);
	}

	/**
	 * The id is passed as a string argument. The result is true when a row with that id existed
	 * and was removed.
	 */
	@Override
	public boolean deleteCallLogById(int callLogId)
	{

		String where = CallLog.Calls._ID + "=?";
		String[] selectionArgs = { String.valueOf(callLogId) };

		int numberOfRecordsAffected = 0;
		numberOfRecordsAffected = mContentResolver.delete(CallLog.Calls.CONTENT_URI, where, selectionArgs);

		return (numberOfRecordsAffected > 0);

	}

	/*
	 * 根据多个_id删除
	 */
	@Override
	public boolean deleteCallLogByArrayId(List<Integer> listId) throws Exception
	{
		// The clause starts with a condition that is never true and gains one "or _id = ?" term
		// per id, so an empty list matches nothing and returns false. For ids [5, 9] it becomes "
		// 1 = 0 or _id = ? or _id = ? " with the arguments {"5", "9"}. A null listId throws on
		// size().
		String where = " 1 = 0 ";
		String[] selectionArgs = new String[listId.size()];
		for (int i = 0; i < listId.size(); i++)
		{
			where += "or " + CallLog.Calls._ID + " = ? ";

			selectionArgs[i] = String.valueOf(listId.get(i));

		}
		int numberOfRecordsAffected = 0;
		numberOfRecordsAffected = mContentResolver.delete(CallLog.Calls.CONTENT_URI, where, selectionArgs);
		return (numberOfRecordsAffected > 0);

	}

	/*
	 * 返回全部通话记录的 id 列表
	 */
	@Override
	public List<String> queryAllCallLogsForId() throws Exception
	{

		// Returns the ids as strings, newest first. The result is null when the query gives no
		// cursor and an empty list when the log has no rows.
		String[] projection = { CallLog.Calls._ID };
		String selection = null;
		String[] selectionArgs = null;
		List<String> listIDs = new ArrayList<String>();

		Cursor cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection, selectionArgs, "date DESC");
		if (cursor == null)
		{

			listIDs = null;
		}
		else
		{
			if (cursor.getCount() > 0)
			{
				while (cursor.moveToNext())
				{
					int _id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));

					String strid = Integer.toString(_id);

					listIDs.add(strid);
				}
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return listIDs;
	}

	/**
	 * Looks up a single row by embedding the int id directly in the selection, so no arguments are
	 * needed. Only the first row is read, and the method returns null when no row matches.
	 */
	@Override
	public CallRecord findCallRecordById(int callLogId)
	{
		CallRecord mCallRecord = null;
		String[] projection = { CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_LABEL, CallLog.Calls.CACHED_NUMBER_TYPE,
				CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.NEW, CallLog.Calls.NUMBER, CallLog.Calls.TYPE };
		String selection = CallLog.Calls._ID + "=" + callLogId;
		String[] selectionArgs = null;
		Cursor cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection, selectionArgs, "date DESC");
		if (cursor != null && cursor.getCount() > 0)
		{
			if (cursor.moveToNext())
			{
				mCallRecord = new CallRecord();
				int _id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
				String cachedName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				String cachedNumberType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
				String cachedNumberLabel = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
				long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
				long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
				int isNew = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW));
				String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
				int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

				if (_id != 0)
				{
					mCallRecord.set_id(_id);
				}
				if (cachedName != null && cachedName.length() > 0)
				{
					mCallRecord.setCachedName(cachedName);
				}
				if (cachedNumberType != null && cachedNumberType.length() > 0)
				{
					mCallRecord.setCachedNumberType(cachedNumberType);
				}
				if (cachedNumberLabel != null && cachedNumberLabel.length() > 0)
				{
					mCallRecord.setCachedNumberLabel(cachedNumberLabel);
				}
				if (date > 0)
				{
					mCallRecord.setDate(date);
				}
				if (duration > 0)
				{
					mCallRecord.setDuration(duration);
				}
				if (isNew != -1)
				{
					if (isNew == 0)
					{
						mCallRecord.setNew(false);
					}
					else if (isNew == 1)
					{
						mCallRecord.setNew(true);
					}
				}
				if (number != null && number.length() > 0)
				{
					mCallRecord.setNumber(number);
				}
				if (type != 0)
				{
					mCallRecord.setType(type);
				}

			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return mCallRecord;
	}

	/**
	 * 查询某号码最近的一条通话记录
	 * 
	 * @param number1
	 *            号码
	 * @throws Exception
	 */
	@Override
	public CallRecord findLatestCalllogByNumber(String number1) throws Exception
	{
		CallRecord mCallRecord = null;
		// The max(date) aggregate without group by makes SQLite return one row. Its bare columns
		// come from the row holding the largest date, so the DATE read below belongs to the latest
		// call. The big_date alias itself is never read.
		String[] projection = { " max(" + CallLog.Calls.DATE + ") as big_date ", CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_LABEL,
				CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.NEW, CallLog.Calls.NUMBER, CallLog.Calls.TYPE };

		String selection = new StringBuffer(CallLog.Calls.NUMBER).append(" like ?").toString();

		// This uses the same suffix pattern as queryCallLogsCountForNumber, so the count attached
		// below covers the same set of rows as this lookup.
		String[] selectionArgs = { "%" + PhoneNumberUtil.formatNumber1(number1) };
		Cursor cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection, selectionArgs, "date DESC");
		if (cursor != null && cursor.getCount() > 0)
		{
			if (cursor.moveToNext())
			{
				mCallRecord = new CallRecord();
				int _id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
				String cachedName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				String cachedNumberType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
				String cachedNumberLabel = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
				long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
				// An aggregate over zero matching rows still yields one row with null columns. A
				// date of zero or less is treated as that case, so the cursor is closed and null
				// is returned before any record is filled.
				if (date <= 0)
				{
					cursor.close();
					return null;
				}
				long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION));
				int isNew = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW));
				String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
				int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

				if (_id != 0)
				{
					mCallRecord.set_id(_id);
				}
				if (cachedName != null && cachedName.length() > 0)
				{
					mCallRecord.setCachedName(cachedName);
				}
				if (cachedNumberType != null && cachedNumberType.length() > 0)
				{
					mCallRecord.setCachedNumberType(cachedNumberType);
				}
				if (cachedNumberLabel != null && cachedNumberLabel.length() > 0)
				{
					mCallRecord.setCachedNumberLabel(cachedNumberLabel);
				}
				if (date > 0)
				{
					mCallRecord.setDate(date);
				}
				if (duration > 0)
				{
					mCallRecord.setDuration(duration);
				}
				if (isNew != -1)
				{
					if (isNew == 0)
					{
						mCallRecord.setNew(false);
					}
					else if (isNew == 1)
					{
						mCallRecord.setNew(true);
					}
				}
				if (number != null && number.length() > 0)
				{
					mCallRecord.setNumber(number);
				}
				if (type != 0)
				{
					mCallRecord.setType(type);
				}

				// The count comes from a second query, run while this cursor is still open, with
				// the original number1. It is stored only when positive, so otherwise the record
				// keeps its default count.
				int count = queryCallLogsCountForNumber(number1);
				if (count > 0)
				{
					mCallRecord.setCount(count);
				}
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return mCallRecord;
	}

	@Override
	public int queryUnreadNewCallLogsCount(int type)
	{
		return 0;
	}

	@Override
	public List<CallRecord> queryAllCallList()
	{
		return null;
	}

	@Override
	public int updateCallsFlag()
	{
		return 0;
	}
}
