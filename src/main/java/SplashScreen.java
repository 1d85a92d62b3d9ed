import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// the exit splash (the layout's image): after two seconds, a key or a touch the MIDlet ends, opening HO-URL first
// when HO-BuySetup asks for it on exit
public final class SplashScreen extends UiPanel {
	private float shownTime = 0.0F;
	private boolean finished = false;

	public void update(float delta) {
		super.update(delta);
		shownTime += delta;
		if (shownTime >= 2.0F) {
			finish();
		}
	}

	public void onCornerPressed(Point2 point) {
		finish();
	}

	public void onPointerPressed(Point2 touch) {
		finish();
	}

	private void finish() {
		if (finished) {
			return;
		}
		finished = true;
		try {
			if (GameMidlet.exitOnBuy && GameMidlet.hoUrl != null) {
				GameMidlet.midlet.platformRequest(GameMidlet.hoUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameMidlet.midlet.notifyDestroyed();
	}

	public void render(Graphics g, float delta) {
		super.render(g, delta);
		g.setFont(Font.getFont(64, 1, 16));
		g.setColor(255, 200, 36);
		g.drawString(GameMidlet.texts[114], 180, 320, 17);
	}
}
