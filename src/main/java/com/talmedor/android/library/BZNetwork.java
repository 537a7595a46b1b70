/*
 * Turns text into a lowercase hex string by XOR-ing its UTF-8 bytes with the characters of a
 * repeating key, and turns such hex back with the same key. The key-less methods use the class's
 * built-in default key, so decodeString inverts encodeString only when both sides use the same
 * key.
 */
package com.talmedor.android.library;

public class BZNetwork{

    private static final String DEFAULT_KEY_STRING = "YOUR_DEFAULT_KEY";

    public static String encodeString(String originalString){
        return encodeStringWithKey(originalString, DEFAULT_KEY_STRING);
    }

    // XORs the UTF-8 bytes with the repeating key and returns them as lowercase hex
    public static String encodeStringWithKey(String originalString, String keyString){
        if(originalString == null || originalString.length()==0)
            return "";
        StringBuilder encodeStringBuilder = new StringBuilder();


        try {

            byte[] utf8Bytes = originalString.getBytes("UTF-8");
            int encryptKeyPos = 0;
            for (int i = 0; i < utf8Bytes.length; ++i) {
                // The key wraps around: with a 3-character key, bytes 0, 3, 6 and so on use its
                // first character.
                if (encryptKeyPos >= keyString.length()) {
                    encryptKeyPos = 0;
                }
                int byte1 = utf8Bytes[i] & 0xff;
                int encryptKey = keyString.charAt(encryptKeyPos);
                String hexString = Integer.toHexString(byte1 ^ encryptKey);
                // Pads single-digit values, so 0x05 XOR 0x03 = 0x06 becomes "06" rather than "6",
                // keeping two characters per byte for the decoder.
                if (hexString.length() == 1) hexString = '0' + hexString;
                encodeStringBuilder.append(hexString);
                encryptKeyPos++;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return encodeStringBuilder.toString();
    }

    public static String decodeString(String hexString){
        return decodeStringWithKey(hexString, DEFAULT_KEY_STRING);
    }

    public static String decodeStringWithKey(String hexString, String keyString){
        if(hexString == null || hexString.length()==0)
            return "";
        char[] hexArray = hexString.toCharArray();

        // Two hex digits per byte; an odd trailing digit is ignored.
        byte[] utf8Bytes = new byte[hexArray.length / 2];
        int encryptKeyPos= 0;

        for (int i = 0; i < utf8Bytes.length; ++i) {
            if (encryptKeyPos >= keyString.length()) {
                encryptKeyPos = 0;
            }
            int highByte = Character.digit(hexArray[2 * i], 16);
            int lowByte = Character.digit(hexArray[2 * i + 1], 16);
            // Rebuilds the byte, so "4" and "1" give 0x41, then XORs it with the same key position
            // the encoder used.
            int byte1 =  (highByte << 4) | lowByte;
            int encryptKey = keyString.charAt(encryptKeyPos);
            utf8Bytes[i] = (byte)(byte1 ^ encryptKey);

            encryptKeyPos++;
        }

        // The bytes are decoded with the platform default charset.
        String decodeString = new String(utf8Bytes);

        return decodeString;
    }
}
