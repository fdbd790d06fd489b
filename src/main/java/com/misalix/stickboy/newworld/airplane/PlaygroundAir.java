/*
 * Runs one airplane-mode level as a stage. setup loads the level's enemy order, builds the
 * emitter, path line, player and a separate base health pool, then subscribes to the screen's
 * message hub on the first frame. Each unpaused act step advances the dynamic system, spawns
 * enemies and checks for a win while Running, and resolves collisions until the level is lost.
 * Enemies crossing x 800 and enemy bullets hitting the player drain base health, while player
 * bullets damage each enemy at most once. Hub messages drive pausing, revive, bomb, ice and shield
 * power-ups, firing and the player's target height.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.MyUevent;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EnemyHp;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.EnemyStatistics;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.PlayGround;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;

import java.util.List;

import net.misalix.hub.Hub;

/**
 * State leaves Running only once, through checkSuccess (Win) or onFailed (Lose); a type 1 revive
 * sets it back to Running.
 */
public class PlaygroundAir extends PlayGround implements Hub.Listener<MessageChannels.Message> {

	CSV_center csv;
	/**
	 * Global level id given to setup; lvObj is looked up from it, and its local level number picks
	 * the enemy order file.
	 */
	int glv;
	GlvObj lvObj;
	List<EnemyOrderItem> orderItems;

	EnemyEmitterA enemy_emitter;
	EnemyStatistics es;
	/**
	 * Set when the ice power-up starts and cleared on channel 132; while true, updateAddEnemy
	 * spawns nothing.
	 */
	boolean pauseAddE;

	Collector collector;

	PlayerBehavior playerBehavior;

	/**
	 * Scratch rectangles reused by every checkCollision call: rect1 holds the player's hit box and
	 * rect2 each enemy's in turn.
	 */
	final Rectangle rect1 = new Rectangle();
	final Rectangle rect2 = new Rectangle();
	/**
	 * Drawn with the polygon sprite batch; holds every enemy, plus enemy bullets whose render
	 * component is a SkeletonComponent.
	 */
	PolyGroup enemy_layer = new PolyGroup();

	/**
	 * Receives event codes through updateValue: 1 with the power of an enemy that got past, 4 at
	 * checkout, 5 with a power-up type, 6 on revive and 8 with kill counts. It later yields the
	 * star count.
	 */
	StarEvaluateData starEvaluateData;
	PathLine pathLine;
	Health baseHealth;

	enum State {Running, Paused, Win, Lose}

	/**
	 * act does nothing while true. Set by registerEvent, channel 8 and revive type 0; cleared by
	 * channel 9 and revive type 1.
	 */
	private boolean paused;

	private State state = State.Running;

	public State getState() {
		return state;
	}

	public PlaygroundAir(OrthographicCamera camera) {
		super(camera);
	}

	/**
	 * Order matters here: the emitter must exist before init_enemy_order reads its total, and
	 * pathLine must exist before initPlayer hands it to the player. enemy_layer is added before
	 * pathLine, so the line draws above enemies.
	 */
	public PlaygroundAir setup(int lv) {
		this.glv = lv;
		csv = PlatformDC.get().csv();
		lvObj = csv.getGlvObj(lv);
		int level = lvObj.getLlv();
		// The local level number forms the file name, so local level 3 reads "cs/lvA3.csv".
		orderItems = Helper.loadCSV(EnemyOrderItem.class, "cs/lvA" + level + ".csv");

		enemy_emitter = new EnemyEmitterA();
		enemy_emitter.setup(lv, orderItems);

		collector = new Collector();
		pathLine = new PathLine();
		enemy_layer.setBatch(PlatformDC.get().getPolygonSpriteBatch());
		addActor(enemy_layer);

		init_enemy_order();
		addActor(pathLine);
		initPlayer();
		// Returning true removes the action after its first run, so the hub subscription happens
		// exactly once, during the first act.
		this.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				PlaygroundAir.this.registerEvent();
				return true;
			}
		});
		return this;
	}

	/**
	 * True only while Running and not paused.
	 */
	boolean showPlaySound() {
		return state == State.Running && paused == false;
	}

	private void registerEvent() {
		StickScreen screen = StickScreen.tryGet();
		if (screen != null) {
			// The channel numbers passed here are the ones receiveMessage handles.
			screen.getHub().subscribe(this, 150, 51, 8, 9, 5, 132, 10, 11, 100);
		}
		// The stage stops acting after subscribing and waits for a channel 9 message. This also
		// happens when no screen exists.
		paused = true;
	}

	void init_enemy_order() {
		int glv = this.glv;
		// Endless levels keep open-ended statistics; other levels pass the emitter's total enemy
		// count.
		if (Levels.isEndlessLv(glv)) {
			es = new EnemyStatistics();
		} else {
			int totalEnemyNumber = enemy_emitter.getTotalEnemyNumber();
			es = new EnemyStatistics(totalEnemyNumber);
		}
	}

	void initPlayer() {

		// 找一个做参考源
		DataSource ds = orderItems.get(0).toDataSource();
		playerBehavior = new PlayerBehavior(ds);
		playerBehavior.setup(glv);
		// The player's own health is pinned at 1. Enemy bullet hits are charged to baseHealth in
		// checkCollision instead.
		playerBehavior.health.setHP_unsafe(1);

		ComponentActor baseActor = new ComponentActor();
		// Base maximum HP comes from the "hp" column and falls back to 1 when it is absent.
		int hp1 = ds.getInt("hp", 1);
		baseHealth = new Health(hp1);
		baseHealth.setTag("baseHP");
		baseActor.addComponent(baseHealth);
		addActor(baseActor);

		ComponentActor pa = playerBehavior.getActor();
		// Places the player at x 715, near the right edge of the 800-wide field where enemies
		// exit.
		pa.setX(715);
		setPlayer(pa);
		playerBehavior.setPathLine(pathLine);
	}

	/**
	 * After the base call, membership in the player-bullet list decides the layer. Player bullets
	 * go on the stage; skeleton-rendered enemy bullets join enemy_layer; other enemy bullets go on
	 * the stage.
	 */
	@Override
	public void addBullet(ComponentActor a) {
		super.addBullet(a);
		if (!getPlayerBullets().contains(a, true)) {
			ComponentActor b = a;
			if (b.getComponent(Subsystem.RENDER) instanceof SkeletonComponent) {
				enemy_layer.addActor(a);
			} else {
				addActor(a);
			}
		} else {
			addActor(a);
		}
	}

	/**
	 * Adds to the enemy list and layer directly without calling super. pathLine is moved to the
	 * end of the stage's children so it keeps drawing last.
	 */
	@Override
	public void addEnemy(ComponentActor a) {
		getEnemies().add(a);
		enemy_layer.addActor(a);
		pathLine.toFront();
	}

	void updateAddEnemy(float delta) {
		if (pauseAddE) {
			return;
		}
		ComponentActor a = enemy_emitter.tryAddEnemy(delta);
		if (a != null) {
			addEnemy(a);
			// The statistics get the live enemy count after each spawn.
			es.onAddEnemy(getEnemies().size);
		}
	}

	@Override
	public void act(float delta) {
		if (paused) {
			return;
		}
		// The base act runs actions and children before spawning and collisions. Collisions still
		// run after a Win, so leftover bullets resolve, but stop once the level is lost.
		super.act(delta);

		updateDynamic(delta);

		if (state == State.Running) {// 游戏中
			updateAddEnemy(delta);
			checkSuccess();
		}
		if (state != State.Lose) {
			checkCollision();
		}
	}

	void updateDynamic(float delta) {
		getDynamicSystem().update(delta);
	}

	void checkSuccess() {
		if (state != State.Running) {
			return;
		}
		// A win needs the emitter to be exhausted and the enemy list to be empty. Enemy bullets
		// are then cleared, buffs are switched off and the checkout appears after one second.
		if (enemy_emitter.hasEnemy() == false) {
			if (getEnemies().size > 0) {
				return;
			}
			state = State.Win;
			bomb_all_bullets();

			StickScreen.tryGet().switch_buf(false);
			addAction(Actions.delay(1, new Action() {
				@Override
				public boolean act(float delta) {
					PlaygroundAir.this.addCheckout();
					return true;
				}
			}));
		}
	}

	// 敌方子弹蒸发
	void bomb_all_bullets() {
		Array<ComponentActor> es1 = getEnemyBullets();
		// Iterates backward, destroying and recycling each bullet through Objects.putCA, then
		// clears the list once at the end.
		for (int i = es1.size - 1; i >= 0; i--) {
			ComponentActor a = es1.get(i);
			ComponentActor bombActor = EffectUtils.play("Edirenbaozha", "animation");
			bombActor.setPosition(a.getX(), a.getY());
			addActor(bombActor);
			a.destroy();
			a.remove();
			Objects.putCA(a);
			S.play(2);
		}
		es1.clear();
	}

	int calculateStars(Health p) {
		return starEvaluateData.calculateStars();
	}

	void addCheckout() {
		int glv = this.glv;
		// Records event 4 before the stars are counted, so the evaluator sees the finish.
		starEvaluateData.updateValue(4, null);
		int s1 = calculateStars(baseHealth);
		StickScreen screen = StickScreen.tryGet();
		GameOverUI ui = new GameOverUI(glv);
		Bundle b = PlatformDC.get().getBundle();
		b.put("starN", s1);
		b.putObject("starEvaluator", starEvaluateData);
		info(b);
		// The GameOverUI is set up with the bundle holding starN, the evaluator and the info
		// fields, with true for the win case.
		screen.getUi_stage().addActor(ui.setup(b, true));
	}

	public void onFailed(float delay) {
		// The state guard makes failure one-shot. A later call, or a call after a win, does
		// nothing.
		if (state != State.Running) {
			return;
		}
		state = State.Lose;
		// 关闭背景声
		S.stop(15);
		StickScreen.tryGet().switch_buf(false);
		addAction(Actions.delay(delay, new Action() {
			@Override
			public boolean act(float delta) {
				PlaygroundAir.this.showFailed();
				return true;
			}
		}));
	}

	// 通关失败界面
	void showFailed() {
		CommonScreen.showFailed(glv, es.getKilled());
	}

	/**
	 * Tests only the horizontal span against 0..800. Example: x -50, offset 0, width 40 gives -10
	 * + 40 < 0, so the box is out. A null actor or box counts as in view.
	 */
	boolean outView(ComponentActor a, BulletBox box) {
		boolean out = false;
		if (a != null && box != null) {
			float x = a.getX() + box.getOffX();
			float w = box.getWidth();
			if (x + w < 0 || x > (800)) {
				out = true;
			}
		}
		return out;
	}

	/**
	 * Sends the HP fraction on channel 2 through the screen's shared message. Example: 30 of 50 HP
	 * sends 0.6.
	 */
	void updateHP(float p) {
		StickScreen screen = StickScreen.tryGet();
		if (screen != null) {
			MessageChannels.Message message = screen.getShareMessage();
			message.f = p;
			screen.getHub().sendMessage(message, 2);
		}
	}

	// 处理超出屏幕的
	private boolean do_out_screen(Array<ComponentActor> enemies) {
		boolean g = false;
		if (!baseHealth.isAlive()) {
			return true;
		}
		for (int i = enemies.size - 1; i >= 0; i--) {
			ComponentActor ce = enemies.get(i);
			// Null entries are pruned so later passes never touch them.
			if (ce == null) {
				enemies.removeIndex(i);
				continue;
			}
			if (ce.getX() >= (800)) {
				EnemyBehavior eb = ce.getComponentByType(EnemyBehavior.class);
				if (eb != null) {
					int power = eb.getData().power;
					if (g || baseHealth.addHP(-power)) {
						g = true;
					} else {
						g = false;
					}
					updateHP(((float) baseHealth.getHp()) / (float) baseHealth.getMax());
					collector.collect(this, ce);
					starEvaluateData.updateValue(1, power);
				}
				enemies.removeIndex(i);
				ce.destroy();
				ce.remove();
				S.play(27);
				es.onEnemyOut(enemies.size);
			}
		}
		return g;
	}

	void onHitPlaneEffect() {
		ComponentActor player = playerBehavior.getActor();
		ComponentActor car_bomb = EffectUtils.play("Edirenbaozha", "animation");
		car_bomb.setScale(1.5f);
		float dy = player.getY();
		// Centers the 1.5x explosion half the hit height above the player's feet.
		dy = dy + playerBehavior.getCharacterData().hit_height / 2;
		car_bomb.setPosition(player.getX(), dy);
		addActor(car_bomb);
		S.play(2);
	}

	// 碰撞检测
	void checkCollision() {
		Rectangle playerRect = rect1;
		Rectangle tmpRect = rect2;
		float x, y, w, h;
		ComponentActor player = playerBehavior.getActor();
		HitBoxComponent box = (HitBoxComponent) player.getComponent(Subsystem.HIT);
		x = player.getX() + box.offX;
		y = player.getY() + box.offY;
		playerRect.set(x, y, box.width, box.height);

		// 敌方子弹和玩家的碰撞
		Array<ComponentActor> es1 = getEnemyBullets();
		Array<ComponentActor> ps = getPlayerBullets();
		Array<ComponentActor> enemies = getEnemies();
		// 处理超越屏幕的
		if (do_out_screen(enemies)) {
			onFailed(0.2f);
			return;
		}
		for (int i = es1.size - 1; i >= 0; i--) {
			ComponentActor bullet = es1.get(i);
			BulletBox b = bullet.getComponentByType(BulletBox.class);
			if (outView(bullet, b)) {
				es1.removeIndex(i);
				bullet.destroy();
				bullet.remove();
				Objects.putCA(bullet);
				continue;
			}
			// Only while Running. The shield blocks the fixed 10 base damage, but the hit effect
			// still plays. The bullet leaves the list without being destroyed, so start_crash can
			// play out.
			if (state == State.Running && b.isOverlap(playerRect)) {
				if (!playerBehavior.health.testShield()) {
					baseHealth.addHP(-10);
					updateHP(baseHealth.getPercent());
					// A dead base switches buffs off here. Failure itself is raised by
					// do_out_screen on the next pass.
					if (!baseHealth.isAlive()) {
						StickScreen screen = StickScreen.tryGet();
						if (screen != null) {
							screen.switch_buf(false);
						}
					}
					S.play(60);
				}
				onHitPlaneEffect();

				es1.removeValue(bullet, true);
				// 玩家被击中
				b.start_crash();
				continue;
			}
			boolean hurt = false;
			// An enemy bullet touching any player bullet is removed; the player bullet is left
			// untouched in this loop.
			for (int j = ps.size - 1; j >= 0; j--) {
				BulletBox bb1 = ps.get(j).getComponentByType(BulletBox.class);
				if (b.isOverlap(bb1)) {
					ComponentActor bombActor = EffectUtils.play("Edirenbaozha", "animation");
					bombActor.setPosition(bullet.getX(), bullet.getY());
					addActor(bombActor);
					S.play(2);
					hurt = true;
				}
			}
			// A y at or below 110 counts as the ground.
			if (bullet.getY() <= 110) {
				on_bullet_collide_ground(bullet.getX(), bullet.getY());
			}
			if (hurt || bullet.getY() <= 110) {
				es1.removeValue(bullet, true);
				bullet.destroy();
				bullet.remove();
				Objects.putCA(bullet);
			}
		}
		// 玩家方子弹
		nextBullet:
		for (int i = ps.size - 1; i >= 0; i--) {
			ComponentActor bullet = ps.get(i);
			BulletBox b = bullet.getComponentByType(BulletBox.class);
			// Created lazily on the first hit, the list keeps a piercing bullet from damaging the
			// same enemy twice. It also counts kills, which are reported with code 8 when the
			// bullet is dropped.
			BulletBlackList blackList = (BulletBlackList) bullet.getPartComponentByTag("bl-list");

			if (outView(bullet, b)) {
				ps.removeIndex(i);
				if (blackList != null) {
					starEvaluateData.updateValue(8, blackList.killedEnemyNumber());
				}
				bullet.destroy();
				bullet.remove();
				Objects.putCA(bullet);
				continue;
			}
			boolean hurt = false;
			for (int j = enemies.size - 1; j >= 0; j--) {
				ComponentActor enemy = enemies.get(j);
				EnemyBehavior eb = enemy.getComponent(EnemyBehavior.class);
				// Enemies lacking EnemyBehavior are removed and never collide.
				if (eb == null) {
					enemy.destroy();
					enemy.remove();
					enemies.removeIndex(j);
					continue;
				}
				if (!eb.getHealth().isAlive()) {
					continue;
				}
				HitBoxComponent hitBox = enemy.getComponentByType(HitBoxComponent.class);
				if (hitBox == null) {
					continue;
				}
				x = enemy.getX() + hitBox.offX;
				y = enemy.getY() + hitBox.offY;
				w = hitBox.width;
				h = hitBox.height;
				tmpRect.set(x, y, w, h);
				if (!b.isOverlap(tmpRect)) {
					continue;
				}
				if (blackList == null) {
					blackList = new BulletBlackList();
					bullet.addComponent(blackList);
				}
				if (blackList.contains(enemy)) {
					continue;
				}
				S.play(2);
				blackList.add(enemy);
				// A shielded enemy absorbs the bullet: its kills are reported, and it is removed,
				// exploded and recycled. An unshielded enemy takes the bullet's power, and the
				// bullet goes on to the next enemies.
				if (!eb.test_shield()) {
					// Index j lets on_enemy_hurt remove a dead enemy in place. Iterating backward
					// keeps the lower indexes valid.
					on_enemy_hurt(eb, j, b.getPower());
					if (!eb.health.isAlive()) {
						blackList.addKill();
					}
					hurt = true;
				} else {
					starEvaluateData.updateValue(8, blackList.killedEnemyNumber());

					ps.removeIndex(i);
					bullet.destroy();
					bullet.remove();
					Actor bombActor = EffectUtils.play("Edirenbaozha", "animation");
					bombActor.setPosition(bullet.getX(), bullet.getY());
					addActor(bombActor);
					Objects.putCA(bullet);
					continue nextBullet;
				}
			}
			if (hurt) {
				Actor bombActor = EffectUtils.play("Edirenbaozha", "animation");
				bombActor.setPosition(bullet.getX(), bullet.getY());
				addActor(bombActor);
			}

			if (bullet.getY() <= 110) {
				on_bullet_collide_ground(bullet.getX(), bullet.getY());
				if (b.getActor() != null) {
					ps.removeIndex(i);
					bullet.destroy();
					bullet.remove();
					Objects.putCA(bullet);
				}
				if (blackList != null) {
					starEvaluateData.updateValue(8, blackList.killedEnemyNumber());
				}
				S.play(2);
			}
		}
	}

	/**
	 * Dead or missing enemies are ignored, so a second hit in the same frame adds nothing. A kill
	 * resets the time scale to 1 so ice-frozen enemies animate their death.
	 */
	void on_enemy_hurt(EnemyBehavior eb, int index, int power) {
		if (eb == null || !eb.health.isAlive()) {
			return;
		}
		Health health = eb.getHealth();
		boolean dead = health.addHP(-power);
		ComponentActor ce = eb.getActor();
		if (ce == null) {
			return;
		}
		if (dead) {
			ce.setTimeScale(1);
			getEnemies().removeIndex(index);
			collector.collect(this, ce);
			es.onKilledEnemy();
			es.onEnemyOut(getEnemies().size);
			StickScreen screen = StickScreen.tryGet();
			int coin_value = eb.getData().coin_value;
			// The coin animation starts at the enemy's hit height scaled by its Y scale.
			screen.collect_coin_animation(ce.getX(), ce.getY() + eb.getCharacterData().hit_height * ce.getScaleY(), coin_value);

			MessageChannels.Message message = screen.getShareMessage();
			Settings settings = PlatformDC.get().getSettings();
			// Channel 1 carries coin totals before and after the reward. Example: 500 coins plus
			// 100 sends l 500 and l2 600.
			message.l = settings.getCoin();
			settings.addCoin(coin_value);
			message.l2 = settings.getCoin();
			screen.getHub().sendMessage(message, 1);

		} else {
			// A survivor shows or refreshes its HP bar.
			EnemyHp.tryAddHpBar(ce, eb.health, eb.dataSource);
		}

	}

	void on_bullet_collide_ground(float x, float y) {
		Actor bombActor = EffectUtils.play("EairMissileGround", "animation");
		bombActor.setPosition(x, y);
		addActor(bombActor);
	}

	void on_buf_shield(BufList buf_list) {
		// Duration comes from getPersistentTime(3, glv). The effect uses the same scale and anchor
		// as the revive shield.
		Buf.Shield shield = new Buf.Shield(Const.getPersistentTime(3, glv));
		buf_list.addBuf(shield);
		ScalableAnchorActor effect = shield.getEffect();
		effect.setScale(1.32f, 0.8f);
		effect.setAnchor(0.4f, 0.16f);
	}

	void onRevive(int type) {
		// Type 0 pauses while revive is offered. Type 1 restores both health pools, keeps the
		// player at 1, adds a shield, resets the skeleton, resumes and records event 6. Other
		// types do nothing.
		switch (type) {
			case 0:
				paused = true;
				break;
			case 1:
				ComponentActor player = playerBehavior.getActor();
				Revive.reviveHealth(playerBehavior.health);
				Revive.reviveHealth(baseHealth);
				playerBehavior.health.setHP_unsafe(1);
				// 加一个屏蔽
				ScalableAnchorActor shield_effect = Revive.addShield(player).getEffect();
				shield_effect.setScale(1.32f, 0.8f);
				shield_effect.setAnchor(0.4f, 0.16f);
				// reset skeleton
				Revive.resetSkeleton(player);
				state = State.Running;
				paused = false;
				S.play(32);
				starEvaluateData.updateValue(6, null);
				break;
		}
	}

	Actor playBomb(float x, float y) {
		Actor bomb = EffectUtils.play("Edirenbaozha", "animation");
		bomb.setPosition(x, y);
		addActor(bomb);
		return bomb;
	}

	/**
	 * The explosion animation plays at (400, 100). The actual damage in on_buf_bomb happens only
	 * when the hook registered on that animation fires.
	 */
	void start_buf_bomb() {
		SpineData s = PlatformDC.get().csv().getSpineData("BufBomb");
		ComponentActor a1 = EffectUtils.play("BufBomb", "animation");
		a1.setPosition(400, 100);
		a1.setScale(0.85f);
		addActor(a1);
		SkeletonComponent sk = (SkeletonComponent) a1.getComponent(Subsystem.RENDER);
		sk.getAnimationState().getHook().register(new MyUevent(s.s("animation"), 0.5f, null) {
			@Override
			public boolean invoke(int eventType, Object detail) {
				PlaygroundAir.this.on_buf_bomb();
				return true;
			}
		});
	}

	void on_buf_bomb() {
		int bombPower = Const.getBombPower(glv);

		// Enemy bullets fade out over 0.15 s before they are destroyed. The list is cleared at
		// once, so collisions stop seeing them immediately.
		Array<ComponentActor> es1 = getEnemyBullets();
		for (int i = es1.size - 1; i >= 0; i--) {
			final ComponentActor a = es1.get(i);
			playBomb(a.getX(), a.getY());
			a.addAction(Actions.sequence(
					Actions.alpha(0, 0.15f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							a.destroy();
							a.remove();
						}
					})));
		}
		es1.clear();

		int bombed = 0;
		Array<ComponentActor> enemies = getEnemies();
		for (int i = enemies.size - 1; i >= 0; i--) {
			ComponentActor a = enemies.get(i);
			float x = a.getX();
			// Only enemies within 0..800 take bomb damage; those off either edge are skipped.
			if (x < 0) {
				continue;
			}
			if (x > (800)) {
				continue;
			}
			EnemyBehavior eb = a.getComponentByType(EnemyBehavior.class);
			if (eb == null) {
				enemies.removeIndex(i);
				a.destroy();
				a.remove();
				continue;
			}

			playBomb(x, a.getY());
			on_enemy_hurt(eb, i, bombPower);
			if (!eb.health.isAlive()) {
				bombed += 1;
			}
		}
		// The kill count from this bomb is reported with code 8.
		starEvaluateData.updateValue(8, bombed);
	}

	/**
	 * Freezes each living enemy that has an "hp" part by setting its time scale to 0. Overlays
	 * follow 0.1 s later.
	 */
	void on_buf_ice(BufList buf_list) {
		Buf.Ice ice = new Buf.Ice(Const.getPersistentTime(1, glv));
		buf_list.addBuf(ice);
		Array<ComponentActor> enemies = getEnemies();
		for (int i = enemies.size - 1; i >= 0; i--) {
			ComponentActor e = enemies.get(i);
			Health health = (Health) e.getPartComponentByTag("hp");
			if (health == null || !health.isAlive()) {
				continue;
			}
			e.setTimeScale(0);
		}
		BufList.start_buf_ice();
		addAction(Actions.delay(0.1f, new Action() {
			@Override
			public boolean act(float delta) {
				PlaygroundAir.this.show_buf_ice_();
				return true;
			}
		}));

	}

	void show_buf_ice_() {
		Array<ComponentActor> enemies = getEnemies();
		StickScreen screen = StickScreen.tryGet();
		if (screen == null) {
			return;
		}
		// Every enemy still listed gets an ice overlay registered with the screen, which
		// clearIceEffect removes.
		for (int i = enemies.size - 1; i >= 0; i--) {
			ComponentActor componentActor = enemies.get(i);
			Actor ice = BufList.start_buf_ice(componentActor);
			screen.addIceEffect(ice);
		}
	}

	/**
	 * Restores each enemy's clock and clears the overlays; receiveMessage then re-enables
	 * spawning.
	 */
	void on_buf_ice_end() {// 敌方时钟恢复
		Array<ComponentActor> enemies = getEnemies();
		for (int i = enemies.size - 1; i >= 0; i--) {
			ComponentActor e = enemies.get(i);
			BufList.end_buf_ice(e);
		}
		BufList.end_buf_ice();
		StickScreen screen = StickScreen.tryGet();
		if (screen != null) {
			screen.clearIceEffect();
		}
	}

	private void invoke_buf(MessageChannels.Message m) {
		ComponentActor player = getPlayer();
		// The player's BufList is created on first use and shared by all later power-ups.
		BufList merged_bufList = player.getComponentByType(BufList.class);
		if (merged_bufList == null) {
			merged_bufList = new BufList();
			player.addComponent(merged_bufList);
		}
		int type = m.i;
		switch (type) {
			case 0:// bomb
				start_buf_bomb();
				break;
			case 1:// ice;
				on_buf_ice(merged_bufList);
				pauseAddE = true;
				break;
			case 3:// shield;
				on_buf_shield(merged_bufList);
				break;
			// Unknown types return before event 5 is recorded.
			default:
				return;
		}
		starEvaluateData.updateValue(5, m.i);
	}

	/**
	 * Fills the given bundle, or a fresh one for null. Endless levels report the kill count as a
	 * string under eScore; other levels report base HP clamped at 0, its maximum and an icon name.
	 */
	Bundle info(Bundle m1) {
		Bundle b;
		if (m1 == null) {
			b = PlatformDC.get().getBundle();
		} else {
			b = m1;
		}
		int glv = this.glv;
		if (Levels.isEndlessLv(glv)) {
			String s = es.getKilled() + "";
			b.put("eScore", s);
		} else {
			Health health = this.baseHealth;
			int hp = health.getHp();
			hp = Math.max(0, hp);
			b.put("current", hp);
			b.put("max", health.getMax());
			b.put("icon", "iFlag");
		}
		return b;
	}

	void pause_message(MessageChannels.Message m) {
		Object o = m.object;
		// Only a null or Bundle payload is handled. The filled bundle is written back into the
		// message so the sender can read it.
		if (o == null || o instanceof Bundle) {
			Bundle b = (Bundle) o;
			b = info(b);
			m.object = b;
		}
	}

	int fallX[] = new int[]{40, 120, 200, 280, 360};

	@Override
	public boolean receiveMessage(int ch, MessageChannels.Message m) {
		switch (ch) {
			case 8:
				paused = true;
				break;
			case 9: {
				paused = false;
			}
			break;
			case 51: {
				int type = m.i;
				onRevive(type);
			}
			break;
			case 5: {
				invoke_buf(m);
			}
			break;
			case 132: {
				on_buf_ice_end();
				pauseAddE = false;
			}
			break;

			case 10: {
				if (playerBehavior.health.isAlive()) {
					on_press_fire();
				}
			}
			break;
			case 11: {
				if (playerBehavior.health.isAlive()) {
					on_release_fire();
				}
			}
			break;
			case 100: {
				update_height(m.f);
			}
			break;
			case 150: {
				pause_message(m);
			}
			break;
			default:
				return false;
		}
		return true;
	}

	void on_press_fire() {
		playerBehavior.press_fire();
		pathLine.on_press();
	}

	void on_release_fire() {
		playerBehavior.release_fire(pathLine);
		pathLine.on_release();
	}

	void update_height(float alpha) {
		playerBehavior.setDestY(heightAlphaToY(alpha));
	}

	/**
	 * Maps 'A' to 'D' onto 2 to 5, so 'C' gives 4; any other character gives 1.
	 */
	private static int charTonumber(char c) {
		if (c >= 'A' && c <= 'D') {
			return c - 'A' + 2;
		} else {
			return 1;
		}
	}

	/**
	 * Linear mapping: 0 gives 175, 0.5 gives 285 and 1 gives 395.
	 */
	public static float heightAlphaToY(float p) {
		return p * 220 + 175;
	}
}
