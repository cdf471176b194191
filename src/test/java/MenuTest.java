/*
 * Drives the title menu and its screens through Phone; startAndPress starts fresh, waits for the
 * title and presses the keys. Frames are told apart by their top-left pixel, which is TITLE on the
 * menu and 0 on About, help and hiscores. State is read by reflection: the playing flag of the
 * sound field and the label in menuItems[1].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 1, 2, 3, 8, 9, 10 and 11: the start, the title menu and its screens, the error screen. */
public class MenuTest {

  static final int TITLE = Phone.TITLE, LOGO = 0xF9A825, ABOUT = 0x00897B, BAR = 0x00cfff;

  private Phone phone;

  /** Starts the MIDlet and presses the keys on the title menu. */
  private void startAndPress(int... codes) throws Exception {
    phone = Phone.start();
    phone.waitForTitle();
    press(codes);
  }

  private void press(int... codes) throws Exception {
    for (int code : codes) phone.key(code);
  }

  private boolean soundPlays() throws Exception {
    return (Boolean) Phone.get(phone.get("sound"), "playing");
  }

  @Test
  public void startShowsTheSplashToFullThenTheMenuWithMusic() throws Exception {
    phone = Phone.start();
    phone.waitForScreen("the splash at 100%", 5000,
        f -> f[0] == 0 && f[64 * 128 + 64] == LOGO && f[86 * 128 + 96] == BAR);
    phone.waitForTitle();
    assertTrue(soundPlays());
  }

  @Test
  public void aResumeAfterAPauseShowsTheMenuAgainWithOneGameThread() throws Exception {
    phone = Phone.start();
    phone.waitForTitle();
    // A thread counts as a game thread when runGame is on its stack. The count must stay the same
    // across pauseApp and startApp, and the menu must then still answer a key.
    long before = gameThreads();
    MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
    access.pauseApp();
    access.startApp();
    Thread.sleep(300);
    assertEquals(before, gameThreads());
    phone.key(Phone.RIGHT);
    phone.waitForTitle();
  }

  private static long gameThreads() {
    return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
        .anyMatch(frame -> frame.getMethodName().equals("runGame"))).count();
  }

  @Test
  public void titleMenuGoesRoundTheFiveAndExitEndsTheMidlet() throws Exception {
    // The presses assume five items in a ring, with RIGHT and UP stepping one way, LEFT and DOWN
    // the other, and the title coming back on its first item. RIGHT plus three UP is four steps,
    // the same as one step back, which is About; four DOWN reach the sound item.
    startAndPress(Phone.RIGHT, Phone.UP, Phone.UP, Phone.UP, Phone.SOFT_LEFT);
    phone.waitForScreen("About", 3000, f -> f[0] == 0 && Phone.has(f, ABOUT));
    phone.key('0');
    phone.waitForTitle();
    press(Phone.LEFT, Phone.SOFT_LEFT);
    phone.waitForScreen("About", 3000, f -> f[0] == 0 && Phone.has(f, ABOUT));
    phone.key('0');
    phone.waitForTitle();
    press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
    Phone.waitFor("Sound:Off", 2000, () -> "Sound:Off".equals(menuItem()));
    // SOFT_RIGHT on the title ends the MIDlet.
    phone.key(Phone.SOFT_RIGHT);
    Phone.waitFor("the MIDlet to end", 3000, () -> !phone.running());
  }

  @Test
  public void soundOptionStopsTheMusicAndStandsAfterARestart() throws Exception {
    startAndPress(Phone.RIGHT, Phone.SOFT_LEFT);
    Phone.waitFor("Sound:Off", 2000, () -> "Sound:Off".equals(menuItem()));
    assertFalse(soundPlays());
    phone.key(Phone.SOFT_RIGHT);
    Phone.waitFor("the MIDlet to end", 3000, () -> !phone.running());

    // start(false) keeps the record store, so Sound:Off set before the restart must hold, and the
    // music stays silent until it is toggled again.
    phone = Phone.start(false);
    phone.waitForTitle();
    assertEquals("Sound:Off", menuItem());
    assertFalse(soundPlays());
    press(Phone.RIGHT, Phone.SOFT_LEFT);
    Phone.waitFor("Sound:On", 2000, () -> "Sound:On".equals(menuItem()));
    assertTrue(soundPlays());
  }

  private String menuItem() throws Exception {
    return ((String[]) phone.get("menuItems"))[1];
  }

  @Test
  public void hiscoresSlideInAndAKeyReturns() throws Exception {
    startAndPress(Phone.RIGHT, Phone.RIGHT, Phone.SOFT_LEFT);
    // top() gives 128 while no white shows, so the table starts below the screen and then slides
    // up past rows 100 and 80.
    phone.waitForScreen("the table below the screen", 3000, f -> f[0] == 0 && top(f) == 128);
    phone.waitForScreen("the first rows", 5000, f -> top(f) < 100);
    phone.waitForScreen("the rows further up", 3000, f -> top(f) < 80);
    phone.key('5');
    phone.waitForTitle();
  }

  /** The first row that holds a white pixel, or 128. */
  private static int top(int[] frame) {
    for (int i = 0; i < frame.length; ++i) if (frame[i] == 0xffffff) return i / 128;
    return 128;
  }

  @Test
  public void helpScrollsToItsEndOrStopsAtAKey() throws Exception {
    startAndPress(Phone.LEFT, Phone.LEFT, Phone.SOFT_LEFT);
    phone.waitForScreen("the help", 3000, f -> f[0] == 0 && top(f) < 20);
    // Left alone, the help scrolls and returns to the title within 15 s; a key brings the title
    // back within 1 s.
    phone.waitForScreen("the help to end", 15000, f -> f[0] == TITLE);
    press(Phone.LEFT, Phone.LEFT, Phone.SOFT_LEFT);
    phone.waitForScreen("the help", 3000, f -> f[0] == 0);
    phone.key('5');
    phone.waitForScreen("the menu at once", 1000, f -> f[0] == TITLE);
  }

  @Test
  public void aboutPlacesBothLogosAndAKeyReturns() throws Exception {
    startAndPress(Phone.LEFT, Phone.SOFT_LEFT);
    phone.waitForScreen("about.png", 3000, f -> Phone.has(f, ABOUT));
    phone.waitForScreen("mfec.png", 8000, f -> Phone.has(f, LOGO));
    phone.key('5');
    phone.waitForTitle();
  }

  @Test
  public void aMissingResourceShowsTheErrorScreenAndAKeyEnds() throws Exception {
    // The emulator also looks for resources on the test's class path, so the file is moved away.
    File tiles = new File(Phone.CLASSES, "tile1.png");
    File aside = new File("target", "tile1.png");
    assertTrue(tiles.renameTo(aside));
    try {
      phone = Phone.start();
      phone.waitForScreen("the error screen", 5000,
          f -> f[0] == 0xff && Phone.has(f, 0xffffff));
    } finally {
      aside.renameTo(tiles);
    }
    phone.key('5');
    Phone.waitFor("the MIDlet to end", 3000, () -> !phone.running());
  }
}
