package a.a.a;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet must be extended to derive actual game classes
 */
public abstract class GameMidlet extends MIDlet implements Runnable {

  static GameMidlet instance = null;
  KeypadCanvas canvas;

  Image buffer;
  Graphics bufferGraphics;

  // Key state tracking
  boolean[] keyStates;

  // Send queue
  byte[] queue;
  boolean connected;
  boolean sendAll;
  // Set once the game thread has started, as startApp runs again on each resume.
  boolean started;

  int queueHead;
  int queueTail;
  private static final int QUEUE_SIZE = 256;

  synchronized void enqueue(byte item) {
    // One slot always stays empty so that head == tail means empty. The queue holds at most 255
    // bytes, and further bytes are dropped.
    if (((queueTail+1)%QUEUE_SIZE) != queueHead) {
      queue[queueTail] = item;
      queueTail = (queueTail + 1) % QUEUE_SIZE;
    }
  }

  /**
   * Constants for key indexes.
   */
  public static final int FLAG_PRESSED = 0x80;
  public static final int FLAG_HELD    = 0x80;

  public static final int KEY_0        = 0x00;
  public static final int KEY_1        = 0x01;
  public static final int KEY_2        = 0x02;
  public static final int KEY_3        = 0x03;
  public static final int KEY_4        = 0x04;
  public static final int KEY_5        = 0x05;
  public static final int KEY_6        = 0x06;
  public static final int KEY_7        = 0x07;
  public static final int KEY_8        = 0x08;
  public static final int KEY_9        = 0x09;
  public static final int KEY_POUND    = 0x0a;  // #
  public static final int KEY_STAR     = 0x0b;  // *
  public static final int KEY_UP       = 0x0c;
  public static final int KEY_DOWN     = 0x0d;
  public static final int KEY_LEFT     = 0x0e;
  public static final int KEY_RIGHT    = 0x0f;
  public static final int KEY_SOFT_LEFT = 0x10;
  public static final int KEY_SOFT_RIGHT = 0x11;
  public static final int KEY_SOFT_10  = 0x12;
  /**
   * Sizes keyStates. Indexes must stay below 0x80 so they never collide with FLAG_PRESSED.
   */
  public static final int KEY_COUNT    = 0x13;

  protected GameMidlet() {
    // getInstance() returns null until a subclass is constructed.
    instance = this;
    // Fixed 128x128 offscreen buffer, blitted to the canvas at the top-left.
    buffer = Image.createImage(128,128);
    bufferGraphics = buffer.getGraphics();
    canvas = new KeypadCanvas();

    // Clear key states
    keyStates = new boolean[KEY_COUNT];
    queue = new byte[QUEUE_SIZE];
    connected = false;
    sendAll = false;
    queueHead = 0;
    queueTail = 0;
    for (int i=0; i < KEY_COUNT; ++i) {
      keyStates[i] = false;
    }
  }

  // Start method - MIDlet entrypoint
  protected final void startApp() {
    // The canvas is shown before the game thread starts; a resume shows it again.
    Display.getDisplay(this).setCurrent(canvas);
    if (!started) {
      started = true;
      (new Thread(this)).start();
    }
  }

  // Pause method (no-op)
  protected final void pauseApp() {}

  // Shutdown method (no-op)
  protected final void destroyApp(boolean unconditional) {}

  // Return an instance reference to the MIDlet singleton
  public static GameMidlet getInstance() {
    return instance;
  }

  // To be overwritten in derived game classes - main game method
  public abstract void runGame();

  // Start game loop on separate thread
  public void run() {
    // When runGame returns, the MIDlet exits.
    runGame();
    destroyApp(true);
    notifyDestroyed();
  }

  public Graphics getBufferGraphics() {
    return bufferGraphics;
  }

  public void requestRepaint() {
    canvas.repaint();
    // Blocks until paint has run, so the buffer is on screen before this returns.
    canvas.serviceRepaints();
  }

  public boolean isKeyDown(int idx) {
    if (idx >= 0 && idx < KEY_COUNT) {
      return keyStates[idx];
    }
    throw new IllegalArgumentException();
  }

  /**
   * Connecting or disconnecting discards any queued bytes.
   */
  public synchronized void setConnected(boolean flag) {
    connected = flag;
    queueHead = 0;
    queueTail = 0;
  }

  public void setSendAll(boolean flag) {
    sendAll = flag;
  }

  public boolean isConnected() {
    return connected;
  }

  public boolean isSendAll() {
    return sendAll;
  }

  public synchronized byte dequeue() {
    if (queueHead != queueTail) {
      byte retval = queue[queueHead];
      queueHead = (queueHead + 1) % QUEUE_SIZE;
      return retval;
    }
    // -1 means empty. Key bytes never take this value.
    return -1;
  }

  public boolean isCanvasShown() {
    return canvas.isShown();
  }
}
