/*
 * Drives the player submarine: it builds the character from a DataSource, moves it sideways from
 * hub key messages and fires downward bullets while fire is held. setup must be called after
 * construction, because it creates the health component and the two emitters that update and
 * receiveMessage read. Bullets are rationed: emit paces shots and takes one bullet from
 * current_acc_bullet each time, and emit_long adds one back per interval, up to max_acc_bullet.
 * Every change of the count is broadcast on hub channel 110. An empty magazine sends channel 111
 * instead of firing. The hub subscription is made in on_enter, which runs as a one-shot actor
 * action on the first frame after setup.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.Utils;
import com.misalix.components.AIComponent;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.MoveBehavior;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.hub.Hub;

public class PlayerBehavior extends CharacterBehavior implements Hub.Listener<MessageChannels.Message>{

	DataSource dataSource;
	
	/**
	 * Horizontal velocity set from hub messages; updateMoveSystem integrates it each frame.
	 */
	private float vx = 0, vy = 0;
	
	public PlayerBehavior(DataSource dataSource) {
		super(dataSource.getCharacterData());
		this.dataSource = dataSource;
		init();
	}

	private void init() {
		ComponentActor actor = init_character();
		
		SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
	
		SpineData spine = getSpineData();
		actor.addComponent(new ObjectPart<SpineData>(spine, "spine-data"));
		// Loops the idle clip on track 0 until a move key switches it to "move".
		skeletonComponent.setAnimation(0, spine.s("idle"), true);
	}
	
	/**
	 * emit paces shots while fire is held; emit_long is the refill timer that adds one bullet per
	 * accInterval.
	 */
	EmitterSimulator2 emit, emit_long;
	int current_acc_bullet, max_acc_bullet;
	BulletConfig config;
	Health health;
	
	public PlayerBehavior setup(int level) {
		ComponentActor actor = getActor();
		CSV_center dc = PlatformDC.get().csv();
		
		Helper.setCharacterScales(this, dataSource);
		
		// Intervals are read in milliseconds and converted to seconds, e.g. the default 500
		// becomes 0.5.
		float attack_s = dataSource.getInt("attackInterval", 500)/1000f;
		emit = new EmitterSimulator2(attack_s);
		// Stays off until a fire-pressed message (channel 10) enables it.
		emit.setEnabled(false);
		float attack_long = dataSource.getInt("accInterval", 2500)/1000f;
		emit_long = new EmitterSimulator2(attack_long);
		emit_long.setEnabled(true);
		// The magazine starts full, so current and max begin equal.
		current_acc_bullet = dataSource.getInt("accMax", 5);
		max_acc_bullet = current_acc_bullet;
		String bullet_id = dataSource.getString("config", "");
		
		config = dc.getBulletConfig(bullet_id);
			
		int hp = dataSource.getInt("hp", 1);
		health = Objects.getComponent(Health.class).init(hp);
		actor.addComponent(health);
		
		bullet_speed = dataSource.getInt("bulletSpeed", 10); 
		
		move_speed = dataSource.getInt("moveSpeed", 10);
		
        actor.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(1)));
        // Returns true after its first call, so on_enter runs once, on the first frame, in
        // parallel with the fade-in rather than after it.
        actor.addAction(new Action () {
            @Override
            public boolean act (float delta) {
            	on_enter();
                return true;
            }
        });
        
        return this;
	}
	
	/**
	 * Hit box sizes come from character data and are scaled by the actor's scale; without an actor
	 * the raw value is returned.
	 */
	public float getHitWidth() {
		ComponentActor actor = getActor();
		float r = getCharacterData().hit_width;
		if (actor != null) r *= actor.getScaleX();
		return r;
	}
	
	public float getHitHeight() {
		ComponentActor actor = getActor();
		float r = getCharacterData().hit_height;
		if (actor != null) r *= actor.getScaleY();
		return r;
	}
	
	float getHitX() {
		float r = getCharacterData().hit_x;
		Actor actor = getActor();
		if (actor != null) r *= actor.getScaleX();
		return r;
	}
	
	float getHitY() {
		float r = getCharacterData().hit_y;
		Actor actor = getActor();
		if (actor != null) r *= actor.getScaleY();
		return r;
	}
	
	void on_enter() {
		StickScreen ss = StickScreen.tryGet();
		if (ss == null) return;
		Hub hub = ss.getHub();
		// left, right, left/right end, space down, space up
		int[] ids = {12, 13, 14, 10, 11};
		// The ids match the cases handled in receiveMessage.
		hub.subscribe(this, ids);
	}
	
	@Override
	public void update(float delta) {
		updateMoveSystem(delta);
		updateFireSystem(delta);
	}
	
	/**
	 * Keeps the hit box inside 0..800; e.g. a scaled hit width of 60 limits x to 30..770.
	 */
	public float clampX(float x) {
		float w = getHitWidth()/2;
		x = MathUtils.clamp(x, w,  800f-w);
		return x;
	}
	
	void updateMoveSystem(float delta) {
		// When dead, the looping move sound (37) is stopped if it was playing, and movement is
		// zeroed each frame.
		if (!health.isAlive()) { if (vx != 0) S.stop(37); vx = 0; return; } //you are dead
		
		ComponentActor actor = getActor();
		
		getCharacterData();
		
		float x = actor.getX(), y = actor.getY();
		float nx = vx*delta + x;
		float ny = vy*delta + y;
		
		// smooth towards the new position
		actor.setPosition(clampX(0.1f*x + 0.9f*nx), 0.1f*y + 0.9f*ny);
	}
	
	void updateFireSystem(float delta) {
		emit_long.update(delta);
		emit.update(delta);
		// With no bullets left, a shot attempt plays sound 3 and signals the empty magazine
		// instead of firing.
		if (current_acc_bullet == 0) {
			if (emit.tryTake()) {
				S.play(3);
				showRedBullet();
				return;
			}
		}
		if (current_acc_bullet > 0) {
			if (emit.take()) {
				// The post-decrement compares the value from before the shot, so only the first
				// shot from a full magazine (e.g. 5 going to 4) restarts the refill timer from
				// zero.
				if (current_acc_bullet-- == max_acc_bullet) { //cool time effect
					emit_long.setElapsed(0);
				}
				update_bullet_number();
				fire();
			}
		}
		
		// Each refill tick adds one bullet but never beyond max_acc_bullet.
		if (emit_long.take()) { //full bullet reward
			if (current_acc_bullet < max_acc_bullet) {
				current_acc_bullet++;
				update_bullet_number();
			}
		}
	}
	
	void showRedBullet() {
		StickScreen ss = StickScreen.tryGet();
		if (ss == null) return;
		Hub hub = ss.getHub();
		hub.sendMessage(null, 111);
	}
	
	void update_bullet_number() {
		StickScreen ss = StickScreen.tryGet();
		if (ss == null) return;
		// The screen's shared message object is reused, so its field is overwritten before each
		// send.
		MessageChannels.Message m = ss.getShareMessage();
		m.i = current_acc_bullet;
		Hub hub = ss.getHub();
		hub.sendMessage(m, 110);
	}
	
	/**
	 * The player sits either directly in the playground or inside a PolyGroup within it, so one
	 * extra step up the tree may be needed.
	 */
	PlaygroundSubmarine getPg() {
		ComponentActor actor = getActor();
		if (actor == null) return null;
		Group parent = (Group)actor.getParent();
		if (parent instanceof PolyGroup) {
			parent = (Group)(parent.getParent());
		}
		if (parent != null) {
			return (PlaygroundSubmarine)parent;
		}
		return null;
	}
	
	void fire() {
		ComponentActor bullet = create();
		getPg().addBullet(bullet);
		// Brings the player back above the newly added bullet in draw order.
		getActor().toFront();	
		S.play(28);
	}
	
	BulletBox buildBox() {
		BulletBox box = Objects.getComponent(BulletBox.class);
		// Offsets the box by half its size so it is centred on the bullet's origin.
		box.set(config, -config.getWidth()/2, -config.getHeight()/2);
		box.setPower(2);
		box.setType(1);
		return box;
	}
	
	/**
	 * Builds a bullet from an atlas image rather than a Spine skeleton; otherwise it matches
	 * create.
	 */
	ComponentActor create0() {
		ComponentActor actor = new ComponentActor();
		TextureAtlas atlas = Utils.getTextureAtlas("submarine.atlas");
		Image c = new Image();
		c.setRegion(atlas.findRegion("qiyoutong"));
		actor.addComponent(c);
		
		AIComponent ai = new AIComponent();
		ai.setRoot(makeBulletAI(actor));
		actor.addComponent(ai);
		
		actor.addComponent(buildBox());
		
		ComponentActor bullet = getActor();
		actor.setPosition(bullet.getX(), bullet.getY()-20);
		return actor;
	}
	
	ComponentActor create() {
		ComponentActor actor = new ComponentActor();
		SpineData data = PlatformDC.get().csv().getSpineData("subPlayerBullet");
		SkeletonComponent c = Helper.buildSkeletonComponent(data);
		actor.addComponent(c);
		c.getAnimationState().setAnimation(0,  data.s("animation"), true);
		c.getSkeleton().setFlipY(true);
		
		AIComponent ai = new AIComponent();
		ai.setRoot(makeBulletAI(actor));
		actor.addComponent(ai);
		
		actor.addComponent(buildBox());
		
		ComponentActor bullet = getActor();
		// Spawns the bullet 20 units below the player's position.
		actor.setPosition(bullet.getX(), bullet.getY()-20);
		return actor;
	}
	
	private int bullet_speed, move_speed;
	
	public int getMoveSpeed() {
		return move_speed;
	}
	
	BehaviorComponent makeBulletAI(ComponentActor actor) {
		MoveBehavior move = new MoveBehavior(actor);
		// A negative y velocity sends the bullet downward, since Scene2D's y axis points up.
		move.setVelocity(0, -bullet_speed);
		return move;
	}
	
	void play(String name, boolean loop) {
		ComponentActor ca = getActor();
		// Assumes the render component is a SkeletonComponent.
		SkeletonComponent c = (SkeletonComponent)ca.getComponent(Subsystem.RENDER);
		SpineData data = getSpineData();
		c.getAnimationState().setAnimation(0, data.s(name), loop);
		// Resets slots so attachments changed by the previous clip do not carry over.
		c.getSkeleton().setSlotsToSetupPose();
	}
	
	/**
	 * The move clip and sound start only from a standstill, so switching direction while moving
	 * does not restart them.
	 */
	void on_press_lr() {
		if (vx != 0) {
			return; // ignore
		}
		play("move", true);
		S.play(37);
	}
	
	void on_release_lr() {
		if (vx == 0) 
			return; //ignore
		play("idle", true);
		S.stop(37);
	}

	@Override
	public boolean receiveMessage(int channel, MessageChannels.Message m) {
		switch (channel) {
		case 12: // left
			if (health.isAlive()) {
				on_press_lr();
				// on_press_lr must run before vx is set, because it checks the previous velocity.
				vx = -getMoveSpeed();
			}
			break;
		case 13: // right
			if (health.isAlive()) {
				on_press_lr();
				vx = getMoveSpeed();
			}
			break;
		case 14: // left/right released
			// Runs before vx is cleared for the same reason; releasing while already stopped does
			// nothing.
			on_release_lr();
			vx = 0;
			break;
		case 10: // fire pressed
			if (health.isAlive()) {
				emit.setEnabled(true);
			}
			break;
		case 11: // fire released
			// Release disables firing even when dead, so the emitter cannot stay on after death.
			emit.setEnabled(false).resetCC();
			break;
		default:
			// Unhandled channels report false; handled ones report true.
			return false;
		}
		
		return true;
	}
	
}
