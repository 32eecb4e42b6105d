/*
 * Contract for reading and deleting the device's call log as CallRecord objects: counts, full and
 * per-number lists, lookups by id or the latest call for a number, deletes by all, number, id or
 * id list, and a flag update. Four methods declare Exception, so callers must catch it.
 */
package com.fenvatia.im.controller.callrecord;

import java.util.List;

/**
 * 系统通话记录的查询和删除
 */
public interface ICallRecordProvider {

	public int queryCallLogsCountForNumber(String callNumber) throws Exception;

	public int queryAllCallLogsCount();

	public int queryUnreadNewCallLogsCount(int type);

	public List<CallRecord> queryAllCallLogs();

	public List<CallRecord> queryAllCallList();

	public List<CallRecord> queryCallLogsByNumber(String callNumber);

	public boolean deleteAllCallLogs();

	public boolean deleteCallLogByNumber(String callNumber);

	public boolean deleteCallLogById(int callLogId);

	public boolean deleteCallLogByArrayId(List<Integer> listId) throws Exception;

	public List<String> queryAllCallLogsForId() throws Exception;

	public CallRecord findCallRecordById(int callLogId);

	public CallRecord findLatestCalllogByNumber(String number) throws Exception;

	public int updateCallsFlag();
}
