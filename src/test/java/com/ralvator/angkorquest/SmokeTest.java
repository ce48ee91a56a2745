package com.ralvator.angkorquest;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Before
	public void fresh() {
		Play.freshProcess();
	}

	@Test
	public void levelSettles() {
		AngkorQuestActivity a = Play.startLevel(1);
		assertEquals(2, Play.game(a).gameState);
	}
}
