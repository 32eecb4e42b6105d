/*
 * Process-wide entry point for the XMPP session: one eagerly created instance holds the server
 * address, the open connection and the controllers built on it. login opens a fresh connection,
 * registers the packet extension parsers and the message, presence, connection and roster
 * listeners, then authenticates, and records an error code when that fails. setHost and setPort
 * take effect only at the next login, and setHost also clears or rebuilds the controllers and URLs
 * that embed the host. The local store sits in a separate static slot that defaults to
 * CoreDBProvider.
 */
package com.fenvatia.im.controller;

import com.fenvatia.im.model.ApprovalExtensionProvider;
import com.fenvatia.im.model.AttachmentProvider;
import com.fenvatia.im.model.AttendanceExtensionProvider;
import com.fenvatia.im.model.ChatRoomProvider;
import com.fenvatia.im.model.ClusterProvider;
import com.fenvatia.im.model.ConnectionListenProcessor;
import com.fenvatia.im.model.DeleteRoomProvider;
import com.fenvatia.im.model.FileExtensionProvider;
import com.fenvatia.im.model.ImageExtensionProvider;
import com.fenvatia.im.model.JoinRoomProvider;
import com.fenvatia.im.model.LocationExtensionProvider;
import com.fenvatia.im.model.MessageListener;
import com.fenvatia.im.model.PresenceListener;
import com.fenvatia.im.model.RosterListenProcessor;
import com.fenvatia.im.model.ScheduleExtensionProvider;
import com.fenvatia.im.model.UpdateRoomProvider;
import com.fenvatia.im.model.VcardExtensionProvider;
import com.fenvatia.im.model.VerifyProvider;
import com.fenvatia.im.model.VideoChatProvider;
import com.fenvatia.im.model.VideoExtensionProvider;
import com.fenvatia.im.model.VoiceExtensionProvider;

import com.fenvatia.imdemo.controller.approve.ApproveController;
import com.fenvatia.imdemo.controller.common.CommonManager;
import com.fenvatia.imdemo.controller.consumer.Controller;
import com.fenvatia.imdemo.database.CoreDBProvider;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * IM 总管理类：服务器设置、登录登出，以及各控制类的入口
 */
public class IMManager {
	/**
	 * 服务器 HTTP 接口端口
	 */
	public static int tomcat_port = 8080;
	/**
	 * XMPP 域名
	 */
	public static String domain = "im.example";
	/**
	 * 账号中用户名与企业号之间的分隔符，注册的企业号里不能有
	 */
	public static String LIMIT_CHAR = "#";

	/**
	 * Created at class load, so getImManager never returns null.
	 */
	private static IMManager imManager = new IMManager();
	private static ICoreDBProvider coreDBProvider;

	private String host = "127.0.0.1";
	/**
	 * 5222 is the standard XMPP client port.
	 */
	private int port = 5222;
	/**
	 * Set only after a successful login; loginOut leaves it unchanged.
	 */
	private String user;// 登录用户名
	/**
	 * 0 after a successful login; 401 for rejected credentials, otherwise the XMPPError code, and
	 * it stays 0 when the exception carries neither.
	 */
	private int errCode;
	private XMPPConnection connection;
	/**
	 * One processor for the manager's lifetime, added to each new connection, so close listeners
	 * registered once hear every session.
	 */
	private ConnectionListenProcessor connectionListenProcessor = new ConnectionListenProcessor();
	/**
	 * Its friendListeners list is handed to a new roster listener on every login.
	 */
	private FriendController friendController = new FriendController();
	private PersonalController personalController = new PersonalController();
	/**
	 * Built lazily by its getter and set back to null by setHost.
	 */
	private ChatRoomController chatRoomController;
	private GroupController groupController;

	private IMManager() {
	}

	public static IMManager getImManager() {
		return imManager;
	}

	/**
	 * 未设置时默认用应用的本地数据库 CoreDBProvider
	 */
	public static ICoreDBProvider getCoreDBProvider() {
		if (coreDBProvider == null) {
			coreDBProvider = CoreDBProvider.getInstance();
		}
		return coreDBProvider;
	}

	/**
	 * Passing null makes the next getCoreDBProvider fall back to CoreDBProvider again.
	 */
	public static void setCoreDBProvider(ICoreDBProvider provider) {
		coreDBProvider = provider;
	}

	/**
	 * 登录
	 * @param user 用户名（不带域名）
	 * @param pwd 密码
	 * @return 是否成功；失败时 getErrCode() 为 401 表示用户名或密码错误
	 */
	public boolean login(String user, String pwd) throws IMException {
		// Cleared first so a success never reports the previous attempt's error.
		errCode = 0;
		// 重连时旧连接可能还在：先断开，免得服务器把它当作在别处登录
		loginOut();
		try {
			// Opens the socket to host:port while using domain as the XMPP service name, so host
			// may be a bare IP, as the default is.
			ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
			// 服务器提供 TLS 时就加密连接，密码和消息不以明文传输
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
			// 登录不发上线状态：服务器一收到它就送来等待中的消息，CoreService 在它的消息监听已在、账号已记下后才上线
			config.setSendPresence(false);
			connection = new XMPPConnection(config);
			connection.connect();
			// ProviderManager is shared by the whole process, so registering again on each login
			// replaces entries under the same element and namespace keys.
			addProviders();
			// Listeners are attached before login, so packets that arrive right after
			// authentication reach them.
			connection.addPacketListener(new MessageListener(), new PacketTypeFilter(Message.class));
			connection.addPacketListener(new PresenceListener(), new PacketTypeFilter(Presence.class));
			connection.addConnectionListener(connectionListenProcessor);
			getChatController().setConnection(connection);
			connection.login(user, pwd, "Smack");
			// Added after login; roster changes are reported to friendController's listeners.
			connection.getRoster().addRosterListener(new RosterListenProcessor(friendController.friendListeners));
			this.user = user;
			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
			// An XMPPError code takes precedence; otherwise only a message containing
			// "not-authorized" sets 401, and String.valueOf turns a null message into "null", so
			// contains cannot throw.
			if (e.getXMPPError() != null) {
				errCode = e.getXMPPError().getCode();
			} else if (String.valueOf(e.getMessage()).contains("not-authorized")) {
				// SASL 认证失败没有 XMPPError，按 401 处理
				errCode = 401;
			}
			// Drops the half-built connection, so getConnection returns null after a failed login.
			loginOut();
			return false;
		}
	}

	/**
	 * 断开连接
	 */
	public void loginOut() {
		// With no connection this does nothing, so it may be called repeatedly or before any
		// login.
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * 修改当前用户的密码
	 */
	public boolean changePassword(String pwd) throws IMException {
		// Returns false without contacting the server when logged out or not yet authenticated.
		if (connection == null || !connection.isAuthenticated()) {
			return false;
		}
		try {
			connection.getAccountManager().changePassword(pwd);
			return true;
		} catch (XMPPException e) {
			throw new IMException(e.getMessage());
		}
	}

	/**
	 * 当前用户是否企业创建者：创建者的账号为"手机号#手机号"
	 */
	public boolean isCreator() {
		if (user == null) {
			return false;
		}
		// split reads the flag as a regular expression and drops trailing empty parts: two equal
		// parts joined by one flag give true, while different parts, no flag, a second flag or a
		// name ending in the flag give false.
		String[] parts = user.split(EnterpriseController.ENT_ID_BREAK_FLAG);
		return parts.length == 2 && parts[0].equals(parts[1]);
	}

	/**
	 * 把 im.model 中的扩展解析器按其元素名和命名空间注册
	 */
	private void addProviders() {
		// Each provider parses incoming extensions whose element name and namespace both match its
		// entry.
		ProviderManager pm = ProviderManager.getInstance();
		pm.addExtensionProvider("image", "message:image", new ImageExtensionProvider());
		pm.addExtensionProvider("video", "message:video", new VideoExtensionProvider());
		pm.addExtensionProvider("voice", "message:voice", new VoiceExtensionProvider());
		pm.addExtensionProvider("location", "message:location", new LocationExtensionProvider());
		pm.addExtensionProvider("vcard", "message:vcard", new VcardExtensionProvider());
		pm.addExtensionProvider("file", "message:file", new FileExtensionProvider());
		pm.addExtensionProvider("attachment", "message:attachment", new AttachmentProvider());
		pm.addExtensionProvider("verify", "message:verify", new VerifyProvider());
		pm.addExtensionProvider("videochat", "message:videochat", new VideoChatProvider());
		pm.addExtensionProvider("schedule", "message:schedule", new ScheduleExtensionProvider());
		pm.addExtensionProvider("approval", "message:approval", new ApprovalExtensionProvider());
		pm.addExtensionProvider("attendance", "message:attendance", new AttendanceExtensionProvider());
		// Group notices use their own namespace instead of the "message:" ones above.
		pm.addExtensionProvider("cluster", "cc:im:cluster", new ClusterProvider());
		pm.addExtensionProvider("chatRoom", "im:chatRoom", new ChatRoomProvider());
		pm.addExtensionProvider("joinRoom", "im:joinRoom", new JoinRoomProvider());
		pm.addExtensionProvider("deleteRoom", "im:deleteRoom", new DeleteRoomProvider());
		pm.addExtensionProvider("updateRoomname", "im:updateRoomname", new UpdateRoomProvider());
	}

	/**
	 * 添加连接关闭监听器，每次登录的新连接都会通知它
	 */
	public void addConnectionCloseListener(ConnectionCloseListener closeListener) {
		connectionListenProcessor.addConnectionCloseListener(closeListener);
	}

	public int getErrCode() {
		return errCode;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
		// HTTP 接口地址在控制类创建时确定，服务器变了就重建或重取
		chatRoomController = null;
		groupController = null;
		EnterpriseController.instance = null;
		CommonManager.mCommonManager = null;
		Controller.URL = Controller.getServerUrl();
		ApproveController.getInstance().FILE_SERVER_URL = "http://" + host + ":" + tomcat_port + "/approvefile/";
	}

	public void setPort(int port) {
		// Read by login, so it applies from the next connection.
		this.port = port;
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * The same object as getConnection, typed as XMPPConnection; null when logged out.
	 */
	public XMPPConnection getXMPPConnection() {
		return connection;
	}

	public ChatController getChatController() {
		return ChatController.getChatController();
	}

	public EnterpriseController getEnterpriseController() {
		return EnterpriseController.getInstance();
	}

	public ChatRoomController getChatRoomController() {
		if (chatRoomController == null) {
			chatRoomController = new ChatRoomController();
		}
		return chatRoomController;
	}

	public GroupController getGroupController() {
		if (groupController == null) {
			groupController = new GroupController();
		}
		return groupController;
	}

	public FriendController getFriendController() {
		return friendController;
	}

	public PersonalController getPersonalController() {
		return personalController;
	}

	public FileController getFileController() {
		// A new instance on each call, configured from the current host and tomcat_port, so it
		// follows setHost.
		FileController fileController = new FileController();
		fileController.setServer(host);
		fileController.setPort(tomcat_port);
		return fileController;
	}
}
