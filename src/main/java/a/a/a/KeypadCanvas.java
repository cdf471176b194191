package a.a.a;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Turns key events into GameMidlet.keyStates and, while connected, into bytes on its send queue.
 */
class KeypadCanvas extends FullCanvas {

  // Generic key press/release handler
  private void setKey (int keyCode, boolean pressed) {
    int index = -1;

    // Map key codes to array indexes
    switch (keyCode) {
      case Canvas.KEY_NUM0:
        index = GameMidlet.KEY_0;
        break;
      case Canvas.KEY_NUM1:
        index = GameMidlet.KEY_1;
        break;
      case Canvas.KEY_NUM2:
        index = GameMidlet.KEY_2;
        break;
      case Canvas.KEY_NUM3:
        index = GameMidlet.KEY_3;
        break;
      case Canvas.KEY_NUM4:
        index = GameMidlet.KEY_4;
        break;
      case Canvas.KEY_NUM5:
        index = GameMidlet.KEY_5;
        break;
      case Canvas.KEY_NUM6:
        index = GameMidlet.KEY_6;
        break;
      case Canvas.KEY_NUM7:
        index = GameMidlet.KEY_7;
        break;
      case Canvas.KEY_NUM8:
        index = GameMidlet.KEY_8;
        break;
      case Canvas.KEY_NUM9:
        index = GameMidlet.KEY_9;
        break;
      case Canvas.KEY_STAR:
        index = GameMidlet.KEY_STAR;
        break;
      case Canvas.KEY_POUND:
        index = GameMidlet.KEY_POUND;
        break;
      // Negative codes are device-specific keys and map to the arrow and soft-key indexes. Codes not
      // listed are ignored.
      case -1:
        index = GameMidlet.KEY_UP;
        break;
      case -2:
        index = GameMidlet.KEY_DOWN;
        break;
      case -3:
        index = GameMidlet.KEY_LEFT;
        break;
      case -4:
        index = GameMidlet.KEY_RIGHT;
        break;
      case -6:
        index = GameMidlet.KEY_SOFT_LEFT;
        break;
      case -7:
        index = GameMidlet.KEY_SOFT_RIGHT;
        break;
      case -10:
        index = GameMidlet.KEY_SOFT_10;
        break;
      default:
        index = -1;
        break;
    }

    // Set the key state in the main midlet
    if (index != -1) {
      GameMidlet game = GameMidlet.getInstance();
      // True when the state did not change, such as on keyRepeated or a second press without a
      // release.
      boolean isRepeat = (game.keyStates[index] == pressed);
      game.keyStates[index] = pressed;

      // If we're connected, enqueue the key state changes
      if (game.isConnected() && (game.isSendAll() || isRepeat==false)) {
        // Low bits hold the key index and 0x80 marks a press. For example, KEY_5 pressed gives
        // 0x85, which is -123 as a byte. Indexes stay at or below 0x12, so no queued byte is ever
        // -1.
        game.enqueue((byte)(index | (pressed ? GameMidlet.FLAG_PRESSED : 0)));
      }
    }
  }

  protected void keyPressed (int keyCode) {
    setKey(keyCode, true);
  }

  protected void keyRepeated (int keyCode) {
    setKey(keyCode, true);
  }

  protected void keyReleased (int keyCode) {
    setKey(keyCode, false);
  }

  protected void paint (Graphics g) {
    GameMidlet game = GameMidlet.getInstance();

    // Blit the offscreen buffer, also when the system asks for a repaint
    g.drawImage(game.buffer, 0, 0, Graphics.LEFT|Graphics.TOP);
  }
}
