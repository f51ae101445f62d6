package com.soldenix.cdolib.ext;

import java.io.UnsupportedEncodingException;

/**
 * Byte queue with a read index and a write index over one array. Readable bytes lie in
 * [nReadIndex, nWriteIndex). Multi-byte values are big-endian. Reads consume their bytes unless
 * clea or clear is false, which only peeks.
 */
public class ByteBufferLight {

    private byte[] bysScratch = new byte[8];//多字节写入的缓存
    private byte[] bysBuffer;//存储器
    private int nReadIndex;//读指针
    private int nWriteIndex;//写指针
    private int nBufferSize;//缓存器最大值

    /**
     * 构造函数，指定默认大小
     *
     * @param aBufSize
     */
    public ByteBufferLight(
            int aBufSize) {
        bysBuffer = new byte[aBufSize];
        nReadIndex = 0;
        nWriteIndex = 0;
        nBufferSize = aBufSize;
    }

    public ByteBufferLight(
            byte[] src) {
        // The caller's array becomes the storage as it is and counts as fully written, so changes
        // made to it before reading show through.
        bysBuffer = src;
        nReadIndex = 0;
        nWriteIndex = src.length;
        nBufferSize = src.length;
    }

    /**
     * <p>
     * 方法：clear
     * </p>
     * <p>
     * 功能描述: 清除缓存
     * </p>
     */
    public final void clear() {
        bysScratch = new byte[8];//多字节写入的缓存
        // Resets to the size given at construction, dropping any capacity gained by growing in
        // write.
        bysBuffer = new byte[nBufferSize];//存储器
        nReadIndex = 0;//读指针
        nWriteIndex = 0;//写指针
    }

    /**
     * <p>
     * 方法：getReadableSize
     * </p>
     * <p>
     * 功能描述: 获取可读缓冲区的大小
     * </p>
     *
     * @return Value: 缓冲区的大小
     */
    public final int getReadableSize() {
        return nWriteIndex - nReadIndex;
    }

    /**
     * The methodread from this buffer and put read data to <code>buf</code>
     * parameter. It reads <code>buf.length</code> bytes and return read bytes
     * quantity
     *
     * @param buf byte array for reading
     * @return quantity of read bytes
     */
    public final int read(
            byte[] buf) {
        return read(buf, true);
    }

    /**
     * The method copies data from internal buffer to <code>buf</code> parameter.
     * Copy data starts from <code>offset</code> position and count of copied
     * bytes are <code>length</code>. Methods ends the work when copied
     * <code>count</code> bytes or the buffer is empty If the internal buffer
     * does not contain enough count of bytes then copies the rest data. Method
     * returns the quantity of readed bytes.
     *
     * @param buf    the destination buffer
     * @param offset the start position for data coping
     * @param length the quantity of bytes for coping
     * @return amount of copied bytes
     */
    public final int read(
            byte[] buf,
            int offset,
            int length) {
        return read(buf, offset, length, true);
    }

    public int read(
            byte[] buf,
            int offset,
            int length,
            boolean clear) {
        int ready = nWriteIndex - nReadIndex;
        if (ready == 0) {
            return 0;
        }

        // A request larger than what is readable is cut down, so the return value can be smaller
        // than length. When the buffer is empty, nothing is copied and 0 is returned.
        if (length >= ready) {
            length = ready;
        }
        System.arraycopy(this.bysBuffer, nReadIndex, buf, offset, length);

        if (clear) {
            nReadIndex += length;
            // Once everything is consumed, both indices go back to 0, letting later writes reuse
            // the whole array without compaction.
            if (nReadIndex == nWriteIndex) {
                nReadIndex = 0;
                nWriteIndex = 0;
            }
        }
        return (length);
    }

    /**
     * The method reads data from internal receiving buffer. It reads from the
     * beginning of the buffer and read bytes torch array and their quantity is
     * <code>buf.length</code>. The method ends the work when copied only
     * <code>count</code> bytes. If the internal buffer does not contain enough
     * count of bytes then copied the rest data. The method returns the quantity
     * of copied bytes.
     *
     * @param buf  the destination buffer
     * @param clea is the flag, which indicates if data must be clear or not after
     *             reading from the internal buffer
     * @return the quantity of read bytes
     */
    public final int read(
            byte[] buf,
            boolean clea) {
        // Fills the whole of buf when enough bytes are readable.
        return read(buf, 0, buf.length, clea);
    }

    /**
     * The method reads and returns bytes from the internal buffer and clear
     * their from head
     *
     * @return read and cleared from internal buffer bytes
     */
    public final byte[] readAll() {
        // Sized to the readable count, so the whole remainder is taken in one read.
        byte[] res = new byte[nWriteIndex - nReadIndex];
        read(res);
        return (res);
    }

    /**
     * The method reads and returns bytes from the internal buffer, but may not
     * clear their from head
     *
     * @param clea is the flag, which indicates if data must be cleared or not after
     *             reading from the internal buffer
     * @return read bytes from internal buffer
     */
    public final byte[] readAll(
            boolean clea) {
        byte[] res = new byte[nWriteIndex - nReadIndex];
        read(res, clea);
        return (res);
    }

    /**
     * 从缓存中读出一个字节byte
     *
     * @return 读出的字节
     */
    public final byte readByte() {
        return readByte(true);
    }

    /**
     * 从缓存中读出一个字节byte
     *
     * @param clea 是否清除读到的字节
     * @return 读出的字节
     */
    public final byte readByte(
            boolean clea) {
        // Checked here because read returns 0 on an empty buffer, and the scratch byte would still
        // hold an older value.
        if (nWriteIndex - nReadIndex < 1) {
            throw new RuntimeException("There is no enough data");
        }

        read(bysScratch, 0, 1, clea);
        return (bysScratch[0]);
    }

    /**
     * 从流中读出若干字节byte
     *
     * @param length
     */
    public final byte[] readBytes(
            int length) {
        // If fewer than length bytes are readable, the tail of the returned array stays zero, and
        // only the readable bytes are consumed.
        byte[] temp = new byte[length];
        read(temp);
        return temp;
    }

    /**
     * 从流中读出若干字节byte
     *
     * @param length
     */
    public final byte[] readBytes(
            int length,
            boolean clea) {
        byte[] temp = new byte[length];
        read(temp, clea);
        return temp;
    }

    /**
     * 从缓存中读出8个字节double
     *
     * @return the double
     */
    public final double readDouble() {
        return readDouble(true);
    }

    /**
     * 从缓存中读出8个字节double
     *
     * @param clea 是否清除读过的数据
     * @return the double
     */
    public final double readDouble(
            boolean clea) {
        if (nWriteIndex - nReadIndex < 8) {
            throw new RuntimeException("There is no enough data");
        }

        read(bysScratch, 0, 8, clea);
        // Rebuilds the IEEE 754 bit pattern written by writeDouble, most significant byte first.
        return Double.longBitsToDouble
                (((long) ((bysScratch[0] & 0xff)) << 56) |
                        ((long) ((bysScratch[1] & 0xff)) << 48) |
                        ((long) ((bysScratch[2] & 0xff)) << 40) |
                        ((long) ((bysScratch[3] & 0xff)) << 32) |
                        ((long) ((bysScratch[4] & 0xff)) << 24) |
                        ((long) ((bysScratch[5] & 0xff)) << 16) |
                        ((long) ((bysScratch[6] & 0xff)) << 8) |
                        ((long) ((bysScratch[7] & 0xff)) << 0));
    }

    /**
     * 从缓存中读出4个字节float
     *
     * @return the float
     */
    public final float readFloat() {
        return readFloat(true);
    }

    /**
     * 从缓存中读出4个字节float
     *
     * @param clea 是否清除读过的数据
     * @return the float
     */
    public final float readFloat(
            boolean clea) {
        if (nWriteIndex - nReadIndex < 4) {
            throw new RuntimeException("There is no enough data");
        }

        read(bysScratch, 0, 4, clea);
        return Float.intBitsToFloat
                (((bysScratch[0] & 0xff) << 24) |
                        ((bysScratch[1] & 0xff) << 16) |
                        ((bysScratch[2] & 0xff) << 8) |
                        ((bysScratch[3] & 0xff) << 0));
    }

    /**
     * 从缓存中读出4个字节int，Big-Endian
     *
     * @return the int
     */
    public final int readInt() {
        return readInt(true);
    }

    /**
     * 从缓存中读出4个字节int，Big-Endian
     *
     * @param clea 是否清除读过的数据
     * @return the int
     */
    public final int readInt(
            boolean clea) {
        if (nWriteIndex - nReadIndex < 4) {
            throw new RuntimeException("There is no enough data");
        }

        read(bysScratch, 0, 4, clea);
        // Example: bytes 00 00 01 02 give 258.
        return (bysScratch[0] & 0xFF) << 24 |
                (bysScratch[1] & 0xFF) << 16 |
                (bysScratch[2] & 0xFF) << 8 |
                (bysScratch[3] & 0xFF) << 0;
    }

    /**
     * 从缓存中读出8个字节long
     *
     * @return the long
     */
    public final long readLong() {
        return readLong(true);
    }

    /**
     * 从缓存中读出8个字节long
     *
     * @param clea 是否清除读过的数据
     * @return the long
     */
    public final long readLong(
            boolean clea) {
        if (nWriteIndex - nReadIndex < 8) {
            throw new RuntimeException("There is no enough data");
        }

        read(bysScratch, 0, 8, clea);
        return (((long) (bysScratch[0] & 0xFF)) << 56) |
                (((long) (bysScratch[1] & 0xFF)) << 48) |
                (((long) (bysScratch[2] & 0xFF)) << 40) |
                (((long) (bysScratch[3] & 0xFF)) << 32) |
                (((long) (bysScratch[4] & 0xFF)) << 24) |
                (((long) (bysScratch[5] & 0xFF)) << 16) |
                (((long) (bysScratch[6] & 0xFF)) << 8) |
                (((long) (bysScratch[7] & 0xFF)) << 0);
    }

    /**
     * 从缓存读出2个字节short，Big-Endian
     *
     * @return the short
     */
    public final short readShort() {
        return readShort(true);
    }

    /**
     * 从缓存读出2个字节short，Big-Endian
     *
     * @param clea 是否清除读过的数据
     * @return the short
     */
    public final short readShort(
            boolean clea) {
        if (nWriteIndex - nReadIndex < 2) {
            throw new RuntimeException("There is no enough data");
        }

        read(bysScratch, 0, 2, clea);
        // The cast keeps the sign, so bytes FF FE give -2.
        return (short) (((bysScratch[0] & 0xFF) << 8) |
                ((bysScratch[1] & 0xFF) << 0));
    }

    /**
     * 从缓存中读出字符串String
     *
     * @return the string
     * @throws UnsupportedEncodingException
     */
    public final String readString()
            throws UnsupportedEncodingException {
        int len = readInt();
        // The 4-byte length prefix is already consumed when this check fails, so the buffer does
        // not return to its earlier state.
        if (len < 0 || len > getReadableSize()) {
            throw new RuntimeException("There is no enough data");
        }
        // The length prefix counts UTF-8 bytes, matching writeString.
        return new String(readBytes(len), "utf-8");
    }

    /**
     * The method puts a byte array into the buffer.
     *
     * @param buf to put data in
     * @return the write position after inserting
     */

    public final int write(
            byte[] buf) {
        return write(buf, 0, buf.length);
    }

    /**
     * The method put data in internal buffer.
     *
     * @param buf    the data to insert
     * @param offset the start position for data coping
     * @param len    the quantity of bytes to insert
     * @return the write position after inserting, or 0 if buffer is full
     */

    public int write(
            byte[] buf,
            int offset,
            int len) {
        try {
            // Fast path. System.arraycopy throws IndexOutOfBoundsException without touching the
            // destination when the tail is too short, and the catch below then makes room. The
            // return value is the new write index, not the number of bytes copied.
            System.arraycopy(buf, offset, bysBuffer, nWriteIndex, len);
            nWriteIndex += len;
            return nWriteIndex;
        } catch (IndexOutOfBoundsException e) {
            // True when the data would not fit even after moving the unread bytes to the front.
            // The new array is twice the needed size: 6 unread bytes plus a 10-byte write give 32.
            if (nReadIndex + bysBuffer.length - nWriteIndex < len) {
                byte[] newBuf = new byte[2 * (nWriteIndex - nReadIndex + len)];
                System.arraycopy(bysBuffer, nReadIndex, newBuf, 0, nWriteIndex - nReadIndex);
                bysBuffer = newBuf;
                nWriteIndex -= nReadIndex;
                nReadIndex = 0;
            } else {
                // Otherwise, space freed by earlier reads is reclaimed by shifting the unread
                // bytes down to index 0.
                if (bysBuffer.length - nWriteIndex < len && nReadIndex > 0) {
                    if (nWriteIndex > nReadIndex) {
                        System.arraycopy(bysBuffer, nReadIndex, bysBuffer, 0, nWriteIndex - nReadIndex);
                        nWriteIndex -= nReadIndex;
                        nReadIndex = 0;
                    } else {
                        // Nothing unread remains, so both indices simply restart at 0.
                        nWriteIndex = 0;
                        nReadIndex = 0;
                    }
                }
            }

            int ready = bysBuffer.length - nWriteIndex;
            if (ready == 0) {
                return 0;
            }

            // Clips len to the free tail, and 0 is returned above when no space is left.
            if (len >= ready) {
                len = ready;
            }
            System.arraycopy(buf, offset, bysBuffer, nWriteIndex, len);
            nWriteIndex += len;
            return nWriteIndex;
        }
    }

    /**
     * 向缓存中增加一个字节byte
     *
     * @param value 写入的字节
     */
    public final void writeByte(
            byte value) {
        // Each fixed-size writer stores directly when the value fits after nWriteIndex. Otherwise
        // it stages the bytes in bysScratch and goes through write, which may compact or grow.
        if (nWriteIndex < bysBuffer.length) {
            bysBuffer[nWriteIndex] = value;
            nWriteIndex++;
        } else {
            bysScratch[0] = value;
            write(bysScratch, 0, 1);
        }
    }

    /**
     * 向缓存中增加八个字节double
     *
     * @param value 写入的数值
     */
    public final void writeDouble(
            double value) {
        long l = Double.doubleToLongBits(value);

        if (nWriteIndex + 8 <= bysBuffer.length) {
            bysBuffer[nWriteIndex] = (byte) ((l >> 56) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((l >> 48) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((l >> 40) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((l >> 32) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((l >> 24) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((l >> 16) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((l >> 8) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((l >> 0) & 0xFF);
            nWriteIndex++;
        } else {
            bysScratch[0] = (byte) ((l >> 56) & 0xFF);
            bysScratch[1] = (byte) ((l >> 48) & 0xFF);
            bysScratch[2] = (byte) ((l >> 40) & 0xFF);
            bysScratch[3] = (byte) ((l >> 32) & 0xFF);
            bysScratch[4] = (byte) ((l >> 24) & 0xFF);
            bysScratch[5] = (byte) ((l >> 16) & 0xFF);
            bysScratch[6] = (byte) ((l >> 8) & 0xFF);
            bysScratch[7] = (byte) ((l >> 0) & 0xFF);
            write(bysScratch, 0, 8);
        }
    }

    /**
     * 向缓存中增加若干个字节double
     *
     * @param dataArray the array
     */
    public final void writeDoubles(
            double[] dataArray) {
        // Encodes the whole array first, so write runs once and grows at most once. For example, 3
        // doubles give 24 bytes.
        byte[] needData = new byte[dataArray.length << 3];
        int nPos = 0;
        for (double temp : dataArray) {
            long l = Double.doubleToLongBits(temp);
            needData[nPos++] = (byte) ((l >> 56) & 0xFF);
            needData[nPos++] = (byte) ((l >> 48) & 0xFF);
            needData[nPos++] = (byte) ((l >> 40) & 0xFF);
            needData[nPos++] = (byte) ((l >> 32) & 0xFF);
            needData[nPos++] = (byte) ((l >> 24) & 0xFF);
            needData[nPos++] = (byte) ((l >> 16) & 0xFF);
            needData[nPos++] = (byte) ((l >> 8) & 0xFF);
            needData[nPos++] = (byte) ((l >> 0) & 0xFF);
        }

        write(needData, 0, nPos);
    }

    /**
     * 向缓存中增加四个字节float
     *
     * @param value 写入的数值
     */
    public final void writeFloat(
            float value) {
        int l = Float.floatToIntBits(value);
        if (nWriteIndex + 4 <= bysBuffer.length) {
            bysBuffer[nWriteIndex] = (byte) ((l >> 24) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((l >> 16) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((l >> 8) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((l >> 0) & 0xFF);
            nWriteIndex++;
        } else {
            bysScratch[0] = (byte) ((l >> 24) & 0xFF);
            bysScratch[1] = (byte) ((l >> 16) & 0xFF);
            bysScratch[2] = (byte) ((l >> 8) & 0xFF);
            bysScratch[3] = (byte) ((l >> 0) & 0xFF);
            write(bysScratch, 0, 4);
        }
    }

    /**
     * 向缓存中增加四个字节float
     *
     * @param dataArray
     */
    public final void writeFloats(
            float[] dataArray) {
        byte[] need = new byte[dataArray.length << 2];
        int pos = 0;
        for (float f : dataArray) {
            int l = Float.floatToIntBits(f);
            need[pos++] = (byte) ((l >> 24) & 0xFF);
            need[pos++] = (byte) ((l >> 16) & 0xFF);
            need[pos++] = (byte) ((l >> 8) & 0xFF);
            need[pos++] = (byte) ((l >> 0) & 0xFF);
        }
        write(need, 0, pos);
    }

    /**
     * 向缓存中增加四个字节Big - Endian
     *
     * @param value 写入的数值
     */
    public final void writeInt(
            int value) {
        if (nWriteIndex + 4 <= bysBuffer.length) {
            bysBuffer[nWriteIndex] = (byte) ((value >> 24) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((value >> 16) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((value >> 8) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((value >> 0) & 0xFF);
            nWriteIndex++;
        } else {
            bysScratch[0] = (byte) ((value >> 24) & 0xFF);
            bysScratch[1] = (byte) ((value >> 16) & 0xFF);
            bysScratch[2] = (byte) ((value >> 8) & 0xFF);
            bysScratch[3] = (byte) ((value >> 0) & 0xFF);
            write(bysScratch, 0, 4);
        }
    }

    /**
     * 向缓存中增加若干个4字节整型数值
     *
     * @param dataArray
     */
    public final void writeInts(
            int[] dataArray) {
        byte[] need = new byte[dataArray.length << 2];
        int pos = 0;
        for (int l : dataArray) {
            need[pos++] = (byte) ((l >> 24) & 0xFF);
            need[pos++] = (byte) ((l >> 16) & 0xFF);
            need[pos++] = (byte) ((l >> 8) & 0xFF);
            need[pos++] = (byte) ((l >> 0) & 0xFF);
        }
        write(need, 0, pos);
    }

    /**
     * 向缓存中增加8个字节long
     *
     * @param value 写入的数值
     */
    public final void writeLong(
            long value) {
        if (nWriteIndex + 8 <= bysBuffer.length) {
            bysBuffer[nWriteIndex] = (byte) ((value >> 56) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((value >> 48) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((value >> 40) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((value >> 32) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((value >> 24) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((value >> 16) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((value >> 8) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((value >> 0) & 0xFF);
            nWriteIndex++;
        } else {
            bysScratch[0] = (byte) ((value >> 56) & 0xFF);
            bysScratch[1] = (byte) ((value >> 48) & 0xFF);
            bysScratch[2] = (byte) ((value >> 40) & 0xFF);
            bysScratch[3] = (byte) ((value >> 32) & 0xFF);
            bysScratch[4] = (byte) ((value >> 24) & 0xFF);
            bysScratch[5] = (byte) ((value >> 16) & 0xFF);
            bysScratch[6] = (byte) ((value >> 8) & 0xFF);
            bysScratch[7] = (byte) ((value >> 0) & 0xFF);
            write(bysScratch, 0, 8);
        }
    }

    /**
     * 向缓存中增加多个8byte长整型
     *
     * @param dataArray
     */
    public final void writeLongs(
            long[] dataArray) {
        byte[] need = new byte[dataArray.length << 3];
        int pos = 0;
        for (long l : dataArray) {
            need[pos++] = (byte) ((l >> 56) & 0xFF);
            need[pos++] = (byte) ((l >> 48) & 0xFF);
            need[pos++] = (byte) ((l >> 40) & 0xFF);
            need[pos++] = (byte) ((l >> 32) & 0xFF);
            need[pos++] = (byte) ((l >> 24) & 0xFF);
            need[pos++] = (byte) ((l >> 16) & 0xFF);
            need[pos++] = (byte) ((l >> 8) & 0xFF);
            need[pos++] = (byte) ((l >> 0) & 0xFF);
        }

        write(need, 0, pos);
    }

    /**
     * 向缓存中增加两个字节Big - Endian
     *
     * @param value 写入的数值
     */
    public final void writeShort(
            short value) {
        if (nWriteIndex + 2 <= bysBuffer.length) {
            bysBuffer[nWriteIndex] = (byte) ((value >> 8) & 0xFF);
            nWriteIndex++;
            bysBuffer[nWriteIndex] = (byte) ((value >> 0) & 0xFF);
            nWriteIndex++;
        } else {
            bysScratch[0] = (byte) ((value >> 8) & 0xFF);
            bysScratch[1] = (byte) ((value >> 0) & 0xFF);
            write(bysScratch, 0, 2);
        }
    }

    /**
     * 向缓存中增加多个两个字节短整型
     *
     * @param dataArray
     */
    public final void writeShorts(
            short[] dataArray) {
        // Two bytes per short, high byte first, sent in a single write call.
        byte[] need = new byte[dataArray.length << 1];
        int pos = 0;
        for (short l : dataArray) {
            need[pos++] = (byte) ((l >> 8) & 0xFF);
            need[pos++] = (byte) ((l >> 0) & 0xFF);
        }
        write(need, 0, pos);
    }

    /**
     * 向缓冲加字符串String
     *
     * @param s 字符串
     */
    public final void writeString(
            String s)
            throws UnsupportedEncodingException {
        byte[] temp = s.getBytes("utf-8");
        // Layout is a 4-byte big-endian byte count followed by the UTF-8 bytes. For example, "é"
        // takes 4 + 2 bytes. readString expects exactly this layout.
        writeInt(temp.length);
        write(temp, 0, temp.length);
    }

    /**
     * 向缓冲区写入字符串
     *
     * @param dataArray 字符串数组
     * @throws UnsupportedEncodingException
     */
    public final void writeStrings(
            String[] dataArray)
            throws UnsupportedEncodingException {
        // Each element uses the writeString layout. No element count is written, so a reader must
        // already know how many strings follow.
        for (String s : dataArray) {
            byte[] temp = s.getBytes("utf-8");
            writeInt(temp.length);
            write(temp, 0, temp.length);
        }
    }
}
