package com.vivo.security.protocol;

/**<p>
 * 类名: CryptoEntryV1
 *
 * <p>
 * 描述: Version 1 of the protocol: the header layout and magic of version 2, under its own
 * version number.
 *
 */
public class CryptoEntryV1 extends CryptoEntryV2 {
    public static final int SUPPORTED_PROTOCOL_VERSION = 1;

    public CryptoEntryV1(boolean hmacVerify) {
        super(hmacVerify);
    }

    public CryptoEntryV1(byte[] entryArray, boolean hmacVerify) {
        super(entryArray, hmacVerify);
    }

    /**
     * Only the reported version differs from version 2; the layout, magic and parsing are
     * inherited unchanged.
     */
    @Override
    public int getSupportedProtocolVersion() {
        return SUPPORTED_PROTOCOL_VERSION;
    }
}
