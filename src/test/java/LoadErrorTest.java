import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class LoadErrorTest {
	@Test
	public void aLoadErrorIsShownInAnAlert() {
		Play.waitFor(LanguageMenu.class);
		new Thread() {
			public void run() {
				new LoadErrorScreen(null);
			}
		}.start();
		Play.sleep(500);
		Alert alert = (Alert) Display.getDisplay(GameMidlet.midlet).getCurrent();
		assertEquals(GameMidlet.texts[107], alert.getString());
	}
}
