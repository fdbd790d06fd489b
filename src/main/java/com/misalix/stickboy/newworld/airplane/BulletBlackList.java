/*
 * Keeps a per-part set of actors and a kill counter, tagged "bl-list". The set is created only
 * when first needed. reset() empties both so the component can be reused.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.components.PartComponent;

import java.util.HashSet;
import java.util.Set;

public class BulletBlackList extends PartComponent {

	public static final String TAG = "bl-list";

	Set<Actor> blacklist;
	int killed;

	public BulletBlackList() {
		setTag(TAG);
	}

	public Set<Actor> getBlacklist() {
		if (blacklist == null) {
			blacklist = new HashSet<Actor>();
		}
		return blacklist;
	}

	@Override
	public void reset() {
		super.reset();
		// Empties the existing set rather than dropping it, so a set already handed out by
		// getBlacklist stays the live one.
		if (blacklist != null) {
			blacklist.clear();
		}
		killed = 0;
	}

	private Set<Actor> ensureBlacklist() {
		if (blacklist == null) {
			blacklist = new HashSet<Actor>();
		}
		return blacklist;
	}

	/**
	 * 击杀敌人数量+1
	 * @return 杀敌数
	 */
	public int addKill() {
		return ++killed;
	}

	public boolean contains(Actor a) {
		// Answers false while no set exists, so a lookup never allocates one; only add and
		// getBlacklist create it.
		return blacklist != null ? blacklist.contains(a) : false;
	}

	public int killedEnemyNumber() {
		return killed;
	}

	public boolean add(Actor a) {
		return ensureBlacklist().add(a);
	}

}
