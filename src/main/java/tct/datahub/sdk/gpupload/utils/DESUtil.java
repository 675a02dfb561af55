/*
 * Provides DES encryption in two styles: static methods that work on whole byte arrays with a Key
 * that is passed in or read as a serialized object, and instance methods that stream files through
 * a Cipher using a key derived from a string. Both constructors call getKey(String), which sets
 * the key field that encrypt and decrypt need. encryptFile uses ECB with PKCS5 padding and writes
 * "en_" plus the name beside the source file; doDecrypt reverses the same transformation in
 * memory.
 */
package tct.datahub.sdk.gpupload.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {
    private final static String TAG = "DESUtil";
    private static final String DEF_KEY = "tct";

    /**
     * Set only by getKey(String).
     */
    private Key key;

    public DESUtil() {
        getKey(DEF_KEY);
    }

    public DESUtil(String strKey) {
        getKey(strKey);
    }

    /**
     * Random DES key; getKey(InputStream) reads a key stored as a serialized Java object.
     */
    public static Key createKey() throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance("DES");
        generator.init(new SecureRandom());
        return generator.generateKey();
    }

    /**
     * Any failure, including an object that is not a Key, is rethrown unchecked; the stream is
     * left open for the caller, and encryptFile closes it.
     */
    public static Key getKey(InputStream in) {
        try {
            ObjectInputStream ois = new ObjectInputStream(in);
            return (Key) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Encrypts in one doFinal; PKCS5 always pads, up to the next multiple of 8 bytes, so 20 bytes
     * become 24 and 16 also become 24. Null on failure, which encryptFile turns into an
     * IOException.
     */
    private static byte[] doEncrypt(Key k, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, k);
            return c.doFinal(data);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Buffers and closes the whole stream, then decrypts in one doFinal; input that isn't a
     * multiple of 8 bytes or has bad padding yields null.
     */
    public static InputStream doDecrypt(Key k, InputStream in) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, k);
            ByteArrayOutputStream buff = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int len;
            while ((len = in.read(data)) != -1) {
                buff.write(data, 0, len);
                data = new byte[1024];
            }
            in.close();
            data = buff.toByteArray();
            byte[] byData = null;
            byData = c.doFinal(data);
            return new ByteArrayInputStream(byData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example: /data/a.txt is written encrypted to /data/en_a.txt, replacing any existing file
     * there; the key file is closed even if reading it fails.
     */
    public static void encryptFile(String sIn, String kPath) throws IOException {
        File f = new File(sIn);
        FileInputStream fis = new FileInputStream(f);
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len;
        while ((len = fis.read(data)) != -1) {
            buff.write(data, 0, len);
            data = new byte[1024];
        }
        fis.close();
        data = buff.toByteArray();
        byte[] byData = null;
        Key k;
        FileInputStream kis = new FileInputStream(kPath);
        try {
            k = getKey(kis);
        } finally {
            kis.close();
        }
        byData = doEncrypt(k, data);
        if (byData == null) {
            throw new IOException("Encryption failed: " + sIn);
        }
        f = new File(f.getParent(), "en_" + f.getName());
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(byData);
        fos.close();
        System.out.println("成功加密，加密文件位于:" + f.getAbsolutePath());
    }

    /**
     * SHA-256 gives 32 bytes, and DESKeySpec uses only the first 8; any failure becomes a
     * RuntimeException.
     */
    public void getKey(String strKey) {
        try {
            // The key is derived from the string alone, so every instance built from it decrypts what another encrypted.
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(strKey.getBytes(StandardCharsets.UTF_8));
            this.key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
            TimerLog.d(TAG, "[getKey]: key generated");

        } catch (Exception e) {
            throw new RuntimeException("Error initializing SqlMap class. Cause: " + e);
        }
    }

    /**
     * Bytes read from the CipherInputStream are already encrypted and are copied to dPath, which
     * is replaced if it exists.
     */
    public void encrypt(String sPath, String dPath) throws Exception {

        Cipher ecipher = Cipher.getInstance("DES");
        ecipher.init(Cipher.ENCRYPT_MODE, key);

        InputStream in = new FileInputStream(sPath);
        OutputStream out = new FileOutputStream(dPath);
        CipherInputStream cin = new CipherInputStream(in, ecipher);

        byte[] b = new byte[1024];
        int numberOfBytesCopiedAndEncrypted;
        while ((numberOfBytesCopiedAndEncrypted = cin.read(b)) > 0) {
            out.write(b, 0, numberOfBytesCopiedAndEncrypted);
        }
        cin.close();
        in.close();
        out.close();
    }

    /**
     * Plaintext reaches dPath only through the CipherOutputStream; closing cout finishes the
     * cipher and writes the last block, so it must come before the underlying stream is closed.
     */
    public void decrypt(String sPath, String dPath) throws Exception {

        Cipher dcipher = Cipher.getInstance("DES");
        dcipher.init(Cipher.DECRYPT_MODE, key);

        InputStream in = new FileInputStream(sPath);
        OutputStream out = new FileOutputStream(dPath);
        CipherOutputStream cout = new CipherOutputStream(out, dcipher);

        byte[] buf = new byte[1024];
        int numberOfBytesCopiedAndDecryted;
        while ((numberOfBytesCopiedAndDecryted = in.read(buf)) >= 0) {
            System.out.println();
            cout.write(buf, 0, numberOfBytesCopiedAndDecryted);
        }
        cout.close();
        out.close();
        in.close();
    }

}
