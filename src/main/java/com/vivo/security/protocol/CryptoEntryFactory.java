/*
 * Picks the concrete protocol entry for a version number, given directly or read from an encoded
 * message: version 1 builds a CryptoEntryV1, version 2 a CryptoEntryV2, and any other version
 * raises UnsupportedProtocolVersion. The one-argument overloads delegate with HMAC verification
 * switched on.
 */
package com.vivo.security.protocol;

import com.vivo.security.protocol.exception.UnsupportedProtocolVersion;
import com.vivo.security.protocol.utils.NumericUtils;

/**<p>
 * 类名: CryptoEntryFactory
 * 
 * <p>
 * 描述: 加解密协议实体工厂
 * 
 */
public class CryptoEntryFactory {

    /**
     * 根据指定的版本生成协议实体
     * @param protocolVersion
     * @return
     */
    public static CryptoEntry getEntry(int protocolVersion) {
       return getEntry(protocolVersion, true);
    }


    public static CryptoEntry getEntry(byte[] encryptedContent) {
        return getEntry(encryptedContent, true);
    }
    /**
     * 根据指定的版本生成协议实体
     * @param protocolVersion
     * @return
     */
    public static CryptoEntry getEntry(int protocolVersion, boolean hmacVerify) {
        AbstractCryptoEntry entry;
        switch(protocolVersion) {
            case 1:
                entry = new CryptoEntryV1(hmacVerify);
                break;
            case CryptoEntryV2.SUPPORTED_PROTOCOL_VERSION:
                entry = new CryptoEntryV2(hmacVerify);
                break;
            default:
                throw new UnsupportedProtocolVersion("Unsupported protocol version for CryptoEntry:"+ protocolVersion);
        }

        return entry;
    }

    /**
     * 根据压缩后的加密报文字节流生成协议实体
     * @param encryptedContent
     * @return
     */
    public static CryptoEntry getEntry(byte[] encryptedContent, boolean hmacVerify) {
        byte[] versionBytes = new byte[2];
        // The version sits at offset 10, after the 2-byte header length and the 8-byte CRC32 field
        // that CryptoEntryV2.render writes, so the array must hold at least 12 bytes or arraycopy
        // throws IndexOutOfBoundsException.
        System.arraycopy(encryptedContent, 10, versionBytes, 0, 2);
        int version = NumericUtils.bytesToInt(versionBytes);
        AbstractCryptoEntry entry ;
        switch(version) {
            case 1:
                // The whole array, not just the version bytes, is handed to the entry along with
                // the hmacVerify choice.
                entry = new CryptoEntryV1(encryptedContent, hmacVerify);
                break;
            case CryptoEntryV2.SUPPORTED_PROTOCOL_VERSION:
                entry = new CryptoEntryV2(encryptedContent, hmacVerify);
                break;
            default:
                throw new UnsupportedProtocolVersion("Unsupported protocol version for CryptoEntry:"+ version);
        }
        return entry;
    }
}
