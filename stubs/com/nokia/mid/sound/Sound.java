// Stand-in for the Nokia UI API's Sound: the phone's tone player is a device that this host does
// not have, so it takes the tone data, keeps only whether it plays, and makes no sound.
package com.nokia.mid.sound;

public class Sound {

  public static final int FORMAT_TONE = 1;

  private boolean playing;

  public Sound(byte[] data, int type) {}

  public void init(byte[] data, int type) {}

  public void play(int loop) {
    playing = true;
  }

  public void stop() {
    playing = false;
  }
}
