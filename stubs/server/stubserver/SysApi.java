/*
 * Stand-in for the system actions (sys.version, sys.feedback) of the maker's HTTP XML API.
 */
package stubserver;

import static stubserver.HttpApi.code;
import static stubserver.HttpApi.ok;
import static stubserver.HttpApi.tag;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the system actions of the maker's HTTP XML API, on the state of StubServer:
 *
 * <pre>
 * sys.version   the latest release of the app: versionCode, versionName, url (a path on this
 *               server, where the package is served), description
 * sys.feedback  entid, content: a user's feedback, kept in order (empty content -2)
 * </pre>
 *
 * The server starts with release 1 ("1.0", no package), the first; publish() puts out a newer one.
 */
public final class SysApi {
	private static final Map<StubServer, SysApi> APIS = new IdentityHashMap<>();

	/** Guarded by srv, as every action runs under its lock. */
	private int versionCode = 1;
	private String versionName = "1.0", url = "", description = "";
	/** (entid, content) in the order received */
	private final List<String[]> feedback = new ArrayList<>();

	private SysApi() {
	}

	static void register(StubServer srv) {
		SysApi api = new SysApi();
		synchronized (APIS) {
			APIS.put(srv, api);
		}
		srv.http.on("sys.version", r -> ok(tag("versionCode", api.versionCode) + tag("versionName", api.versionName)
				+ tag("url", api.url) + tag("description", api.description)));
		srv.http.on("sys.feedback", r -> {
			if (r.p("content").isEmpty())
				return code(-2);
			api.feedback.add(new String[] { r.p("entid"), r.p("content") });
			return ok();
		});
	}

	private static SysApi of(StubServer srv) {
		synchronized (APIS) {
			return APIS.get(srv);
		}
	}

	/** Puts out a release; its package is served from this server at the url sys.version gives. */
	public static void publish(StubServer srv, int versionCode, String versionName, byte[] apk, String description) {
		SysApi api = of(srv);
		String path = srv.storeFile(apk);
		synchronized (srv) {
			api.versionCode = versionCode;
			api.versionName = versionName;
			api.url = path;
			api.description = description;
		}
	}

	/** The feedback received so far, each as (entid, content). */
	public static List<String[]> feedback(StubServer srv) {
		SysApi api = of(srv);
		synchronized (srv) {
			return new ArrayList<>(api.feedback);
		}
	}
}
