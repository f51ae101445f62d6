package com.c.a.b;

/**
 * Stand-in for the image loader (served by no registry under this name): one instance that keeps
 * the configuration it was set up with.
 */
public class d_2 {

    private static d_2 instance;
    private e_2 configuration;

    public static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    public synchronized void a(e_2 configuration) {
        this.configuration = configuration;
    }
}
