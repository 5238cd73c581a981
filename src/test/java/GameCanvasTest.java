/*
 * Drives the MIDlet in the headless emulator through Host and checks the main canvas: it survives
 * pause and resume, the menu keys open each ranking screen and the right soft key returns, a tap
 * on the upload button uploads, and the exit item ends the MIDlet, after which Host.start brings
 * up a fresh one for later tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameCanvasTest {
	@Test
	public void startShowsTheCanvasAndResumeShowsItAgain() throws Exception {
		Host.start();
		GameCanvas canvas = Normal.mainScreen;
		assertTrue(canvas.isShown());
		// The 320 comes from the 240 by 320 device that Host asks for, with the canvas in
		// full-screen mode.
		assertEquals(320, canvas.getHeight());
		Normal.instance.pauseApp();
		Normal.instance.startApp();
		// Resuming must keep the same canvas rather than build a new one.
		assertSame(canvas, Normal.mainScreen);
		Host.waitFor(() -> canvas.isShown());
	}

	@Test
	public void menuKeysOpenEachRankingScreenAndTheRightSoftKeyComesBack() throws Exception {
		Host.start();
		Normal.mainScreen.menuIndex = 0;
		Host.key(-1); // UP game action wraps to 退出
		assertEquals(4, Normal.mainScreen.menuIndex);
		// Two DOWN presses wrap 4 to 0 and then move on to 1.
		Host.key(-2);
		Host.key(-2);
		assertEquals(1, Normal.mainScreen.menuIndex);

		byte[] states = { ScoreRankScreen.STATE_RANKING, ScoreRankScreen.STATE_UPLOAD, ScoreRankScreen.STATE_UPLOAD };
		for (int item = 0; item < 3; item++) {
			Normal.mainScreen.menuIndex = item;
			Host.key(item == 0 ? -6 : Canvas.KEY_NUM5);
			assertEquals(1, GameCanvas.nextScreen);
			assertTrue(GameCanvas.clickLocked);
			// The first frame painted by the ranking screen; its state, screenId and inputMode are
			// checked only after it.
			Host.key(0);
			assertEquals(states[item], ScoreRankScreen.screenState);
			assertEquals(item == 0 ? 23 : 24, GameCanvas.screenId);
			assertEquals(item == 2 ? 1 : 0, ScoreRankScreen.inputMode);
			Host.key(-7);
			assertEquals(0, GameCanvas.nextScreen);
			assertEquals(0, GameCanvas.screenId);
			assertFalse(GameCanvas.clickLocked);
		}
	}

	@Test
	public void aTapOnTheUploadButtonUploadsAndElsewhereDoesNothing() throws Exception {
		Host.open(1);
		Host.key(0);
		ScoreRankScreen.storeName = "tap";
		ScoreRankScreen.userName = "tapper";
		Normal.mainScreen.pointerPressed(120, 160);
		// Both taps fall outside the button's bounds, so the state stays at upload.
		Normal.mainScreen.pointerPressed(200, 315);
		assertEquals(ScoreRankScreen.STATE_UPLOAD, ScoreRankScreen.screenState);
		Normal.mainScreen.pointerPressed(8, 315);
		Host.waitFor(() -> ScoreRankScreen.screenState == ScoreRankScreen.STATE_RANKING_ALL);
		assertEquals("tapper", ((String[]) ScoreRankScreen.rankRows.elementAt(0))[1]);
		Host.key(-7);
	}

	@Test
	public void theExitItemEndsTheMidlet() throws Exception {
		Host.start();
		Normal midlet = Normal.instance;
		Normal.mainScreen.menuIndex = 4;
		Normal.mainScreen.keyPressed(Canvas.KEY_NUM5); // no serviceRepaints: the host stops painting
		Host.waitFor(() -> Normal.instance == null);
		Host.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null); // the host has ended it
		// Host.start finds no instance and starts a new MIDlet, so later tests find one running.
		Host.start();
	}
}
