// Stand-in for the capture and encode library: the video encoder settings (bitrates in bit/s, ifi in seconds).
package com.oblatix.mediarecoder.configuration;

public final class VideoConfiguration {
    public int width;
    public int height;
    public int bps;
    public int maxBps;
    public int fps;
    public int ifi;
    public String mime;

    private VideoConfiguration(Builder builder) {
        width = builder.width;
        height = builder.height;
        bps = builder.bps;
        maxBps = builder.maxBps;
        fps = builder.fps;
        ifi = builder.ifi;
        mime = builder.mime;
    }

    public static class Builder {
        private int width = 480;
        private int height = 640;
        private int bps = 512 * 1024;
        private int maxBps = 1024 * 1024;
        private int fps = 15;
        private int ifi = 2;
        private String mime = "video/avc";

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBps(int minBps, int maxBps) {
            this.bps = minBps;
            this.maxBps = maxBps;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setIfi(int ifi) {
            this.ifi = ifi;
            return this;
        }

        public Builder setMime(String mime) {
            this.mime = mime;
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration(this);
        }
    }
}
