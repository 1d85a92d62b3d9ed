/*
 * Checks that the saved sound option picks the first screen of a fresh menu and the sound flag,
 * and how wrapText splits text into lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the start and the menus rest on: the kept settings and text wrapping. */
@RunWith(MidletRunner.class)
public class StartRulesTest {
	/**
	 * Builds a new menu as a fresh start does, renders three frames on a 360x640 off-screen image,
	 * then reads the scene's current screen.
	 */
	private static UiPanel firstScreenOfANewStart() {
		MainMenuScreen2 menu = new MainMenuScreen2(GameMidlet.gameCanvas);
		menu.updateLoading();
		for (int i = 0; i < 3; i++)
			menu.render(Image.createImage(360, 640).getGraphics(), 30);
		return (UiPanel) Play.field(menu.scene, "currentScreen");
	}

	@Test
	public void theSoundSettingDecidesTheFirstScreenAndTheMusic() {
		Play.waitFor(LanguageMenu.class);
		MainMenuScreen2.languageSwitched = false;
		SaveData.setOption(0);
		// Option 0 leads to the sound question; 1 and 2 go straight to the title with sound on and
		// off.
		assertTrue(firstScreenOfANewStart() instanceof SoundOptionsScreen);
		SaveData.setOption(1);
		assertTrue(firstScreenOfANewStart() instanceof TitleScreen);
		assertTrue(Screen.soundEnabled);
		SaveData.setOption(2);
		assertTrue(firstScreenOfANewStart() instanceof TitleScreen);
		assertTrue(!Screen.soundEnabled);
	}

	@Test
	public void textIsWrappedAtSpacesAndInvisibleBreakPoints() {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int width = font.stringWidth("aaaa bbbb");
		// The width fits "aaaa bbbb", yet the break comes after "aaaa" and the rest shares line
		// two.
		Vector lines = GameMidlet.wrapText("aaaa bbbb cccc", font, width);
		assertEquals(2, lines.size());
		assertEquals("aaaa", lines.elementAt(0));
		assertEquals("bbbb cccc", lines.elementAt(1));
		// With no space, the line breaks at ^, which appears in neither line.
		lines = GameMidlet.wrapText("aaaabbbb^cccc", font, font.stringWidth("aaaabbbbcc"));
		assertEquals("aaaabbbb", lines.elementAt(0));
		assertEquals("cccc", lines.elementAt(1));
	}
}
