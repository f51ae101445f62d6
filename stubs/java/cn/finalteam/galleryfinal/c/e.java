package cn.finalteam.galleryfinal.c;

import java.util.Random;

/** Stand-in for the photo picker library's helpers (served by no registry). */
public class e {

    private static final Random RANDOM = new Random();

    /** A random number from min to max, both included. */
    public static int a(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
