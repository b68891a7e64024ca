import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class RabbitMIDlet extends MIDlet {

	private GameLevel level;

	// The phone calls startApp again when it resumes after pauseApp.
	protected void startApp() {
		if (level == null) {
			level = new GameLevel();
		}
		Display.getDisplay(this).setCurrent(level);
		GameLevel.frozenFrame = false;
	}

	protected void pauseApp() {
		GameLevel.frozenFrame = true;
	}

	protected void destroyApp(boolean unconditional) {
	}
}
