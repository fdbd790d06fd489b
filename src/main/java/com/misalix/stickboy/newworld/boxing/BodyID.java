package com.misalix.stickboy.newworld.boxing;

/**
 * Part types of StickHuman.StickAttachment.secondType(): 1 head, 2 hand, 3 foot, 4 other.
 */
public class BodyID {

    /** hands and feet are the ends that strike */
    public static boolean isEndpoint(short partType) {
        return partType == 2 || partType == 3;
    }
}
