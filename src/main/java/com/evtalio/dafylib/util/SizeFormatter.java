/*
 * Converts a byte count to megabytes by dividing by 1024 twice, so 1572864 bytes give 1.5, then
 * formats that with TimeUtil.formatDecimal and appends "M".
 */
package com.evtalio.dafylib.util;

/**
 * 格式化文件大小
 *
 */
public class SizeFormatter {
    public static String formatMegabytes(long bytes) {
        double megabytes = bytes / 1024.0 / 1024.0;
        return TimeUtil.formatDecimal(String.valueOf(megabytes)) + "M";
    }
}
