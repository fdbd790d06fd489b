package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;

public class Attachment {

    /**
     * A weapon lying in the box, or held: then joint pins it to the hand (bodyA) and the joint's
     * user data is the StickHuman holding it.
     */
    public static class WeaponAttachment implements BodyAttachment {
        final Body body;
        RevoluteJoint joint;
        String name;
        int power;
        StickHuman lastOwner;

        public WeaponAttachment(Body body) {
            this.body = body;
        }

        @Override
        public short type() {
            return 5;
        }

        public Body getSelfBody() {
            return body;
        }

        /** the hand holding the weapon, or null */
        public Body getOwner() {
            return joint == null ? null : joint.getBodyA();
        }

        public StickHuman getHuman() {
            return joint == null ? null : (StickHuman) joint.getUserData();
        }

        /** the last one that held the weapon, or null */
        public StickHuman getLastOwner() {
            return lastOwner;
        }

        public int getPower() {
            return power;
        }

        public void setPower(int power) {
            this.power = power;
        }

        /**
         * Frees the weapon from the hand; it collides again with everyone, its former holder too.
         * Must not run while the world is locked.
         */
        public WeaponAttachment breakJoint() {
            if (joint != null) {
                lastOwner = getHuman();
                body.getWorld().destroyJoint(joint);
                joint = null;
                for (Fixture f : body.getFixtureList()) {
                    Filter filter = f.getFilterData();
                    filter.groupIndex = 0;
                    f.setFilterData(filter);
                }
            }
            return this;
        }
    }

    /** A body of the box that hurts whatever touches it by power. */
    public static class TrapAttachment implements BodyAttachment {
        final int power;

        public TrapAttachment(int power) {
            this.power = power;
        }

        @Override
        public short type() {
            return 4;
        }

        public int getPower() {
            return power;
        }
    }
}
