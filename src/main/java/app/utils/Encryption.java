package app.utils;

public class Encryption {

    /**
     * XORs each character with the key's, so that the same call encrypts and decrypts.
     */
    public static String EncryptOrDecrypt(String text, String key) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            result.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
        }
        return result.toString();
    }
}
