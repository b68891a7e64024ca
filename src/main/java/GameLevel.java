import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/** The level screen: draws the map's exit and the rabbit, and walks it on the arrow keys. */
public final class GameLevel extends Canvas implements Runnable {

	static final short cellWidth = 16;
	static final short cellHeight = 16;

	// {source x, width, height} of each frame of rabbit_strip.png: 0-3 walk up or down, 4-7 sideways.
	static final short[][] TILES_SIZE = { { 0, 10, 14 }, { 10, 10, 14 }, { 20, 10, 14 }, { 30, 10, 14 },
			{ 40, 12, 12 }, { 52, 12, 12 }, { 64, 12, 12 }, { 76, 12, 12 } };
	static final short[] PIXEL_OFFSET_X = { 0, 0, 0, 0, 0, 1, 2, 1 };
	static final short[] PIXEL_OFFSET_Y = { 0, -1, -2, -1, 0, -1, -2, -1 };

	static boolean frozenFrame;
	static boolean arrivedThisTile;
	static boolean finishedRabbitPosition;

	GameMap map = new GameMap();
	RabbitSprite rabbit;

	/** Places the rabbit half a cell left of its start cell and walks it in with a half step. */
	public GameLevel() {
		rabbit = new RabbitSprite((short) (map.startX * cellWidth - cellWidth / 2),
				(short) (map.startY * cellHeight), TILES_SIZE[0][1], TILES_SIZE[0][2], this);
		rabbit.halfStep = true;
		walk(-4);
		new Thread(this).start();
	}

	public void run() {
		while (!map.finished) {
			rabbit.update();
			repaint();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		repaint();
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x00AA00);
		g.fillRect(map.exitX * cellWidth, map.exitY * cellHeight, cellWidth, cellHeight);
		rabbit.draw(g);
	}

	// The arrow key codes are RabbitSprite's direction codes: -1 up, -2 down, -3 left, -4 right.
	protected void keyPressed(int keyCode) {
		if (keyCode >= -4 && keyCode <= -1 && rabbit.state == RabbitSprite.State.STAND) {
			rabbit.halfStep = false;
			walk(keyCode);
		}
	}

	private void walk(int direction) {
		int col = rabbit.posX / cellWidth + (direction == -4 ? 1 : direction == -3 ? -1 : 0);
		int row = rabbit.posY / cellHeight + (direction == -2 ? 1 : direction == -1 ? -1 : 0);
		rabbit.frame = (short) (direction < -2 ? 4 : 0);
		rabbit.setTransformAndDirection(direction == -3 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
				(short) direction);
		rabbit.finished = col == map.exitX && row == map.exitY;
		rabbit.state = RabbitSprite.State.WALK;
	}
}
