/*
 * Drives the EnterpriseController singleton against the stub IM server. It checks both the values
 * returned and the error code the controller keeps after each call. Enterprises are registered and
 * joined with the base class's helpers. Ids take the form member#owner, so an enterprise's creator
 * is phone#phone.
 */
package com.fenvatia.imdemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.Enterprise.Enterprise;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.testsupport.StubServerTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the account screens rest on, through EnterpriseController as the screens call it,
 * against the stub IM server: registration's result codes, the enterprise list a phone logs in
 * with, binding a namecard account, finding a password, and who counts as the enterprise's creator.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends StubServerTest {
	/**
	 * The shared controller. getErrorCode reflects its most recent call, so each check reads it
	 * right after the call it concerns.
	 */
	private EnterpriseController ec;

	@Before
	public void setUp() throws Exception {
		ec = EnterpriseController.getInstance();
	}

	@Test
	public void registrationCodes() {
		String phone = newPhone();
		assertEquals(EnterpriseController.ENT_ID_MUST_BE_PHONE, ec.genrateValidateNum("12345"));
		// Registering before any code was asked for is refused with -997.
		assertEquals("no code sent yet", -997, ec.enterpriseReg(phone, "secret1", "名", "", phone, "123456"));
		assertEquals(1, ec.genrateValidateNum(phone));
		String code = server.lastSmsCode(phone);
		// The wrong code is chosen to differ from the one the server sent: "111111" if that was
		// "000000", else "000000".
		assertEquals("a wrong code", -998,
				ec.enterpriseReg(phone, "secret1", "名", "", phone, code.equals("000000") ? "111111" : "000000"));
		assertEquals(1, ec.enterpriseReg(phone, "secret1", "名", "", phone, code));
		// A successful registration consumes the code. Using it again gets -997, as if none had
		// been sent.
		assertEquals("a code serves once", -997, ec.enterpriseReg(phone, "secret1", "名", "", phone, code));
		// Asks for a new code, so the next refusal, 2, comes from the phone being taken and not
		// from the code.
		assertEquals(1, ec.genrateValidateNum(phone));
		code = server.lastSmsCode(phone);
		assertEquals("already registered", 2, ec.enterpriseReg(phone, "secret1", "名", "", phone, code));
		// checked before anything is sent
		assertEquals(3, ec.enterpriseReg(phone + "#1", "secret1", "名", "", phone, code));
		assertEquals(EnterpriseController.ENT_ID_MUST_BE_PHONE, ec.enterpriseReg("12345", "secret1", "名", "", "12345", code));
		// An empty password gives -1106.
		assertEquals(-1106, ec.enterpriseReg(phone, "", "名", "", phone, code));
	}

	@Test
	public void enterpriseListOfAPhone() throws Exception {
		String phone = newPhone(), other = newPhone();
		// A phone with no enterprise gets an empty list, not null, and the reason is left in the
		// error code.
		assertTrue(ec.getEnterpriseList(phone).isEmpty());
		assertEquals("unknown phone", EnterpriseController.ENT_NO_ENT_ACCOUNT, ec.getErrorCode());

		registerEnt(phone, "secret1", "甲公司");
		registerEnt(other, "secret2", "乙公司");
		// phone joins other's enterprise as a member, so it now belongs to its own enterprise and
		// to other's.
		addMember(other, "secret2", phone, "secret1", "成员", "");
		List<Enterprise> ents = ec.getEnterpriseList(phone);
		List<String> ids = new ArrayList<>(), names = new ArrayList<>();
		for (Enterprise e : ents) {
			ids.add(e.getEntId());
			names.add(e.getEntName());
		}
		// Ids are member#owner, and here the phone's own enterprise comes first.
		assertEquals(Arrays.asList(phone + "#" + phone, phone + "#" + other), ids);
		assertEquals(Arrays.asList("甲公司", "乙公司"), names);

		// An empty phone also yields an empty list, with -1106 as the error code.
		assertTrue(ec.getEnterpriseList("").isEmpty());
		assertEquals(-1106, ec.getErrorCode());
	}

	@Test
	public void bindingANamecardAccount() {
		// The creator's enterprise id is the phone twice, joined by #.
		String phone = newPhone(), other = newPhone(), ent = phone + "#" + phone;
		String card = "card" + phone, spare = "spare" + phone;
		registerEnt(phone, "secret1", "丙公司");
		registerEnt(other, "secret2", "丁公司");
		server.addNamecardAccount(card, "cardpw");
		server.addNamecardAccount(spare, "sparepw");

		assertEquals("no such namecard account", -1109, ec.bindAipim(ent, "secret1", "nobody" + phone, "x"));
		assertEquals("namecard password", -100, ec.bindAipim(ent, "secret1", card, "wrong"));
		// Before binding, bindCheck returns null and leaves -11.
		assertNull(ec.bindCheck(ent, "secret1"));
		assertEquals("not bound yet", -11, ec.getErrorCode());
		assertEquals(1, ec.bindAipim(ent, "secret1", card, "cardpw"));
		// Once a namecard account is bound to one enterprise, binding it to another is refused
		// with -9.
		assertEquals("bound to another account", -9, ec.bindAipim(other + "#" + other, "secret2", card, "cardpw"));

		// Logging in with the namecard account returns the staff it is bound to, including that
		// staff's enterprise password.
		EnterpriseStaff staff = ec.bindAipimLogin(card, "cardpw");
		assertEquals(ent, staff.getEntId());
		assertEquals(phone, staff.getUserId());
		assertEquals("secret1", staff.getPassWord());
		// A namecard account that exists but is bound to no one gives null and -11.
		assertNull(ec.bindAipimLogin(spare, "sparepw"));
		assertEquals(-11, ec.getErrorCode());

		assertTrue(ec.removeBind(ent, "secret1"));
		// After removeBind, the namecard login returns null again.
		assertNull(ec.bindAipimLogin(card, "cardpw"));
	}

	@Test
	public void findingAPassword() throws Exception {
		String admin = newPhone(), other = newPhone(), phone = newPhone();
		registerEnt(admin, "secret1", "戊公司");
		registerEnt(other, "secret2", "己公司");
		// The same phone joins two enterprises, with a different password and mail address in
		// each.
		addMember(admin, "secret1", phone, "mine12", "成员", "a@corp.example");
		addMember(other, "secret2", phone, "mine34", "成员", "b@corp.example");

		// Given a bare phone that is in two enterprises, the call returns both and sets
		// ENT_MORE_ACCOUNT. The second entry carries other's mail address.
		List<Enterprise> ents = ec.entFindPWD(phone);
		assertEquals("in several enterprises", EnterpriseController.ENT_MORE_ACCOUNT, ec.getErrorCode());
		assertEquals(2, ents.size());
		assertEquals(phone + "#" + other, ents.get(1).getEntId());
		assertEquals("b@corp.example", ents.get(1).getEmail());

		// With the full member#owner id the choice is made: code 1 and one entry. Only that
		// enterprise's password, mine34, is mailed, to that enterprise's address.
		ents = ec.entFindPWD(phone + "#" + other);
		assertEquals(1, ec.getErrorCode());
		assertEquals(1, ents.size());
		assertEquals("mine34", server.lastSent("b@corp.example"));

		ec.entFindPWD(admin);
		assertEquals("registered without a mail address", EnterpriseController.ENT_EMAIL_NULL, ec.getErrorCode());
		// A phone the server has never seen gives ENT_ACCOUNT_ERR.
		ec.entFindPWD(newPhone());
		assertEquals(EnterpriseController.ENT_ACCOUNT_ERR, ec.getErrorCode());
	}

	@Test
	public void creatorIsPhoneHashPhone() throws Exception {
		String admin = newPhone(), phone = newPhone();
		registerEnt(admin, "secret1", "庚公司");
		addMember(admin, "secret1", phone, "mine12", "成员", "");

		// A member logged in as phone#admin is not the creator.
		assertTrue(IMManager.getImManager().login(phone + "#" + admin, "mine12"));
		assertFalse(IMManager.getImManager().isCreator());

		// isManager reads mySelf's enterprise id. The owner's id still counts with the domain
		// appended; a member's id does not.
		IMApplication.mySelf.setEntId(admin + "#" + admin + "@" + IMManager.domain);
		assertTrue(IMApplication.isManager());
		IMApplication.mySelf.setEntId(phone + "#" + admin);
		assertFalse(IMApplication.isManager());
	}
}
