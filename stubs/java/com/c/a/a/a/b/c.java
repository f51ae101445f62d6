package com.c.a.a.a.b;

/**
 * Stand-in for the image loader's disk-cache file namer (served by no registry under this name);
 * the set-up only hands it to the configuration.
 */
public class c {
}
