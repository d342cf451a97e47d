/*
 * Checks that a fresh start leaves the update dialog showing.
 */
package com.obbenex.warcraft;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameRun {
	@Test
	public void startShowsUpdateDialog() {
		assertTrue(start().isShowing());
	}
}
