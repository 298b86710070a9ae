package tgio.rncryptor;

import android.util.Base64;
import android.util.Log;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import java.nio.charset.Charset;

// Stand-in for RNCryptorNative (tgio.rncryptor, a native RNCryptor binding that no package registry
// here serves), written from BIEncryptor's calls. It hands the work to jncryptor's AES256JNCryptor
// (RNCryptor data format v3): encrypt gives the base64 text of the message as bytes, decrypt takes
// that text. A failure (wrong password, text that is not such a message) gives null.
public class RNCryptorNative {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public byte[] encrypt(String raw, String password) {
        try {
            byte[] message = new AES256JNCryptor().encryptData(raw.getBytes(UTF8), password.toCharArray());
            return Base64.encode(message, Base64.NO_WRAP);
        } catch (CryptorException e) {
            Log.e("RNCryptorNative", "encrypt", e);
            return null;
        }
    }

    public String decrypt(String encrypted, String password) {
        try {
            byte[] message = Base64.decode(encrypted, Base64.DEFAULT);
            return new String(new AES256JNCryptor().decryptData(message, password.toCharArray()), UTF8);
        } catch (CryptorException | IllegalArgumentException e) {
            Log.e("RNCryptorNative", "decrypt", e);
            return null;
        }
    }
}
