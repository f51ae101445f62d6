package com.c.a.b;

import android.content.Context;

import com.c.a.a.a.b.c;
import com.c.a.b.a.g;

/**
 * Stand-in for the image loader's configuration (served by no registry under this name). The
 * album draws its thumbnails with the picker's own loader, so the settings the app makes here
 * (thread priority, one size per image, file namer, disk cache size, task order, logging) are
 * taken and not used.
 */
public class e_2 {

    public static class a {

        public a(Context context) {
        }

        public a b(int threadPriority) {
            return this;
        }

        public a a() {
            return this;
        }

        public a b(c fileNameGenerator) {
            return this;
        }

        public a f(int diskCacheBytes) {
            return this;
        }

        public a a(g taskOrder) {
            return this;
        }

        public a b() {
            return this;
        }

        public e_2 c() {
            return new e_2();
        }
    }
}
