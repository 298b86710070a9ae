/*
 * Encrypts strings to byte arrays and decrypts them back with one fixed password, trying the
 * native RNCryptor binding first and the pure-Java AES256JNCryptor as a fallback. Each public
 * method runs the native cryptor, and only if it throws NoClassDefFoundError or
 * UnsatisfiedLinkError does it repeat the operation with AES256JNCryptor. Failures on either path
 * are printed and logged, and the method returns null instead of throwing.
 */
package si.elrarix.biview.classes.model;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import tgio.rncryptor.RNCryptorNative;

public class BIEncryptor {

    /**
     * Only static methods are exposed, so instances cannot be created.
     */
    private BIEncryptor() {

    }

    /**
     * Both methods use this password, so changing it stops data encrypted under the old value from
     * decrypting here.
     */
    private final static String BIEncryptorSecretKey = "ENCRYPTION_PASSWORD_PLACEHOLDER";

    /**
     * Encrypts a string
     *
     * @param whatToEncrypt String to be encrypted
     * @return Byte array of the encrypted String
     */
    public static byte[] encryptString(String whatToEncrypt) {
        long oldTime = System.currentTimeMillis();
        // Stays null for null or empty input, or when every attempt fails.
        byte[] returnData = null;

        // encryptString(null) and encryptString("") both skip encryption and return null.
        if (whatToEncrypt != null && !whatToEncrypt.equals("")) {
            try {
                Log.i("Encryption", "encryptString: ENCRYPTING");
                RNCryptorNative cryptor = new RNCryptorNative();

                // The native output bytes are later turned back into a String before the native
                // decrypt call.
                returnData = cryptor.encrypt(whatToEncrypt, BIEncryptorSecretKey);
            } catch (NoClassDefFoundError e1) {
                e1.printStackTrace();
                try {
                    // UTF-8 here matches the UTF-8 decoding that decryptData applies to this
                    // cryptor's output.
                    byte[] data = whatToEncrypt.getBytes("UTF-8");
                    AES256JNCryptor cryptor = new AES256JNCryptor();


                    try {
                        Log.i("@@ Encryption", "encryptString: ENCRYPTING STARTED");
                        returnData = cryptor.encryptData(data, BIEncryptorSecretKey.toCharArray());
                        Log.i("Encryption", "encryptString: ENCRYPTING STOPPED");
                    } catch (CryptorException er) {
                        er.printStackTrace();
                        Log.i("Encryption", "encryptString: " + er.getMessage());
                    }

                    // Returns straight away, so the timing log below runs only on the native path
                    // or when getBytes fails.
                    return returnData;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                try {
                    byte[] data = whatToEncrypt.getBytes("UTF-8");
                    AES256JNCryptor cryptor = new AES256JNCryptor();


                    try {
                        Log.i("@@ Encryption", "encryptString: ENCRYPTING STARTED");
                        returnData = cryptor.encryptData(data, BIEncryptorSecretKey.toCharArray());
                        Log.i("Encryption", "encryptString: ENCRYPTING STOPPED");
                    } catch (CryptorException er) {
                        er.printStackTrace();
                        Log.i("Encryption", "encryptString: " + er.getMessage());
                    }

                    return returnData;
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
        }

        long currentTime = System.currentTimeMillis();
        // Elapsed milliseconds, for logging only.
        long diff = currentTime - oldTime;
        Log.i("LOGIN", "encryptString: TIME" + diff);

        return returnData;
    }

    /**
     * Decrypts an byte array of an encrypted String
     *
     * @param whatToDecrypt Encrypted byte array
     * @return Decrypted String
     */
    public static String decryptData(byte[] whatToDecrypt) {
        long oldTime = System.currentTimeMillis();
        String returnData = null;

        // Only null is rejected; an empty array is passed on to the cryptor.
        if (whatToDecrypt != null) {
            try {
                RNCryptorNative cryptor = new RNCryptorNative();
                // The bytes are decoded with the platform default charset before being handed to
                // the native decrypt.
                returnData = cryptor.decrypt(new String(whatToDecrypt), BIEncryptorSecretKey);
            } catch (NoClassDefFoundError e1) {
                e1.printStackTrace();
                try {
                    AES256JNCryptor cryptor = new AES256JNCryptor();

                    try {
                        Log.i("Encryption", "encryptString: ENCRYPTING STARTED");
                        // Throws CryptorException when the data cannot be decrypted with this
                        // password, which the outer catch handles.
                        byte[] data = cryptor.decryptData(whatToDecrypt, BIEncryptorSecretKey.toCharArray());
                        returnData = new String(data, "UTF-8");
                        Log.i("Encryption", "encryptString: ENCRYPTING STOPPED");
                    } catch (UnsupportedEncodingException e) {
                        e1.printStackTrace();
                        Log.d("Decryption", "decryptData: " + e.getMessage());
                    }

                } catch (CryptorException er) {
                    er.printStackTrace();
                }
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                try {
                    AES256JNCryptor cryptor = new AES256JNCryptor();

                    try {
                        Log.i("Encryption", "encryptString: ENCRYPTING STARTED");
                        byte[] data = cryptor.decryptData(whatToDecrypt, BIEncryptorSecretKey.toCharArray());
                        returnData = new String(data, "UTF-8");
                        Log.i("Encryption", "encryptString: ENCRYPTING STOPPED");
                    } catch (UnsupportedEncodingException ex) {
                        e.printStackTrace();
                        Log.d("Decryption", "decryptData: " + ex.getMessage());
                    }

                } catch (CryptorException er) {
                    er.printStackTrace();
                }
            }
        }
        // Reached by every path, including the fallbacks, since none of them returns early.
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - oldTime;
        Log.i("LOGIN", "encryptString: " + diff);
        return returnData;
    }
}
