/*
 * Draws and animates a rabbit that walks cell by cell on a grid. The constructor loads a shared
 * strip image once. update() advances the animation frame on a timer and moves the rabbit when a
 * walk cycle reaches frame 4 or 8. draw() cuts that frame out of the strip and places it in the
 * cell with per-direction offsets. state picks the timer and frame range, and DEAD stops both
 * drawing and animation.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RabbitSprite {

	public RabbitSprite(short x, short y, short width, short height, GameLevel game) {
		try {
			// image is static, so only the first construction loads it; a failed load is printed
			// and leaves image null.
			if(image == null) {
				image = Image.createImage("/rabbit_strip.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		posX = x;
		posY = y;
		this.width = width;
		this.height = height;
		this.game = game;
	}

	public final void setTransformAndDirection(int xTransform, short direction) {

		transform = xTransform;
		this.direction = direction;
	}

	// direction codes: -1 moves up, -2 moves down, -3 and -4 move sideways
	public final void draw(Graphics g) {

		if (state != State.DEAD) {
			if(direction == -1) {
				// TILES_SIZE[frame] gives the source x, width and height of the frame within the
				// strip; posX + cellWidth/2 - width/2 centres the sprite horizontally in its cell,
				// and the y term does the same vertically.
				g.drawRegion(image, GameLevel.TILES_SIZE[frame][0], 0,
				GameLevel.TILES_SIZE[frame][1], GameLevel.TILES_SIZE[frame][2], transform, posX + GameLevel.cellWidth / 2 - width / 2
						, posY + GameLevel.cellHeight / 2 - height / 2
						+ GameLevel.PIXEL_OFFSET_Y[frame],
						0);

			} else if(direction == -3) {
				if(frame == 5) {
					// Frame 5 facing -3 is drawn one pixel further left than its X offset alone
					// would place it.
					g.drawRegion(image, GameLevel.TILES_SIZE[frame][0], 0,
							GameLevel.TILES_SIZE[frame][1], GameLevel.TILES_SIZE[frame][2], transform, posX + GameLevel.cellWidth / 2 - width / 2
									+ GameLevel.PIXEL_OFFSET_X[frame]-1
									, posY + GameLevel.cellHeight / 2 - height / 2
									+ GameLevel.PIXEL_OFFSET_Y[frame],
									0);
				} else {
					g.drawRegion(image, GameLevel.TILES_SIZE[frame][0], 0,
							GameLevel.TILES_SIZE[frame][1], GameLevel.TILES_SIZE[frame][2], transform, posX + GameLevel.cellWidth / 2 - width / 2
									+ GameLevel.PIXEL_OFFSET_X[frame]
									, posY + GameLevel.cellHeight / 2 - height / 2
									+ GameLevel.PIXEL_OFFSET_Y[frame],
									0);
				}

			} else if (direction == -2) {

			g.drawRegion(image, GameLevel.TILES_SIZE[frame][0], 0,
					GameLevel.TILES_SIZE[frame][1], GameLevel.TILES_SIZE[frame][2], transform, posX + GameLevel.cellWidth / 2 - width / 2
							+ GameLevel.PIXEL_OFFSET_X[frame]
							, posY + GameLevel.cellHeight / 2 - height / 2,
							0);
			} else {
				g.drawRegion(image, GameLevel.TILES_SIZE[frame][0], 0, GameLevel.TILES_SIZE[frame][1],
						GameLevel.TILES_SIZE[frame][2], transform, posX + GameLevel.cellWidth / 2 - width / 2,
						posY + GameLevel.cellHeight / 2 - height / 2, 0);
			}
		}
	}

	public final void update() {
		if (!GameLevel.frozenFrame) {
			switch (state) {
			case State.STAND:
				if (TimerUtil.getElapsed("RabbitStandTimer", true) > 200L) {
					TimerUtil.reset("RabbitStandTimer");
					frame++;
					// Standing frames loop 0,1 for vertical directions and 4,5 for sideways ones:
					// frame 1 becomes 2, then wraps to 0; frame 5 becomes 6, then wraps to 4.
					if (frame == 6 && (direction == -4 || direction == -3)) {
						frame = 4;
					}
					if (frame == 2) {
						frame = 0;
					}
				}
				break;
			case State.WALK:
				if (TimerUtil.getElapsed("RabbitWalkTimer", true) > 60L) {
					TimerUtil.reset("RabbitWalkTimer");
					frame++;
					// Vertical walks run frames 0 to 3 and sideways walks run frames 4 to 7, so
					// each walk moves once on reaching 4 or 8. Direction -4 moves right, by half a
					// cell when halfStep is set, and -3 moves left.
					if (frame == 4 || frame == 8) {
						if (direction == -2) {
							posY = (short) (posY + GameLevel.cellHeight);
						}
						if (direction == -4 && halfStep) {
							posX = (short) (posX + (GameLevel.cellWidth / 2));
						} else if (direction == -4) {
							posX = (short) (posX + GameLevel.cellWidth);
						}
						if (direction == -1) {
							posY = (short) (posY - GameLevel.cellHeight);
						}
						if (direction == -3) {
							posX = (short) (posX - GameLevel.cellWidth);
						}
						// Setting DEAD here keeps the checks below from returning the rabbit to
						// STAND.
						if (finished) {
							game.map.finished = true;
							state = State.DEAD;
						}
						if (halfStep) {
							GameLevel.arrivedThisTile = true;
							GameLevel.finishedRabbitPosition = true;
						}
					}
					if (frame > 3 && (direction == -2 || direction == -1) && state != State.DEAD) {
						frame = 0;
						state = State.STAND;
					} else if (frame > 7 && (direction == -4 || direction == -3)
							&& state != State.DEAD) {
						frame = 4;
						state = State.STAND;
					}
				}
				break;
			case State.DEAD:
				break;
			}
		}
	}

	short posX;
	short posY;
	private short width;
	private short height;
	short frame;

	private int transform = 0;
	/**
	 * Starts facing down.
	 */
	private short direction = -2;

	static Image image;

	/**
	 * Holds a State constant and starts as STAND (0).
	 */
	short state;
	boolean finished;
	boolean halfStep;

	private GameLevel game;

	public static class State {
		public static final byte STAND = 0;
		public static final byte WALK = 1;
		public static final byte DEAD = 2;
	}

}
