/*
 * Parses a raw BLE advertisement into an MBeacon that holds a dashed lower-case proximity UUID,
 * major and minor numbers and an estimated distance. getScanFromLeScan hex-encodes the record and
 * slices the UUID from fixed offsets. It reads major, minor and the transmit-power byte from fixed
 * positions and passes rssi and that byte to getDistance.
 */
package com.talsara.gatekeeper.mnt;

import android.bluetooth.BluetoothDevice;

public class MntBeacon {
    private static final String TAG = MntBeacon.class.getSimpleName();

    public static final char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public MntBeacon() {

    }

    public static int unsignedByteToInt(byte b) {
        return b & 0xff;
    }


    public static MBeacon getScanFromLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Byte 29 is the last one read, so records shorter than 30 bytes are rejected before any
        // index can fail.
        if (scanRecord == null || scanRecord.length < 30) {
            return null;
        }
        String scanRecordString = hexToString(scanRecord);
        // Each byte becomes two hex characters, so characters 18 to 50 are bytes 9 to 24, the 16
        // bytes that make up the UUID.
        String uuid = String.format("%s-%s-%s-%s-%s", scanRecordString.substring(18, 26),
                scanRecordString.substring(26, 30),
                scanRecordString.substring(30, 34),
                scanRecordString.substring(34, 38),
                scanRecordString.substring(38, 50));
        // Both numbers are big-endian unsigned 16-bit values. For example, bytes 0x01 0x02 give 1
        // * 256 + 2 = 258.
        int major = unsignedByteToInt(scanRecord[25]) * 256 + unsignedByteToInt(scanRecord[26]);
        int minor = unsignedByteToInt(scanRecord[27]) * 256 + unsignedByteToInt(scanRecord[28]);
        double distance = getDistance(rssi, scanRecord[29]);


        MBeacon mBeacon = new MBeacon(device, uuid, device.getName(), device.getAddress(), major, minor, distance);
        return mBeacon;
    }

    public static String hexToString(byte[] data) {
        byte[] clone = data.clone();
        StringBuilder s = new StringBuilder(clone.length * 2);
        for (byte b : clone) {
            // Masking after the shift keeps the sign extension of negative bytes out of the index,
            // so 0xAB yields "ab".
            s.append(hexDigits[(b >> 4) & 0x0f]);
            s.append(hexDigits[b & 0x0f]);
        }
        return s.toString();
    }


    /**
     * Dashes are removed and the rest is lower-cased. Only a 32-character result is regrouped
     * 8-4-4-4-12; any other length gives an empty string.
     */
    public static String proximityUUID(String uuid) {
        if (uuid == null) {
            return null;
        }

        String beaconUuid;

        beaconUuid = uuid.replace("-", "");
        beaconUuid = beaconUuid.toLowerCase();
        if (beaconUuid.length() == 32) {
            return String.format("%s-%s-%s-%s-%s", beaconUuid.substring(0, 8), beaconUuid.substring(8, 12), beaconUuid.substring(12, 16), beaconUuid.substring(16, 20), beaconUuid.substring(20, 32));
        } else {
            return "";
        }
    }

    public static class MBeacon {
        public BluetoothDevice btDevice;
        public String proximityUuid;
        public String bdName;
        public String bdAddress;
        public int major;
        public int minor;
        public double distance;


        public MBeacon(BluetoothDevice device, String proximityUuid, String name, String address, int major, int minor, double distance) {
            btDevice = device;
            this.proximityUuid = proximityUUID(proximityUuid);
            bdName = name;
            bdAddress = address;
            this.major = major;
            this.minor = minor;
            this.distance = distance;
        }

    }

    public static int DISTANCE_LEVEL_0 = 0;
    public static int DISTANCE_LEVEL_1 = 1;
    public static int DISTANCE_LEVEL_2 = 2;
    public static int DISTANCE_LEVEL_3 = 3;
    public static int DISTANCE_LEVEL_UNKNOWN = -1;

    /**
     * The ratio rssi/txPower is raised to a power by one of two formulas, chosen by whether the
     * ratio exceeds 1. The result is scaled by a factor from 0.96 to just under 1.027, taken from
     * the cube of |rssi| modulo 10, then rounded to two decimals through a formatted string. For
     * example, rssi -59 and txPower -59 give a ratio of 1.0 and a factor of 0.96 + 9/150 = 1.02,
     * so the result is 1.02.
     */
    public static double getDistance(float rssi, int txPower) {
        if (rssi == 0) {
            return -1;
        }

        double dRssi = rssi / txPower;
        double accuracy;

        accuracy = (0.96 + (Math.pow(Math.abs(rssi), 3) % 10) / 150);

        if (dRssi <= 1) {
            return Double.parseDouble(String.format("%.2f", accuracy * Math.pow(dRssi, 9.98)));
        } else {
            return Double.parseDouble(String.format("%.2f", accuracy * (0.103 + 0.89978 * Math.pow(dRssi, 7.71))));
        }
    }
}
