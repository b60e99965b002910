/*
 * Encodes and decodes version 2 of the entry format: a header with its length, a CRC32 checksum,
 * protocol version, magic, key token, key version and encryption type, then an optional body.
 * render builds and caches these bytes from the superclass fields; doParse reads the header back
 * in the same order after checking the version.
 */
package com.vivo.security.protocol;

import com.vivo.security.protocol.exception.CryptoEntryParseException;
import com.vivo.security.protocol.utils.NumericUtils;
import com.vivo.security.protocol.utils.StringUtils;

import java.util.zip.CRC32;

/**<p>
 * 类名: CryptoEntryV2
 * 
 * <p>
 * 描述: 普通加解密对应的协议(协议内容待定)
 * 
 */

public class CryptoEntryV2 extends AbstractCryptoEntry {
    /**
     * CryptoEntryFactory matches this against the two bytes at offset 10, which render writes
     * here.
     */
    public static final int SUPPORTED_PROTOCOL_VERSION = 2;
    /**
     * render keeps only the first two bytes of its int encoding; doParse skips those two bytes
     * without reading them.
     */
    private int magic = 0x00CA;

    public CryptoEntryV2() {
        super();
    }

    public CryptoEntryV2(boolean hmacVerify) {
        super(hmacVerify);
    }

    public CryptoEntryV2(byte[] entryArray) {
        super(entryArray);
    }

    public CryptoEntryV2(byte[] entryArray, boolean hmacVerify) {
        super(entryArray, hmacVerify);
    }


    @Override
    public int getSupportedProtocolVersion() {
        return SUPPORTED_PROTOCOL_VERSION;
    }

    @Override
    public byte[] render() {
        byte[] entryArray = null;
        // 这个rendered已存在于entry底层数据的情况
        if(this.getEntryBytes()!=null) {
            entryArray = this.getEntryBytes();
        } else {
            if(!StringUtils.hasText(this.getKeyToken())) {
                throw new IllegalArgumentException("keyToken must have value");
            }
            byte[] magicArray = NumericUtils.intToBytes(magic);
            byte[] versionArray = NumericUtils.shortToBytes((short)this.getSupportedProtocolVersion());
            byte[] keyTokenArray = this.getKeyToken().getBytes(STRING_CHARSET);
            byte[] keyTokenLengthArray = new byte[1];
            // Only the low byte of the token length is stored, so doParse can read back lengths
            // from 0 to 255.
            keyTokenLengthArray[0] = ((byte) (keyTokenArray.length & 0xff));
            byte[] keyVersionArray = NumericUtils.shortToBytes((short)this.getKeyVersion());
            byte[] encryptTypeArray = new byte[1];
            encryptTypeArray[0] = ((byte)this.getEncryptType());
            // 到crc32为止
            int crc32ProtectedLength = 2+ 4+ 4+ 2+ versionArray.length + keyTokenArray.length + keyTokenLengthArray.length + keyVersionArray.length;
            // 计算最终长度
            int headLength = crc32ProtectedLength  + encryptTypeArray.length;
            // 首选组装header数组
            byte[] headArray = new byte[headLength];
            // For a 3-byte key token the header is 2+8+2+2+1+3+2+1 = 21 bytes, that is 12 + 2 + 3
            // + 1 + 2 = 20 counted as the protected length plus 1 for the encryption type; this
            // total fills the first two bytes.
            byte[] headLengthArray = NumericUtils.shortToBytes((short) headLength);
            System.arraycopy(headLengthArray,0, headArray, 0, 2);
            int startPos = 2;
            // crc32预留位(8字节)
            startPos += 8;
            // 协议版本号
            System.arraycopy(versionArray, 0, headArray, startPos, 2);
            startPos += 2;

            // magic只取前2个字节
            System.arraycopy(magicArray, 0, headArray, startPos, 2);
            startPos += 2;

            // keyToken长度(最长255,1个字节)
            System.arraycopy(keyTokenLengthArray, 0, headArray, startPos, keyTokenLengthArray.length);
            startPos += keyTokenLengthArray.length;
            // keyToken实际数据
            System.arraycopy(keyTokenArray, 0, headArray, startPos, keyTokenArray.length);
            startPos += keyTokenArray.length;
            // keyVersion实际数据
            System.arraycopy(keyVersionArray, 0, headArray, startPos, 2);
            startPos += 2;
            // 加密算法类型
            System.arraycopy(encryptTypeArray, 0, headArray, startPos, 1);
            // 从偏移10到末尾为crc32保护范围,头部长度字段为前2，后面8个字节为crc32预留位
            byte[] crc32ProtectedArray = new byte[headArray.length -2 -4 -4];
            // The checksum covers everything after the length and CRC fields: in the 21-byte
            // example, the 11 bytes from offset 10 to the end, including version, magic, token
            // fields and encryption type.
            System.arraycopy(headArray, 2+4+4, crc32ProtectedArray, 0, headArray.length -2 -4 -4);
            CRC32 crc = new CRC32();
            crc.update(crc32ProtectedArray);
            long csSum = crc.getValue();
            byte[] csSumArray = NumericUtils.longToBytes(csSum);
            // 然后由startPos=2,来填充crc 8个字节
            System.arraycopy(csSumArray, 0, headArray, 2, 8);
            // The checksum is written only after every other header byte, since it is computed
            // over them; the header is also kept on its own, apart from the full entry.
            this.setHeaderBytes(headArray);
            byte[] body = this.getBody();
            if(body!=null) {
                entryArray = new byte[headArray.length + body.length];
                System.arraycopy(headArray,0, entryArray,0,headArray.length);
                System.arraycopy(body, 0, entryArray, headArray.length, body.length);
            } else {
                entryArray = headArray;
            }
            this.setEntryBytes(entryArray);
        }

        return entryArray;
    }

    @Override
    protected void doParse() {
        // The version is checked before any field is read, so a header of another layout is
        // rejected with CryptoEntryParseException.
        int protocolVersion = this.parseProtocolVersion();
        if(protocolVersion!=this.getSupportedProtocolVersion()) {
            throw new CryptoEntryParseException("Unsupported version of:"+ protocolVersion + " for this Header + "+String.valueOf(getClass()));
        }
        byte[] headArray  = this.getHeaderBytes();
        // Offset 14 skips the length (2), CRC (8), version (2) and magic (2); the CRC is not
        // checked here.
        int startPos = 2 + 4 + 4 + 2 + 2;
        byte[] keyTokenLengthArray = new byte[1];
        System.arraycopy(headArray, startPos, keyTokenLengthArray, 0, 1);
        Integer keyTokenLength = NumericUtils.bytesToInt(keyTokenLengthArray);
        startPos +=1;
        byte[] keyTokenArray = new byte[keyTokenLength];
        System.arraycopy(headArray, startPos, keyTokenArray, 0, keyTokenLength);
        String keyToken = new String(keyTokenArray, STRING_CHARSET);
        this.setKeyToken(keyToken);
        startPos +=keyTokenLength;
        byte[] keyVersionArray = new byte[2];
        System.arraycopy(headArray, startPos, keyVersionArray, 0, 2);
        this.setKeyVersion(NumericUtils.bytesToInt(keyVersionArray));
        startPos += 2;
        byte[] encryptTypeArray = new byte[1];
        System.arraycopy(headArray, startPos, encryptTypeArray, 0, 1);
        this.setEncryptType(NumericUtils.bytesToInt(encryptTypeArray));
    }

    public int getMagic() {
        return magic;
    }
}
