package com.fenvatia.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;

import java.util.Collections;
import java.util.Random;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/**
 * A test against the stub servers: they are started once per test JVM, the app is pointed at them
 * before each test and logged out after it. Accounts on them are made the way the app makes them.
 */
public abstract class StubServerTest {
	private static final Random RANDOM = new Random();

	protected StubServer server;

	@Before
	public void startStubServers() throws Exception {
		server = StubServers.start();
	}

	@After
	public void logOutOfStubServers() {
		IMManager.getImManager().loginOut();
	}

	/** A new mobile number: 13 and nine digits. */
	protected static String newPhone() {
		return "13" + String.format("%09d", RANDOM.nextInt(1000000000));
	}

	/** Registers an enterprise whose administrator is phone#phone, with the SMS code the stub sent. */
	protected void registerEnt(String phone, String password, String name) {
		registerEnt(server, phone, password, name);
	}

	/** The same on the server given, which the app's server setting names. */
	protected static void registerEnt(StubServer at, String phone, String password, String name) {
		EnterpriseController ec = EnterpriseController.getInstance();
		assertEquals(1, ec.genrateValidateNum(phone));
		assertEquals(1, ec.enterpriseReg(phone, password, name, "", phone, at.lastSmsCode(phone)));
	}

	/** Registers an enterprise (password secret1) and binds its administrator to the namecard account "card" + phone. */
	protected void registerEntWithCard(String phone, String name) {
		registerEnt(phone, "secret1", name);
		bind(phone + "#" + phone, "secret1", "card" + phone);
	}

	/** Binds the enterprise account to a new namecard account card (password cardpw). */
	protected void bind(String entId, String password, String card) {
		server.addNamecardAccount(card, "cardpw");
		assertEquals(1, EnterpriseController.getInstance().bindAipim(entId, password, card, "cardpw"));
	}

	/** The administrator of enterprise ent logs in and adds the member user#ent, then logs out. */
	protected static void addMember(String ent, String entPassword, String user, String password, String nick,
			String email) throws Exception {
		assertTrue(IMManager.getImManager().login(ent + "#" + ent, entPassword));
		addStaff(ent, entPassword, user, password, nick, email);
		IMManager.getImManager().loginOut();
	}

	/** Adds the member user#ent to enterprise ent with its administrator's password. */
	protected static void addStaff(String ent, String entPassword, String user, String password, String nick,
			String email) {
		EnterpriseStaff member = new EnterpriseStaff();
		member.setUserId(user);
		member.setPassWord(password);
		member.setNickName(nick);
		member.setEMail(email);
		assertEquals(1, EnterpriseController.getInstance()
				.enterpriseAddList(ent + "#" + ent, entPassword, Collections.singletonList(member)).getSuccesscount());
	}
}
