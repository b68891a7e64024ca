/*
 * Starts RabbitMIDlet in a headless emulator and drives its GameLevel through key presses, polling
 * the rabbit's state, frame and position and painting into an offscreen image to check pixels.
 * Tests that use the shared `started` level walk it back to the cell it began on, so their order
 * does not matter. Tests that build their own GameLevel set `map.finished` in `finally`, which
 * ends that level's `run` loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameLevelTest {

	private static RabbitMIDlet midlet;
	private static GameLevel started;

	@BeforeClass
	public static void startGame() throws InterruptedException {
		Headless.main(new String[] { "--appclassloader", "system", "RabbitMIDlet" });
		// Polls up to 500 times at 10 ms, about 5 s, until the emulator shows the MIDlet's screen;
		// if it never does, `started` stays null.
		for (int i = 0; i < 500 && started == null; i++) {
			Thread.sleep(10);
			midlet = (RabbitMIDlet) MIDletBridge.getCurrentMIDlet();
			started = midlet == null ? null : (GameLevel) Display.getDisplay(midlet).getCurrent();
		}
	}

	private static GameLevel stand(GameLevel level) throws InterruptedException {
		// Waits about 5 s at most, then asserts, so a walk that never ends fails the test instead
		// of hanging it.
		for (int i = 0; i < 500 && level.rabbit.state != RabbitSprite.State.STAND; i++) {
			Thread.sleep(10);
		}
		assertEquals(RabbitSprite.State.STAND, level.rabbit.state);
		return level;
	}

	private static void assertCell(GameLevel level, int col, int row) {
		assertEquals(col * GameLevel.cellWidth, level.rabbit.posX);
		assertEquals(row * GameLevel.cellHeight, level.rabbit.posY);
	}

	private static int colourUnderRabbit(GameLevel level) {
		Image image = Image.createImage(level.getWidth(), level.getHeight());
		level.paint(image.getGraphics());
		int[] pixel = new int[1];
		// Offset 8 is the centre of a 16 by 16 cell whose corner is the rabbit's position; the
		// mask drops the alpha byte.
		image.getRGB(pixel, 0, 1, level.rabbit.posX + 8, level.rabbit.posY + 8, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	public void halfStepBringsTheRabbitOntoItsStartCell() throws InterruptedException {
		// These flags are static and shared by every level, so they are cleared before this level
		// is built.
		GameLevel.arrivedThisTile = false;
		GameLevel.finishedRabbitPosition = false;
		GameLevel level = new GameLevel();
		try {
			stand(level);
			assertCell(level, level.map.startX, level.map.startY);
			assertTrue(GameLevel.arrivedThisTile && GameLevel.finishedRabbitPosition);
			level.keyPressed(-4);
			stand(level);
			assertCell(level, level.map.startX + 1, level.map.startY);
		} finally {
			level.map.finished = true;
		}
	}

	// The frames in the order they show over a second: each lasts a little over 200 ms.
	private static String framesWhileStanding(GameLevel level) throws InterruptedException {
		String frames = "" + stand(level).rabbit.frame;
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			// Turns the last recorded digit back into a number, which works because frames run
			// from 0 to 7. Only changes are recorded, so "010" means two frame switches.
			if (stand(level).rabbit.frame != frames.charAt(frames.length() - 1) - '0') {
				frames += level.rabbit.frame;
			}
		}
		return frames;
	}

	@Test
	public void standingLoopsTwoFramesOfItsFacing() throws InterruptedException {
		stand(started).keyPressed(-1);
		assertTrue(framesWhileStanding(started).matches("[01]{3,8}"));
		started.keyPressed(-2);
		stand(started).keyPressed(-3);
		assertTrue(framesWhileStanding(started).matches("[45]{3,8}"));
		started.keyPressed(-4);
		stand(started);
	}

	@Test
	public void arrowsWalkOneCellAndOtherKeysWait() throws InterruptedException {
		// Each row is {key, column change, row change}: up, down, left, right, so the rabbit ends
		// where it began.
		int[][] steps = { { -1, 0, -1 }, { -2, 0, 1 }, { -3, -1, 0 }, { -4, 1, 0 } };
		for (int i = 0; i < steps.length; i++) {
			int col = stand(started).rabbit.posX / GameLevel.cellWidth;
			int row = started.rabbit.posY / GameLevel.cellHeight;
			// Neither code is in the range -4 to -1, so the rabbit must stay standing.
			started.keyPressed(Canvas.KEY_NUM5);
			started.keyPressed(-5);
			assertEquals(RabbitSprite.State.STAND, started.rabbit.state);
			started.keyPressed(steps[i][0]);
			// This second arrow arrives while the rabbit walks and must be ignored, so only the
			// first step's cell is checked.
			started.keyPressed(steps[(i + 1) % steps.length][0]);
			assertCell(stand(started), col + steps[i][1], row + steps[i][2]);
		}
	}

	@Test
	public void paintShowsTheStripWhereTheRabbitStands() throws InterruptedException {
		assertEquals(0x808080, colourUnderRabbit(stand(started)));
	}

	@Test
	public void steppingOntoTheExitFinishesTheLevel() throws InterruptedException {
		GameLevel level = new GameLevel();
		try {
			// From start (2, 2) to exit (5, 4): three steps right, then two steps down, the last
			// of which targets the exit.
			for (int col = level.map.startX; col < level.map.exitX; col++) {
				stand(level).keyPressed(-4);
			}
			for (int row = level.map.startY; row < level.map.exitY; row++) {
				stand(level).keyPressed(-2);
			}
			for (int i = 0; i < 500 && !level.map.finished; i++) {
				Thread.sleep(10);
			}
			assertTrue(level.map.finished);
			assertEquals(RabbitSprite.State.DEAD, level.rabbit.state);
			assertCell(level, level.map.exitX, level.map.exitY);
			assertEquals(0x00AA00, colourUnderRabbit(level));
		} finally {
			level.map.finished = true;
		}
	}

	@Test
	public void pausedGameFreezesTheRabbit() throws InterruptedException {
		int y = stand(started).rabbit.posY;
		midlet.pauseApp();
		try {
			started.keyPressed(-1);
			// While paused, the up press must not move the rabbit; after `startApp` the walk
			// finishes one cell higher.
			Thread.sleep(300);
			assertEquals(y, started.rabbit.posY);
		} finally {
			midlet.startApp();
		}
		assertEquals(y - GameLevel.cellHeight, stand(started).rabbit.posY);
		started.keyPressed(-2);
		stand(started);
	}
}
