/*
 * Static helpers that convert between bytes, unsigned values, hex text and fixed-width big-endian
 * integer fields. Several of the conversions work by building or trimming a hex string and then
 * parsing it two digits at a time.
 */
package com.rennotia.industry.utils;

public class ByteUtil {

    /*
    * 高位在前  4
    * */
    public static int byteArrayToInt(byte[] b) {
        int value = 0;
        // 由高位到低位
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i] & 0x000000FF) << shift;// 往高位游
        }
        return value;
    }

    /**
     * Joins two hex digits per byte and parses the result as base 16, so {0x01, 0xFF} gives
     * "01FF", which is 511. More than four bytes, or four bytes whose first byte is 0x80 or above,
     * overflow int, and parseInt then throws NumberFormatException.
     */
    public static int bytesHexToInt(byte... data) {
        StringBuffer sb = new StringBuffer(data.length);
        String sTemp;
        for (int i = 0; i < data.length; i++) {
            sTemp = Integer.toHexString(0xFF & data[i]);
            // The leading zero keeps two digits per byte, so 0x0A becomes "0A" and the later
            // digits stay in place.
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return Integer.parseInt(sb.toString(), 16);

    }

    /**
     * Produces two uppercase hex digits per byte, so {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String bytesToHexString(byte... data) {
        StringBuffer sb = new StringBuffer(data.length);
        String sTemp;
        for (int i = 0; i < data.length; i++) {
            sTemp = Integer.toHexString(0xFF & data[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    public static int getUnsignedByte(byte data){      //将data字节型数据转换为0~255
        return data&0xFF;
    }


    /**
     * Writes the value big-endian into exactly length bytes. It pads with zero bytes at the front,
     * or drops high-order bytes when the value needs more room. For example, 0x1234 with length 4
     * gives {0, 0, 0x12, 0x34}. A negative value is written from its 16-digit two's-complement
     * hex, so only its low bytes are kept.
     */
    public static byte[] longToLengthByteArray(long longValue, int length) {

        if (length < 0) {
            throw new IllegalArgumentException("长度不能为负数");
        }

        if (length == 0) {
            throw new IllegalArgumentException("长度不能为0");
        }
        String hexString = Long.toHexString(longValue);
        byte[] bytesValue = new byte[length];
        int j = 0;
        // An odd digit count gets a leading zero so that each pair of digits maps to one byte, for
        // example "abc" becomes "0abc".
        if (hexString.length() % 2 != 0) {
            hexString = "0" + hexString;
        }
        //差
        int count = (length * 2 - hexString.length()) / 2;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                hexString = "00" + hexString;
            }
        } else {
            int start = Math.abs(count);
            // For example, "123456" with length 2 gives count = (4 - 6) / 2 = -1, and substring(2)
            // keeps "3456".
            hexString = hexString.substring(start * 2);
        }
        // Each pair parses to 0 to 255, and the cast to byte wraps values of 128 and above into
        // the negative range.
        for (int i = j; i <= hexString.length() - 2; i = i + 2) {
            bytesValue[i / 2] = (byte) Integer.parseInt(hexString.substring(i, i + 2), 16);
        }
        return bytesValue;
    }

    /**
     * Reverses the array in place. With an odd length, the middle element stays where it is.
     */
    public static void reverse(byte[] arr) {
        for (int left = 0; left < arr.length / 2; left++) {
            int right = arr.length - 1 - left;
            byte temp;
            temp = arr[left];
            arr[left] = arr[right];
            arr[right] = temp;
        }
    }

    /**
     * Does the same as longToLengthByteArray for an int. For example, value 1 with length 4 gives
     * {0, 0, 0, 1}.
     */
    public static byte[] toLengthByteArray(int value, int length) {

        if (length < 0) {
            throw new IllegalArgumentException("长度不能为负数");
        }

        if (length == 0) {
            throw new IllegalArgumentException("长度不能为0");
        }
        //十六进制
        String hexString = Integer.toHexString(value);

        byte[] bytesValue = new byte[length];
        int j = 0;
        if (hexString.length() % 2 != 0) {
            hexString = "0" + hexString;
        }
        //差
        int count = (length * 2 - hexString.length()) / 2;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                hexString = "00" + hexString;
            }
        } else {
            int start = Math.abs(count);
            hexString = hexString.substring(start * 2);
        }
        for (int i = j; i <= hexString.length() - 2; i = i + 2) {
            bytesValue[i / 2] = (byte) Integer.parseInt(hexString.substring(i, i + 2), 16);
        }

        return bytesValue;
    }

    /**
     * Masking with 0xff leaves at most two hex digits, so the result is always the unsigned byte
     * from 0 to 255. For example, (byte) 0xF0 gives "f0", which is 240.
     */
    public static int translate(byte value) {
        String temp = Integer.toHexString(value & 0xff);
        if (temp.length() >= 2) {
            temp = temp.substring(temp.length() - 2);
        }
        return Integer.parseInt(temp, 16);
    }

    /**
     * Formats the bytes as unsigned decimals, so {0x01, (byte) 0xFF} gives "[1,255]". A null or
     * empty array returns null.
     */
    public static String translateNoUnit(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        byte[] data = new byte[bytes.length];
        System.arraycopy(bytes, 0, data, 0, data.length);
        int length = data.length;
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("[");
        for (int i = 0; i < length; i++) {
            sBuilder.append(getUnsignedByte(data[i]));
            if (i != length - 1) {
                sBuilder.append(",");
            }
        }
        sBuilder.append("]");
        return sBuilder.toString();
    }

}
