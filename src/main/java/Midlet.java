/*
 * MIDlet entry point that builds one GameScreen on the first start, shows it and starts it;
 * pausing pauses that screen and reports the paused state.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet
{
	private GameScreen game;
	private Display display = null;

	protected void destroyApp(boolean unconditional)
	{
	}

	protected void pauseApp()
	{
		if (game != null)
		{
			game.pause();
			notifyPaused();
		}
	}

	public void cleanup()
	{
	}

	protected void startApp()
	{
		// The null check means a resume after pauseApp keeps the existing screen rather than
		// building a new one.
		if (game == null)
		{
			game = new GameScreen(this);
			Display.getDisplay(this).setCurrent(game);
			game.start();
		}
	}
}
