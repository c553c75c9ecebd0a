package com.valnora.sensor.client;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The ways through the screens that the radar and the industrial HT tests share (sensors connected with a key). */
final class KeyedScreens {
    private KeyedScreens() {
    }

    /** Taps the view, opens the screen it starts and gives it time to talk to the sensor. */
    static Activity open(Activity from, int id) {
        AppStart.click(from, id);
        Activity next = AppStart.follow(from);
        AppStart.settle(2000);
        return next;
    }

    /** The latest toast's text (utilcode's ToastUtils puts it into a view of its own). */
    static String toast() {
        if (ShadowToast.getTextOfLatestToast() != null || ShadowToast.getLatestToast() == null) {
            return String.valueOf(ShadowToast.getTextOfLatestToast());
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * A zip laid out as ZipUtil reads it (name.bin, name.json, name.dat = signature of the .json's
     * SHA-256, then the .bin's SHA-256), signed with a new key, not the app's.
     */
    static File signedZip(Context context, String name, byte[] bin, String json) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        Signature signature = Signature.getInstance("NONEwithECDSA");
        signature.initSign(generator.generateKeyPair().getPrivate());
        signature.update(MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)));
        ASN1Sequence rs = ASN1Sequence.getInstance(signature.sign());
        byte[] dat = new byte[96];
        for (int i = 0; i < 2; i++) {
            BigInteger part = ASN1Integer.getInstance(rs.getObjectAt(i)).getValue();
            byte[] bytes = part.toByteArray();
            int length = Math.min(32, bytes.length);
            System.arraycopy(bytes, bytes.length - length, dat, 32 * i + 32 - length, length);
        }
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(bin), 0, dat, 64, 32);
        File zip = new File(context.getCacheDir(), name + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            String[] names = {name + ".bin", name + ".json", name + ".dat"};
            byte[][] contents = {bin, json.getBytes(StandardCharsets.UTF_8), dat};
            for (int i = 0; i < 3; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
                out.closeEntry();
            }
        }
        return zip;
    }
}
