/*
 * Collects bytes in an array and returns a copy of the written bytes through readAll. write is the
 * only step that advances nWriteIndex, and it grows the array when needed. writeByte and writeInt
 * stage their bytes in the shared scratch array and then pass them through write. writeAll resets
 * nWriteIndex to zero before writing, so it replaces earlier content.
 */
package com.soldenix.cdolib.ext;

public class ByteArray {

    /**
     * Reused by writeByte and writeInt; all callers are synchronized, so their staged bytes do not
     * interleave.
     */
    private byte[] bysScratch = new byte[4];
    private byte[] bysBuffer;
    private int nWriteIndex;

    /**
     * 构造函数，指定默认大小
     *
     * @param size
     */
    public ByteArray(
            int size) {
        bysBuffer = new byte[size];
        nWriteIndex = 0;
    }

    /**
     * <p>
     * 方法：readAll
     * </p>
     * <p>
     * 功能描述: 读取全部数据
     * </p>
     *
     * @return 获取的数据
     */
    synchronized public byte[] readAll() {
        byte[] temp;
        temp = new byte[nWriteIndex];
        System.arraycopy(bysBuffer, 0, temp, 0, nWriteIndex);
        return temp;
    }

    /**
     * 使用指定的数据填充缓冲区
     *
     * @param src
     * @return
     */
    public int write(
            byte[] src) {
        return write(src, 0, src.length);
    }

    /**
     * 使用指定的数据填充缓冲区
     *
     * @param src
     * @param offset
     * @param len
     * @return
     */
    synchronized public int write(
            byte[] src,
            int offset,
            int len) {
        if (bysBuffer.length - nWriteIndex < len) {
            // The array grows to exactly the size needed, with no spare room. For example, with
            // capacity 4, 3 bytes written and a 5-byte write, the new array has 8 bytes.
            byte[] newBuf = new byte[nWriteIndex + len];
            System.arraycopy(bysBuffer, 0, newBuf, 0, nWriteIndex);
            bysBuffer = newBuf;
        }

        System.arraycopy(src, offset, bysBuffer, nWriteIndex, len);
        nWriteIndex += len;
        return len;
    }

    synchronized public int writeAll(byte[] data) {
        nWriteIndex = 0;
        return write(data, 0, data.length);
    }

    /**
     * 向缓存中增加一个字节，byte - value
     *
     * @param value - 写入的字节
     */
    synchronized public void writeByte(
            byte value) {
        if (bysBuffer.length - nWriteIndex < 1) {
            throw new RuntimeException("There is no enough buffer");
        }

        bysScratch[0] = value;
        write(bysScratch, 0, 1);
    }

    /**
     * 向缓存中增加四个字节Big-Endian，byte - value
     *
     * @param value - 写入的数值
     */
    synchronized public void writeInt(
            int value) {
        // This method throws instead of growing the array, so the buffer must already have at
        // least 4 free slots.
        if (bysBuffer.length - nWriteIndex < 4) {
            throw new RuntimeException("There is no enough buffer");
        }

        // Stores the high byte first, so 0x01020304 becomes 01 02 03 04.
        bysScratch[0] = (byte) ((value >>> 24) & 0xFF);
        bysScratch[1] = (byte) ((value >>> 16) & 0xFF);
        bysScratch[2] = (byte) ((value >>> 8) & 0xFF);
        bysScratch[3] = (byte) ((value >>> 0) & 0xFF);
        write(bysScratch, 0, 4);
    }

}
