package cn.finalteam.galleryfinal;

/**
 * Stand-in for the photo picker library's function configuration (served by no registry): what a
 * camera or album screen allows. The edit, crop and size setters (setEnableEdit, setEnableRotate,
 * setEnableCrop, setForceCrop, setCropWidth, setCropHeight, setMutiSelectMaxSize) are called only on the edit path, which no screen here has, so they keep nothing.
 */
public class FunctionConfig {

    public static class Builder {
        private boolean frontCamera;
        private boolean cameraSwitch;

        public Builder setEnableEdit(boolean enabled) {
            return this;
        }

        public Builder setEnableRotate(boolean enabled) {
            return this;
        }

        public Builder setEnableCrop(boolean enabled) {
            return this;
        }

        public Builder setForceCrop(boolean force) {
            return this;
        }

        public Builder setCropWidth(int width) {
            return this;
        }

        public Builder setCropHeight(int height) {
            return this;
        }

        public Builder setMutiSelectMaxSize(int size) {
            return this;
        }

        public Builder setFrontCamera(boolean front) {
            frontCamera = front;
            return this;
        }

        public Builder setEnableCameraSwitch(boolean enabled) {
            cameraSwitch = enabled;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }

    boolean mutiSelect;
    private final boolean frontCamera;
    private final boolean cameraSwitch;

    private FunctionConfig(Builder builder) {
        frontCamera = builder.frontCamera;
        cameraSwitch = builder.cameraSwitch;
    }

    /** Several photos may be chosen. */
    public boolean isMutiSelect() {
        return mutiSelect;
    }

    /** The album shows a take-photo button: never set here. */
    public boolean isEnableCamera() {
        return false;
    }

    /** The camera may switch between front and back. */
    public boolean isEnableCameraSwitch() {
        return cameraSwitch;
    }

    /** The camera starts with the front one. */
    public boolean isFrontCamera() {
        return frontCamera;
    }

    /** The album shows a preview button: never set here. */
    public boolean isEnablePreview() {
        return false;
    }
}
