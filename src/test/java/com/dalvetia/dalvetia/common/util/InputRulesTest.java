package com.dalvetia.dalvetia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules the login, register and list screens rest on. */
public class InputRulesTest {

	@Test
	public void registerAndLoginAcceptOnlyMobileNumbersAndMailAddresses() {
		assertTrue(ValidateUtil.isMobileNO("13800000000"));
		assertFalse(ValidateUtil.isMobileNO("1380000000"));
		assertFalse(ValidateUtil.isMobileNO("23800000000"));
		assertFalse(ValidateUtil.isMobileNO("1380000000a"));
		assertTrue(ValidateUtil.checkEmail("demo@dalvetia.example"));
		assertFalse(ValidateUtil.checkEmail("demo@dalvetia"));
		assertFalse(ValidateUtil.checkEmail("demo.dalvetia.example"));
	}

	@Test
	public void loginSendsTheSha1HexOfThePassword() {
		assertEquals("7c4a8d09ca3762af61e59520943dc26494f8941b", SHA1Util.encode("123456"));
	}

	@Test
	public void loadMoreStaysOnOnlyAfterAFullPage() {
		List<String> page = new ArrayList<String>(Collections.nCopies(19, "x"));
		assertTrue(ArrayUtil.isEmpty(null, 20));
		assertTrue(ArrayUtil.isEmpty(page, 20));
		page.add("x");
		assertFalse(ArrayUtil.isEmpty(page, 20));
	}

	@Test
	public void aPostedCommentReadsBackAsTyped() {
		String typed = "空气不错 ok!";
		String sent = StringUtil.toEncodedUnicode(typed, false);
		assertFalse(sent.contains("空"));
		assertEquals(typed, StringUtil.decode1(sent));
	}
}
