/*
 * Tests GameMidlet's key table, key queue and painting by calling its canvas methods by
 * reflection. A fresh Monkey_E is built for each test, so key states and the queue start empty.
 * Keys only queue bytes while connected, and dequeue returns -1 when nothing is queued.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import a.a.a.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 13: keys and screen, on a Monkey_E of the test's own whose game thread is not started, so
 * that nothing else reads its queue.
 */
public class KeypadCanvasTest {

  private GameMidlet game;
  private Object canvas;

  @BeforeClass
  public static void emulator() throws Exception {
    Phone.start();
  }

  @Before
  public void midlet() throws Exception {
    game = new Monkey_E();
    canvas = Phone.get(game, "canvas");
  }

  private void press(int code) throws Exception {
    Phone.call(canvas, "keyPressed", code);
  }

  private void repeat(int code) throws Exception {
    Phone.call(canvas, "keyRepeated", code);
  }

  private void release(int code) throws Exception {
    Phone.call(canvas, "keyReleased", code);
  }

  @Test
  public void keyCodesMapToIndexes() throws Exception {
    // A code's position here is its key index: '0' to '9' are 0 to 9, '#' is 10, '*' is 11, the
    // four arrows are 12 to 15, the soft keys are 16 and 17, and -10 is 18.
    int[] codes = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '*',
        -1, -2, -3, -4, -6, -7, -10};
    for (int i = 0; i < codes.length; ++i) {
      press(codes[i]);
      assertTrue("code " + codes[i], game.isKeyDown(i));
      release(codes[i]);
      assertFalse("code " + codes[i], game.isKeyDown(i));
    }
    // Codes outside the table, here -5 and 'a', queue nothing even while connected.
    game.setConnected(true);
    press(-5);
    press('a');
    assertEquals(-1, game.dequeue());
  }

  @Test
  public void changesAreQueuedWhileConnectedAndRepeatsOnlyWithSendAll() throws Exception {
    press('5');
    assertEquals(-1, game.dequeue());
    release('5');

    game.setConnected(true);
    press('5');
    repeat('5');
    release('5');
    // A press queues the key index with the top bit set, read back as a signed byte (0x85 is
    // -123). A release queues the bare index, and a repeat queues nothing unless sendAll is on;
    // the left soft key, index 16, gives 0x90.
    assertEquals((byte) 0x85, game.dequeue());
    assertEquals(0x05, game.dequeue());
    assertEquals(-1, game.dequeue());

    game.setSendAll(true);
    press(-6);
    repeat(-6);
    assertTrue(game.isKeyDown(GameMidlet.KEY_SOFT_LEFT));
    assertEquals((byte) 0x90, game.dequeue());
    assertEquals((byte) 0x90, game.dequeue());
    assertEquals(-1, game.dequeue());
  }

  @Test
  public void queueKeeps255BytesAndConnectingEmptiesIt() throws Exception {
    game.setConnected(true);
    game.setSendAll(true);
    // With sendAll on, each of the 300 presses queues a byte, but only 255 are kept. Connecting,
    // even again, or disconnecting empties the queue.
    for (int i = 0; i < 300; ++i) press('1');
    int count = 0;
    while (game.dequeue() != -1) ++count;
    assertEquals(255, count);

    press('1');
    game.setConnected(true);
    assertEquals(-1, game.dequeue());
    press('1');
    game.setConnected(false);
    assertEquals(-1, game.dequeue());
  }

  @Test
  public void paintShowsTheBufferAfterRequestRepaint() throws Exception {
    Image screen = Image.createImage(128, 128);
    Graphics g = screen.getGraphics();
    game.getBufferGraphics().setColor(0x336699);
    game.getBufferGraphics().fillRect(0, 0, 128, 128);
    game.requestRepaint();
    Phone.call(canvas, "paint", g);
    // The buffer filled with one colour reaches the screen image only through requestRepaint and
    // paint; rgb drops the alpha byte.
    assertEquals(0x336699, rgb(screen, 127, 127));
  }

  private static int rgb(Image image, int x, int y) {
    int[] pixel = new int[1];
    image.getRGB(pixel, 0, 1, x, y, 1, 1);
    return pixel[0] & 0xffffff;
  }
}
