package com.misalix.stickboy.newworld;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

/**
 * Behaviour of a spine character (player, enemy, robot, tower). It holds the character's data row
 * and its spine data; init_character builds the actor around it.
 */
public class CharacterBehavior extends BaseBehavior {
    final CharacterData characterData;
    SpineData spineData;

    /** Scratch vector for bone and attachment positions. */
    public final Vector2 v = new Vector2();

    public CharacterBehavior(CharacterData characterData) {
        this.characterData = characterData;
    }

    public CharacterData getCharacterData() {
        return characterData;
    }

    /**
     * The spine row named by the character's spineKey, looked up once.
     */
    public SpineData getSpineData() {
        if (spineData == null) {
            spineData = PlatformDC.get().csv().getSpineData(characterData.spineKey());
        }
        return spineData;
    }

    /**
     * Builds a pooled actor carrying this behaviour, the character data part, the skeleton and
     * the hit box from the data row.
     */
    protected ComponentActor init_character() {
        ComponentActor actor = Objects.getCA();
        actor.addComponent(this);
        actor.addComponent(new ObjectPart<CharacterData>(characterData, CharacterData.TAG));
        actor.addComponent(SpineCharacter.buildSkeleton(characterData));
        actor.addComponent(SpineCharacter.buildHitBox(characterData));
        return actor;
    }

    public static SkeletonComponent getSkeletonComponent(ComponentActor actor) {
        return (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
    }

    public static Skeleton getSkeleton(ComponentActor actor) {
        return getSkeletonComponent(actor).getSkeleton();
    }
}
