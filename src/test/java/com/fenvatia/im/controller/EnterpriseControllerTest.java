package com.fenvatia.im.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvatia.im.model.Enterprise.Enterprise;
import com.fenvatia.testsupport.StubServerTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An enterprise registered with the SMS code, then its administrator logging in (RegisterActivity, LoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseControllerTest extends StubServerTest {
	@Test
	public void registersWithTheSmsCodeThenLogsIn() throws Exception {
		EnterpriseController ent = IMManager.getImManager().getEnterpriseController();
		String phone = "139" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);

		assertEquals(1, ent.genrateValidateNum(phone));
		String code = server.lastSmsCode(phone);
		String wrong = code.equals("000000") ? "111111" : "000000";
		assertEquals(-998, ent.enterpriseReg(phone, "pass123", "测试企业", "", phone, wrong));
		assertEquals(1, ent.enterpriseReg(phone, "pass123", "测试企业", "", phone, code));

		// LoginActivity: a phone number names its enterprises; the one found gives the account "phone#ent".
		List<Enterprise> ents = ent.getEnterpriseList(phone);
		assertEquals(1, ents.size());
		assertEquals("测试企业", ents.get(0).getEntName());
		String entPart = ents.get(0).getEntId().substring(ents.get(0).getEntId().indexOf("#"));
		IMManager im = IMManager.getImManager();
		assertTrue(im.login(phone + entPart, "pass123"));
		assertTrue(im.isCreator());
		assertEquals(phone + "#" + phone, ent.getMemberInfo(phone + entPart, "pass123").getEntId());
	}
}
