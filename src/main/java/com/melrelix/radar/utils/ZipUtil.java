package com.melrelix.radar.utils;

import android.text.TextUtils;
import android.util.Log;

import com.melrelix.radar.ecdsa.Curve;
import com.melrelix.radar.ecdsa.Ecdsa;
import com.melrelix.radar.ecdsa.HexUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zip 压缩包工具类.
 */
public class ZipUtil {

    /**
     * Verifies the package signature against the built-in public key block.
     * */
    public static boolean verifyZip(String zipFilePath) {
        return verifyZipSignature(zipFilePath, "2540323b0af8865ba295c04112e6dfbf52d0037c35ca8d24500d6fcd0806ae7dafbc9797afed1b9cfa653aca79bae3b297bf6111606e12c4bdc1258c66c04698");
    }

    /**
     * The .dat entry holds a 64-byte signature followed by a 32-byte digest. The .bin digest must
     * equal that digest, and the signature must verify against the .json digest. A missing entry
     * or a read failure gives false.
     */
    private static boolean verifyZipSignature(String zipFilePath, String publickey_block) {
        InputStream json = readZipFile(zipFilePath, ".json");
        InputStream bin = readZipFile(zipFilePath, ".bin");
        InputStream dat = readZipFile(zipFilePath, ".dat");

        if (json == null || bin == null || dat == null) return false;

        Ecdsa ecdsa = Ecdsa.from(Curve.SECP_256_R1);
        try {
            byte[] block_s = IOUtils.toByteArray(dat);
            String block = HexUtil.encodeHexString(block_s);
            // Hex doubles every length: chars 0-127 are the 64 signature bytes and chars 128-191
            // the 32 digest bytes. A .dat shorter than 96 bytes gives false.
            if (block.length() < 192) return false;
            String hash = block.substring(0, 128); // 64 byte
            String version = block.substring(128, 192); // 32

            // check data
            String binHexString = DigestUtils.sha256Hex(bin);
            if (!version.equals(binHexString)) {
                return false;
            }

            String jsonSignHexString = DigestUtils.sha256Hex(json);
            byte[] jsonSignBytes = com.melrelix.radar.ecdsa.NumberUtil.hexStrToBytes(jsonSignHexString);
            return ecdsa.verify(HexUtil.decode(publickey_block), jsonSignBytes, hash);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Parses the last two characters of the "ota-type" field, e.g. a value ending in "03" gives 3.
     * A missing entry or field, or unparsable JSON, gives 0. A one-character value or a
     * non-numeric ending throws.
     */
    public static int getDfuTargets(String zipFilePath) {
        InputStream json = readZipFile(zipFilePath, ".json");
        if (json == null) return 0;
        try {
            byte[] bytes = IOUtils.toByteArray(json);
            String s = new String(bytes);
            JSONObject jsonObject = new JSONObject(s);
            String ota_type = jsonObject.optString("ota-type");
            if (TextUtils.isEmpty(ota_type)) return 0;
            return Integer.parseInt(ota_type.substring(ota_type.length() - 2));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 获取指定压缩包中数据
     * @param filePath 压缩包路径
     * @param fileType 文件后缀名
     * */
    public static InputStream readZipFile(String filePath, String fileType) {
        // Returns the first entry whose name contains fileType anywhere, so "a.json.bak" matches
        // ".json". Returns null if nothing matches or the zip cannot be opened. The entry is read
        // into memory so that the ZipFile can be closed before returning.
        try {
            File file = new File(filePath);
            Log.e("isExists", "file isExists=" + file.exists());
            ZipFile zipFile = new ZipFile(file);
            try {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();

                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.getName().contains(fileType)) {
                        return new ByteArrayInputStream(IOUtils.toByteArray(zipFile.getInputStream(entry)));
                    }
                }
            } finally {
                zipFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
