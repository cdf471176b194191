/*
 * Plays the game end to end through Phone. play() starts a fresh emulator and goes from the title
 * through the countdown to the level. Each test then holds keys and reads the MIDlet's fields by
 * reflection to check movement, scoring, lives and the rising water. Frames are 128 by 128 RGB
 * arrays, so f[y * 128 + x] samples one pixel. The tests that end a game share tally() and the
 * name entry, then read the saved table back; Phone.start() removes the record store first, so the
 * new entry lands in row 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 4, 5, 6 and 7: playing map0.bin, pause and discard, finish and game over, new hiscore. */
public class GameTest {

  static final int COUNTDOWN_3 = 0xE57373, GO = 0x00E676, BACKGROUND = 0x81D4FA, WALL = 0x9E9E9E,
      FINISH = 0x43A047, GAME_OVER = 0x757575, GOOD = 0x26A69A, BAD = 0x6D4C41;

  private Phone phone;

  /** From the start to the level, the countdown skipped by a key. */
  private void play() throws Exception {
    phone = Phone.start();
    phone.waitForTitle();
    phone.key(Phone.SOFT_LEFT);
    phone.waitForScreen("the countdown", 3000, f -> f[64 * 128 + 64] == COUNTDOWN_3);
    // The '0' key cuts the countdown short; go.png must then show within 3 s, and waitForScreen
    // only looks at frames shown since the last wait.
    phone.key('0');
    phone.waitForScreen("go.png", 3000, f -> f[64 * 128 + 64] == GO);
    phone.waitForScreen("the level", 3000, f -> Phone.has(f, BACKGROUND));
  }

  private int get(String name) throws Exception {
    return phone.getInt(name);
  }

  @Test
  public void monkeyClimbsOnlyOnVinesScoresFruitAndIsSafeForTwentyTicksAfterAHit()
      throws Exception {
    play();
    // Holding RIGHT and then '1' for half a second each must leave playerX and playerY unchanged,
    // as the monkey climbs only on vines.
    int x = get("playerX");
    int y = get("playerY");
    phone.press(Phone.RIGHT);
    Thread.sleep(500);
    phone.release(Phone.RIGHT);
    phone.press('1');
    Thread.sleep(500);
    phone.release('1');
    assertEquals(x, get("playerX"));
    assertEquals(y, get("playerY"));

    phone.hold('2', "the banana", () -> get("score") == 20);
    assertTrue(get("playerY") < y);
    assertEquals(4, get("lives"));
    // Holding UP into the snake costs one life, and invulnerableTimer must be running right after.
    // The second bite then comes with no key held.
    phone.hold(Phone.UP, "the snake's bite", () -> get("lives") == 3);
    int flood = get("floodLevel");
    assertTrue(get("invulnerableTimer") > 0);
    Phone.waitFor("the second bite", 5000, () -> get("lives") == 2);
    // The water rises 13 px in 10 ticks, so 20 ticks go by between the bites.
    int ticks = (flood - get("floodLevel")) * 10 / 13;
    // For example, a floodLevel that fell by 26 px gives 26 * 10 / 13 = 20 ticks. The tick of
    // slack on each side allows for the 20 ms polling in waitFor and for the integer division.
    assertTrue("safe for " + ticks + " ticks", ticks >= 19 && ticks <= 22);
  }

  @Test
  public void pauseHoldsTheGameAndYesDiscardsIt() throws Exception {
    play();
    phone.key(Phone.SOFT_LEFT);
    phone.waitForScreen("PAUSE", 2000, GameTest::dimmed);
    // An unchanged floodLevel over 500 ms shows that the pause holds the game; after '5' the value
    // must fall again, as rising water lowers it.
    int flood = get("floodLevel");
    Thread.sleep(500);
    assertEquals(flood, get("floodLevel"));
    phone.key('5');
    Phone.waitFor("the game to go on", 2000, () -> get("floodLevel") < flood);

    // SOFT_RIGHT asks to discard. '0' answers no and the level returns; SOFT_LEFT on the second
    // asking answers yes and leads to the tally, sampled at x 30, y 64.
    phone.key(Phone.SOFT_RIGHT);
    phone.waitForScreen("Discard this game?", 2000, GameTest::dimmed);
    phone.key('0');
    phone.waitForScreen("the game going on", 2000, f -> Phone.has(f, BACKGROUND));
    phone.key(Phone.SOFT_RIGHT);
    phone.waitForScreen("Discard this game?", 2000, GameTest::dimmed);
    phone.key(Phone.SOFT_LEFT);
    phone.waitForScreen("the tally", 3000, f -> f[64 * 128 + 30] == BAD);
    phone.key('0');
    phone.waitForScreen("the title menu", 3000, f -> f[0] == Phone.TITLE);
  }

  /** The level under the see-through black, with text on it. */
  private static boolean dimmed(int[] frame) {
    return !Phone.has(frame, BACKGROUND) && !Phone.has(frame, WALL)
        && Phone.has(frame, 0xffffff);
  }

  @Test
  public void finishAddsTheBonusAndTheNameEnteredIsStored() throws Exception {
    play();
    // The route holds each key until the position reaches a tile boundary of 16 px, e.g. 17 * 16 =
    // 272 for the first branch. The target must be on screen before the last vine.
    phone.hold(Phone.UP, "the first branch", () -> get("playerY") == 17 * 16);
    phone.hold(Phone.RIGHT, "the second vine", () -> get("playerX") == 6 * 16);
    phone.hold(Phone.UP, "the second branch", () -> get("playerY") == 10 * 16);
    phone.hold(Phone.LEFT, "the third vine", () -> get("playerX") == 16);
    phone.hold(Phone.UP, "the top branch", () -> get("playerY") == 3 * 16);
    phone.waitForScreen("the target", 2000, f -> Phone.has(f, 0xFF1744));
    phone.hold(Phone.RIGHT, "the last vine", () -> get("playerX") == 5 * 16);
    phone.hold(Phone.UP, "the target", () -> get("goalState") == 1);
    tally("finish.png", 3000, FINISH, GOOD);
    // score and lives are read before the key because the bonus is only added at it; with 3 lives
    // the score must grow by 500 + 300 = 800.
    int score = get("score");
    int lives = get("lives");
    assertTrue(lives >= 0);
    phone.key('0');
    Phone.waitFor("the bonus added", 3000, () -> get("score") == score + 500 + 100 * lives);

    phone.waitForScreen("the name entry", 3000, f -> white(f, 80));
    // This key sequence on the name entry must store the name M0, as asserted below.
    for (int code : new int[] {Phone.DOWN, Phone.SOFT_LEFT, Phone.RIGHT, Phone.SOFT_LEFT,
        Phone.SOFT_RIGHT, Phone.UP, Phone.SOFT_LEFT, Phone.LEFT, Phone.SOFT_LEFT}) {
      phone.key(code);
    }
    phone.waitForScreen("the new row blinking red", 5000, f -> Phone.has(f, 0xff0000));
    HighScores stored = new HighScores("monkey");
    assertEquals("M0", stored.names[0]);
    assertEquals(score + 500 + 100 * lives, stored.scores[0]);
    phone.key('0');
  }

  /**
   * From the end screen, shown within the given time, to the tally with its bonus; the score gets
   * the bonus at the next key.
   */
  private void tally(String end, long millis, int endColour, int tallyColour) throws Exception {
    phone.waitForScreen(end, millis, f -> f[20 * 128 + 64] == endColour);
    // The end screen empties the queue before it takes keys.
    Thread.sleep(500);
    phone.key('0');
    phone.waitForScreen("the tally", 3000, f -> f[30 * 128 + 64] == tallyColour);
    phone.waitForScreen("the bonus", 5000, f -> white(f, 113));
  }

  /** Whether the text row that starts at y holds white. */
  private static boolean white(int[] frame, int y) {
    for (int i = y * 128; i < (y + 12) * 128; ++i) if (frame[i] == 0xffffff) return true;
    return false;
  }

  @Test
  public void waterEndsTheGameWithNoBonusAndNoNameGivesNoname() throws Exception {
    play();
    phone.hold(Phone.UP, "the banana", () -> get("score") == 20);
    tally("gameover.png", 30000, GAME_OVER, BAD);
    phone.key('0');
    phone.waitForScreen("the name entry", 3000, f -> white(f, 80));
    assertEquals(20, get("score"));
    phone.key(Phone.SOFT_LEFT);
    phone.waitForScreen("the new row blinking red", 5000, f -> Phone.has(f, 0xff0000));
    HighScores stored = new HighScores("monkey");
    assertEquals("NONAME", stored.names[0]);
    assertEquals(20, stored.scores[0]);
    phone.key('0');
  }
}
