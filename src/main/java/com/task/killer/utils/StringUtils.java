/*
 * Formats a byte count by truncating division by powers of 1024: 1536 gives 1K and 5000000 gives
 * 4M; negative counts fall into the B case.
 */
package com.task.killer.utils;

public class StringUtils {

    public static String formatSize(long size) {
        if (size < 1024l) {
            return size + "B";
        } else if (size < 1024l * 1024l) {
            return (size / 1024l) + "K";
        } else if (size < 1024l * 1024l * 1024l) {
            return (size / (1024l * 1024l)) + "M";
        } else if (size < 1024l * 1024l * 1024l * 1024l) {
            return (size / (1024l * 1024l * 1024l)) + "G";
        } else {
            return (size / (1024l * 1024l * 1024l * 1024l)) + "T";
        }
    }

}
