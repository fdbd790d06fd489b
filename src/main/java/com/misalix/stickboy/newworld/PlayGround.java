/*
 * Scene group that owns the play field: it adds actors to the stage and also keeps the player, the
 * enemies, and the player and enemy bullets in separate lists for other code to query. Bullets are
 * sorted by the type in their BulletBox, and a bullet's DynamicComponent, if it has one, is
 * registered with the shared DynamicSystem while the bullet is listed. The add and remove methods
 * keep lists, stage and system in step; the FromContainer and double-underscore methods touch only
 * the lists.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.DynamicSystem;

public class PlayGround extends Group {
	ComponentActor player;
	final Array<ComponentActor> enemies = new Array<ComponentActor>();
	final Array<ComponentActor> bulletsE = new Array<ComponentActor>();
	final Array<ComponentActor> bulletsP = new Array<ComponentActor>();
	final DynamicSystem ds = new DynamicSystem();

    protected final Rectangle box1 = new Rectangle();
    protected final Rectangle box2 = new Rectangle();
	final OrthographicCamera camera;

	public PlayGround(OrthographicCamera camera) {
		this.camera = camera;
	}

	public OrthographicCamera getCamera() {
		return camera;
	}

	public ComponentActor getPlayer() {
		return player;
	}

	public void setPlayer(ComponentActor player) {
		this.player = player;
		addActor(player);
	}

	public DynamicSystem getDynamicSystem() {
		return ds;
	}

	public void addEnemy(ComponentActor enemy) {
		enemies.add(enemy);
		addActor(enemy);
	}

	public void removeEnemy(ComponentActor enemy) {
		enemies.removeValue(enemy, true);
		enemy.remove();
	}

	public void addBullet(ComponentActor bullet) {
		// Type 1 goes to the player list and 2 to the enemy list; anything else throws before the
		// bullet is listed, registered or added to the stage.
		int type = bullet.getComponentByType(BulletBox.class).getType();
		// 1: fired by the player, 2: fired by enemies
		switch (type) {
		case 1:
			bulletsP.add(bullet);
			break;
		case 2:
			bulletsE.add(bullet);
			break;
		default:
			throw new RuntimeException("bullet type not set");
		}
		DynamicComponent dc = bullet.getComponentByType(DynamicComponent.class);
		if (dc != null)
			ds.addComponent(dc);
		addActor(bullet);
	}

	void removeBullet(ComponentActor bullet) {
		int type = bullet.getComponentByType(BulletBox.class).getType();
		boolean r;
		switch (type) {
		case 1:
			r = bulletsP.removeValue(bullet, true);
			break;
		case 2:
			r = bulletsE.removeValue(bullet, true);
			break;
		default:
			return;
		}
		// The DynamicComponent is unregistered only if the bullet really was in its list, so a
		// repeated call leaves the system alone; an unknown type returns early and leaves the
		// actor on the stage.
		if (r) {
			DynamicComponent dc = bullet.getComponentByType(DynamicComponent.class);
			if (dc != null)
				ds.removeComponent(dc);
		}
		bullet.remove();
	}

	/**
	 * Drops the bullet from its list only; the actor stays on the stage and its DynamicComponent
	 * stays registered.
	 */
	public void removeBulletFromContainer(ComponentActor bullet) {
		BulletBox box = bullet.getComponentByType(BulletBox.class);
		switch (box.getType()) {
		case 1:
			bulletsP.removeValue(bullet, true);
			break;
		case 2:
			bulletsE.removeValue(bullet, true);
			break;
		default:
			throw new RuntimeException("unknown bullet type =" + box.getType());
		}
	}

	public void removeEnemyFromContainer(ComponentActor enemy) {
		enemies.removeValue(enemy, true);
	}

	protected Array<ComponentActor> getEnemyBullets() {
		return bulletsE;
	}

	protected Array<ComponentActor> getPlayerBullets() {
		return bulletsP;
	}

	protected Array<ComponentActor> getEnemies() {
		return enemies;
	}

	protected void setPlayer__(ComponentActor player) {
		this.player = player;
	}

	/**
	 * Lists the enemy without adding it to the stage, skipping it if the same instance is already
	 * listed.
	 */
	protected void addEnemy__(ComponentActor enemy) {
		if(!enemies.contains(enemy, true))
			enemies.add(enemy);
	}
}
