/*
 * Drives the player's aircraft. The constructor builds the skeleton actor, starts idle with an
 * engine-sound hook, and sets the first target height. setup(levelID) must run before firing: it
 * reads the level's power, scale, emit slot, health and missile data, and registers the death
 * handler. Each update eases the height toward destY and carries the PathLine with it. Missiles
 * launch from release_fire or from the "shoot" animation event. fire_missile copies the PathLine's
 * velocity and acceleration into the missile, which integrates its own motion every frame.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.EventHandler;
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
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

public class PlayerBehavior extends CharacterBehavior {

	float destY;
	Health health;

	EventHandler eventHandler;

	/** 用来控制是否发射 */
	EmitterSimulator2 simulator2;

	int glv;
	DataSource dataSource;

	/** 火箭 */
	BulletConfig bulletConfig;
	SpineData daodan_spinedata;
	SkeletonData daodanData;

	/** 游戏中的轨迹 */
	PathLine pathLine;

	/**
	 * Per-level values filled by setup; fire_missile reads emit_slot_name and power from it.
	 */
	static class PlayerParameter {
		public String bullet_resource;
		public int emit_off_x;
		public int emit_off_y;

		public int hp;
		public int attack_interval;
		public int power; // 攻击力
		public int bullet_speed;
		public String emit_slot_name;
		public int scale;
	}

	PlayerParameter data;

	public PlayerBehavior(DataSource dataSource) {
		super(dataSource.getCharacterData());
		this.dataSource = dataSource;
		// init creates the actor and skeleton; init2 reads that skeleton, so the order matters.
		init();
		init2();
	}

	private void init() {
		final ComponentActor actor = init_character();
		SkeletonComponent sc = (SkeletonComponent)actor.getComponent(Subsystem.RENDER);
		SpineData sdata = getSpineData();
		sc.setAnimation(0,  sdata.s("idle"), true);
		actor.addComponent(new ObjectPart<>(sdata, "spine-data"));
		sc.getAnimationState().setTimeScale(1.0007505f);
		// Registers a callback tied to the idle animation at 0.01; it plays the engine sound only
		// when a playground is found and allows sound.
		sc.getAnimationState().getHook().register(new MyUevent(sdata.s("idle"), 0.01f, null) {
			@Override
			public boolean invoke(int type, Object payload) {
				PlaygroundAir pg = getPg();
				if (pg != null && pg.showPlaySound()) S.play(15); // engine sound
				return false;
			}
		});
	}

	void init2() {
		SkeletonComponent sc = getSkeletonComponent(getActor());
		Skeleton sk = sc.getSkeleton();
		sk.setFlipX(true);
		// Initial height target that update eases toward.
		setDestY(200);
		// release_fire launches only when take() on this succeeds; update advances it every frame.
		simulator2 = new EmitterSimulator2(0.5f);
	}

	/** levelID 是关卡级别 */
	void setup(int levelID) {
		glv = levelID;
	    ComponentActor actor = getActor();
	    CSV_center csv = PlatformDC.get().csv();
	    data = new PlayerParameter();
	    Helper.setCharacterScales(this, dataSource);
	    data.hp = 200;

	    // attack power data
	    data.power = dataSource.getInt("power", 1);
	    data.scale = dataSource.getInt("scale", 100);

	    data.emit_slot_name = dataSource.getString("emitSlot", null);
	    // Health comes from the data source's "hp" (1 if absent), not from data.hp.
	    health = new Health(dataSource.getInt("hp", 1));
	    actor.addComponent(health);

	    bulletConfig = csv.getBulletConfig(dataSource.getString("config", null));
	    daodan_spinedata = csv.getSpineData("EairMissile");
	    // Needs daodan_spinedata set first, because it loads the missile skeleton data from it and
	    // hooks the shoot event.
	    initRoleDaodan();

	    register_handler();
	  }

	// ..........................................................
	// events
	void register_handler() {
		eventHandler = new EventHandler() {
			@Override
			public boolean invoke(short type, int val, Object data) {
				return handleEvent(type, val, data);
			}

			@Override
			public int priority() {
				return 1;
			}
		};
		getActor().registerEventHandler(eventHandler);
	}

	@Override
	public void exit() {
		// Unregisters before super.exit so no event reaches this behavior afterwards.
		getActor().unregisterEventHandler(eventHandler);
		super.exit();
	}

	// event & info
	boolean handleEvent(short type, int code, Object data) {
		// Only type 3 events are acted on, and code 1 among them means death; true is returned in
		// every case.
		if (type != 3) {
			return true;
		}
		getSkeletonComponent(getActor()).getAnimationState();
		getSpineData();
		if (code == 1) {
			onDie();
		}
		return true;
	}

	void onDie() {
		PlaygroundAir pg = getPg();
		if (pg == null) { return; }

		PlaygroundAir.State state = pg.getState();
		// Death is ignored unless the level is still Running.
		if (state != PlaygroundAir.State.Running) { return; }

		SkeletonComponent scc = getSkeletonComponent(getActor());
		SpineData spineData = getSpineData();
		AnimationState ani = scc.getAnimationState();
		ani.setAnimation(0,  spineData.s("die"), false);
		ani = scc.getAnimationState();
		ani.setAnimation(0,  spineData.s("die"), false);

		if (pathLine != null) {
			pathLine.setVisible(false);
		}
		// Reports failure with 1.2f, plays sound 1 and stops the engine sound 15 started by the
		// idle hook.
		pg.onFailed(1.2f);
		S.play(1);
		S.stop(15);
	}

	// ..........................................................

	public PathLine getPathLine() {
		return pathLine;
	}

	public void setPathLine(PathLine pathLine) {
		this.pathLine = pathLine;
	}

	void initRoleDaodan() {
		daodanData = PlatformDC.get().getSkeletonData(daodan_spinedata, false);
		addFireListener();
	}

	// ..........................................................
	// data

	public void initY(float Y) {
		destY = Y;
		getActor().setY(Y);
	}

	public void init_Y_by_alpha(float rate) {
		initY(PlaygroundAir.heightAlphaToY(rate));
	}

	public void setDestY(float destY) {
		this.destY = destY;
	}

	// ..........................................................
	// others

	AnimationState getAnimationState() {
		ComponentActor actor = getActor();
		if (actor == null) { return null; }
		return ((SkeletonComponent)actor.getComponent(Subsystem.RENDER)).getAnimationState();
	}

	PlaygroundAir getPg() {
		Actor actor = getActor();
		if (actor == null) { return null; }
		Group parent = actor.getParent();
		// The actor may sit in a PolyGroup inside the playground, so in that case the lookup
		// climbs one more level.
		if (parent instanceof PolyGroup) {
			return (PlaygroundAir)parent.getParent();
		}
		return (PlaygroundAir)parent;
	}

	public void press_fire() {
		simulator2.setEnabled(true);
	}

	public void release_fire(PathLine line) {
		// A dead player fires nothing and returns before the emitter is disabled.
		if (!health.isAlive()) return;

		if (simulator2.take()) {
			fire_missile(line);
		}
		simulator2.setEnabled(false);
	}

	public void update(float delta) {
		simulator2.update(delta);
		ComponentActor actor = getActor();
		SpineData spineData = getSpineData();
		if (actor == null) { return; }
		float y = actor.getY();
		// stick heigth on destY
		float newY = y * 0.8f + destY * 0.2f;
		actor.setY(newY);
		float diff = Math.abs(y - destY);
		float newDiff = Math.abs(newY - destY);
		// Idle restarts only on the step where the gap first drops under 2 (y = 202 → 201.6). It
		// is not restarted on every settled frame.
		if (diff >= 2 && newDiff < 2) {
			getAnimationState().setAnimation(0,  spineData.s("idle"), true);
		}
		if (pathLine != null) {
			// Keeps the path line anchored at the aircraft's new height.
			pathLine.setPosition(actor.getX(), newY);
		}
  }

	float fix_dynamic(DynamicComponent d, PathLine pathLine) {
		d.vx = pathLine.vx();
		d.vy = pathLine.vy();
		d.ax = pathLine.accx();
		d.ay = pathLine.accy();

		// Returns the missile's time scale: a stronger pull gives a slower missile clock, capped
		// at 1. ay = 0 gives 1.01 → 1, ay = -1200 gives 0.51, and ay ≤ -2400 gives 0.01. The
		// launch value of -3999.2 is clamped, giving 0.01.
		return Math.min(1f - MathUtils.clamp(d.ay, -2400, 0) / -2400f + 0.01f, 1f);
	}

	void fire_missile() {
		fire_missile(this.pathLine);
	}

	void fire_missile(PathLine pathLine) {

		Skeleton sk = getSkeleton(getActor());

		Slot slot = sk.findSlot(data.emit_slot_name);
		Bone bone = slot.getBone();

		// Spawn point is the emit slot's bone in world space, offset by the skeleton's position.
		float x = bone.getWorldX() + sk.getX();
		float y = bone.getWorldY() + sk.getY();
		float rotation = bone.getWorldRotation();

		DynamicComponent dynamic = Objects.getComponent(DynamicComponent.class);
		// The missile starts with the path line's current motion. Because the acceleration stays
		// fixed, the time scale changes how fast it moves along the curve, not which way it bends.
		final float time_scale = fix_dynamic(dynamic, pathLine);
		float speed = (float)Math.sqrt(dynamic.vx * dynamic.vx + dynamic.vy * dynamic.vy);

		PolygonSpriteBatch batch = PlatformDC.get().getPolygonSpriteBatch();
		SkeletonComponent c2 = Objects.skeletonDataToComponent(daodanData);
		c2.setPolygonSpriteBatch(batch);

		final Skeleton daodan = c2.getSkeleton();
		daodan.setFlip(bone.getWorldFlipX(), bone.getWorldFlipY());
		daodan.getRootBone().setRotation(rotation);
		daodan.setToSetupPose();
		c2.getAnimationState().setAnimation(0,  "animation", true);

		ComponentActor bullet = new ComponentActor() {

			@Override
			public void act(float delta) {
				super.act(delta);
				DynamicComponent d = getComponentByType(DynamicComponent.class);
				if (d == null) {
					return;
				}

				// Velocity is updated before position, and the heading follows the new velocity
				// through atan2, converted to degrees.
				float deltaTime = delta * time_scale;
				d.vx += d.ax * deltaTime;
				d.vy += d.ay * deltaTime;
				float rad = (float)Math.atan2(d.vy, d.vx);

				setPosition(getX() + d.vx * deltaTime,
						getY() + d.vy * deltaTime);
				setRotation((float) (rad * 180f / Math.PI));
			}

			@Override
			public void draw(SpriteBatch batch, float parentAlpha) {
				// Turns the missile art with the actor's heading on each draw, mirrored as 180
				// minus the rotation.
				daodan.getRootBone().setRotation(180 - this.getRotation());
				super.draw(batch, parentAlpha);
			}

		};
		// "scale" is in percent, so 100 → 1.0; the same factor sizes the bullet box.
		float scale = dataSource.getInt("scale", 100) / 100f;
		bullet.setScale(scale);

		bullet.addComponent(c2);
		bullet.addComponent(dynamic);

		c2.getAnimationState().setAnimation(0,  daodan_spinedata.s("animation"), true);

		BulletBox bulletBox = Objects.getComponent(BulletBox.class);
		bulletBox.setType(1);
		bulletBox.set(bulletConfig);
		bulletBox.setScale(scale);
		bulletBox.setPower(data.power);
		bullet.addComponent(bulletBox);

		bullet.setPosition(x, y);

		PlaygroundAir pg = getPg();
		pg.addBullet(bullet);

		S.play(11);
	}

	public void addFireListener() {
		SpineData spineData = getSpineData();
		SkeletonComponent scc = getSkeletonComponent(getActor());
		// Fires along this.pathLine each time the "shoot" animation reaches 0.6.
		scc.getAnimationState().getHook().register(new MyUevent(spineData.s("shoot"), 0.6f, null) {
			@Override
			public boolean invoke(int type, Object payload) {
				fire_missile();
				return false;
			}
		});
	}

	void update_stars() {
	}

}
