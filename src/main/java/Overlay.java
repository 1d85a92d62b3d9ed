import javax.microedition.lcdui.Image;

// a map image drawn over the entities
public final class Overlay {
	Image image;
	int x;
	int y;
	/**
	 * 1 for a new overlay; image, x and y are set directly
	 */
	int count = 1;
}
