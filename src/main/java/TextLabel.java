import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// a text line in the system font; x, y, width, height and the offsets are fractions of the 360x640 screen
public final class TextLabel {
	public String text;
	public float x;
	public float y;
	public float offsetX;
	public float offsetY;
	public int red;
	public int green;
	public int blue;
	public float alpha = 1.0F;
	public boolean scrolling = false;

	private float width;
	private float height;
	private int boxWidth;
	private Alignment align;
	private Font font;
	private long scrollStart = 0L;

	public TextLabel(String text, MainMenuScreen2 owner, float width, float height, Alignment align, int fontSize) {
		this.text = text;
		this.width = width;
		this.height = height;
		this.boxWidth = (int) (width * 360.0F);
		this.align = align;
		// fontSize is a point size: up to 8 small, up to 12 medium, larger large
		int size = fontSize <= 8 ? Font.SIZE_SMALL : (fontSize <= 12 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
		this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
	}

	public void setSize(int width, int height) {
		this.boxWidth = width;
	}

	public void setColor(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public void draw(Graphics g) {
		int centreX = (int) ((x + offsetX + width * 0.5F) * 360.0F);
		int centreY = (int) ((y + offsetY + height * 0.5F) * 640.0F);
		drawLine(g, centreX, centreY);
	}

	// centred on centreX, vertically centred in [top, top + height]
	public void draw(Graphics g, int centreX, int top, int height) {
		drawLine(g, centreX + (int) (offsetX * 360.0F), top + (height >> 1) + (int) (offsetY * 640.0F));
	}

	private void drawLine(Graphics g, int centreX, int centreY) {
		if (text == null)
			return;
		int left = centreX - (boxWidth >> 1);
		int top = centreY - (font.getHeight() >> 1);
		int textWidth = font.stringWidth(text);
		int textX;
		if (scrolling && textWidth > boxWidth) {
			// ping-pong through the part that does not fit, 30 pixels a second
			int range = textWidth - boxWidth;
			long now = System.currentTimeMillis();
			if (scrollStart == 0L)
				scrollStart = now;
			int step = (int) ((now - scrollStart) * 30L / 1000L % (2 * range));
			textX = left - (step < range ? step : 2 * range - step);
		} else if (align == Alignment.LEFT) {
			textX = left;
		} else if (align == Alignment.RIGHT) {
			textX = left + boxWidth - textWidth;
		} else {
			textX = centreX - (textWidth >> 1);
		}
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		if (scrolling)
			g.clipRect(left, top, boxWidth, font.getHeight());
		g.setFont(font);
		g.setColor(red, green, blue);
		g.drawString(text, textX, top, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
