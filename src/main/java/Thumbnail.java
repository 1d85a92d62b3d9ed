import javax.microedition.lcdui.Image;

// one overlay image of a layout, named by its tag
public final class Thumbnail {
	public String name;
	public Image image;
	public Color color;
	public float centerX;
	public float centerY;
	public float width;
	public float height;
	public boolean hidden;
	/**
	 * Scales start at 1, so an overlay that is never scaled keeps its width and height.
	 */
	public float scaleX = 1.0F;
	public float scaleY = 1.0F;
}
