/*
 * The game canvas that Midlet builds, shows and starts. initialize loads the button image, the help
 * pager and the music, then opens the menu and starts the game loop. keyPressed turns device codes
 * into BaseCanvas's key constants and hands them to the scene in sceneId, and render draws that
 * scene. The level play itself is a stand-in: the first commit does not hold it, so a level only
 * counts arrow presses as moves until fire ends it and its time is recorded.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas {

	protected static final String recordText = "\u8bb0\u5f55";
	protected static final String helpText = "\u5e2e\u52a9";
	protected static final String exitText = "\u9000\u51fa";
	protected static final String levelText = "\u5173\u5361 ";
	protected static final String movesText = "\u6b65\u6570 ";
	protected static final String timeText = "\u65f6\u95f4 ";
	protected static final String dateText = "\u65e5\u671f ";

	//the menu items, in the order of the cursor
	protected static final String[] menuItems = { startText, recordText, helpText, exitText };

	protected static final int LEVEL_COUNT = 3;

	protected static final String musicPath = "/music.mid";

	protected Image buttonImage;

	protected TextPager helpPager;

	protected int menuIndex;

	protected int level = 1;

	protected int moves;

	/**
	 * The seconds of the last finished run.
	 */
	protected int seconds;

	/**
	 * Play time kept by pause, so that the timer goes on from it.
	 */
	protected long pausedTime;

	public GameScreen(Midlet midlet) {
		this.midlet = midlet;
	}

	//INIT

	protected void initialize() {
		// render shows the loading screen while sceneId is still STATE_RUNNING.
		buttonImage = loadImage("/button.png");
		helpPager = new TextPager("/help.txt", screenWidth, screenHeight);
		playMidi(musicPath, -1);
		sceneId = SCENE_MENU;
		new Thread(this).start();
	}

	public void run() {
		// Repaints about ten times a second, so the play timer shows; ends when interrupted.
		for (;;) {
			repaint();
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}

	public void pause() {
		stopMidi();
		// A second pause keeps the scene and the time of the first.
		if (sceneId != SCENE_BACK) {
			nextScene = sceneId;
			pausedTime = elapsedTime();
			sceneId = SCENE_BACK;
		}
		repaint();
	}

	//KEYS

	protected void keyPressed(int keyCode) {
		int key = NONE;
		if (keyCode == -6) {
			key = KEY_SOFT_LEFT;
		}
		else if (keyCode == -7) {
			key = KEY_SOFT_RIGHT;
		}
		else {
			switch (getGameAction(keyCode)) {
				case UP: key = KEY_UP; break;
				case DOWN: key = KEY_DOWN; break;
				case LEFT: key = KEY_LEFT; break;
				case RIGHT: key = KEY_RIGHT; break;
				case FIRE: key = KEY_FIRE; break;
			}
		}
		handleKey(key);
		repaint();
	}

	protected void handleKey(int key) {
		switch (sceneId) {
			case SCENE_MENU:
				if (key == KEY_UP) {
					menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
				}
				else if (key == KEY_DOWN) {
					menuIndex = (menuIndex + 1) % menuItems.length;
				}
				else if (key == KEY_FIRE || key == KEY_SOFT_LEFT) {
					chooseMenuItem();
				}
				break;
			case SCENE_SELECT:
				if (key == KEY_LEFT && level > 1) {
					level--;
				}
				else if (key == KEY_RIGHT && level < LEVEL_COUNT) {
					level++;
				}
				else if (key == KEY_FIRE || key == KEY_SOFT_LEFT) {
					resetTimer();
					moves = 0;
					sceneId = SCENE_PLAY;
				}
				else if (key == KEY_SOFT_RIGHT) {
					sceneId = SCENE_MENU;
				}
				break;
			case SCENE_PLAY:
				// stand-in play: every arrow counts one move
				if (key >= KEY_UP && key <= KEY_RIGHT) {
					moves++;
				}
				else if (key == KEY_FIRE) {
					endLevel();
				}
				else if (key == KEY_SOFT_RIGHT) {
					sceneId = SCENE_MENU;
				}
				break;
			case SCENE_OVER:
				if (key == KEY_FIRE || key == KEY_SOFT_RIGHT) {
					sceneId = SCENE_SELECT;
				}
				break;
			case STATE_RECORD:
				if (key == KEY_SOFT_RIGHT) {
					sceneId = SCENE_MENU;
				}
				break;
			case STATE_HELP:
				if (key == KEY_UP) {
					helpPager.scrollUp();
				}
				else if (key == KEY_DOWN) {
					helpPager.scrollDown();
				}
				else if (key == KEY_SOFT_RIGHT) {
					sceneId = SCENE_MENU;
				}
				break;
			case SCENE_BACK:
				if (key == KEY_FIRE || key == KEY_SOFT_LEFT) {
					// The timer goes on from the time kept by pause.
					startTime = System.currentTimeMillis() - pausedTime;
					sceneId = nextScene;
					playMidi(musicPath, -1);
				}
				break;
		}
	}

	protected void chooseMenuItem() {
		switch (menuIndex) {
			case 0: sceneId = SCENE_SELECT; break;
			case 1: sceneId = STATE_RECORD; break;
			case 2: sceneId = STATE_HELP; break;
			case 3: exit(); break;
		}
	}

	protected void endLevel() {
		seconds = (int) (elapsedTime() / 1000);
		updateRecord(level, seconds);
		// The stored time equals this run's only when this run is the level's record.
		if (readRecord(level, 2) == seconds && seconds != 0) {
			writeRecord(level, 1, moves);
			Calendar today = Calendar.getInstance();
			// packed as getDateText reads it: year << 9 | month << 5 | day, month 1 to 12
			writeRecord(level, 3, today.get(Calendar.YEAR) << 9
						| (today.get(Calendar.MONTH) + 1) << 5
						| today.get(Calendar.DAY_OF_MONTH));
		}
		sceneId = SCENE_OVER;
	}

	//PAINT

	protected void paint(Graphics g) {
		render(g);
	}

	protected void render(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x00ffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0, 0, 0);
		g.setFont(defaultFont);
		switch (sceneId) {
			case STATE_RUNNING:
				g.drawString("\u52a0\u8f7d\u4e2d " + loadedImages, 88, 96, Graphics.TOP | Graphics.HCENTER);
				break;
			case SCENE_MENU:
				g.setFont(bigFont);
				drawBoldString(g, "\u6e38\u620f", 88, 20);
				g.setFont(defaultFont);
				for (int i = 0; i < menuItems.length; i++) {
					String item = i == menuIndex ? "> " + menuItems[i] + " <" : menuItems[i];
					g.drawString(item, 88, 64 + i * 24, Graphics.TOP | Graphics.HCENTER);
				}
				g.setFont(smallFont);
				g.drawString("v" + version + " build " + buildNumber, 88, 166, Graphics.TOP | Graphics.HCENTER);
				drawSoftKeys(g, selectText, null);
				break;
			case SCENE_SELECT:
				drawBoldString(g, "\u9009\u62e9\u5173\u5361", 88, 40);
				g.drawString("< " + level + " >", 88, 90, Graphics.TOP | Graphics.HCENTER);
				drawSoftKeys(g, startText, backText);
				break;
			case SCENE_PLAY:
				drawImageButton(g, buttonImage, true);
				drawWrappedText(g, 10, 40, levelText + level + "&" + movesText + moves + "&"
								+ timeText + elapsedTime() / 1000);
				drawSoftKeys(g, null, menuText);
				break;
			case SCENE_OVER:
				drawWrappedText(g, 10, 30, levelText + level + "&" + timeText + seconds + "&" + movesText
								+ moves + "&&" + recordText + "&" + recordLines(level));
				drawSoftKeys(g, null, backText);
				break;
			case STATE_RECORD:
				g.setFont(smallFont);
				for (int i = 1; i <= LEVEL_COUNT; i++) {
					drawWrappedText(g, 10, 4 + (i - 1) * 60, levelText + i + "&" + recordLines(i));
				}
				drawSoftKeys(g, null, backText);
				break;
			case STATE_HELP:
				// The pager draws its own bottom bar.
				helpPager.paint(g);
				break;
			case SCENE_BACK:
				drawImageButton(g, buttonImage, false);
				drawBoldString(g, "\u6682\u505c", 88, 90);
				drawSoftKeys(g, backText, null);
				break;
		}
	}

	/**
	 * The level's record time, moves and date, as lines for drawWrappedText.
	 */
	protected String recordLines(int level) {
		return timeText + getTimeText(level) + "&" + movesText + getBestScoreText(level) + "&" + dateText
			   + getDateText(level);
	}

}
