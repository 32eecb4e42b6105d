/*
 * Reads, counts, deletes and updates the device call log through a ContentResolver, and turns
 * call-log rows into CallRecord objects. Query methods build a projection and selection over
 * CallLog.Calls. Row-reading methods copy only meaningful column values into a fresh CallRecord
 * and close the cursor before returning. Number lookups either match the stored number exactly or
 * match it as a suffix, using a leading % in front of the PhoneNumberUtil.formatNumber1 result.
 * The only shared state is the resolver given to the constructor, and findLatestCalllogByNumber
 * calls queryCallLogsCountForNumber for a second query.
 */
package com.fenvatia.im.controller.callrecord;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CallRecordProvider20 implements ICallRecordProvider {
	/**
	 * Every query, delete and update goes through this resolver; only the constructor assigns it.
	 */
	private ContentResolver mContentResolver;

	public CallRecordProvider20(ContentResolver mContentResolver) {
		this.mContentResolver = mContentResolver;
	}

	/**
	 * Counts call-log rows whose number ends with the formatted callNumber. The leading % makes
	 * the LIKE a suffix match, so a formatted "12345" also matches a stored "0012345". A null
	 * number throws NullPointerException before any query, and the method returns 0 when the
	 * resolver gives no cursor or no rows.
	 */
	@Override
	public int queryCallLogsCountForNumber(String callNumber) throws Exception {

		if (callNumber == null) {
			throw new NullPointerException("callNumber is null");
		}

		int callLogsCount = 0;
		Cursor cursor = null;
		String[] projection = null;

		String selection = " number like ?";
		String[] selectionArgs = { "%"
				+ PhoneNumberUtil.formatNumber1(callNumber) };

		// A null projection loads every column even though only the cursor size is read.
		cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection,
				selection, selectionArgs, "date DESC");
		if (cursor == null) {
			callLogsCount = 0;
		} else {
			if (cursor.getCount() > 0) {
				callLogsCount = cursor.getCount();

			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}
		return callLogsCount;
	}

	/**
	 * Counts every call-log row by querying with a null selection and reading the cursor size. The
	 * method returns 0 when no cursor comes back, and the sort order does not change the count.
	 */
	@Override
	public int queryAllCallLogsCount() {
		int callLogsCount = 0;
		Cursor cursor = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection,
				selection, selectionArgs, "date DESC");
		if (cursor == null) {
			callLogsCount = 0;
		} else {
			if (cursor.getCount() > 0) {
				callLogsCount = cursor.getCount();

			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}
		return callLogsCount;
	}

	/**
	 * Counts missed calls whose NEW column equals the given type, which is concatenated into the
	 * selection rather than bound. Passing 1 counts missed calls still flagged new; passing 0
	 * counts those already marked seen.
	 */
	@Override
	public int queryUnreadNewCallLogsCount(int type) {
		int callLogsCount = 0;
		Cursor cursor = null;
		String[] projection = { CallLog.Calls.TYPE, CallLog.Calls.NEW };
		String selection = CallLog.Calls.TYPE + " = "
				+ CallLog.Calls.MISSED_TYPE + " and " + CallLog.Calls.NEW
				+ " = " + type;

		String[] selectionArgs = null;
		cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection,
				selection, selectionArgs, CallLog.Calls.DEFAULT_SORT_ORDER);
		if (cursor == null) {
			callLogsCount = 0;
		} else {
			if (cursor.getCount() > 0) {
				callLogsCount = cursor.getCount();

			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}
		return callLogsCount;
	}

	/**
	 * Collapses the whole call log into one CallRecord per number, with count holding how many
	 * rows share that number. The method returns null when there is no cursor or no rows. The list
	 * is filled from the map at the end, so its order follows HashMap iteration, not call date.
	 */
	@Override
	public List<CallRecord> queryAllCallLogs() {
		List<CallRecord> listCallLogs = null;
		Cursor cursor = null;
		HashMap<String, CallRecord> hasMapCall = new HashMap<String, CallRecord>();
		String[] projection = { CallLog.Calls._ID, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_LABEL,
				CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DATE,
				CallLog.Calls.DURATION, CallLog.Calls.NEW,
				CallLog.Calls.NUMBER, CallLog.Calls.TYPE };
		String selection = null;
		String[] selectionArgs = null;
		cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection,
				selection, selectionArgs, "date DESC");
		if (cursor == null) {
			return null;
		} else {
			if (cursor.getCount() > 0) {
				listCallLogs = new ArrayList<CallRecord>();
				while (cursor.moveToNext()) {
					int _id = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls._ID));
					String cachedName = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NAME));
					String cachedNumberType = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
					String cachedNumberLabel = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
					long date = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DATE));
					long duration = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DURATION));
					int isNew = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls.NEW));
					String number = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.NUMBER));
					int type = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls.TYPE));
					CallRecord mCallRecord;

					// Numbers beginning with "-" are skipped entirely, so they are neither listed
					// nor counted. Null and empty numbers pass through this check.
					if (number != null && number.length() > 0) {
						if (number.startsWith("-")) {
							continue;
						}
					}
					// one record per number, counting the calls
					if (hasMapCall.get(number) == null) {
						// Rows arrive newest first, so the first row seen for a number fills the
						// record, which keeps the latest call's name, date, duration and type.
						// Later rows only raise count; three calls from one number give count 3
						// with the newest call's details.
						mCallRecord = new CallRecord();
						hasMapCall.put(number, mCallRecord);
						mCallRecord.setCount(1);
						mCallRecord.setNumber(number);

						// Only meaningful values are copied. A zero id, empty strings, a
						// non-positive date or duration, a NEW value other than 0 or 1, and type 0
						// all leave the CallRecord's own default.
						if (_id != 0) {
							mCallRecord.set_id(_id);
						}

						if (cachedName != null && cachedName.length() > 0) {
							mCallRecord.setCachedName(cachedName);
						}

						if (cachedNumberType != null
								&& cachedNumberType.length() > 0) {
							mCallRecord.setCachedNumberType(cachedNumberType);
						}

						if (cachedNumberLabel != null
								&& cachedNumberLabel.length() > 0) {
							mCallRecord.setCachedNumberLabel(cachedNumberLabel);
						}

						if (date > 0) {
							mCallRecord.setDate(date);
						}

						if (duration > 0) {
							mCallRecord.setDuration(duration);
						}

						if (isNew != -1) {
							if (isNew == 0) {
								mCallRecord.setNew(false);
							} else if (isNew == 1) {
								mCallRecord.setNew(true);
							}
						}

						if (type != 0) {
							mCallRecord.setType(type);
						}

					} else {
						// A null number is a valid HashMap key, so all rows without a number also
						// merge into a single record.
						mCallRecord = hasMapCall.get(number);
						mCallRecord.setCount(mCallRecord.getCount() + 1);
					}
				}

			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}

		// If the cursor had no rows, the map is empty and this loop never touches the still-null
		// list, so null is returned.
		Iterator<String> iter = hasMapCall.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			listCallLogs.add(hasMapCall.get(key));
		}

		return listCallLogs;
	}

	/**
	 * Lists one row per number, relying on the selection below to group rows by number, and sets
	 * no counts. Each record carries only id, name, date, duration and number.
	 */
	@Override
	public List<CallRecord> queryAllCallList() {
		List<CallRecord> listCallLogs = null;
		Cursor cursor = null;
		String[] projection = { CallLog.Calls._ID, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.DATE, CallLog.Calls.DURATION,
				CallLog.Calls.NUMBER, CallLog.Calls.TYPE };
		// closes the provider's WHERE clause early to append a GROUP BY
		String selection = " 1=1)  group by number--(";
		String[] selectionArgs = null;
		cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection,
				selection, selectionArgs, "date DESC");
		if (cursor == null) {
			return null;
		} else {
			if (cursor.getCount() > 0) {
				listCallLogs = new ArrayList<CallRecord>();
				while (cursor.moveToNext()) {
					CallRecord mCallRecord = new CallRecord();
					int _id = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls._ID));
					String cachedName = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NAME));
					long date = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DATE));
					long duration = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DURATION));
					String number = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.NUMBER));

					if (_id != 0) {
						mCallRecord.set_id(_id);
					}

					if (cachedName != null && cachedName.length() > 0) {

						mCallRecord.setCachedName(cachedName);

					}

					if (date > 0) {
						mCallRecord.setDate(date);
					}

					if (duration > 0) {
						mCallRecord.setDuration(duration);
					}

					// Rows whose number starts with "-" are left out of the list. A null or empty
					// number still produces a record, just without a number set.
					if (number != null && number.length() > 0) {
						if (number.startsWith("-")) {
							System.out.println("----continue---");
							continue;
						}
						mCallRecord.setNumber(number);
					}

					listCallLogs.add(mCallRecord);
				}

			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}

		return listCallLogs;
	}

	/**
	 * Returns every call whose number ends with the formatted callNumber, newest first, one
	 * CallRecord per row. It returns null both when there is no cursor and when nothing matches,
	 * so callers get null rather than an empty list.
	 */
	@Override
	public List<CallRecord> queryCallLogsByNumber(String callNumber) {
		if (callNumber == null) {
			throw new NullPointerException("callNumber is null");
		}

		List<CallRecord> listCallLogs = null;
		Cursor cursor = null;
		String formatCallNumber = "";
		formatCallNumber = PhoneNumberUtil.formatNumber1(callNumber);
		String[] projection = { CallLog.Calls._ID, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_LABEL,
				CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DATE,
				CallLog.Calls.DURATION, CallLog.Calls.NEW,
				CallLog.Calls.NUMBER, CallLog.Calls.TYPE };
		String selection = "number like ?";
		String[] selectionArgs = { "%" + formatCallNumber };
		cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection,
				selection, selectionArgs, "date DESC");
		if (cursor == null) {
			return null;
		} else {
			if (cursor.getCount() > 0) {
				listCallLogs = new ArrayList<CallRecord>();
				while (cursor.moveToNext()) {
					CallRecord mCallRecord = new CallRecord();
					int _id = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls._ID));
					String cachedName = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NAME));
					String cachedNumberType = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
					String cachedNumberLabel = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
					long date = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DATE));
					long duration = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DURATION));
					int isNew = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls.NEW));
					String number = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.NUMBER));
					int type = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls.TYPE));

					if (_id != 0) {
						mCallRecord.set_id(_id);
					}

					if (cachedName != null && cachedName.length() > 0) {
						mCallRecord.setCachedName(cachedName);
					}

					if (cachedNumberType != null && cachedNumberType.length() > 0) {
						mCallRecord.setCachedNumberType(cachedNumberType);
					}

					if (cachedNumberLabel != null
							&& cachedNumberLabel.length() > 0) {
						mCallRecord.setCachedNumberLabel(cachedNumberLabel);
					}

					if (date > 0) {
						mCallRecord.setDate(date);
					}

					if (duration > 0) {
						mCallRecord.setDuration(duration);
					}

					if (isNew != -1) {
						if (isNew == 0) {
							mCallRecord.setNew(false);
						} else if (isNew == 1) {
							mCallRecord.setNew(true);
						}

					}

					if (number != null && number.length() > 0) {
						mCallRecord.setNumber(number);
					}

					if (type != 0) {
						mCallRecord.setType(type);
					}

					listCallLogs.add(mCallRecord);
				}

			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}

		return listCallLogs;
	}

	/**
	 * Returns at most the three newest calls whose number equals callNumber exactly, without
	 * formatting, unlike the suffix match in queryCallLogsByNumber. It returns null when there is
	 * no cursor or no match.
	 */
	public List<CallRecord> queryThreeCallLogsByNumber(String callNumber) {
		if (callNumber == null) {
			throw new NullPointerException("callNumber is null");
		}

		List<CallRecord> listCallLogs = null;
		Cursor cursor = null;
		String[] projection = { CallLog.Calls._ID, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_LABEL,
				CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DATE,
				CallLog.Calls.DURATION, CallLog.Calls.NEW,
				CallLog.Calls.NUMBER, CallLog.Calls.TYPE };
		// The row cap is applied while reading the date-ordered cursor.
		String selection = CallLog.Calls.NUMBER + "=?";
		String[] selectionArgs = { callNumber };
		cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection,
				selection, selectionArgs, "date DESC");
		if (cursor == null) {
			return null;
		} else {
			if (cursor.getCount() > 0) {
				listCallLogs = new ArrayList<CallRecord>();
				// The size test comes before moveToNext, so the cursor is never advanced past the
				// third record. With five matches, the loop reads rows one to three and stops.
				while (listCallLogs.size() < 3 && cursor.moveToNext()) {
					CallRecord mCallRecord = new CallRecord();
					int _id = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls._ID));
					String cachedName = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NAME));
					String cachedNumberType = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
					String cachedNumberLabel = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
					long date = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DATE));
					long duration = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DURATION));
					int isNew = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls.NEW));
					String number = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.NUMBER));
					int type = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls.TYPE));

					if (_id != 0) {
						mCallRecord.set_id(_id);
					}

					if (cachedName != null && cachedName.length() > 0) {
						mCallRecord.setCachedName(cachedName);
					}

					if (cachedNumberType != null && cachedNumberType.length() > 0) {
						mCallRecord.setCachedNumberType(cachedNumberType);
					}

					if (cachedNumberLabel != null
							&& cachedNumberLabel.length() > 0) {
						mCallRecord.setCachedNumberLabel(cachedNumberLabel);
					}

					if (date > 0) {
						mCallRecord.setDate(date);
					}

					if (duration > 0) {
						mCallRecord.setDuration(duration);
					}

					if (isNew != -1) {
						if (isNew == 0) {
							mCallRecord.setNew(false);
						} else if (isNew == 1) {
							mCallRecord.setNew(true);
						}

					}

					if (number != null && number.length() > 0) {
						mCallRecord.setNumber(number);
					}

					if (type != 0) {
						mCallRecord.setType(type);
					}

					listCallLogs.add(mCallRecord);
				}

			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}

		return listCallLogs;
	}

	/**
	 * Deletes the whole call log with a null where clause. It returns true only if at least one
	 * row was removed, so an already empty log gives false.
	 */
	@Override
	public boolean deleteAllCallLogs() {
		String where = null;
		String[] selectionArgs = null;
		return mContentResolver.delete(CallLog.Calls.CONTENT_URI, where,
				selectionArgs) > 0;
	}

	/**
	 * Deletes every row whose number equals callNumber exactly, binding it as an argument. A null
	 * number throws before the provider is called.
	 */
	@Override
	public boolean deleteCallLogByNumber(String callNumber) {
		if (callNumber == null) {
			throw new NullPointerException("callNumber is null");
		}

		String where = CallLog.Calls.NUMBER + "=?";
		String[] selectionArgs = { callNumber };
		return mContentResolver.delete(CallLog.Calls.CONTENT_URI, where,
				selectionArgs) > 0;
	}

	/**
	 * Deletes the row with this id, with the int bound as a string argument. It returns false when
	 * no row has that id.
	 */
	@Override
	public boolean deleteCallLogById(int callLogId) {
		String where = CallLog.Calls._ID + "=?";
		String[] selectionArgs = { String.valueOf(callLogId) };
		return mContentResolver.delete(CallLog.Calls.CONTENT_URI, where,
				selectionArgs) > 0;
	}

	/**
	 * Deletes all listed ids in a single provider call. For ids [4, 9], the where clause becomes "
	 * 1 = 0 or _id = ? or _id = ? " with arguments "4" and "9". A null list skips the delete and
	 * returns true; an empty list leaves " 1 = 0 ", deletes nothing and returns false.
	 */
	@Override
	public boolean deleteCallLogByArrayId(List listId) throws Exception {
		boolean result = true;
		String where;
		String[] selectionArgs;
		if (listId != null) {
			where = " 1 = 0 ";
			// The always-false seed lets every id be appended with a leading "or", so the clause
			// stays valid for any number of ids, and there is one bound argument per element.
			selectionArgs = new String[listId.size()];
			for (int i = 0; i < listId.size(); i++) {
				where = where + "or " + CallLog.Calls._ID + " = ? ";
				// Each element is converted with String.valueOf, so the list may hold Integer,
				// Long or String ids alike.
				selectionArgs[i] = String.valueOf(listId.get(i));
			}

			result = mContentResolver.delete(CallLog.Calls.CONTENT_URI, where,
					selectionArgs) > 0;
		}
		return result;

	}

	/**
	 * Collects every call-log id as a decimal string, newest first. An empty log gives an empty
	 * list, while a missing cursor gives null.
	 */
	@Override
	public List<String> queryAllCallLogsForId() throws Exception {
		List<String> listIDs;
		Cursor cursor = null;
		String[] projection = { CallLog.Calls._ID };
		String selection = null;
		String[] selectionArgs = null;
		listIDs = new ArrayList<String>();
		cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection,
				selection, selectionArgs, "date DESC");
		if (cursor == null) {
			return null;
		} else {
			if (cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					int _id = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls._ID));
					String strid = Integer.toString(_id);
					listIDs.add(strid);
				}

			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}

		return listIDs;
	}

	/**
	 * Loads the row with the given id, which is concatenated into the selection, and maps only the
	 * first row returned. It returns null if there is no cursor or no such row.
	 */
	@Override
	public CallRecord findCallRecordById(int id) {
		Cursor cursor = null;
		CallRecord mCallRecord = null;
		String[] projection = { CallLog.Calls._ID, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_LABEL,
				CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DATE,
				CallLog.Calls.DURATION, CallLog.Calls.NEW,
				CallLog.Calls.NUMBER, CallLog.Calls.TYPE };

		String selection = CallLog.Calls._ID + "=" + id;
		String[] selectionArgs = null;
		cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection,
				selection, selectionArgs, "date DESC");
		if (cursor == null) {
			return null;
		} else {
			if (cursor.getCount() > 0) {

				if (cursor.moveToNext()) {
					mCallRecord = new CallRecord();

					int _id = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls._ID));
					String cachedName = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NAME));
					String cachedNumberType = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
					String cachedNumberLabel = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
					long date = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DATE));
					long duration = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DURATION));
					int isNew = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls.NEW));
					String number = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.NUMBER));
					int type = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls.TYPE));

					if (_id != 0) {
						mCallRecord.set_id(_id);
					}

					if (cachedName != null && cachedName.length() > 0) {
						mCallRecord.setCachedName(cachedName);
					}

					if (cachedNumberType != null && cachedNumberType.length() > 0) {
						mCallRecord.setCachedNumberType(cachedNumberType);
					}

					if (cachedNumberLabel != null
							&& cachedNumberLabel.length() > 0) {
						mCallRecord.setCachedNumberLabel(cachedNumberLabel);
					}

					if (date > 0) {
						mCallRecord.setDate(date);
					}

					if (duration > 0) {
						mCallRecord.setDuration(duration);
					}

					if (isNew != -1) {
						if (isNew == 0) {
							mCallRecord.setNew(false);
						} else if (isNew == 1) {
							mCallRecord.setNew(true);
						}

					}

					if (number != null && number.length() > 0) {
						mCallRecord.setNumber(number);
					}

					if (type != 0) {
						mCallRecord.setType(type);
					}

				}

			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}

		return mCallRecord;
	}

	/**
	 * Finds the newest call whose number ends with the formatted number1 and sets its count from a
	 * second suffix-match query. The max(date) aggregate in the projection makes the query return
	 * a single row.
	 */
	@Override
	public CallRecord findLatestCalllogByNumber(String number1)
			throws Exception {
		CallRecord mCallRecord = null;
		Cursor cursor = null;
		String[] projection = { " max(date) as big_date ", CallLog.Calls._ID,
				CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_LABEL,
				CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DATE,
				CallLog.Calls.DURATION, CallLog.Calls.NEW,
				CallLog.Calls.NUMBER, CallLog.Calls.TYPE };

		String selection = "number like ?";

		String[] selectionArgs = { "%" + PhoneNumberUtil.formatNumber1(number1) };
		cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, projection,
				selection, selectionArgs, "date DESC");
		if (cursor == null) {
			return null;
		} else {
			if (cursor.getCount() > 0) {

				if (cursor.moveToNext()) {
					mCallRecord = new CallRecord();

					int _id2 = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls._ID));
					String cachedName = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NAME));
					String cachedNumberType = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
					String cachedNumberLabel = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
					long date = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DATE));
					// Because of the aggregate, the query yields one row even when nothing
					// matches, and that row's null date reads as 0 through getLong. In that case
					// the cursor is closed and null is returned instead of an empty record.
					if (date <= 0) {
						if (cursor != null) {
							cursor.close();
							cursor = null;
						}
						return null;
					}
					long duration = cursor.getLong(cursor
							.getColumnIndex(CallLog.Calls.DURATION));
					int isNew = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls.NEW));
					String number = cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.NUMBER));
					int type = cursor.getInt(cursor
							.getColumnIndex(CallLog.Calls.TYPE));

					if (_id2 != 0) {
						mCallRecord.set_id(_id2);
					}

					if (cachedName != null && cachedName.length() > 0) {
						mCallRecord.setCachedName(cachedName);
					}

					if (cachedNumberType != null && cachedNumberType.length() > 0) {
						mCallRecord.setCachedNumberType(cachedNumberType);
					}

					if (cachedNumberLabel != null
							&& cachedNumberLabel.length() > 0) {
						mCallRecord.setCachedNumberLabel(cachedNumberLabel);
					}

					if (date > 0) {
						mCallRecord.setDate(date);
					}

					if (duration > 0) {
						mCallRecord.setDuration(duration);
					}

					if (isNew != -1) {
						if (isNew == 0) {
							mCallRecord.setNew(false);
						} else if (isNew == 1) {
							mCallRecord.setNew(true);
						}

					}

					if (number != null && number.length() > 0) {
						mCallRecord.setNumber(number);
					}

					if (type != 0) {
						mCallRecord.setType(type);
					}

					// The count is taken with number1 rather than the stored number, so it uses
					// the same suffix match as the query above. This second query runs while the
					// first cursor is still open, and a count of 0 leaves the record's default
					// count.
					int count = queryCallLogsCountForNumber(number1);
					if (count > 0) {
						mCallRecord.setCount(count);
					}

				}

			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

		}

		return mCallRecord;
	}

	/**
	 * Clears the new flag on every missed call still marked new and returns how many rows were
	 * changed. Those rows move from what queryUnreadNewCallLogsCount(1) counts to what
	 * queryUnreadNewCallLogsCount(0) counts.
	 */
	@Override
	public int updateCallsFlag() {

		StringBuilder where = new StringBuilder(CallLog.Calls.TYPE);
		where.append("=").append(CallLog.Calls.MISSED_TYPE);
		where.append(" AND ").append(CallLog.Calls.NEW).append("=1");
		ContentValues values = new ContentValues(1);
		values.put(CallLog.Calls.NEW, "0");
		return mContentResolver.update(CallLog.Calls.CONTENT_URI, values,
				where.toString(), null);
	}

}
