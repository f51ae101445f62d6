package cn.finalteam.galleryfinal;

/**
 * Stand-in for the photo picker library's function configuration (served by no registry): what a
 * camera or album screen allows. The edit, crop and size setters (h, k, c, l, b, c(int), a(int))
 * are called only on the edit path, which no screen here has, so they keep nothing.
 */
public class c_2 {

    public static class a {
        private boolean frontCamera;
        private boolean cameraSwitch;

        public a h(boolean enabled) {
            return this;
        }

        public a k(boolean enabled) {
            return this;
        }

        public a c(boolean enabled) {
            return this;
        }

        public a l(boolean force) {
            return this;
        }

        public a b(int width) {
            return this;
        }

        public a c(int height) {
            return this;
        }

        public a a(int size) {
            return this;
        }

        public a f(boolean front) {
            frontCamera = front;
            return this;
        }

        public a g(boolean enabled) {
            cameraSwitch = enabled;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }

    boolean mutiSelect;
    private final boolean frontCamera;
    private final boolean cameraSwitch;

    private c_2(a builder) {
        frontCamera = builder.frontCamera;
        cameraSwitch = builder.cameraSwitch;
    }

    /** Several photos may be chosen. */
    public boolean a() {
        return mutiSelect;
    }

    /** The album shows a take-photo button: never set here. */
    public boolean f() {
        return false;
    }

    /** The camera may switch between front and back. */
    public boolean k() {
        return cameraSwitch;
    }

    /** The camera starts with the front one. */
    public boolean l() {
        return frontCamera;
    }

    /** The album shows a preview button: never set here. */
    public boolean r() {
        return false;
    }
}
