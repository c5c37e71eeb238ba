package com.ixdevia.base.framework.bluetooth.ota.dialog.data;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A firmware image prepared for SUOTA: the file's bytes followed by one CRC byte (the XOR of all
 * image bytes, checked by the receiver), cut into blocks of the PATCH_LEN size, and each block into
 * chunks that fit one PATCH_DATA write.
 */
public class File {
    /** Bytes per PATCH_DATA write (default ATT payload). */
    public static final int CHUNK_SIZE = 20;

    private final String path;
    private final byte[] bytes;
    private final byte crc;
    private int fileBlockSize;
    private int numberOfBlocks;
    private byte[][][] blocks;

    private File(String path, InputStream inputStream, int length) throws IOException {
        this.path = path;
        // One spare byte at the end holds the CRC, so the CRC goes out as the last byte of the
        // last block.
        this.bytes = new byte[length + 1];
        int read = 0;
        // read may return fewer bytes than asked, so this loops until the whole file is in. An
        // early end of stream fails.
        while (read < length) {
            int n = inputStream.read(bytes, read, length - read);
            if (n < 0) {
                throw new IOException("unexpected end of firmware file " + path);
            }
            read += n;
        }
        byte crcCode = 0;
        // XOR over the image bytes only, not over the CRC slot itself.
        for (int i = 0; i < length; i++) {
            crcCode ^= bytes[i];
        }
        this.crc = crcCode;
        this.bytes[length] = crcCode;
        // Starts as a single block covering the whole image plus its CRC, until a caller sets the
        // PATCH_LEN size.
        setFileBlockSize(bytes.length);
    }

    /**
     * Opens the image at the given path (DeviceActivity passes the full path of the downloaded
     * file). The whole file becomes one block until setFileBlockSize is called.
     */
    public static File getByFileName(String fileName) throws IOException {
        java.io.File file = new java.io.File(fileName);
        if (!file.isFile()) {
            throw new IOException("firmware file not found: " + fileName);
        }
        long size = file.length();
        // Rejects empty files, and sizes where length + 1 would not fit an int array size.
        if (size <= 0 || size > Integer.MAX_VALUE - 1) {
            throw new IOException("invalid firmware file size " + size + ": " + fileName);
        }
        InputStream inputStream = new FileInputStream(file);
        try {
            return new File(file.getAbsolutePath(), inputStream, (int) size);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Cuts the image into blocks of the given size (the last block may be shorter) and each block
     * into chunks of CHUNK_SIZE bytes.
     */
    public void setFileBlockSize(int fileBlockSize) {
        // Clamped to 1 .. bytes.length, so zero or negative sizes never divide by zero. Example:
        // 1001 bytes (1000 + CRC) with size 240 give 5 blocks. The first four have 12 chunks each;
        // the last has 41 bytes in chunks of 20, 20 and 1.
        this.fileBlockSize = Math.max(1, Math.min(fileBlockSize, bytes.length));
        this.numberOfBlocks = (bytes.length + this.fileBlockSize - 1) / this.fileBlockSize;
        this.blocks = new byte[numberOfBlocks][][];
        for (int block = 0; block < numberOfBlocks; block++) {
            int blockStart = block * this.fileBlockSize;
            int blockLength = Math.min(this.fileBlockSize, bytes.length - blockStart);
            int chunks = (blockLength + CHUNK_SIZE - 1) / CHUNK_SIZE;
            blocks[block] = new byte[chunks][];
            for (int chunk = 0; chunk < chunks; chunk++) {
                int chunkStart = blockStart + chunk * CHUNK_SIZE;
                int chunkLength = Math.min(CHUNK_SIZE, blockStart + blockLength - chunkStart);
                byte[] data = new byte[chunkLength];
                System.arraycopy(bytes, chunkStart, data, 0, chunkLength);
                blocks[block][chunk] = data;
            }
        }
    }

    public int getFileBlockSize() {
        return fileBlockSize;
    }

    public int getNumberOfBlocks() {
        return numberOfBlocks;
    }

    /** Chunks of one block, in sending order. */
    public byte[][] getBlock(int index) {
        return blocks[index];
    }

    /** Bytes in one block: fileBlockSize for all but possibly the last one. */
    public int getBlockLength(int index) {
        // Example: size 240 over 1001 bytes gives 240 for blocks 0 to 3 and 41 for block 4.
        return Math.min(fileBlockSize, bytes.length - index * fileBlockSize);
    }

    /** Bytes sent in total: the image plus its CRC byte. */
    public int getNumberOfBytes() {
        return bytes.length;
    }

    public byte getCrc() {
        return crc;
    }

    public String getPath() {
        return path;
    }
}
