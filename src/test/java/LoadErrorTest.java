/*
 * Waits for the start-up Alert, checks its text and that no configuration loaded, then checks that
 * the emulator's running MIDlet changes after a long wait.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Started from a descriptor whose ShowFPS is not true (LoadErrorTest.jad), the game loads no level data. */
@RunWith(MidletRunner.class)
public class LoadErrorTest {
	@Test
	public void withoutShowFpsTheLoadErrorAlertIsShownThenTheMidletEnds() throws Exception {
		Displayable shown = null;
		// Polls every 50 ms, at most 100 times (about 5 s); shown keeps the last screen, so if no
		// Alert appears the test fails at the cast or getString below.
		for (int i = 0; i < 100 && !((shown = Display.getDisplay(GameMidlet.midlet).getCurrent()) instanceof Alert); i++)
			Play.sleep(50);
		assertEquals(GameMidlet.texts[107], ((Alert) shown).getString());
		assertFalse(GameConfig.loaded);
		assertSame(GameMidlet.midlet, Play.runningMidlet());
		Play.sleep(11000);
		assertNotSame(GameMidlet.midlet, Play.runningMidlet());
	}
}
