import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs Monkey_E from target/classes in MicroEmulator's headless runner, as the phone does, presses
 * its keys through the emulator's display, keeps the frames it shows and reads its state.
 */
final class Phone {

  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
  static final String CLASSES = "target/classes";
  static final int TITLE = 0x2E7D32;

  private static volatile Phone current;
  MIDlet midlet;
  private final List<int[]> frames = new ArrayList<>();

  private synchronized void shown(MutableImage display) {
    int[] frame = new int[128 * 128];
    display.getRGB(frame, 0, 128, 0, 0, 128, 128);
    for (int i = 0; i < frame.length; ++i) frame[i] &= 0xffffff;
    if (frames.size() == 400) frames.remove(0);
    frames.add(frame);
  }

  interface Screen {
    boolean shows(int[] frame);
  }

  /** Waits until a frame shown since the last call of this method matches. */
  void waitForScreen(String what, long millis, Screen screen) throws Exception {
    waitFor(what, millis, () -> {
      synchronized (this) {
        while (!frames.isEmpty()) {
          if (screen.shows(frames.remove(0))) return true;
        }
        return false;
      }
    });
  }

  void waitForTitle() throws Exception {
    waitForScreen("the title menu", 5000, f -> f[0] == TITLE);
  }

  static boolean has(int[] frame, int colour) {
    for (int p : frame) if (p == colour) return true;
    return false;
  }

  /**
   * Starts the MIDlet as Headless.main does, with a file record store under user.home; a fresh
   * start begins with none.
   */
  static Phone start(boolean fresh) throws Exception {
    if (fresh) delete(new File(System.getProperty("user.home"), ".microemulator"));
    MIDlet before = MIDletBridge.getCurrentMIDlet();
    Headless headless = new Headless();
    Common emulator = (Common) get(headless, "emulator");
    Phone phone = new Phone();
    if (current != null) current.park();
    current = phone;
    // The emulator keeps painting through the display of the first start, so every display
    // hands its frames to the phone started last.
    ((EmulatorContext) get(headless, "context")).getDisplayComponent()
        .addDisplayRepaintListener(frame -> current.shown(frame));
    emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "file", "--appclasspath", CLASSES,
        "Monkey_E")), new DeviceEntry("Default device", null,
        "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    emulator.initMIDlet(true);
    waitFor("Monkey_E to start", 10000, () -> MIDletBridge.getCurrentMIDlet() != before
        && "Monkey_E".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));
    phone.midlet = MIDletBridge.getCurrentMIDlet();
    return phone;
  }

  static Phone start() throws Exception {
    return start(true);
  }

  private static void delete(File f) {
    File[] children = f.listFiles();
    if (children != null) for (File c : children) delete(c);
    f.delete();
  }

  /**
   * Hides the canvas of a MIDlet that has not ended, so that its game thread waits and leaves the
   * emulator to the next start.
   */
  private void park() {
    if (running()) {
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().setCurrent(new Form("parked"));
    }
  }

  boolean running() {
    return MIDletBridge.getCurrentMIDlet() == midlet;
  }

  void press(int code) {
    MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
  }

  void release(int code) {
    MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
  }

  /**
   * Once the game takes keys, presses and releases one through the emulator's display; the game
   * acts on the release.
   */
  void key(int code) throws Exception {
    waitFor("the game to take keys", 5000, () -> (Boolean) get("connected"));
    press(code);
    Thread.sleep(30);
    release(code);
    Thread.sleep(120);
  }

  /** Holds a key down until the condition holds. */
  void hold(int code, String what, Condition condition) throws Exception {
    press(code);
    try {
      waitFor(what, 15000, condition);
    } finally {
      release(code);
    }
  }

  static Object call(Object target, String name, Object... args) throws Exception {
    for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (m.getName().equals(name) && m.getParameterCount() == args.length) {
          m.setAccessible(true);
          return m.invoke(target, args);
        }
      }
    }
    throw new NoSuchMethodException(name);
  }

  static Object get(Object target, String name) throws Exception {
    for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }

  Object get(String name) throws Exception {
    return get(midlet, name);
  }

  int getInt(String name) throws Exception {
    return ((Number) get(name)).intValue();
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  static void waitFor(String what, long millis, Condition condition) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
      Thread.sleep(20);
    }
  }
}
