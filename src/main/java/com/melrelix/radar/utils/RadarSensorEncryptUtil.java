/*
 * Computes a 16-byte AES-CMAC over a byte array. The key lives in static state that every call
 * shares, and setCbcKey replaces it for all later calls.
 */
package com.melrelix.radar.utils;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class RadarSensorEncryptUtil {
	private static byte[] cbcKey = "YOUR_16_BYTE_KEY".getBytes();

	private RadarSensorEncryptUtil() {

	}

	public static byte[] performCMAC8(byte[] input) {
		AESEngine aesEngine = new AESEngine();
		// The second argument is the MAC size in bits, so 128 bits gives the 16 bytes that out
		// holds.
		Mac mac = new CMac(aesEngine, 128); // 128-bit MAC
		// AES accepts only 16, 24 or 32 byte keys, so any other key length set by setCbcKey makes
		// this init throw.
		mac.init(new KeyParameter(cbcKey));
		byte[] out = new byte[16];
		mac.update(input, 0, input.length);
		mac.doFinal(out, 0);
		return out;
	}
	
	public static void setCbcKey(byte[] cbcKey){
		// The key is copied, so later changes to the caller's array do not alter the stored key.
		RadarSensorEncryptUtil.cbcKey=new byte[cbcKey.length];
		System.arraycopy(cbcKey, 0, RadarSensorEncryptUtil.cbcKey, 0, RadarSensorEncryptUtil.cbcKey.length);
	}

}
