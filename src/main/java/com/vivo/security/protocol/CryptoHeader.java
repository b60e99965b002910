package com.vivo.security.protocol;

/**
 * The fields that an entry's header carries.
 */
public interface CryptoHeader {
    String getKeyToken();

    int getKeyVersion();

    int getEncryptType();
}
