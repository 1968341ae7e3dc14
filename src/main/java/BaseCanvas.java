/*
 * Shared base for full-screen game canvases: key, scene and state constants, a fixed 176 by 208
 * layout, fonts, MIDI playback through one static player, drawing helpers, a timer, and per-level
 * records kept in the "score" record store. start opens the store and then calls the subclass's
 * initialize, and exit closes the store before telling the MIDlet it is destroyed. Record access
 * needs start to have run, because readRecord and ensureRecords use recordStore directly.
 * Subclasses supply initialize, render and run, and exit relies on the midlet field being set.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class BaseCanvas extends FullCanvas implements Runnable, Config {
	
	protected boolean locked = false; 
	/**
	 * music state; 0 lets stopMidi close the player
	 */
	protected int midiState;
	/**
	 * Static, so every canvas shares one player, and starting new music closes whatever was
	 * playing.
	 */
	public static Player musicPlayer;

	//key codes
	public static final int NONE = 0;
	public static final int KEY_UP = 2;
	public static final int KEY_DOWN = 3;
	public static final int KEY_LEFT = 4;
	public static final int KEY_RIGHT = 5;
	public static final int KEY_FIRE = 6;
	public static final int KEY_SOFT_LEFT = 7;
	public static final int KEY_SOFT_RIGHT = 8;
	public static final int KEY_9 = 9;
	public static final int KEY_POUND = 11;
	public static final int KEY_MENU = 12;
	public static final int KEY_BACK = 13;

	public static final int STATE_RECORD = 101;
	public static final int STATE_HELP = 102;
	
	//CANVAS SCENE
	public static final int SCENE_MENU = 1000;
	public static final int SCENE_START = 1001;
	public static final int SCENE_SELECT = 1002;
	public static final int SCENE_BACK = 1003;
	public static final int SCENE_PLAY = 1004;
	public static final int SCENE_OVER = 1005;	

	//CANVAS STATE
	public static final int STATE_RUNNING = 2000;
	
	//GAME SETTING
	protected final int screenWidth = 176;
	protected final int screenHeight = 208;
	/**
	 * Added to every clip rectangle in setClipRect.
	 */
	protected final int originX = 0;
	protected final int originY = 0;

	//frequently used
	protected final Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	protected final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	protected final Font symbolFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	protected MIDlet midlet;

	protected int sceneId;

	protected int nextScene;

	protected int loadedImages;

	/**
	 * Only the first four bytes carry the int, but the whole 11-byte buffer is stored as each
	 * record.
	 */
	private byte[] recordBuffer = new byte[11];
	private RecordStore recordStore;
	
	//DEFAULT TEXT
	protected static final String menuText = "\u83dc\u5355"; //MENU
	protected static final String startText = "\u5f00\u59cb";
	protected static final String selectText = "\u9009\u62e9";
	protected static final String backText = "\u8fd4\u56de";
	
	//TIMER
	protected long startTime;
	
	//MIDI

	public void playMidi(String path, int loopCount)
	{
		// adding a null check has an undesirable side effect:
		// if path is null, the currently playing midi file will
		// not stop
		if (path == null) {
			return;
		}

		// The previous player is closed before the new one is created, so two tunes never overlap.
		if (musicPlayer != null)
		{
			musicPlayer.close();
		}
		try
		{
			// The player goes through realize and prefetch before start so that setLoopCount is
			// applied before playback begins.
			musicPlayer = Manager.createPlayer(getClass().
											   getResourceAsStream(path),
											   "audio/midi");
			musicPlayer.realize();
			musicPlayer.prefetch();
			musicPlayer.setLoopCount(loopCount);
			musicPlayer.start();
		}
		catch (IOException ioe)
		{
		}
		catch (MediaException me)
		{
			System.err.println("midi2 Wrong!!!!!!");
		}
	}

	void stopMidi()
	{
		if (musicPlayer != null && midiState == 0) {
			musicPlayer.close();
		}
	}

	//INIT
	protected abstract void initialize();

	//PAINT
	protected abstract void render(Graphics g);

	public void start() {
		// openStore must run before initialize, because any record read in initialize dereferences
		// recordStore.
		sceneId = STATE_RUNNING;
		openStore();
		initialize();
	}

	public void exit() {
		// The store is closed first, since notifyDestroyed ends the MIDlet.
		closeStore();
		midlet.notifyDestroyed();
	}
	
	//UTILS

	protected Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
			// Counts only successful loads; a failure prints the path and returns null without
			// repainting.
			loadedImages++;
		}
		catch (Exception e) {
			System.out.println("EEEE " + path);
			return null;
		}
		// Services the repaint before returning, so the screen reflects the updated loadedImages
		// count between loads.
		repaint();
		serviceRepaints();
		return image;
	}

	protected void drawImageButton(Graphics g, Image image, boolean rightButton) {
		// The 23 by 24 clip at x 153 shows one 23-pixel slice of the image: drawing at 153 shows
		// its first slice, and drawing at 130 shows the slice that starts 23 pixels in.
		setClipRect(g,
					153,
					1,
					23, 24);
		g.drawImage(image,
					rightButton ? 153 : 153 - 23,
					1,
					Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	protected void drawWrappedText(Graphics g, int x, int y, String text) {
		g.setClip(0, 0, screenWidth, screenHeight);

		int start = 0;
		int end;

		// '&' separates lines
		do {
			end = text.indexOf("&", start);
			// Each segment is drawn 14 pixels below the previous one; "ab&cd" draws "ab" at y and
			// "cd" at y + 14, and the loop stops after the segment that has no '&' after it.
			g.drawSubstring(text,
							start,
							end == -1 ? text.length() - start : end - start,
							x, y,
							Graphics.LEFT | Graphics.TOP);
			start = end + 1;
			y += 14;
		}
		while (end != -1);
	}

	protected void setClipRect(Graphics g, int x, int y, int width, int height) {
		g.setClip(x + originX, y + originY, width, height);
	}

	protected void drawBoldString(Graphics g, String text, int x, int y) {
        // Drawing the same string twice, one pixel apart, thickens the strokes.
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, x+1, y, Graphics.TOP | Graphics.HCENTER);
    }
	
	//RECORD
	
	protected String getBestScoreText(int level) {
		return formatRecord(level, 1);
	}

	protected String getTimeText(int level) {
		return formatRecord(level, 2);
	}

	protected String getDateText(int level) {
		int recordDate = readRecord(level, 3);
		if (recordDate == 0) {
			return " ";
		} else {
			// The packed date keeps the year above bit 9, the month in bits 5 to 8 and the day in
			// the low five bits; 0 means no date and yields a single space.
			int year = recordDate >> 9;
			int month = recordDate >> 5 & 15;
			int day = recordDate & 31;
			return new StringBuffer().append(year)
				   .append("/")
				   .append(month)
				   .append("/")
				   .append(day)
				   .toString();
		}
	}

	protected void updateRecord(int level, int value) {
		// Compares against field 2, the same field that getTimeText shows.
		int score = readRecord(level, 2);
		// lower values are better; 0 means no record yet
		if (value != 0 && ( score > value || score == 0)) {
			writeRecord(level, 2, value);
		}
	}

	protected int readRecord(int level, int field) {
		ensureRecords(level);
		try {
			// Each level owns three consecutive record ids, level * 3 + field; level 1 field 2 is
			// record 5.
			return bytesToInt(recordStore.getRecord(level * 3 + field));
		}
		catch (RecordStoreNotFoundException e) {
		}
		catch (RecordStoreException e) {
		}
		return 0;
	}

	protected void writeRecord(int level, int field, int value) {
		try {
			ensureRecords(level);
			intToBytes(recordBuffer, value);
			// Stores the value big-endian in the first four buffer bytes.
			recordStore.setRecord(level * 3 + field, recordBuffer, 0, recordBuffer.length);
		}
		catch (RecordStoreNotFoundException e) {
		}
		catch (RecordStoreException e) {
		}
	}

	protected String lookupText(int id, String defaultText) {
		return null;
	}

	private boolean openStore() {
		try {
			// true creates the store on first run; ensureRecords(1) then adds the records that
			// level 1 needs.
			recordStore = RecordStore.openRecordStore("score", true);
			ensureRecords(1);
		}
		catch (RecordStoreNotFoundException e) {
		}
		catch (RecordStoreException e) {
		}
		if (recordStore == null) {
			return false;
		}
		return true;
	}

	private void closeStore() {
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		}
		catch (RecordStoreNotFoundException e) {
		}
		catch (RecordStoreException e) {
		}
	}

	private void ensureRecords(int level) {
		try {
			int numRecords = recordStore.getNumRecords();
			// Missing records are appended, each holding the int 0, so that later getRecord and
			// setRecord calls on that level find ids that exist.
			if (numRecords < level * 3 + 3) {
				// add missing records
				intToBytes(recordBuffer, 0);
				for (int i = numRecords; i <= level * 3 + 3; i++) {
					recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
				}
			}
		}
		catch (RecordStoreNotFoundException e) {
		}
		catch (RecordStoreException e) {
		}
	}

	private String formatRecord(int level, int field) {
		int value = readRecord(level, field);
		// A stored 0 means no record and is shown as a fixed string instead of the number.
		if (value == 0) {
			return "\u65e0";
		}
		else {
			return String.valueOf(value);
		}
	}

	private int bytesToInt(byte[] arr) {
		// Big-endian: byte 0 is the most significant.
		return ( ( (arr[0] & 0xFF) << 24) |
				( (arr[1] & 0xFF) << 16) |
				( (arr[2] & 0xFF) << 8) |
				( (arr[3] & 0xFF) << 0));
	}

	private void intToBytes(byte[] arr, int value) {
		arr[0] = (byte) ( (value & 0xFF000000) >> 24);
		arr[1] = (byte) ( (value & 0x00FF0000) >> 16);
		arr[2] = (byte) ( (value & 0x0000FF00) >> 8);
		arr[3] = (byte) ( (value & 0x000000FF) >> 0);
	}
	
	public void drawSoftKeys(Graphics g, String leftText, String rightText) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0, 0, 0);
		g.setFont(defaultFont);
		if (leftText != null) {
			// Soft key labels sit on a baseline at y 205, left-aligned at x 3 and right-aligned at
			// x 173; a null label is skipped.
			g.drawString(leftText, 3, 205, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (rightText != null) {
			g.drawString(rightText, 173, 205, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
	
	protected long elapsedTime() {
		// Milliseconds since the last resetTimer; startTime is 0 until that is first called.
		return System.currentTimeMillis() - startTime;
	}
	
	protected void resetTimer() {
		startTime = System.currentTimeMillis();
	}
	
	public abstract void run();
	
}
