// Stand-in for the capture and encode library: the camera preview settings.
package com.oblatix.mediarecoder.configuration;

public final class CameraConfiguration {

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    public enum Facing {
        FRONT, BACK
    }

    public final int height;
    public final int width;
    public final int fps;
    public final Facing facing;
    public final Orientation orientation;

    private CameraConfiguration(Builder builder) {
        height = builder.height;
        width = builder.width;
        fps = builder.fps;
        facing = builder.facing;
        orientation = builder.orientation;
    }

    public static class Builder {
        private int height = 640;
        private int width = 480;
        private int fps = 15;
        private Facing facing = Facing.FRONT;
        private Orientation orientation = Orientation.PORTRAIT;

        /** Height first. */
        public Builder setPreview(int height, int width) {
            this.height = height;
            this.width = width;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setFacing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public Builder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
