/*
 * Turns hex text into bytes, two digits per byte. With an odd length, a 0 is put before the last
 * digit, so "ABC" becomes "AB0C", which gives {(byte)0xAB, 0x0C}.
 */
package com.melrelix.radar.utils;

public class StringUtil {
	private StringUtil(){
		
	}
	
	public static byte hexToByte(String src){
		// Values are parsed and then narrowed to 8 bits, so "FF" gives -1.
		return (byte) Integer.parseInt(src, 16);
	}
	
	public static byte[] hexToByteArray(String src){
		int count=src.length();
		byte[] bArr;
		if(count%2==1){
			bArr=new byte[(count+1)/2];
			src=src.substring(0, src.length()-1)+"0"+src.substring(src.length()-1);
		}else{
			bArr=new byte[count/2];
		}
		int p=0;
		// count is the original length, and the padded string is one character longer, so the last
		// substring stays within bounds.
		for(int i=0;i<count;i+=2){
			bArr[p++]=hexToByte(src.substring(i, i+2));
		}
		return bArr;
	}
}
