/*
 * Checks that Resources.getMessage returns the bundle's text for message key 148.
 */
package com.zalmerix.locale;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ResourcesTest {

	@Test
	void messageIsReadFromTheBundle() {
		assertEquals("Write on a closed connection", Resources.getMessage("148"));
	}
}
