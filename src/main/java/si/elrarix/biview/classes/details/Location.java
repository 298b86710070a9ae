package si.elrarix.biview.classes.details;

/**
 * Grid position and size of a panel or a dash view
 */
public class Location {

	public int x;
	public int y;
	public int width;
	public int height;

	public Location(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

}
