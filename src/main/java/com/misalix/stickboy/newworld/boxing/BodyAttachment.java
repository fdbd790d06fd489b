package com.misalix.stickboy.newworld.boxing;

/**
 * User data of a body in the box. type(): 2 a part of the player, 3 a part of an enemy, 4 a trap,
 * 5 a weapon.
 */
public interface BodyAttachment {
    short type();
}
