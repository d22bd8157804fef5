// Keeps the last firmware, battery and current replies of the Bluetooth printer.
package com.cybelio.etech.bjp17;

public class GlobalVariables {
    private static String firmware;
    private static String battery;
    private static String current;
    private static String assigned;

    public static void setFirmware(String value) {
        firmware = value;
    }

    public static void setBattery(String value) {
        battery = value;
    }

    public static void setCurrent(String value) {
        current = value;
    }

    public static void setASSIGNED(String value) {
        assigned = value;
    }
}
