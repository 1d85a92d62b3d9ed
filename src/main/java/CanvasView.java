import javax.microedition.lcdui.Graphics;

// what GameCanvas drives: loading, the frame and the pointer
public interface CanvasView {
	void updateLoading();

	void render(Graphics graphics, long elapsedMillis);

	void onPress(int x, int y);

	void onRelease(int x, int y);

	void onDrag(int x, int y);

	int getWidth();

	int getHeight();
}
