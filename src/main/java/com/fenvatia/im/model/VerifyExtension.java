package com.fenvatia.im.model;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A "verify" element in namespace "message:verify". The VERIFY_TYPE_ constants are the type values
 * defined here.
 */
public class VerifyExtension implements PacketExtension {
	
	public static String VERIFY_TYPE_REJECT = "reject";
	public static String VERIFY_TYPE_AGREE = "agree";
	public static String VERIFY_TYPE_ASK = "ask";
	
	/**
	 * 对方ID
	 */
	private String id = "";
	
	/**
	 * 验证信息
	 */
	private String verifyInfomation = "";
	
	/**
	 * 对方头像
	 */
	private String photo = "";
	
	/**
	 * 对方昵称
	 */
	private String nickname = "";
	
	/**
	 * 消息类型
	 */
	private String type = "";
	
	
	
	public VerifyExtension() {
		super();
	}

	/**
	 * The parameter order differs from the field order: information, nickname, photo, id, type.
	 */
	public VerifyExtension(String verifyInfomation,String nickname,String photo,String id,String type){
		this.verifyInfomation = verifyInfomation;
		this.nickname = nickname;
		this.photo = photo;
		this.id = id;
		this.type = type;
		
	}
	
	

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getVerifyInfomation() {
		return verifyInfomation;
	}

	public void setVerifyInfomation(String verifyInfomation) {
		this.verifyInfomation = verifyInfomation;
	}

	@Override
	public String getElementName() {
		return "verify";
	}

	@Override
	public String getNamespace() {
		return "message:verify";
	}

	/**
	 * &lt;verify xmlns="message:verify" id='' nickname='' photo='' verifyInfomation='' type='' /&gt;
	 */
	@Override
	public String toXML() {
		// Only nickname, photo and verifyInfomation are XML-escaped. id and type go in raw between
		// single quotes, so they must not contain a quote, '<' or '&'. A null raw field is written
		// as the text "null". Attribute names must match the ones VerifyProvider reads.
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\"");
		buf.append(" ");
		buf.append("id='");
		buf.append(id);
		buf.append("' ");
		buf.append(" ");
		buf.append("nickname='");
		buf.append(StringUtils.escapeForXML(nickname));
		buf.append("' ");
		buf.append(" ");
		buf.append("photo='");
		buf.append(StringUtils.escapeForXML(photo));
		buf.append("' ");
		buf.append(" ");
		buf.append("verifyInfomation='");
		buf.append(StringUtils.escapeForXML(verifyInfomation));
		buf.append("' ");
		buf.append(" ");
		buf.append("type='");
		buf.append(type);
		buf.append("' ");
		buf.append(" ");
		buf.append("/").append(">");
		return buf.toString();
	}
}
