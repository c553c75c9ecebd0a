/*
 * Helpers that convert between byte arrays, hex strings and ints, treating multi-byte values as
 * little-endian (lowest byte first). The converters clone or fill an array, call reverse to flip
 * the byte order, then build or parse a hex string. reverse works in place, so the clones taken
 * before it keep callers' arrays unchanged.
 */
package com.valnora.sensor.blev3.utils;

public class ByteUtil {

    /**
     * 16进制byte数组转int（低位在前）eg： bytesHexToInt(new byte[]{0x01,0x02}) = 0x0201(513)
     */
    public static int bytesHexToInt(byte... values) {
        // Clone first because reverse flips the array in place. Example: {0x34,0x12,0x00,0x00}
        // reverses to {0x00,0x00,0x12,0x34}, builds "00001234" and returns 4660.
        values = values.clone();
        reverse(values);
        StringBuffer buffer = new StringBuffer(values.length);
        for (int i = 0; i < values.length; i++) {
            String valueStr = Integer.toHexString(values[i] & 0xFF);
            // Pad single digits so each byte takes exactly two characters; 0x0A gives "0A", not
            // "A".
            if (valueStr.length() < 2) buffer.append(0);
            buffer.append(valueStr.toUpperCase());
        }
        // Parsing as long lets eight digits above 7FFFFFFF through, and the cast keeps the low 32
        // bits, so {0xFF,0xFF,0xFF,0xFF} gives -1. An empty array gives an empty string, which
        // parseLong rejects with NumberFormatException.
        return (int) Long.parseLong(buffer.toString(), 16);
    }

    /**
     * Byte to hex string.
     *
     * @param values the values
     * @return the string
     */
    public static String bytesToHexString(byte... values) {
        // Same little-endian order as bytesHexToInt: {0x01,(byte)0xAB} gives "AB01", and an empty
        // array gives "".
        values = values.clone();
        reverse(values);
        StringBuffer buffer = new StringBuffer(values.length);
        for (int i = 0; i < values.length; i++) {
            String valueStr = Integer.toHexString(values[i] & 0xFF);
            if (valueStr.length() < 2) buffer.append(0);
            buffer.append(valueStr.toUpperCase());
        }
        return buffer.toString();
    }

    public static int getUnsignedByte(byte data) {
        // Masking drops sign extension, so (byte)0xF0 gives 240 instead of -16.
        return data & 0xFF;
    }

    public static void reverse(byte[] array) {
        int i = 0;
        int j = array.length - 1;
        byte tmp;
        // Swaps pairs from both ends toward the middle. An odd length leaves the middle byte in
        // place, and empty or one-byte arrays are unchanged.
        while (j > i) {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }
    }

    /**
     * int转指定长度的byte数组（低位在前）
     */
    public static byte[] toLengthByteArray(int value,int length) {
        if(length < 0){
            throw new IllegalArgumentException("长度不能为负数");
        }else if(length == 0){
            throw new IllegalArgumentException("长度不能为0");
        }
        String hexString = Integer.toHexString(value);
        byte result[] = new byte[length];
        // Make the digit count even so that each pair of digits forms one byte.
        boolean eve = hexString.length() % 2 == 0;//是否偶数
        if(!eve){
            hexString = "0" + hexString;
        }

        // Zeros are added when the value is shorter than length, and high digits are cut when it
        // is longer. Example: 0x123456 with length 2 gives remaining -2, keeps "3456" and returns
        // {0x56,0x34}. A negative value always yields eight digits from toHexString.
        int remainingLength = length * 2 - hexString.length();
        if (remainingLength > 0){
            for (int i = 0;i < remainingLength / 2;i++){
                hexString = "00" + hexString;
            }
        }else{
            hexString = hexString.substring(Math.abs(remainingLength));
        }
        for (int i = 0;i <= hexString.length() - 2;i += 2){
            result[i / 2] = (byte) Integer.parseInt(hexString.substring(i,i + 2), 16);
        }
        reverse(result);
        return result;
    }


    /**
     * 将byte转换为0~255的无符号整数
     */
    public static int translate(byte binCode)
    {
        // A masked byte has at most two hex digits, so the substring branch never cuts anything,
        // and the result equals getUnsignedByte.
        int b = binCode&0xff;
        String hexStr = Integer.toHexString(b);
        String tmp = hexStr;
        if(hexStr.length() >= 2)
        {
            tmp = hexStr.substring(hexStr.length() - 2);
        }
        int dist = Integer.parseInt(tmp,16);
        return dist;
    }

    /**
     * Writes each byte as an unsigned decimal, e.g. {0x01,(byte)0xFF} gives "[1,255]". Null or
     * empty input gives null rather than "[]".
     */
    public static String translateNoUnit(byte[] bytes)
    {
        if(bytes == null || bytes.length == 0)
        {
            return null;
        }
        int unsignedBytes = bytes.length;
        byte[] tmp = new byte[unsignedBytes];
        System.arraycopy(bytes, 0, tmp, 0, bytes.length);
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for(int i = 0;i < unsignedBytes; ++i)
        {
            sb.append(ByteUtil.getUnsignedByte(tmp[i]));
            if(i != unsignedBytes-1)
            {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

}
