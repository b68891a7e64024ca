/** The level's map: the rabbit's start cell and the exit cell that ends the level. */
public final class GameMap {

	short startX = 2;
	short startY = 2;
	short exitX = 5;
	short exitY = 4;

	boolean finished;
}
