package com.misalix.stickboy.newworld;

/**
 * What travels on the screen's Hub channels.
 */
public class MessageChannels {
    /** A reusable message; each channel decides which fields it reads. */
    public static class Message {
        public int i;
        public int i2;
        public float f;
        public long l;
        public long l2;
        public String s;
        public Object object;
    }
}
