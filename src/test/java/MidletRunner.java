import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs a test class the way MicroEmulator runs the game: the emulator is set up without a window (as
 * org.microemu.app.Headless does), GameMidlet is started from target/classes through MicroEmulator's MIDlet class
 * loader, and the test class is loaded by that same loader, so it sees the game's classes and statics as they run.
 * The descriptor is test-classes/game.jad (as the built JAD: ShowFPS true), or the test class's own [name].jad.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {
	public MidletRunner(Class<?> testClass) throws Exception {
		super(load(testClass));
	}

	private static Class<?> load(Class<?> testClass) throws Exception {
		// The emulator is set up only while no MIDlet runs. Later test classes in the same JVM use
		// the MIDlet already running, with its descriptor.
		if (MIDletBridge.getCurrentMIDlet() == null) {
			final DisplayComponent display = new NoUiDisplayComponent();
			final InputMethod input = new J2SEInputMethod();
			final FontManager fonts = new J2SEFontManager();
			EmulatorContext context = new EmulatorContext() {
				private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

				public DisplayComponent getDisplayComponent() {
					return display;
				}

				public InputMethod getDeviceInputMethod() {
					return input;
				}

				public DeviceDisplay getDeviceDisplay() {
					return deviceDisplay;
				}

				public FontManager getDeviceFontManager() {
					return fonts;
				}

				public InputStream getResourceAsStream(String name) {
					// Resources load through the running MIDlet's class, which means its loader
					// and target/classes.
					return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
				}

				public boolean platformRequest(String url) {
					// Every platform request is refused.
					return false;
				}
			};
			List<String> params = new ArrayList<String>();
			// A test-classes file named after the test class, such as LoadErrorTest.jad, replaces
			// game.jad.
			File jad = new File("target/test-classes/" + testClass.getSimpleName() + ".jad");
			if (!jad.exists())
				jad = new File("target/test-classes/game.jad");
			// Record stores are kept in memory, so a new JVM starts with no saved data. 360x640 is
			// the screen size the tests' tap coordinates assume.
			String[] args = { "--rms", "memory", "--appclasspath", new File("target/classes").getAbsolutePath(),
					"--resizableDevice", "360", "640", "GameMidlet", "--propertiesjad", jad.getAbsolutePath() };
			for (String arg : args)
				params.add(arg);
			Common emulator = new Common(context);
			emulator.initParams(params, new DeviceEntry("Default device", null,
					"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			emulator.initMIDlet(true);
		}
		MIDlet midlet;
		// Polls every 20 ms, with no time limit, until the started MIDlet and its context exist.
		while ((midlet = MIDletBridge.getCurrentMIDlet()) == null || MIDletBridge.getMIDletContext(midlet) == null)
			Thread.sleep(20);
		MIDletClassLoader loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
		// Test classes join the MIDlet's own loader, so tests and the game share one copy of each
		// game class and its statics.
		loader.addURL(new File("target/test-classes").toURI().toURL());
		// JUnit's annotations must be the runner's own classes, not copies made by the MIDlet loader
		String[] junit = { "Test", "Test$None", "Before", "After", "BeforeClass", "AfterClass", "Ignore", "FixMethodOrder", "runners.MethodSorters",
				"runner.RunWith" };
		for (String name : junit)
			loader.disableClassPreporcessing("org.junit." + name);
		// JUnit runs this copy of the test class, not the one passed to the runner.
		return loader.loadClass(testClass.getName());
	}
}
