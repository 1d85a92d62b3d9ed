/*
 * Walks one emulator session through first start, the title menu, options, help, about, language,
 * the buy entry and exit, checking screens and saved settings. Each test starts on the screen the
 * previous one leaves; NAME_ASCENDING runs fb_ after f_ and before g_, because '_' sorts before
 * 'b'. Taps assume the 360 by 640 device that MidletRunner sets up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** Start-up and the menus, used from the first start as a new user would, in this order. */
@RunWith(MidletRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
	@Test
	public void a_firstStartAsksLanguageThenSoundThenShowsTheTitle() {
		Play.waitFor(LanguageMenu.class);
		assertTrue(GameConfig.loaded);
		Play.key(Play.DOWN);
		Play.key(Play.FIRE); // French: the texts are reloaded, then the sound question
		Play.waitFor(SoundOptionsScreen.class);
		// One DOWN from the first entry picks language 1, and the check on texts[20] shows the new
		// texts were in place before the sound screen.
		assertEquals(1, SaveData.getLanguage());
		assertEquals("Oui", GameMidlet.texts[20]);
		// The sound setting is still 0 before the answer; the second entry stores 2 and leaves
		// Screen.soundEnabled false.
		assertEquals(0, SaveData.getSoundSetting());
		Play.key(Play.DOWN);
		Play.key(Play.FIRE); // No
		Play.waitFor(TitleScreen.class);
		assertEquals(2, SaveData.getSoundSetting());
		assertFalse(Screen.soundEnabled);
	}

	@Test
	public void b_titleMenuOpensPlayOptionsAndExit() {
		Play.key(Play.FIRE);
		Play.waitFor(LoadingScreen.class);
		Play.key(Play.SOFT_LEFT);
		Play.waitFor(TitleScreen.class);
		Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		Play.waitFor(MainMenuScreen.class);
		Play.key(Play.SOFT_LEFT);
		Play.waitFor(TitleScreen.class);
		// 0.67F * 640 is 428.8, cast to 428; x 180 is the horizontal centre of the 360-pixel
		// screen.
		Play.tap(180, (int) (0.67F * 640)); // Exit
		Play.waitFor(DirectionMenu.class);
		Play.key(Play.SOFT_LEFT);
		Play.waitFor(TitleScreen.class);
	}

	@Test
	public void c_optionsToggleTheSavedSound() {
		Play.tap(180, (int) (0.56F * 640)); // Options
		Play.waitFor(MainMenuScreen.class);
		// Each tap flips the setting between 2, left by a_, and 1, and Screen.soundEnabled follows
		// it.
		Play.tap(180, 320); // Sound
		assertEquals(1, SaveData.getSoundSetting());
		assertTrue(Screen.soundEnabled);
		Play.tap(180, 320);
		assertEquals(2, SaveData.getSoundSetting());
		assertFalse(Screen.soundEnabled);
		Play.tap(331, 22); // X
		Play.waitFor(TitleScreen.class);
	}

	@Test
	public void d_helpAndAboutShowTheirTextWrapped() {
		Play.tap(180, (int) (0.56F * 640));
		Play.waitFor(MainMenuScreen.class);
		// Help, About, Sound, Language and the fifth button sit at y 192, 256, 320, 384 and 448,
		// 64 pixels apart.
		Play.tap(180, 192); // Help
		HelpScreen help = Play.waitFor(HelpScreen.class);
		Vector lines = (Vector) Play.field(help, "lines");
		assertTrue(lines.size() > 3);
		// Wrapping splits texts[97] into more than three lines, so the first line is shorter than
		// the whole text.
		assertTrue(((String) lines.elementAt(0)).length() < GameMidlet.texts[97].length());
		Play.key(Play.SOFT_LEFT);
		Play.waitFor(MainMenuScreen.class);
		Play.tap(180, 256); // About
		Play.waitFor(CreditsScreen.class);
		Play.tap(331, 22);
		Play.waitFor(MainMenuScreen.class);
	}

	@Test
	public void e_aLanguagePickedInTheOptionsChangesEveryTextAndIsKept() {
		Play.tap(180, 384); // Language
		Play.waitFor(LanguageMenu.class);
		Play.tap(180, (int) (0.45F * 640)); // Italian
		// 0.45F * 640 taps y 288; the language menu is then built again with the new texts, as the
		// label check shows.
		Play.sleep(500);
		assertEquals(2, SaveData.getLanguage());
		assertEquals("Sì", GameMidlet.texts[20]);
		assertEquals(GameMidlet.texts[41], Play.field(Play.waitFor(LanguageMenu.class), "label")); // shown again, in Italian
		Play.key(Play.SOFT_LEFT);
		MainMenuScreen options = Play.waitFor(MainMenuScreen.class);
		// The first options button reads texts[27] from the Italian set, so the menu was rebuilt
		// after the change.
		assertEquals(GameMidlet.texts[27], ((Button) options.buttons.elementAt(0)).label.text);
	}

	@Test
	public void f_buyingInTheDemoAnswersUnpaid() {
		GameMidlet.menuOnBuy = true; // as a JAD with HO-URL would
		Play.key(Play.SOFT_LEFT);
		Play.waitFor(TitleScreen.class);
		Play.tap(180, (int) (0.56F * 640));
		MainMenuScreen options = Play.waitFor(MainMenuScreen.class);
		// With menuOnBuy set, the fifth button (index 4) reads texts[80] and is tapped below at y
		// 448.
		assertEquals(GameMidlet.texts[80], ((Button) options.buttons.elementAt(4)).label.text);
		Play.tap(180, 448);
		Play.waitFor(ConfirmDemoScreen.class);
		Play.tap(180, (int) (0.55F * 640)); // Yes
		Play.waitFor(MainMenuScreen.class);
		assertTrue(GameMidlet.demo);
		Play.key(Play.SOFT_LEFT);
		Play.waitFor(TitleScreen.class);
	}

	@Test
	public void fb_withoutLanguagesThePlainOptionsToggleTheSound() {
		// With efigsEnabled false, Options opens InGameOptionsScreen rather than MainMenuScreen,
		// and its Sound button at y 320 flips the setting from the 2 that c_ left back to 1.
		GameMidlet.efigsEnabled = false; // as the JAD setting HO-EFIGS: off
		Play.tap(180, (int) (0.56F * 640));
		Play.waitFor(InGameOptionsScreen.class);
		Play.tap(180, 320); // Sound
		assertEquals(1, SaveData.getSoundSetting());
		assertTrue(Screen.soundEnabled);
		Play.key(Play.SOFT_LEFT);
		Play.waitFor(TitleScreen.class);
	}

	@Test
	public void g_exitShowsTheSplashThenEndsTheMidlet() throws Exception {
		Play.key(Play.SOFT_LEFT);
		Play.waitFor(DirectionMenu.class);
		Play.tap(180, (int) (0.45F * 640)); // Yes
		Play.waitFor(SplashScreen.class);
		// The game's MIDlet is still the running one while the splash shows, and has been replaced
		// within 2.5 s.
		assertSame(GameMidlet.midlet, Play.runningMidlet());
		Play.sleep(2500);
		assertNotSame(GameMidlet.midlet, Play.runningMidlet());
	}
}
