/*
 * Holds the secret key string and, on each set, converts it to bytes and passes the same array to
 * three cipher utilities.
 */
package app.scan.impl;

import app.scan.api.BaseScanner;
import app.scan.api.SecretKeyHolder;

import com.rennotia.industry.utils.AESUtil;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.IndustrySensorEncryptUtil;

import java.nio.charset.Charset;

class SecretKeyHolderImpl extends BaseScanner implements SecretKeyHolder {

    private String secretKey;

    public SecretKeyHolderImpl() {
        // nothing to do
    }

    @Override
    public String getSecretKey() {
        return secretKey;
    }

    @Override
    public void setSecretKey(String value) {

        secretKey = value;
        // ISO-8859-1 maps each char up to 0xFF to one byte, so a 16-char key gives 16 bytes. A
        // null value is stored first and then throws here.
        byte[] secretKeyBytes = value.getBytes(Charset.forName("ISO-8859-1"));
        IndustrySensorEncryptUtil.setCbcKey(secretKeyBytes);
        AESUtil.getInstance().setAesIvKey(secretKeyBytes);
        CipherUtil.setCbcKey(secretKeyBytes);
    }
}
