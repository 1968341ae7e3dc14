/*
 * Drives the real MIDlet as the phone does: MicroEmulator starts it headless with an in-memory
 * record store, and the tests press device key codes on the GameScreen it shows. One emulator and
 * one MIDlet serve every test, so they run in name order and the exit test comes last.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenTest {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static Midlet midlet;
	static GameScreen game;
	static Image screen;

	@BeforeClass
	public static void startPhone() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Midlet" });
		midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
		game = (GameScreen) Display.getDisplay(midlet).getCurrent();
		screen = Image.createImage(176, 208);
	}

	@Before
	public void backToMenu() {
		game.sceneId = BaseCanvas.SCENE_MENU;
		game.menuIndex = 0;
		game.level = 1;
	}

	/** Presses the keys, paints the screen as the phone would, and returns the scene shown. */
	static int press(int... keys) {
		for (int key : keys) {
			game.keyPressed(key);
		}
		game.paint(screen.getGraphics());
		return game.sceneId;
	}

	/** Plays the selected level for the given seconds and moves, and ends it. */
	static void playFor(int seconds, int moves) {
		assertEquals(BaseCanvas.SCENE_PLAY, press(FIRE));
		for (int i = 0; i < moves; i++) {
			press(i % 2 == 0 ? UP : RIGHT);
		}
		game.startTime -= seconds * 1000L + 500;
		assertEquals(BaseCanvas.SCENE_OVER, press(FIRE));
		assertEquals(BaseCanvas.SCENE_SELECT, press(SOFT_RIGHT));
	}

	@Test
	public void job1StartShowsMenuWithImageMusicAndEmptyRecords() throws Exception {
		assertEquals(BaseCanvas.SCENE_MENU, press());
		assertEquals(1, game.loadedImages);
		assertEquals(Player.STARTED, BaseCanvas.musicPlayer.getState());
		// the MIDlet's own store: closing it here would close it for the game too
		RecordStore store = RecordStore.openRecordStore("score", false);
		assertTrue(store.getNumRecords() >= 6);
		for (int id = 4; id <= 6; id++) {
			assertArrayEquals(new byte[11], store.getRecord(id));
		}
	}

	@Test
	public void job2PlayStoresTimeMovesAndDate() {
		assertEquals(BaseCanvas.SCENE_SELECT, press(FIRE));
		assertEquals(1, game.level);
		press(LEFT);
		assertEquals(1, game.level);
		press(RIGHT, LEFT);
		playFor(3, 4);
		assertEquals(3, game.seconds);
		assertEquals("3", game.getTimeText(1));
		assertEquals("4", game.getBestScoreText(1));
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/"
					 + today.get(Calendar.DAY_OF_MONTH), game.getDateText(1));
		// leaving a level by the right soft key records nothing
		press(FIRE, UP);
		game.startTime -= 1500;
		assertEquals(BaseCanvas.SCENE_MENU, press(SOFT_RIGHT));
		assertEquals("3", game.getTimeText(1));
	}

	@Test
	public void job3RecordsKeepTheFastestRun() {
		assertEquals(BaseCanvas.SCENE_SELECT, press(FIRE));
		playFor(5, 9);
		assertEquals("3", game.getTimeText(1));
		assertEquals("4", game.getBestScoreText(1));
		// level 2 gets its records on first use, and a run under one second leaves them empty
		press(RIGHT);
		playFor(0, 2);
		assertEquals("\u65e0", game.getTimeText(2));
		assertEquals("\u65e0", game.getBestScoreText(2));
		assertEquals(" ", game.getDateText(2));
		press(SOFT_RIGHT);
		assertEquals(BaseCanvas.STATE_RECORD, press(DOWN, FIRE));
		assertEquals(BaseCanvas.SCENE_MENU, press(SOFT_RIGHT));
	}

	@Test
	public void job4HelpSplitsTextAndScrollsWithinIt() {
		assertEquals(BaseCanvas.STATE_HELP, press(DOWN, DOWN, SOFT_LEFT));
		TextPager pager = game.helpPager;
		String[] breaks = pager.text.split("\r\n");
		assertTrue(pager.lineCount > breaks.length);
		Font measure = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < pager.lineCount; i++) {
			joined.append(pager.lines[i]);
			assertTrue(measure.stringWidth(pager.lines[i]) <= pager.textWidth);
		}
		assertEquals(String.join("", breaks), joined.toString());
		assertTrue(pager.lineCount > pager.linesPerPage);
		for (int i = 0; i <= pager.lineCount; i++) {
			press(DOWN);
		}
		assertEquals(pager.lineCount - pager.linesPerPage, pager.topLine);
		for (int i = 0; i <= pager.lineCount; i++) {
			press(UP);
		}
		assertEquals(0, pager.topLine);
		assertEquals(BaseCanvas.SCENE_MENU, press(SOFT_RIGHT));
		// single-character breaks, a blank line and a break at the very end
		TextPager lf = new TextPager("/lf.txt", 176, 208);
		assertArrayEquals(new String[] { "ab", "cd", "", "ef" }, lf.lines);
	}

	@Test
	public void job5PauseHoldsPlayTimeAndMusic() {
		press(FIRE, FIRE);
		game.startTime -= 4500;
		Player before = BaseCanvas.musicPlayer;
		midlet.pauseApp();
		assertEquals(BaseCanvas.SCENE_BACK, press());
		assertEquals(Player.CLOSED, before.getState());
		midlet.pauseApp();
		game.startTime -= 60000;
		assertEquals(BaseCanvas.SCENE_PLAY, press(FIRE));
		assertEquals(4, game.elapsedTime() / 1000);
		assertEquals(Player.STARTED, BaseCanvas.musicPlayer.getState());
	}

	@Test
	public void job6ExitDestroysTheMidlet() {
		assertEquals(BaseCanvas.SCENE_MENU, press(UP));
		press(FIRE);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void baseIgnoresMissingImageAndNullMusic() {
		int loaded = game.loadedImages;
		assertNull(game.loadImage("/missing.png"));
		assertEquals(loaded, game.loadedImages);
		Player playing = BaseCanvas.musicPlayer;
		game.playMidi(null, -1);
		assertSame(playing, BaseCanvas.musicPlayer);
	}
}
