package obderio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.zip.CRC32;

import obdeRio.rasCrypt;

/**
 * Binary data travels and is stored as hex text (upper case, no 0x), as SQL Server's
 * convert(...,2) gives it.
 */
public class crypt {

	// hex text (optionally 0x..., surrounding white space ignored) -> bytes; null if not hex
	public static byte[] convertStringToBinary(String s) {
		if (s == null) return null;
		s = s.trim();
		if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
		try {
			return HexFormat.of().parseHex(s);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String convertBinaryToString(byte[] b) {
		return HexFormat.of().withUpperCase().formatHex(b);
	}

	// text -> hex of its UTF-8 bytes
	public static String makeBinaryString(String s) {
		return convertBinaryToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String restoreBinaryString(String s) {
		byte[] b = convertStringToBinary(s);
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	// symmetric and in place: the same call with the same key gives the data back
	public static void encrypt(byte[] b, String key) {
		rasCrypt c = new rasCrypt();
		c.AES_encrypt(b, c.expandKey(key.getBytes(StandardCharsets.UTF_8)));
	}

	public static void decrypt(byte[] b, String key) {
		rasCrypt c = new rasCrypt();
		c.AES_decrypt(b, c.expandKey(key.getBytes(StandardCharsets.UTF_8)));
	}

	// the hardware UUID (Windows: Win32_ComputerSystemProduct, macOS: system_profiler); "" elsewhere
	public static String getMachineId() {
		String os = System.getProperty("os.name").toLowerCase(), id = "";
		boolean win = os.contains("win");
		if (!win && !os.contains("mac")) return "";
		String[] cmd = win ? new String[] { "powershell.exe", "(Get-CimInstance Win32_ComputerSystemProduct).UUID" } : new String[] { "system_profiler", "SPHardwareDataType" };
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new ProcessBuilder(cmd).start().getInputStream()))) {
			for (String l; (l = r.readLine()) != null;) {
				l = l.trim();
				if (l.startsWith("Hardware UUID:")) return l.substring(14).trim();
				if (win && l.length() > 0) id = l;
			}
		} catch (IOException e) {
		}
		return id;
	}

	public static int hashSum(byte[] b) {
		CRC32 c = new CRC32();
		c.update(b);
		return (int) c.getValue();
	}

	// 0 when the text is no number
	public static int convertDataToInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
