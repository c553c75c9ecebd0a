/*
 * Encrypts outgoing sensor packets in place with a counter-mode keystream. initCipher resets the
 * counter, builds a 16-byte nonce from a CMAC of the first four bytes of ConnContext.rngData, and
 * sets up AES/ECB ciphers. encrypt then XORs each 16-byte chunk of data with the AES encryption of
 * that nonce. initCipher must run first, and both methods are synchronized on the class, so the
 * shared nonce and counter change under one lock.
 */
package com.valnora.sensor.blev3.utils;

import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.ble.utils.SensorEncryptUtil;
import com.valnora.sensor.blev3.manager.ConnContext;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil{
	/**
	 * Bytes 0–3 hold the block counter little-endian; bytes 4–15 hold the first 12 bytes of the
	 * CMAC result.
	 */
	private static byte[] nonceBuffer = new byte[16];
	private static final byte[] key = "3141592653589793".getBytes();
	/**
	 * Keeps counting across encrypt calls until initCipher resets it, so each block of each packet
	 * gets a fresh counter value.
	 */
	private volatile static int counter = 0;
	private static Cipher encryptCipher;
	private static Cipher decryptCipher;
	private static SecretKeySpec keySpec;

	private CipherUtil() {
	}

	/**
	 * 加密报文（与计数器加密结果异或，原地修改）
	 * @param data
	 */
	public synchronized static void encrypt(byte[] data){
		try {
			int remaining = data.length;
			int offset = 0;
			while (remaining > 0) {
				log( "Sensor CipherUtil encrypt 加密前： " + Arrays.toString(nonceBuffer) + " data: " + Arrays.toString(data));

				byte[] bytes = encryptCipher.doFinal(nonceBuffer);
				log( "Sensor CipherUtil encrypt result: " + Arrays.toString(bytes));
				// Example with 20 bytes: the first pass XORs bytes 0–15 and remaining drops to 4.
				// The second pass XORs bytes 16–19 with four keystream bytes, remaining becomes
				// -12 and the loop ends, having advanced the counter twice.
				int dataLength = Math.min(remaining, nonceBuffer.length);
				int position = offset * nonceBuffer.length;
				for (int i = 0; i < dataLength; i++) {
					data[i + position] ^= bytes[i];
				}
				remaining -= nonceBuffer.length;
				offset ++;

				// After each block, the counter is written into nonce bytes 0–3 lowest byte first;
				// counter 1 gives 01 00 00 00.
				++counter;
				byte[] ints = ByteUtil.toLengthByteArray(counter, 4);
				System.arraycopy(ints, 0, nonceBuffer, 0, ints.length);
			}
		} catch (Exception e) {
			// Errors are only printed and the method returns normally; data keeps whatever blocks
			// were XORed before the failure.
			e.printStackTrace();
		}

	}
	public synchronized static void initCipher(){
		try{
			counter = 0;
			log("initCipher rng" + Arrays.toString(ConnContext.rngData));
			byte [] newSignData = new byte[4];
			System.arraycopy(ConnContext.rngData,0,newSignData,0,4);
			log("new sign Data" + Arrays.toString(newSignData));
			byte [] signData = SensorEncryptUtil.performCMAC8(newSignData);
			log("initCipher signData" + Arrays.toString(signData));
			// Copies 12 bytes, so performCMAC8 must return at least 12 bytes, and rngData must
			// hold at least 4.
			System.arraycopy(signData,0,nonceBuffer,4,12);
			// Clearing bytes 0–3 makes the first block of a new session use counter zero.
			Arrays.fill(nonceBuffer,0,4,(byte)0x00);
			log("initCipher counter" + Arrays.toString(nonceBuffer));
			keySpec = new SecretKeySpec(key,"AES");
			encryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec);
			decryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
			decryptCipher.init(Cipher.DECRYPT_MODE, keySpec);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private static void log( String text ){
		LogUtil.i("SensorSend", text);
	}

}
