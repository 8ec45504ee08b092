package com.fenlalor.wtw2.util;

import java.util.Random;

public class MathUtils {
    private static final Random rng = new Random();

    /**
     * A float in [0, 1).
     */
    public static float random() {
        return rng.nextFloat();
    }

    /**
     * An int from 0 to n, both included.
     */
    public static int random(int n) {
        return rng.nextInt(n + 1);
    }

    public static boolean randomBoolean() {
        return rng.nextBoolean();
    }
}
