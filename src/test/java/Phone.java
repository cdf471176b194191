import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs Monkey_E in MicroEmulator's headless runner, as the phone does, presses its keys through
 * its canvas and reads its state.
 */
final class Phone {

  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
  static final String CLASSES = "target/classes";

  final MIDlet midlet;

  private Phone(MIDlet midlet) {
    this.midlet = midlet;
  }

  /** Starts the MIDlet from a class path root; a fresh start begins with no record store. */
  static Phone start(String classes, boolean fresh) throws Exception {
    if (fresh) delete(new File(System.getProperty("user.home"), ".microemulator"));
    MIDlet before = MIDletBridge.getCurrentMIDlet();
    Headless.main(new String[] {"--rms", "file", "--appclasspath", classes, "Monkey_E"});
    long end = System.currentTimeMillis() + 10000;
    while (MIDletBridge.getCurrentMIDlet() == before
        || !"Monkey_E".equals(MIDletBridge.getCurrentMIDlet().getClass().getName())) {
      if (System.currentTimeMillis() > end) throw new AssertionError("Monkey_E did not start");
      Thread.sleep(20);
    }
    return new Phone(MIDletBridge.getCurrentMIDlet());
  }

  static Phone start() throws Exception {
    return start(CLASSES, true);
  }

  private static void delete(File f) {
    File[] children = f.listFiles();
    if (children != null) for (File c : children) delete(c);
    f.delete();
  }

  boolean running() {
    return MIDletBridge.getCurrentMIDlet() == midlet;
  }

  /** Presses and releases a key; the game acts on the release. */
  void key(int code) throws Exception {
    Object canvas = get("canvas");
    call(canvas, "keyPressed", code);
    Thread.sleep(30);
    call(canvas, "keyReleased", code);
    Thread.sleep(120);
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

  void set(String name, Object value) throws Exception {
    for (Class<?> c = midlet.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(midlet, value);
        return;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** The colour of a pixel of the 128x128 screen buffer, without alpha. */
  int pixel(int x, int y) throws Exception {
    int[] rgb = new int[1];
    ((Image) get("buffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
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
