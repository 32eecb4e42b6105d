/*
 * Handles each incoming message packet. It drops group chat echoes of the user's own messages,
 * treats normal-type messages as delivery receipts, answers plain chat messages with a receipt,
 * and turns new chat or group chat messages into ImMsg objects that ImMsgReceiver stores and
 * forwards on a separate thread. Receipts link the two devices by packet id: sendReplyMsg echoes
 * the incoming id, and the receiving side passes that id to updateMsgStatus. makeMessageToImMsg
 * decodes the Base64 body and maps each known extension onto the ImMsg. printMessageLog is a
 * static helper that appends timestamped lines to a file.
 */
package com.fenvatia.im.model;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.fenvatia.im.controller.ClusterExtension;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.Image;
import com.fenvatia.im.controller.Video;
import com.fenvatia.im.controller.VideoChatInviteMsg;
import com.fenvatia.im.controller.Voice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 消息接收处理，备份数据和通知到客户端
 * 
 *
 */
public class MessageListener implements PacketListener {
	@Override
	public void processPacket(Packet packet) {
		Message message = (Message) packet;			//忽略自己发出的群聊消息
		if(Message.Type.groupchat == message.getType() && 
				message.getExtensions() != null){
			for(PacketExtension pe : message.getExtensions()){
				if(pe instanceof ChatRoomExtension){
					ChatRoomExtension ce = (ChatRoomExtension) pe;
					// Compares the ChatRoomExtension sender with the recipient's bare JID, which
					// is the To address up to its last slash. For example, To user@host/phone
					// gives user@host, and a matching group chat is skipped. A To with no slash
					// makes lastIndexOf return -1, and subSequence then throws.
					if(ce.getSenderJid().equals(message.getTo().subSequence(0, message.getTo().lastIndexOf("/")))){
						return;
					}
				}
			}
		}
		// A normal-type message is a receipt. Its packet id goes to updateMsgStatus, and nothing
		// else is done with it.
		if (message.getType() == Message.Type.normal) {
			IMManager.getCoreDBProvider().updateMsgStatus(
					message.getPacketID());
		} else {
			if(message.getType() == Message.Type.chat){
				// Room join, delete and rename notices get no receipt. sendReplyMsg skips further
				// extension types itself.
				if (message.getExtension("joinRoom", "im:joinRoom") == null && 
						message.getExtension("deleteRoom", "im:deleteRoom") == null &&
						message.getExtension("updateRoomname", "im:updateRoomname") == null){
					Log.d("sendReplyMsg", "==>yes");
					sendReplyMsg(message);
				}
			}
			// Only chat and group chat messages that msgIsExist does not report are converted.
			// Headline and error types never are.
			if (!IMManager.getCoreDBProvider().msgIsExist(message)
					&& (message.getType() == Message.Type.chat
					|| message.getType() == Message.Type.groupchat)) {
				ImMsg imMsg = makeMessageToImMsg(message);
				if (imMsg != null) {
					// Storing and notifying run on a new thread per message, so this listener
					// returns without waiting for the database.
					new Thread(new ImMsgReceiver(imMsg)).start();
				}
			}
		}
	}
	
	/**
	 * Message实例>>>ImMsg实例 
	 * 
	 * @param message	message
	 * @return	ImMsg
	 */
	private ImMsg makeMessageToImMsg(Message message) {
		// A null body is replaced so the Base64 decode below is never handed null.
		if ((message.getBody() == null) || (message.getBody().equals(""))) {
			message.setBody("");
		}
		ImMsg imMsg = null;
		try {
			if(Message.Type.groupchat == message.getType()){
				imMsg = new ImMsg(message.getPacketID(), "", new String(
						Base64.decode(message.getBody(), Base64.DEFAULT)),
						null, System.currentTimeMillis(), false, 0);
				imMsg.setGroupid(message.getFrom().substring(0, message.getFrom().lastIndexOf("@")));
			}else {
				// For one-to-one chat the sender is the bare From address. For example,
				// user@host/phone gives user@host.
				imMsg = new ImMsg(message.getPacketID(), StringUtils
						.parseBareAddress(message.getFrom()), new String(
						Base64.decode(message.getBody(), Base64.DEFAULT)),
						null, System.currentTimeMillis(), false, 0);
			}
			
			for (PacketExtension pe : message.getExtensions()) {
				if (pe instanceof AttachmentExtension) {
					AttachmentExtension attachment = (AttachmentExtension) pe;
					// Only the first attachment item is used, and remove(0) takes it out of the
					// extension's list. An empty list makes remove(0) throw, and the catch below
					// logs that.
					AttachmentExtensionItem aeItem = attachment
							.getListItems().remove(0);
					if (aeItem != null) {
						// The item's MIME type picks Image, Video or Voice. Any other type adds no
						// attachment, and voice items get no size.
						if (aeItem.getMinetype().equals(Image.mime_type)) {
							Image im = new Image();
							im.setNetBigImage(aeItem.getFilename1());
							im.setSuffix(aeItem.getSuffix());
							im.setBigImageSize(aeItem.getFilesize());
							imMsg.setAttachment(im);
						} else if (aeItem.getMinetype().equals(Video.mime_type)) {
							Video video = new Video();
							video.setNetFile(aeItem.getFilename1());
							video.setSuffix(aeItem.getSuffix());
							video.setSize(aeItem.getFilesize());
							imMsg.setAttachment(video);
						} else if (aeItem.getMinetype().equals(Voice.mime_type)) {
							Voice voice = new Voice();
							voice.setNetFile(aeItem.getFilename1());
							voice.setSuffix(aeItem.getSuffix());
							imMsg.setAttachment(voice);
						}
					}
				} else if (pe instanceof ImageExtension) {
					// Each later extension overwrites the attachment set by an earlier one. When
					// several are present, the last one in the list wins.
					imMsg.setAttachment(((ImageExtension) pe).getImage());
				} else if (pe instanceof VideoExtension) {
					imMsg.setAttachment(((VideoExtension) pe).getVideo());
				} else if (pe instanceof VoiceExtension) {
					imMsg.setAttachment(((VoiceExtension) pe).getVoice());
				} else if (pe instanceof LocationExtension) {
					imMsg.setAttachment(((LocationExtension) pe).getLocation());
				} else if (pe instanceof VcardExtension) {
					imMsg.setAttachment(((VcardExtension) pe).getVcard());
				} else if (pe instanceof VerifyExtension) {
					imMsg.setAttachment((VerifyExtension) pe);
				} else if (ClusterExtension.class.isInstance(pe)) {
					ClusterExtension extension = (ClusterExtension) pe;
					 imMsg.setClusterExtension(extension);
					 imMsg.setGroupid(extension.getClusterId());
				} else if (pe instanceof FileExtension) {
					FileExtension fe = (FileExtension) pe;
					imMsg.setAttachment(fe.getFile());
				} else if (pe instanceof VideoChatExtension) {
					VideoChatExtension ve = (VideoChatExtension) pe;
					VideoChatInviteMsg viv = new VideoChatInviteMsg();
					
					viv.setId(ve.getId());
					viv.setMsg_Type(ve.getType());
					viv.setNickName(ve.getNickName());
					viv.setRoomId(ve.getRoomId());
					viv.setTalktime(ve.getTalktime());
					
					imMsg.setAttachment(viv);
				} else if (pe instanceof ScheduleExtension) {
					ScheduleExtension mScheduleExtension = (ScheduleExtension) pe;
					imMsg.setAttachment(mScheduleExtension.getmSchedule());
				} else if (pe instanceof ApprovalExtension) {
					ApprovalExtension mApprovalExtension = (ApprovalExtension) pe;
					imMsg.setAttachment(mApprovalExtension.getmApproval());
				} else if (pe instanceof AttendanceExtension) {
					AttendanceExtension mAttendanceExtension = (AttendanceExtension) pe;
					imMsg.setAttachment(mAttendanceExtension.getmAttendance());
				}else if (pe instanceof ChatRoomExtension) {
					ChatRoomExtension chatRoomExtension = (ChatRoomExtension) pe;
					imMsg.setChatRoomExtension(chatRoomExtension);
				}else if(pe instanceof JoinRoomExtension){
					// Join notices take their group id from the room name. ImMsgReceiver does not
					// store messages that carry this extension, or the delete or update
					// extensions.
					JoinRoomExtension joinRoomExtension = (JoinRoomExtension) pe;
					imMsg.setJoinRoomExtension(joinRoomExtension);
					imMsg.setGroupid(joinRoomExtension.getRoomName());
				}else if(pe instanceof DeleteRoomExtension){
					DeleteRoomExtension deleteRoomExtension = (DeleteRoomExtension) pe;
					imMsg.setDeleteRoomExtension(deleteRoomExtension);
				}else if(pe instanceof UpdateRoomExtension){
					UpdateRoomExtension updateRoomExtension = (UpdateRoomExtension) pe;
					imMsg.setUpdateRoomExtension(updateRoomExtension);
				}
			}
		} catch (Exception e) {
			Log.e("MessageListener", "makeMessageToImMsg failed, packetID=" + message.getPacketID(), e);
		}
		// Any exception above is logged. The message comes back partly filled, or null if it
		// failed before the ImMsg was built.
		return imMsg;
	}
	
	/**
	 * 判断是否为群组信息变更的消息，是则通知群组控制器
	 * @param message	message
	 * @return	true:是，false:否
	 */
	private boolean isClusterChange(Message message){
		// Looks only at the first ClusterExtension. If its type is neither empty nor "msg", the
		// group controller is told of the change and true is returned. Otherwise the result is
		// false.
		boolean result = false;
		for(PacketExtension pe : message.getExtensions()){
			if(pe instanceof ClusterExtension){
				ClusterExtension e = (ClusterExtension) pe;
				if(!StringUtil.isEmpty(e.getClusterType()) && !"msg".equals(e.getClusterType())){
					IMManager.getImManager().getGroupController().fireGroupInfoChange(e.getClusterId(),e.getClusterType(), e.getContent());
					result = true;
				}
				break;
			}
		}
		return result;
	}
	
	private void sendReplyMsg(Message message){
		// Cluster, chat room and verify messages get no receipt.
		for(PacketExtension pe : message.getExtensions()){
			if(ClusterExtension.class.isInstance(pe) || ChatRoomExtension.class.isInstance(pe) 
					|| VerifyExtension.class.isInstance(pe)){
				return;
			}
		}
		Connection connection = IMManager.getImManager().getConnection();
		// The receipt goes to the sender's bare address as a normal-type message that reuses the
		// incoming packet id. This is the id that processPacket on the other side passes to
		// updateMsgStatus.
		Message msg = new Message(StringUtils
				.parseBareAddress(message.getFrom()));
		msg.setType(org.jivesoftware.smack.packet.Message.Type.normal);
		msg.setPacketID(message.getPacketID());
		connection.sendPacket(msg);
		
	}
	
	/**
	 * Appends one line to messageLog.txt on external storage, creating the file if needed. Each
	 * line is stamped yyyy-MM-dd HH:mm:ss and ends with CRLF. Errors are printed and swallowed,
	 * and the stream is closed in finally.
	 */
	public static void printMessageLog(String message) {
		String fileName = Environment
				.getExternalStorageDirectory().getPath()
				+ "/messageLog.txt";
		FileOutputStream fos = null;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			File f = new File(fileName);
			if (!f.exists()) {
				f.createNewFile();
			}
			fos = new FileOutputStream(f, true);
			String comment = dateFormat.format(new Date()) + " " + message
					+ "\r\n";
			// getBytes uses the platform default charset.
			fos.write(comment.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
