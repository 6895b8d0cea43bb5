package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs a test class inside MicroEmulator the way its Headless start does: a 240x320 device with no
 * window, a memory record store, and the MIDlet class loader that rewrites the game's classes (and
 * the test's) as it loads them.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {
	private static MIDletClassLoader loader;

	public MidletRunner(Class<?> testClass) throws InitializationError {
		// The test class comes from the MIDlet loader, so it sees the same game classes the
		// emulator runs.
		super(load(testClass));
	}

	private static synchronized Class<?> load(Class<?> testClass) throws InitializationError {
		try {
			// One loader serves every test class in the JVM, so static game state carries from one
			// class to the next.
			if (loader == null) {
				Headless headless = new Headless();
				// The emulator is private in Headless, so it is reached by reflection and only its
				// parameters are set. Headless itself is never started here.
				Field emulator = Headless.class.getDeclaredField("emulator");
				emulator.setAccessible(true);
				List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320"));
				((Common) emulator.get(headless)).initParams(params,
						new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
				loader = new MIDletClassLoader(MidletRunner.class.getClassLoader()) {
					// Only the game and its tests are MIDlet classes; the host, JUnit and this runner
					// stay the parent's.
					public boolean classLoadByParent(String name) {
						return !(name.startsWith("unnamed.") || name.startsWith("com.fenvinix."))
								|| name.equals(MidletRunner.class.getName());
					}
				};
				loader.addClassURL("com.fenvinix.title.GameMidlet");
				loader.addClassURL(testClass.getName());
				// Resource lookups by the game go through the same loader.
				MIDletResourceLoader.classLoader = loader;
			}
			return loader.loadClass(testClass.getName());
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}
}
