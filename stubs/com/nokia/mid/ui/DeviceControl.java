// Stand-in for a phone's part: Nokia UI API's backlight switch, which no registry serves for
// MicroEmulator. It switches nothing; it only records the last call.
package com.nokia.mid.ui;

public class DeviceControl {
    public static int lastLight = -1;
    public static int lastLevel = -1;

    public static void setLights(int num, int level) {
        lastLight = num;
        lastLevel = level;
    }
}
