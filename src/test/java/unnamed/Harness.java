package unnamed;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

// Starts game.Domino in MicroEmulator's headless host, as the emulator loads a MIDlet (its own class loader),
// and reaches the game's GameCanvas by reflection; the emulator repaints it, and keys go in through keyPressed.
final class Harness {
	static Object midlet;
	static Object canvas;

	static void start() throws Exception {
		// A 240 by 304 screen, the same size TableTest renders at.
		org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "304", "--propertiesjad", "src/test/resources/Domino.jad", "game.Domino"});
		// Waits up to 5 s (100 tries of 50 ms) for the MIDlet to start.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
			Thread.sleep(50);
		}
		midlet = MIDletBridge.getCurrentMIDlet();
		canvas = get(midlet, "gameCore");
	}

	static Field field(Object target, String name) throws Exception {
		// A Class target means a static field. Superclasses are searched in turn until the field
		// is found.
		Class type = target instanceof Class ? (Class) target : target.getClass();
		while (true) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException ex) {
				type = type.getSuperclass();
				if (type == null) {
					throw ex;
				}
			}
		}
	}

	static Object get(Object target, String name) throws Exception {
		// Static fields are read with a null instance.
		return field(target, name).get(target instanceof Class ? null : target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	// A static of a game class, from the MIDlet's class loader.
	static Object stat(String className, String name) throws Exception {
		// The test's own copy of a class is a different class with its own statics, so game state
		// must come through this loader.
		return get(canvas.getClass().getClassLoader().loadClass("unnamed." + className), name);
	}

	static int screen() throws Exception {
		return ((Number) stat("GameCanvas", "screenState")).intValue();
	}

	static int intOf(Object target, String name) throws Exception {
		return ((Number) get(target, name)).intValue();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess((MIDlet) midlet).getDisplayAccess();
	}

	// One key press through the host's display (game keys as the device sends them, negative), then the frames until
	// the press has been read (KeyInput's latched press taken, and the frame that read it over).
	static void key(int code) throws Exception {
		// Game keys below 10 go as negative device codes, while digit and star codes pass
		// unchanged.
		int keyCode = code < 10 ? -code : code;
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		long end = System.currentTimeMillis() + 3000;
		// Waits up to 3 s until no press is latched or held, then 30 ms more for the frame to
		// finish.
		while ((((Number) stat("KeyInput", "latched")).intValue() != 0 || ((Number) stat("KeyInput", "current")).intValue() != 0)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Thread.sleep(30);
	}

	static boolean waitFor(int screen, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (screen() != screen && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// Returns false when the screen was not reached in time.
		return screen() == screen;
	}
}
