/*
 * Mutable record pairing a local id with a server id and a last-modify time; SrvDocSyncAPI fills
 * these public string fields and passes them between sync steps.
 */
package com.fenvatia.aipim.d.sync;

/**
 * 同步时一条记录的本地 id（cid）与服务器 id（sid）的对应，以及服务器记下的最后修改时间（毫秒）
 */
public class DMapping {
	public String cid;
	public String sid;
	public String lastmodifytime;

	public DMapping() {
	}

	public DMapping(String cid, String sid, String lastmodifytime) {
		this.cid = cid;
		this.sid = sid;
		this.lastmodifytime = lastmodifytime;
	}
}
