/*
 * Builds raw printer command byte arrays and performs no I/O itself, so the caller must write each
 * returned array to the printer connection. Text and logo commands are framed as 0x1B, a selector
 * byte, the payload and a trailing 0xFD. Barcode commands share one 8-byte header that carries the
 * orientation, the data length and the symbology. Query and setting commands are fixed or
 * near-fixed sequences. The methods do not depend on each other or on call order, and the only
 * shared state is the fallback array that length-checked builders return when input is rejected.
 */
package com.dorlavel.android.bluetoothprinter;

import android.util.Log;

import java.nio.charset.Charset;

public class BluetoothPrinterCommand {
	private byte returnByteIfInvalidData = 0x0A;
	/**
	 * Fallback for empty text, a non-positive feed count or an out-of-range barcode length: two
	 * line feeds. It is returned by reference rather than copied, so a caller that changes the
	 * returned array also changes every later fallback.
	 */
	private byte[] returnByteArrayIfInvalidData = {0x0A, 0x0A};

	/**
	 * Output is 0x1B, the font byte, the text bytes and 0xFD. For example, FONT1 (0x31) with "Hi"
	 * gives 1B 31 48 69 FD. A null string throws NullPointerException from length().
	 */
	public byte[] printDataWithFont(byte font, String printString) {
		byte[] fontCustomString = null;
		if(printString.length() > 0) {
			fontCustomString = new byte[2 + printString.length() + 0x01];
			fontCustomString[0] = 0x1B;
			fontCustomString[1] = font;

			// Characters outside ASCII are encoded by the charset's replacement byte, so each
			// character yields one byte.
			byte[] stringBytes = printString.getBytes(Charset.forName("ASCII"));
			int index = 2;

			Log.d("printString", "" + printString);

			for(int i = 0; i < stringBytes.length; i++, index++) {
				fontCustomString[index] = stringBytes[i];
			}

			fontCustomString[index] = (byte)0xFD;
		}
		else
			fontCustomString = returnByteArrayIfInvalidData;

		return fontCustomString;
	}
	
	/**
	 * Same framing as printDataWithFont, but it builds a string first and encodes it as
	 * ISO-8859-1, so characters 0x80–0xFF pass through as single bytes instead of being replaced.
	 */
	public byte[] printDataWithFontCustom(byte font, String printString) {
		byte[] fontCustomString = null;
		if(printString.length() > 0) {
			// values are appended as single characters, each mapping to one raw byte
			StringBuilder sb = new StringBuilder();
			sb.append((char)27);
			// The mask keeps a negative font byte, such as (byte)0xFD, from sign-extending to char
			// 0xFFFD, which ISO-8859-1 could not map back to one byte.
			sb.append((char)(font & 0xFF));
			sb.append(printString);
			sb.append((char)0xFD);

			Log.d("printString", "" + printString);
			Log.d("StringBuilder", "" + sb.toString());

			fontCustomString = sb.toString().getBytes(Charset.forName("ISO-8859-1"));

		}
		else
			fontCustomString = returnByteArrayIfInvalidData;

		return fontCustomString;
	}

	public byte[] printSingleLineFeed() {
		byte[] feedLines = new byte[1];
		feedLines[0] = 0xA;
		return feedLines;
	}
	/**
	 * Returns `line` copies of 0x0A, for example 3 gives 0A 0A 0A. Zero or a negative count falls
	 * back to the shared two-feed array, so 0 still feeds two lines.
	 */
	public byte[] printNLineFeeds(int line) {
		byte[] feedLines = null;

		if(line > 0) {
			feedLines = new byte[line];

			for(int i = 0; i < line; i++)
				feedLines[i] = 0xA;
		}
		else
			feedLines = returnByteArrayIfInvalidData;

		return feedLines;
	}

	/* ##### EN8 Barcodes ##### */

	public byte[] printEN8BarcodeHorizontally(String barcodeNumber) {
		// Header layout is 1B 38 29, an orientation byte (0x41 here), two length bytes, 29 and a
		// symbology byte (0x43 here), followed by the data. The length bounds in these methods (6,
		// 12, 13, 12, 12) match the MAX_*_BARCODE_SIZE constants but are written as literals.
		byte[] barcode = null;
		if(barcodeNumber.length() > 0 && barcodeNumber.length() <= 6) {
			int dataLength = barcodeNumber.length();
			barcode = new byte[8 + barcodeNumber.length()];

			barcode[0] = 0x1B;
			barcode[1] = 0x38;	// 56
			barcode[2] = 0x29;
			barcode[3] = 0x41;	// 65
			// The length is sent as two hex nibbles ORed with 0x30. Length 6 gives 0x30 0x36
			// ("06"), but length 12 gives 0x30 0x3C, not the digits "12".
			barcode[4] = (byte)(0x30 | ((dataLength & 0xF0) >> 4));
			barcode[5] = (byte)(0x30 | ( dataLength & 0x0F));
			barcode[6] = 0x29;
			barcode[7] = 0x43;	// 67

			// Only the first dataLength bytes of the default-charset encoding are copied, one per
			// character position.
			byte[] barcodeNumberBytes = barcodeNumber.getBytes();
			Log.d("Barcode", "" + barcodeNumber);
			for(int i = 8; i < 8 + barcodeNumber.length(); i++)
				barcode[i] = barcodeNumberBytes[i - 8];
		}
		else
			barcode = returnByteArrayIfInvalidData;

		return barcode;
	}
	/**
	 * Identical to the horizontal EN8 builder except that the orientation byte is 0x42.
	 */
	public byte[] printEN8BarcodeVertically(String barcodeNumber) {
		byte[] barcode = null;
		if(barcodeNumber.length() > 0 && barcodeNumber.length() <= 6) {
			int dataLength = barcodeNumber.length();
			barcode = new byte[8 + barcodeNumber.length()];

			barcode[0] = 0x1B;
			barcode[1] = 0x38;
			barcode[2] = 0x29;
			barcode[3] = 0x42;
			barcode[4] = (byte)(0x30 | ((dataLength & 0xF0) >> 4));
			barcode[5] = (byte)(0x30 | ( dataLength & 0x0F));
			barcode[6] = 0x29;
			barcode[7] = 0x43;

			byte[] barcodeNumberBytes = barcodeNumber.getBytes();
			Log.d("Barcode", "" + barcodeNumber);
			for(int i = 8; i < 8 + barcodeNumber.length(); i++)
				barcode[i] = barcodeNumberBytes[i - 8];
		}
		else
			barcode = returnByteArrayIfInvalidData;

		return barcode;
	}

	/* ##### UPC-A Barcodes ##### */

	public byte[] printUPCABarcodeHorizontally(String barcodeNumber) {
		// UPC-A uses symbology byte 0x44 and accepts 1–12 characters, with 0x41 or 0x42 selecting
		// orientation as for EN8.
		byte[] barcode = null;
		if(barcodeNumber.length() > 0 && barcodeNumber.length() <= 12) {
			int dataLength = barcodeNumber.length();
			barcode = new byte[8 + barcodeNumber.length()];

			barcode[0] = 0x1B;
			barcode[1] = 0x38;
			barcode[2] = 0x29;
			barcode[3] = 0x41;
			barcode[4] = (byte)(0x30 | ((dataLength & 0xF0) >> 4));
			barcode[5] = (byte)(0x30 | ( dataLength & 0x0F));
			barcode[6] = 0x29;
			barcode[7] = 0x44;

			byte[] barcodeNumberBytes = barcodeNumber.getBytes();
			Log.d("Barcode", "" + barcodeNumber);
			for(int i = 8; i < 8 + barcodeNumber.length(); i++)
				barcode[i] = barcodeNumberBytes[i - 8];
		}
		else
			barcode = returnByteArrayIfInvalidData;

		return barcode;
	}

	public byte[] printUPCABarcodeVertically(String barcodeNumber) {
		byte[] barcode = null;
		if(barcodeNumber.length() > 0 && barcodeNumber.length() <= 12) {
			int dataLength = barcodeNumber.length();
			barcode = new byte[8 + barcodeNumber.length()];

			barcode[0] = 0x1B;
			barcode[1] = 0x38;
			barcode[2] = 0x29;
			barcode[3] = 0x42;
			barcode[4] = (byte)(0x30 | ((dataLength & 0xF0) >> 4));
			barcode[5] = (byte)(0x30 | ( dataLength & 0x0F));
			barcode[6] = 0x29;
			barcode[7] = 0x44;

			byte[] barcodeNumberBytes = barcodeNumber.getBytes();
			Log.d("Barcode", "" + barcodeNumber);
			for(int i = 8; i < 8 + barcodeNumber.length(); i++)
				barcode[i] = barcodeNumberBytes[i - 8];
		}
		else
			barcode = returnByteArrayIfInvalidData;

		return barcode;
	}

	/* ##### CODE128 Barcodes ##### */

	public byte[] printCode128BarcodeHorizontally(String barcodeNumber) {
		// Code128 uses symbology byte 0x44's successor 0x45 and allows up to 13 characters, the
		// most of any builder. The two length bytes are then 0x30 0x3D.
		byte[] barcode = null;
		if(barcodeNumber.length() > 0 && barcodeNumber.length() <= 13) {
			int dataLength = barcodeNumber.length();
			barcode = new byte[8 + barcodeNumber.length()];

			barcode[0] = 0x1B;
			barcode[1] = 0x38;
			barcode[2] = 0x29;
			barcode[3] = 0x41;
			barcode[4] = (byte)(0x30 | ((dataLength & 0xF0) >> 4));
			barcode[5] = (byte)(0x30 | ( dataLength & 0x0F));
			barcode[6] = 0x29;
			barcode[7] = 0x45;

			byte[] barcodeNumberBytes = barcodeNumber.getBytes();
			Log.d("Barcode", "" + barcodeNumber);
			for(int i = 8; i < 8 + barcodeNumber.length(); i++)
				barcode[i] = barcodeNumberBytes[i - 8];
		}
		else
			barcode = returnByteArrayIfInvalidData;

		return barcode;
	}

	public byte[] printCode128BarcodeVertically(String barcodeNumber) {
		byte[] barcode = null;
		if(barcodeNumber.length() > 0 && barcodeNumber.length() <= 13) {
			int dataLength = barcodeNumber.length();
			barcode = new byte[8 + barcodeNumber.length()];

			barcode[0] = 0x1B;
			barcode[1] = 0x38;
			barcode[2] = 0x29;
			barcode[3] = 0x42;
			barcode[4] = (byte)(0x30 | ((dataLength & 0xF0) >> 4));
			barcode[5] = (byte)(0x30 | ( dataLength & 0x0F));
			barcode[6] = 0x29;
			barcode[7] = 0x45;

			byte[] barcodeNumberBytes = barcodeNumber.getBytes();
			Log.d("Barcode", "" + barcodeNumber);
			for(int i = 8; i < 8 + barcodeNumber.length(); i++)
				barcode[i] = barcodeNumberBytes[i - 8];
		}
		else
			barcode = returnByteArrayIfInvalidData;

		return barcode;
	}

	/* ##### Code39 Barcodes ##### */

	public byte[] printCode39BarcodeHorizontally(String barcodeNumber) {
		// Code39 uses symbology byte 0x46 with a 1–12 character limit.
		byte[] barcode = null;
		if(barcodeNumber.length() > 0 && barcodeNumber.length() <= 12) {
			int dataLength = barcodeNumber.length();
			barcode = new byte[8 + barcodeNumber.length()];

			barcode[0] = 0x1B;
			barcode[1] = 0x38;
			barcode[2] = 0x29;
			barcode[3] = 0x41;
			barcode[4] = (byte)(0x30 | ((dataLength & 0xF0) >> 4));
			barcode[5] = (byte)(0x30 | ( dataLength & 0x0F));
			barcode[6] = 0x29;
			barcode[7] = 0x46;

			byte[] barcodeNumberBytes = barcodeNumber.getBytes();
			Log.d("Barcode", "" + barcodeNumber);
			for(int i = 8; i < 8 + barcodeNumber.length(); i++)
				barcode[i] = barcodeNumberBytes[i - 8];
		}
		else
			barcode = returnByteArrayIfInvalidData;

		return barcode;
	}

	public byte[] printCode39BarcodeVertically(String barcodeNumber) {
		byte[] barcode = null;
		if(barcodeNumber.length() > 0 && barcodeNumber.length() <= 12) {
			int dataLength = barcodeNumber.length();
			barcode = new byte[8 + barcodeNumber.length()];

			barcode[0] = 0x1B;
			barcode[1] = 0x38;
			barcode[2] = 0x29;
			barcode[3] = 0x42;
			barcode[4] = (byte)(0x30 | ((dataLength & 0xF0) >> 4));
			barcode[5] = (byte)(0x30 | ( dataLength & 0x0F));
			barcode[6] = 0x29;
			barcode[7] = 0x46;

			byte[] barcodeNumberBytes = barcodeNumber.getBytes();
			Log.d("Barcode", "" + barcodeNumber);
			for(int i = 8; i < 8 + barcodeNumber.length(); i++)
				barcode[i] = barcodeNumberBytes[i - 8];
		}
		else
			barcode = returnByteArrayIfInvalidData;

		return barcode;
	}

	/* ##### ITF Barcodes ##### */

	public byte[] printITFBarcodeHorizontally(String barcodeNumber) {
		// ITF uses symbology byte 0x47 with a 1–12 character limit.
		byte[] barcode = null;
		if(barcodeNumber.length() > 0 && barcodeNumber.length() <= 12) {
			int dataLength = barcodeNumber.length();
			barcode = new byte[8 + barcodeNumber.length()];

			barcode[0] = 0x1B;
			barcode[1] = 0x38;
			barcode[2] = 0x29;
			barcode[3] = 0x41;
			barcode[4] = (byte)(0x30 | ((dataLength & 0xF0) >> 4));
			barcode[5] = (byte)(0x30 | ( dataLength & 0x0F));
			barcode[6] = 0x29;
			barcode[7] = 0x47;

			byte[] barcodeNumberBytes = barcodeNumber.getBytes();
			Log.d("Barcode", "" + barcodeNumber);
			for(int i = 8; i < 8 + barcodeNumber.length(); i++)
				barcode[i] = barcodeNumberBytes[i - 8];
		}
		else
			barcode = returnByteArrayIfInvalidData;

		return barcode;
	}

	public byte[] printITFBarcodeVertically(String barcodeNumber) {
		byte[] barcode = null;
		if(barcodeNumber.length() > 0 && barcodeNumber.length() <= 12) {
			int dataLength = barcodeNumber.length();
			barcode = new byte[8 + barcodeNumber.length()];

			barcode[0] = 0x1B;
			barcode[1] = 0x38;
			barcode[2] = 0x29;
			barcode[3] = 0x42;
			barcode[4] = (byte)(0x30 | ((dataLength & 0xF0) >> 4));
			barcode[5] = (byte)(0x30 | ( dataLength & 0x0F));
			barcode[6] = 0x29;
			barcode[7] = 0x47;

			byte[] barcodeNumberBytes = barcodeNumber.getBytes();
			Log.d("Barcode", "" + barcodeNumber);
			for(int i = 8; i < 8 + barcodeNumber.length(); i++)
				barcode[i] = barcodeNumberBytes[i - 8];
		}
		else
			barcode = returnByteArrayIfInvalidData;

		return barcode;
	}

	/* ##### Printer Details ##### */

	public byte[] getPrinterVersionDetails() {
		// The array initializer creates a new array on every call, so callers may modify the
		// result freely. The same holds for the other fixed commands.
		byte[] getPrinterVersion = {0x1B, 0x40, 0x53, 0x43, 0x53, 0x1C};
		return getPrinterVersion;
	}

	public byte[] getPrinterBatteryVoltageDetails() {
		byte[] getBatteryVoltageDetails = {0x1B, 0x40, 0x42, 0x43, 0x1C};
		return getBatteryVoltageDetails;
	}

	/* ##### Set Default Font ##### */

	public byte[] setDefaultFont(byte font) {
		// Shares the 1B 40 … 1C framing of the two query commands, with 0x46 and the chosen font
		// byte in between, such as FONT1–FONT3 (0x31–0x33).
		byte[] setCustomFont = new byte[5];
		setCustomFont[0] = 0x1B;
		setCustomFont[1] = 0x40;
		setCustomFont[2] = 0x46;
		setCustomFont[3] = font;
		setCustomFont[4] = 0x1C;

		return setCustomFont;
	}

	public byte[] printLogoFromFlash(byte logo) {
		// Same 0x1B … 0xFD framing as text printing, with the logo byte (for example LOGO1–LOGO4,
		// 0x56–0x59) in place of the font and no payload.
		byte[] printLogo = new byte[3];
		printLogo[0] = 0x1B;
		printLogo[1] = logo;
		printLogo[2] = (byte)0xFD;

		return printLogo;
	}

	/**
	 * Sends each character as ASCII hex digits of its UTF-16 code instead of as raw bytes, framed
	 * by 1B 39 48 and a 0A FD trailer.
	 */
	public byte[] printUnicodeMarathi(String printString) {	// method to print Marathi (Unicode UTF-16)
		byte[] fontCustomString = null;
		if(printString.length() > 0) {
			char[] charArray = new char[printString.length()];
			printString.getChars(0, printString.length(), charArray, 0);

			String unicodeHexString = "";
			String tempString = "";
			// Sized for at most four hex digits per character, and the final character is
			// excluded.
			byte[] hexStringBytes = new byte[4 * (charArray.length-1)];
			int hexStringIndex = 0;

			// The last character is never encoded, so a one-character string produces just 1B 39
			// 48 0A FD.
			for(int i = 0; i < charArray.length - 1; i++) {		// -1 as to control char (\n)
				char currChar = charArray[i];

				if(currChar != '\n') {
					// toHexString gives lowercase hex without leading zeros, and codes shorter
					// than three digits get one '0'. For example 'A' (0x41) becomes "041" and
					// U+0915 becomes "915".
					tempString = Integer.toHexString(currChar);
					if(tempString.length() < 3)
						tempString = "0" + tempString;
				}
				else
					tempString = "\n";

				unicodeHexString += tempString;

				byte[] tempStringBytes = tempString.getBytes();
				for(int j = 0; j < tempStringBytes.length; j++, hexStringIndex++) {
					hexStringBytes[hexStringIndex] = tempStringBytes[j];
				}
			}

			fontCustomString = new byte[2 + hexStringBytes.length + 3];
			fontCustomString[0] = 0x1B;
			fontCustomString[1] = 0x39;
			fontCustomString[2] = 0x48;

			Log.d("UNICODE", "" + printString);
			int index = 3;
			for(int i = 0; i < hexStringBytes.length; i++) {
				// Hex digits and '\n' are positive ASCII values, so this check only skips the
				// unfilled zero slots of hexStringBytes.
				if(hexStringBytes[i] > 0)
					fontCustomString[index++] = hexStringBytes[i];
			}

			// Unused capacity stays as zero bytes after the 0xFD. For example, U+0915 followed by
			// '\n' gives 1B 39 48 39 31 35 0A FD 00.
			fontCustomString[index++] = 0xA;
			fontCustomString[index++] = (byte)0xFD;
		}
		else
			fontCustomString = returnByteArrayIfInvalidData;	// no error message returned as only 0x0A is being printed

		return fontCustomString;
	}

	public byte[] getPrinterStatus() {
		// Fixed four-byte command, freshly allocated on each call.
		byte[] returnValue = {0x1B, 0x05, 0x1C, (byte)0xFD};
		return returnValue;
	}
}
