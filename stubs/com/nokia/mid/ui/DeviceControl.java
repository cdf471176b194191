// Stand-in for the Nokia UI API's DeviceControl: the phone's lights and vibrator are devices that
// this host does not have, so the calls are accepted and do nothing.
package com.nokia.mid.ui;

public class DeviceControl {

  public static void setLights(int num, int level) {}

  public static void startVibra(int freq, long duration) {}

  public static void stopVibra() {}
}
