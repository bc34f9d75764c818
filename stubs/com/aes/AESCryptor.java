// Stand-in for a native crypto library, which no registry serves: it decodes and encodes nothing;
// every call throws, so the caller's catch handles it.
package com.aes;

public class AESCryptor {
    public static byte[] crypt(byte[] data, long time, int mode) {
        throw new UnsupportedOperationException("AESCryptor is not available in this build");
    }
}
