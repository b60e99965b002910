package com.vivo.security.protocol;

/**
 * An encrypted body framed by a header; render() writes the bytes, and an entry made from bytes
 * has parsed them.
 */
public interface CryptoEntry {
    /**
     * The header, or null while the entry has been neither rendered nor parsed.
     */
    CryptoHeader getHeader();

    byte[] getBody();

    void setBody(byte[] body);

    void setKeyToken(String keyToken);

    void setKeyVersion(int keyVersion);

    void setEncryptType(int encryptType);

    /**
     * Writes the header and body as bytes; after this, getHeader no longer returns null.
     */
    byte[] render();

    byte[] getEntryBytes();
}
