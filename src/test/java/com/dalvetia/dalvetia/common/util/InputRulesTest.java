/*
 * Checks ValidateUtil's phone and mail checks with cases just inside and just outside each rule,
 * and ArrayUtil.isEmpty's full-page rule.
 */
package com.dalvetia.dalvetia.common.util;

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
	public void loadMoreStaysOnOnlyAfterAFullPage() {
		// With a page size of 20, 19 items count as a short page, so isEmpty is true, as it is for
		// null; adding a twentieth item makes a full page and isEmpty turns false.
		List<String> page = new ArrayList<String>(Collections.nCopies(19, "x"));
		assertTrue(ArrayUtil.isEmpty(null, 20));
		assertTrue(ArrayUtil.isEmpty(page, 20));
		page.add("x");
		assertFalse(ArrayUtil.isEmpty(page, 20));
	}
}
