/*
 * Static byte and number conversions for sensor packets. It converts bytes to and from hex and bit
 * strings, packs integers into fixed-length big-endian arrays, handles a two-byte fixed-point
 * value, frames commands, and checks header bytes of received data.
 */
package com.melrelix.radar.utils;

import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Map;

public final class RadarSensorUtil {
	private RadarSensorUtil() {
	}

	/**
	 * Masking each shifted value with 1 keeps a single bit, so sign extension of negative bytes
	 * does no harm; for example, (byte)0xA5 gives "10100101".
	 */
	public static String byteToBit(byte b) {
		return "" + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
				+ (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
				+ (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
				+ (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
	}

	/**
	 * Writes two upper-case hex digits per byte with no separator, so {0x0A, (byte)0xFF} gives
	 * "0AFF".
	 */
	public static String bytesArrayToHexString(byte[] bytes) {
		StringBuffer stringBuffer = new StringBuffer(bytes.length);
		String sTemp;
		for (int i = 0; i < bytes.length; i++) {
			sTemp = Integer.toHexString(0xFF & bytes[i]);
			if (sTemp.length() < 2)
				stringBuffer.append(0);
			stringBuffer.append(sTemp.toUpperCase());
		}
		return stringBuffer.toString();
	}

	public static float bytesToFloat(byte[] temperatureBytes) {
		// The first byte is the signed whole part and the second is an unsigned fraction in 1/256
		// steps, passed through NumberUtil.setScale with 2; for example, {0x19, (byte)0x80} gives
		// 25 + 128/256 = 25.5.
		return temperatureBytes[0] + NumberUtil.setScale((float) (temperatureBytes[1] & 0xFF) / 256, 2);
	}
	
	public static String bytesToHexString(byte... bytes) {
		StringBuffer stringBuffer = new StringBuffer(bytes.length);
		String sTemp;
		for (int i = 0; i < bytes.length; i++) {
			sTemp = Integer.toHexString(0xFF & bytes[i]);
			if (sTemp.length() < 2)
				stringBuffer.append(0);
			stringBuffer.append(sTemp.toUpperCase());
		}
		return stringBuffer.toString();
	}
	
	/**
	 * Returns "" for null or empty input. The separator goes between bytes but not after the last
	 * one, and a blank separator adds none; for example, {0x01, (byte)0xAB} with ":" gives
	 * "01:AB".
	 */
	public static String bytesToHexString(byte[] _bytes, String separator) {
		if(_bytes==null||_bytes.length==0)
			return "";
	    StringBuilder sb = new StringBuilder();
	    Formatter formatter = new Formatter(sb);
	    for (int i = 0; i < _bytes.length; i++) {
	        // For a Byte argument, %02X formats negative values as unsigned, so (byte)0xAB prints
	        // "AB".
	        formatter.format("%02X", _bytes[i]);
	        if(!isEmpty(separator)){
	        	if(i==_bytes.length-1){
	        		break;
	        	}else {
		        	sb.append(separator);
				}
	        }
	    }
	    formatter.flush();
	    formatter.close();
		return sb.toString();
	}

	public static byte[] charArrConvertByteCharr(char[] charsText) {
		Charset cs = Charset.forName("UTF-8");
		CharBuffer cb = CharBuffer.allocate(charsText.length);
		cb.put(charsText);
		((Buffer) cb).flip();
		ByteBuffer bb = cs.encode(cb);
		return bb.array();

	}

	public static byte[] completeCommand(byte[] bytes) {
		// Wraps the payload between 0xAF and 0xFA, so {0x01, 0x02} becomes AF 01 02 FA.
		byte[] completeBytes = new byte[bytes.length+2];
		completeBytes[0] = (byte) 0xaf;
		completeBytes[completeBytes.length-1] = (byte) 0xfa;
		System.arraycopy(bytes, 0, completeBytes, 1, bytes.length);
		return completeBytes;
	}

	public static <T, K> List<K> convertToList(Map<T, K> map) {
		List<K> list = new ArrayList<K>();
		for (Map.Entry<T, K> entry : map.entrySet()) {
			// Only the values are kept, in the map's iteration order.
			list.add(entry.getValue());
		}
		return list;
	}

	public static String convertToString(byte[] bytes) {
		Charset cs = Charset.forName("UTF-8");
		ByteBuffer bb = ByteBuffer.allocate(bytes.length);
		bb.put(bytes);
		((Buffer) bb).flip();
		CharBuffer cb = cs.decode(bb);
		char[] charArray = cb.array();
		StringBuilder stringBuilder = new StringBuilder(bytes.length);
		// Copies bytes.length characters, which equals the decoded text length when each character
		// is one UTF-8 byte, as in ASCII.
		for(int index=0;index<bytes.length;index++){
			stringBuilder.append(charArray[index]);
		}
		return stringBuilder.toString();
	}
	
	public static byte[] floatTo2Bytes(float value){
		// Relies on String.valueOf giving plain decimal form, which it does for magnitudes from
		// 0.001 up to below 10^7.
		String allNum = String.valueOf(value);
		String[] split = allNum.split("\\.");
		byte xNum	=	(byte) Integer.parseInt(split[0]);
		// The fraction is scaled by 256 and truncated; for example, 25.5 gives {25, (byte)0x80}.
		byte yNum	=	(byte) (Float.parseFloat("0."+split[1])*256);
		byte[] bytes = {xNum,yNum};
		return bytes;
		
	}

	public static byte[] hexStringToBytes(String hexString) {
		final int len = hexString.length();
		final byte[] data = new byte[len / 2];
		// The length must be even, because an odd length makes charAt(i + 1) throw; "8000" gives
		// {(byte)0x80, 0x00}.
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
					.digit(hexString.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Reads a 4-digit hex string as a signed 16-bit value and returns 0 for any other length.
	 */
	public static int hexadecimal16Conversion(String str) {
		int num = 0;
		if(str.length()==4){
			if(Integer.parseInt(str.substring(0,1),16)<8)
				num =  Integer.parseInt(str, 16);
			else{
				// Padding with FFFF makes a 32-bit two's complement value, so "FFFE" becomes
				// FFFFFFFE, which intValue turns into -2, while "7FFF" stays 32767.
				str="FFFF"+str;
				BigInteger bi = new BigInteger(str, 16);
				num =  bi.intValue();
			}
		}
		return num;

	}

	/**
	 * Gives 32 characters, most significant bit first; for example, 5 gives 29 zeros followed by
	 * "101".
	 */
	public static String intToBit(int value) {
		StringBuilder bits=new StringBuilder();
		for(int i=31;i>=0;i--){
			bits.append((byte)((value>>i)&1));
		}
		return bits.toString();
	}

	public static byte[] invalidByteValue() {
		// Returns 0x80 0x00, which hexadecimal16Conversion reads as -32768.
		return hexStringToBytes("8000");
	}

	public static boolean isEmpty(String string) {
		return string == null || string.trim().isEmpty();
	}
	
	/**
	 * Needs at least 8 bytes and data[3] + 4 bytes in total, with bytes 5 and 6 equal to 0x39 0x06
	 * and byte 7 equal to 0xA3 or 0xA4. data[3] is signed, so a value above 0x7F makes the length
	 * bound negative.
	 */
	public static boolean isMinewSensor(byte[] data){
		if(data.length<8)
			return false;
		if(data.length<(data[3]+4))
			return false;
		if(data[5]!=0x39||data[6]!=0x06)
			return false;
		if(data[7]==(byte)0xa3||data[7]==(byte)0xa4)
			return true;
		return false;
	}

	public static boolean isMinewSensorV3(byte[] data) {
		if(data.length<8)
			return false;
		if(data.length<(data[3]+4))
			return false;
		if(data[5]!=0x39||data[6]!=0x06)
			return false;
		// Same checks as isMinewSensor except that byte 7 must be 0xCA.
		if(data[7]==(byte)0xca)
			return true;
		return false;
	}

	/**
	 * Packs the value big-endian into exactly length bytes, padding with leading zeros or keeping
	 * only the low bytes. A negative value has 16 two's complement digits, so -1 with length 2
	 * gives FF FF.
	 */
	public static byte[] longToLengthByteArray(long value, int length){
		if(length < 0){
			throw new IllegalArgumentException("长度不能为负数");
		}else if(length == 0){
			throw new IllegalArgumentException("长度不能为0");
		}

		String hexString = Long.toHexString(value);
		byte[] result = new byte[length];
		if(hexString.length()%2!=0){
			hexString = "0"+hexString;
		}
		// Worked examples: 0x1234 with length 4 gives number 2, so "00001234" becomes {0, 0, 0x12,
		// 0x34}; 0x123456 with length 2 gives -1, which drops "12" and leaves {0x34, 0x56}.
		int number = (length*2 - hexString.length())/2;
		if(number>0){
			for(int i=0;i<number;i++){
				hexString="00"+hexString;
			}
		}else if(number<0){
			hexString = hexString.substring(Math.abs(number)*2);
		}

		int point=0;
		while(point<=hexString.length()-2){
			result[point/2]=(byte)Integer.parseInt(hexString.substring(point, point+2), 16);
			point+=2;
		}
		return result;
	}

	/**
	 * Changes the array in place and returns it; null or odd-length input returns null.
	 */
	public static byte[] moveChar(byte[] address) {
		if(address != null) {
			if ((address.length % 2) == 0){
				int last = address.length - 1;
				// i steps by 2 up to length / 2, so only every other pair is swapped; {1, 2, 3, 4,
				// 5, 6} becomes {6, 2, 4, 3, 5, 1}.
				for (int i = 0; i < address.length / 2; i += 2) {
					byte temp = address[i];
					address[i] = address[last - i];
					address[last - i] = temp;
				}
				return address;
			}
		}
		return null;
	}

	public static int parseHex4(String hex){
		if(hex.length()!=4)
			throw new NumberFormatException("Wrong length:"+hex.length()+",, must be 4.");
		// Reads the digits as unsigned, so "FFFE" gives 65534, unlike hexadecimal16Conversion.
		BigInteger bigInteger = new BigInteger(hex, 16);
		return bigInteger.intValue();
	}

	public static void reverse(byte[] a){
		int left = 0; // 左边
		int right = a.length - 1; // 右边
		// With an odd length, the middle element is swapped with itself.
		while(left <= right){
			byte temp = a[left];
			a[left] = a[right];
			a[right] = temp;
			left++;
			right--;
		}
	}

	/**
	 * Same padding and truncation as longToLengthByteArray, working from an 8-digit two's
	 * complement form for negative ints.
	 */
	public static byte[] toLengthByteArray(int value, int length){
		if(length < 0){
			throw new IllegalArgumentException("长度不能为负数");
		}else if(length == 0){
			throw new IllegalArgumentException("长度不能为0");
		}

		String hexString = Integer.toHexString(value);
		byte[] result = new byte[length];
		if(hexString.length()%2!=0){
			hexString = "0"+hexString;
		}
		int number = (length*2 - hexString.length())/2;
		if(number>0){
			for(int i=0;i<number;i++){
				hexString="00"+hexString;
			}
		}else if(number<0){
			hexString = hexString.substring(Math.abs(number)*2);
		}

		int point=0;
		while(point<=hexString.length()-2){
			result[point/2]=(byte)Integer.parseInt(hexString.substring(point, point+2), 16);
			point+=2;
		}
		return result;
	}

	public static String transformFirmwareVersion(byte[] firmwareBytes) {
		// The hex value must fit a positive int; longer input makes parseInt throw.
		int i = Integer.parseInt(bytesToHexString(firmwareBytes), 16);
		String s = RadarSensorUtil.intToBit(i);
		// Keeps the low 16 bits and splits them 3/6/7 into three dotted numbers; for example,
		// {0x21, 0x03} gives bits 001 000010 0000011, which is "1.2.3".
		s = s.substring(16);
		String substring = s.substring(0, 3);
		String substring2 = s.substring(3, 9);
		String substring3 = s.substring(9);
		StringBuilder buff = new StringBuilder();
		buff.append(Integer.parseInt(substring, 2)).append(".");
		buff.append(Integer.parseInt(substring2, 2)).append(".");
		buff.append(Integer.parseInt(substring3, 2));
		return buff.toString();
	}

	/**
	 * Reverses the byte order and writes lower-case two-digit hex, so {0x34, 0x12} gives "1234".
	 */
	public static String translateLittleEndToString(byte... bytes){
		StringBuilder hexString = new StringBuilder(bytes.length*2);
		for(int i=bytes.length-1;i>=0;i--){
			String byteHexString = Integer.toHexString(0xFF & bytes[i]);
			if(byteHexString.length()%2!=0){
				byteHexString = "0"+byteHexString;
			}
			if (byteHexString.length() == 8){
				byteHexString = byteHexString.substring(6);
			}
			hexString.append(byteHexString);
		}
		return hexString.toString();
	}
}
