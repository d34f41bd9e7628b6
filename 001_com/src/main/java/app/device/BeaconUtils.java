/*
 * Turns a raw Bluetooth scan record into a BeaconInfo by reading fixed byte offsets. The record is
 * hex-encoded to slice out a 16-byte identifier, the big-endian major and minor values and a
 * signed power byte are read straight from the bytes, and estimateDistance turns RSSI and that
 * power byte into a distance rounded to two decimals. The BeaconInfo constructor passes the
 * identifier through formatUuid, so each stored identifier is lowercase and dashed, or empty.
 */
package app.device;

import android.bluetooth.BluetoothDevice;

import java.util.Locale;

@SuppressWarnings({"unused", "RedundantThrows"})
public class BeaconUtils
{
	public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	public static BeaconInfo parseBeacon(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		// Each byte becomes two hex characters, so hex positions 18 to 49 are bytes 9 to 24 of the
		// record. The record needs at least 30 bytes, or the slicing and indexing below throw.
		String hexString = bytesToHex(scanRecord);
		String uuid = hexString.substring(18, 26) + "-" +
			hexString.substring(26, 30) + "-" +
			hexString.substring(30, 34) + "-" +
			hexString.substring(34, 38) + "-" +
			hexString.substring(38, 50);

		// The value is big-endian: bytes 0x01 then 0x02 give 1*256+2 = 258.
		int major = unsignedByte(scanRecord[25]) * 0x100 + unsignedByte(scanRecord[26]);
		int minor = unsignedByte(scanRecord[27]) * 0x100 + unsignedByte(scanRecord[28]);
		// This byte is kept signed (no unsignedByte), so 0xC5 reaches estimateDistance as -59.
		int txPower = scanRecord[29];
		double distance = estimateDistance(rssi, txPower);

		return new BeaconInfo(device, uuid, device.getName(), device.getAddress(), major, minor, distance);
	}

	public static int unsignedByte(byte value)
	{
		return value & 0xff;
	}

	@SuppressWarnings("UnnecessaryBoxing")
	public static String formatUuid(String uuid) {
		if (uuid == null) {
			return null;
		}

		uuid = uuid.replace("-", "").toLowerCase();
		if (uuid.length() != 32) {
			return "";
		}

		int[] uuidFmtIndices = {8, 4, 4, 4, 12};
		StringBuilder sb = new StringBuilder();
		int from = 0;

		for (Integer to : uuidFmtIndices) {
			if (sb.length() > 0)
				sb.append('-');
			String str = uuid.substring(from, from += to);
			sb.append(str);
		}

		return sb.toString();
	}
	
	public static double estimateDistance(float rssi, int txPower)
	{
		// An RSSI of 0 returns -1.0 instead of a distance.
		if (rssi == 0)
		{
			return -1.0;
		}

		double ratio = rssi / txPower;
		// |rssi| cubed mod 10 lies in [0,10), so this term adds between 0 and just under 0.067 to
		// the 0.96 factor; for rssi -70, 343000 % 10 = 0.
		double accuracy = (Math.pow(Math.abs(rssi), 3.0) % 10) / 150.0;
		// Example: rssi -70 and txPower -59 give a ratio of 1.186, so the else branch yields
		// 0.96*(0.89978*1.186^7.71+0.103) ≈ 3.32. Locale.US keeps '.' as the decimal separator,
		// which parseDouble needs.
		if (ratio <= 1.0) {
			return Double.parseDouble(String.format(Locale.US, "%.2f", (0.96 + accuracy) * Math.pow(ratio, 9.98)));
		} else {
			return Double.parseDouble(String.format(Locale.US, "%.2f", (0.96 + accuracy) * (0.89978 * Math.pow(ratio, 7.71) + 0.103)));
		}
	}

	public static String bytesToHex(byte[] bytes)
	{
		bytes = bytes.clone();
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask after the shift drops sign-extension bits, so a negative byte such as 0xA5
			// still maps to 'a' and '5'.
			sb.append(HEX_DIGITS[(b >> 4) & 0x0f]);
			sb.append(HEX_DIGITS[b & 0x0f]);
		}
		return sb.toString();
	}

	public static class BeaconInfo
	{
		public String uuid;
		public String name;
		public String address;
		public int major;
		public int minor;
		public double distance;
		public BluetoothDevice device;

		public BeaconInfo(BluetoothDevice device, String uuid, String name, String address, int major, int minor, double distance)
		{
			this.device = device;
			this.uuid = formatUuid(uuid);
			this.name = name;
			this.address = address;
			this.major = major;
			this.minor = minor;
			this.distance = distance;
		}
	}
}
