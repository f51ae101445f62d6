package cn.finalteam.galleryfinal.utils;

import java.util.Random;

/** Stand-in for the photo picker library's helpers (served by no registry). */
public class Utils {

    private static final Random RANDOM = new Random();

    /** A random number from min to max, both included. */
    public static int getRandom(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
