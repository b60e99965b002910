/*
 * The base class for protocol entries. One constructor path parses bytes; the others start an
 * empty entry for a subclass to fill. Parsing reads the header length, checks its range, splits
 * off the header and body, checks the stored CRC32 when hmacVerify is set, and then calls the
 * subclass's doParse. The entry serves as its own CryptoHeader, and doParse or the setters fill
 * the key token, key version and encrypt type.
 */
package com.vivo.security.protocol;

import com.vivo.security.protocol.exception.CryptoEntryParseException;
import com.vivo.security.protocol.utils.NumericUtils;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Common part of the protocol versions. The header starts with its own length (2 bytes) and the
 * CRC32 of everything from offset 10 to its end (8 bytes), followed by the protocol version (2
 * bytes); the body follows the header. Subclasses lay out and parse the rest of the header.
 */
public abstract class AbstractCryptoEntry implements CryptoEntry, CryptoHeader {
    protected static final Charset STRING_CHARSET = Charset.forName("UTF-8");
    /**
     * The CRC fills bytes 2 to 9, stored as an 8-byte little-endian long.
     */
    private static final int CRC_OFFSET = 2;
    /**
     * This offset also ends the CRC field and starts the checksummed region.
     */
    private static final int VERSION_OFFSET = 10;

    /**
     * When set, an entry read from bytes is refused if its header does not match its CRC32.
     */
    private final boolean hmacVerify;
    private byte[] entryBytes;
    private byte[] headerBytes;
    private byte[] body;
    private String keyToken;
    private int keyVersion;
    private int encryptType;

    public AbstractCryptoEntry() {
        this(true);
    }

    public AbstractCryptoEntry(boolean hmacVerify) {
        this.hmacVerify = hmacVerify;
    }

    public AbstractCryptoEntry(byte[] entryArray) {
        this(entryArray, true);
    }

    public AbstractCryptoEntry(byte[] entryArray, boolean hmacVerify) {
        this(hmacVerify);
        // Arrays.copyOf pads a shorter array with zeros, so a zero- or one-byte input still
        // reaches the range check and is refused there. {0x20, 0x00} reads as 32.
        int headLength = NumericUtils.bytesToInt(Arrays.copyOf(entryArray, 2));
        // A length under 12 leaves no room for the length, CRC and version fields; a length over
        // the array would read past the data.
        if (headLength < VERSION_OFFSET + 2 || headLength > entryArray.length) {
            throw new CryptoEntryParseException("Invalid header length: " + headLength);
        }
        headerBytes = Arrays.copyOf(entryArray, headLength);
        // When the header fills the whole array, body stays null rather than becoming an empty
        // array.
        if (headLength < entryArray.length) {
            body = Arrays.copyOfRange(entryArray, headLength, entryArray.length);
        }
        entryBytes = entryArray;
        if (hmacVerify) {
            CRC32 crc = new CRC32();
            // The checksum covers the header from the version field to its end; the length, the
            // CRC itself and the body are excluded.
            crc.update(headerBytes, VERSION_OFFSET, headLength - VERSION_OFFSET);
            byte[] crcArray = Arrays.copyOfRange(headerBytes, CRC_OFFSET, VERSION_OFFSET);
            // The computed CRC is an unsigned 32-bit value held in a long and widened to 8 bytes,
            // so the upper four stored bytes must be zero to match.
            if (!Arrays.equals(crcArray, NumericUtils.longToBytes(crc.getValue()))) {
                throw new CryptoEntryParseException("Header CRC32 does not match");
            }
        }
        try {
            // A subclass that reads fields beyond a header that passed the length check raises
            // IndexOutOfBoundsException. It is rewrapped so callers see a single parse exception
            // type.
            doParse();
        } catch (IndexOutOfBoundsException e) {
            throw new CryptoEntryParseException("Header is shorter than its fields", e);
        }
    }

    public abstract int getSupportedProtocolVersion();

    /**
     * Reads the header fields that follow the protocol version.
     */
    protected abstract void doParse();

    protected int parseProtocolVersion() {
        // Reads bytes 10 and 11 little-endian, e.g. {0x02, 0x00} gives 2. The value is not
        // compared with getSupportedProtocolVersion here.
        return NumericUtils.bytesToInt(Arrays.copyOfRange(headerBytes, VERSION_OFFSET, VERSION_OFFSET + 2));
    }

    @Override
    public CryptoHeader getHeader() {
        // Null is returned until render or parsing sets headerBytes.
        return headerBytes == null ? null : this;
    }

    protected byte[] getHeaderBytes() {
        return headerBytes;
    }

    protected void setHeaderBytes(byte[] headerBytes) {
        this.headerBytes = headerBytes;
    }

    @Override
    public byte[] getEntryBytes() {
        return entryBytes;
    }

    protected void setEntryBytes(byte[] entryBytes) {
        this.entryBytes = entryBytes;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public void setBody(byte[] body) {
        this.body = body;
    }

    @Override
    public String getKeyToken() {
        return keyToken;
    }

    @Override
    public void setKeyToken(String keyToken) {
        this.keyToken = keyToken;
    }

    @Override
    public int getKeyVersion() {
        return keyVersion;
    }

    @Override
    public void setKeyVersion(int keyVersion) {
        this.keyVersion = keyVersion;
    }

    @Override
    public int getEncryptType() {
        return encryptType;
    }

    @Override
    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }
}
