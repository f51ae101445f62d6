package com.c.a.b.a;

/** Stand-in for the image loader's task order (served by no registry under this name). */
public enum g {
    FIFO, LIFO
}
