/*
 * Parses a R.U.B.E. JSON scene into a WorldData. load reads the scene's properties, bodies with
 * their fixtures, joints (kept as raw JSON for Box2dLoader to decode), images and objects, in that
 * order. Each object names another scene file, which is loaded recursively and merged in, with its
 * body positions, body angles and free-standing images turned and moved by the object's placement.
 * readFloat and readVector supply the defaults for missing keys and accept both plain numbers and
 * the hex-bits float form.
 */
package com.misalix.rube;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Reads a R.U.B.E. JSON scene: "body" (with "fixture"s), "joint", "image", "object" and
 * "customProperties". A vector is {"x":..,"y":..} or 0, a float may be a number or the hex string
 * of its bits. An object's "file" is another scene, relative to this one.
 */
public class JsonLoader {

    /**
     * The path is resolved as an internal file.
     */
    public static WorldData load(String path) {
        return load(Gdx.files.internal(path));
    }

    static WorldData load(FileHandle file) {
        JsonValue root = new JsonReader().parse(file);
        WorldData data = new WorldData();
        data.properties = readProperties(root);
        for (JsonValue jv = first(root, "body"); jv != null; jv = jv.next) {
            data.bodies.add(readBody(jv));
        }
        // Joints are stored unparsed with base 0; merge raises base when this scene is pulled into
        // a parent.
        for (JsonValue jv = first(root, "joint"); jv != null; jv = jv.next) {
            WorldData.JointData jd = new WorldData.JointData();
            jd.json = jv;
            data.joints.add(jd);
        }
        for (JsonValue jv = first(root, "image"); jv != null; jv = jv.next) {
            data.images.add(readImage(jv));
        }
        // Objects are read last, so merged bodies always follow the scene's own in the body list.
        for (JsonValue jv = first(root, "object"); jv != null; jv = jv.next) {
            ObjectData od = new ObjectData();
            od.name = jv.getString("name", "");
            od.file = jv.getString("file");
            readVector(jv.get("position"), od.position);
            od.angle = readFloat(jv.get("angle"), 0);
            od.properties = readProperties(jv);
            data.objects.add(od);
            // The object's file is resolved against this file's folder: "scenes/a.json" naming
            // "b.json" loads "scenes/b.json".
            merge(data, load(file.parent().child(od.file)), od);
        }
        return data;
    }

    /** adds the object's scene, turned by its angle and moved to its position */
    static void merge(WorldData data, WorldData sub, ObjectData od) {
        // Sub-scene body i ends up at index base + i here, which is why joints and images are
        // shifted by base.
        int base = data.bodies.size;
        for (BodyData bd : sub.bodies) {
            bd.path = od.name;
            place(bd.def.position, od);
            bd.def.angle += od.angle;
            data.bodies.add(bd);
        }
        for (WorldData.JointData jd : sub.joints) {
            // Added rather than set, because the joints of deeper objects already carry the base
            // from their own merge.
            jd.base += base;
            data.joints.add(jd);
        }
        for (ImageData id : sub.images) {
            // An image without a body is in scene coordinates and is transformed like a body
            // position; an image on a body follows that body, so only its index moves.
            if (id.bodyIndex < 0) {
                place(id.center, od);
                id.angle += od.angle;
            } else {
                id.bodyIndex += base;
            }
            data.images.add(id);
        }
        // sub.objects already holds the sub-scene's own objects and those of any deeper files.
        data.objects.addAll(sub.objects);
    }

    static void place(Vector2 p, ObjectData od) {
        // rotate takes degrees while angles are radians. (1, 0) with angle PI/2 and position (5,
        // 5) turns to (0, 1) and moves to (5, 6).
        p.rotate(od.angle * MathUtils.radiansToDegrees).add(od.position);
    }

    static BodyData readBody(JsonValue jv) {
        BodyData bd = new BodyData();
        bd.name = jv.getString("name", "");
        bd.properties = readProperties(jv);
        BodyDef def = bd.def;
        // The integer indexes BodyType in declaration order: 0 static, 1 kinematic, 2 dynamic; any
        // other value throws.
        def.type = BodyDef.BodyType.values()[jv.getInt("type", 0)];
        readVector(jv.get("position"), def.position);
        def.angle = readFloat(jv.get("angle"), 0);
        readVector(jv.get("linearVelocity"), def.linearVelocity);
        def.angularVelocity = readFloat(jv.get("angularVelocity"), 0);
        def.linearDamping = readFloat(jv.get("linearDamping"), 0);
        def.angularDamping = readFloat(jv.get("angularDamping"), 0);
        // These defaults are not zero or false: gravityScale 1, and allowSleep, awake and active
        // true.
        def.gravityScale = readFloat(jv.get("gravityScale"), 1);
        def.bullet = jv.getBoolean("bullet", false);
        def.fixedRotation = jv.getBoolean("fixedRotation", false);
        def.allowSleep = jv.getBoolean("allowSleep", true);
        def.awake = jv.getBoolean("awake", true);
        def.active = jv.getBoolean("active", true);
        for (JsonValue fv = first(jv, "fixture"); fv != null; fv = fv.next) {
            bd.fixtures.add(readFixture(fv));
        }
        return bd;
    }

    static FixtureData readFixture(JsonValue jv) {
        FixtureData fd = new FixtureData();
        fd.def.density = readFloat(jv.get("density"), 0);
        fd.def.friction = readFloat(jv.get("friction"), 0);
        fd.def.restitution = readFloat(jv.get("restitution"), 0);
        fd.def.isSensor = jv.getBoolean("sensor", false);
        fd.def.filter.categoryBits = (short) jv.getInt("filter-categoryBits", 1);
        // A mask of 0xffff collides with every category; the short cast keeps all sixteen bits.
        fd.def.filter.maskBits = (short) jv.getInt("filter-maskBits", 0xffff);
        fd.def.filter.groupIndex = (short) jv.getInt("filter-groupIndex", 0);
        JsonValue circle = jv.get("circle");
        JsonValue polygon = jv.get("polygon");
        // circle wins if both keys exist; a fixture with neither throws.
        if (circle != null) {
            readVector(circle.get("center"), fd.center);
            fd.radius = readFloat(circle.get("radius"), 0);
        } else if (polygon != null) {
            // The vertices come as parallel x and y arrays and are interleaved into x0,y0,x1,y1;
            // ys needs at least as many entries as xs.
            JsonValue xs = polygon.get("vertices").get("x");
            JsonValue ys = polygon.get("vertices").get("y");
            fd.vertices = new float[xs.size * 2];
            for (int i = 0; i < xs.size; i++) {
                fd.vertices[i * 2] = readFloat(xs.get(i), 0);
                fd.vertices[i * 2 + 1] = readFloat(ys.get(i), 0);
            }
        } else {
            throw new IllegalArgumentException("fixture needs a circle or polygon shape: " + jv);
        }
        return fd;
    }

    static ImageData readImage(JsonValue jv) {
        ImageData id = new ImageData();
        String file = jv.getString("file", "");
        // Drops the folder, then the last extension: "../images/a.b.png" gives "a.b"; a name with
        // no '/' or '.' stays whole.
        file = file.substring(file.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        id.filename = dot < 0 ? file : file.substring(0, dot);
        id.bodyIndex = jv.getInt("body", -1);
        readVector(jv.get("center"), id.center);
        id.angle = readFloat(jv.get("angle"), 0);
        id.scale = readFloat(jv.get("scale"), 1);
        id.aspectScale = readFloat(jv.get("aspectScale"), 1);
        id.flip = jv.getBoolean("flip", false);
        id.opacity = readFloat(jv.get("opacity"), 1);
        return id;
    }

    static Properties readProperties(JsonValue jv) {
        Properties ppt = new Properties();
        for (JsonValue pv = first(jv, "customProperties"); pv != null; pv = pv.next) {
            String name = pv.getString("name");
            Object value;
            // The first type key present wins, in this order; an entry with none is skipped, and a
            // repeated name keeps the later value.
            if (pv.get("int") != null) {
                value = pv.getInt("int");
            } else if (pv.get("float") != null) {
                value = readFloat(pv.get("float"), 0);
            } else if (pv.get("string") != null) {
                value = pv.getString("string");
            } else if (pv.get("bool") != null) {
                value = pv.getBoolean("bool");
            } else if (pv.get("vec2") != null) {
                value = readVector(pv.get("vec2"), new Vector2());
            } else {
                continue;
            }
            ppt.values.put(name, value);
        }
        return ppt;
    }

    /**
     * Returns the first element of the named array, or null when the key is missing; callers walk
     * the rest through next.
     */
    static JsonValue first(JsonValue parent, String name) {
        JsonValue list = parent.get(name);
        return list == null ? null : list.child;
    }

    static float readFloat(JsonValue v, float defaultV) {
        if (v == null) {
            return defaultV;
        }
        if (v.isString()) {
            // Parsed as a long and then cast, so bit patterns with the sign bit set (negative
            // floats) don't overflow int parsing. "3f800000" gives 1.0f.
            return Float.intBitsToFloat((int) Long.parseLong(v.asString(), 16));
        }
        return v.asFloat();
    }

    static Vector2 readVector(JsonValue v, Vector2 out) {
        // A bare number (R.U.B.E. writes 0 for a zero vector) and a missing key both give (0, 0).
        if (v == null || v.isNumber()) {
            return out.set(0, 0);
        }
        return out.set(readFloat(v.get("x"), 0), readFloat(v.get("y"), 0));
    }
}
