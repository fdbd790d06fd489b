/*
 * Chooses the player's attack animation key and returns it after mapping it through the player's
 * spine data. With no weapon attachment it returns a random attack key. Otherwise it finds the
 * nearest thrown weapon and the nearest non-floating enemy within 400 units on the side the
 * skeleton faces, then picks "attackW" or "throw" from their distances. attackCount is shared
 * state: once addAttackCount has raised it to attackThreshold, only "throw" is returned for armed
 * cases until init or clear resets it.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;

public class WeaponState {
	/**
	 * Attacks counted since the last init or clear; the knife branch is open only while this is
	 * below attackThreshold.
	 */
	int attackCount = 0;
	final int attackThreshold = 1;

	public WeaponState init() {
		this.attackCount = 0;
		return this;
	}

	public void clear() {
		this.attackCount = 0;
	}

	/**
	 * 攻击方式选择
	 */
	String decide_attack_action(PlaygroundKongfu pg,
	                            SkeletonComponent player_skel) {
		// The raw key from decide_attack_action_ is passed through s() on the spine data before it
		// reaches the caller.
		String action = decide_attack_action_(pg, player_skel);
		return pg.playerBehavior.getSpineData().s(action);
	}

	/**
	 * 攻击方式选择
	 */
	String decide_attack_action_(PlaygroundKongfu pg,
	                             SkeletonComponent player_skel) {
		PlayerBehavior player = pg.playerBehavior;
		player.getSpineData();
		// 没有武器?
		Slot weapon = player.try_get_weapon_slot();
		// An empty weapon slot takes the random key and skips the distance scan entirely.
		if (weapon == null || weapon.getAttachment() == null)
			return player.randomAttackKey();

		Skeleton skeleton = player_skel.getSkeleton();
		ComponentActor player_actor = player_skel.getActor();
		boolean left = skeleton.getFlipX();

		Array<ComponentActor> throw_weapons = pg.enemy_throw_weapons;
		Array<EnemyBehavior> enemies = pg.enemies;

		final float x = player_actor.getX();
		// Search window of 400 units either side, e.g. x = 1000 gives lv = 600 and rv = 1400.
		final float lv = x - 400;
		final float rv = x + 400;

		ComponentActor nearest_throw_weapon = null;
		EnemyBehavior nearest_enemy = null;

		// flipX true means the player faces left, so only x values strictly below the player and
		// no lower than lv count.
		if (left) {
			// left:... -x-...-x...player...
			for (int i = throw_weapons.size; i-- > 0; ) {
				ComponentActor throw_weapon = throw_weapons.get(i);
				float wx = throw_weapon.getX();
				if (wx >= x) continue;
				if (wx < lv) continue;
				// The largest x wins here because it is the closest one on the left side.
				if (nearest_throw_weapon == null || wx > nearest_throw_weapon.getX())
					nearest_throw_weapon = throw_weapon;
			}

			// Walks backwards so removeIndex below does not shift entries that are still to be
			// visited.
			for (int i = enemies.size; i-- > 0; ) {
				EnemyBehavior enemy = enemies.get(i);
				ComponentActor enemy_actor = enemy.getActor();
				// Enemies with no actor are removed from the shared pg.enemies list as a side
				// effect of this scan.
				if (enemy_actor == null) {
					enemies.removeIndex(i);
					continue;
				}
				float ex = enemy_actor.getX();
				if (enemy.isFloater()) continue;
				if (ex >= x) continue;
				if (ex < lv) continue;
				if (nearest_enemy == null || ex > nearest_enemy.getActor().getX())
					nearest_enemy = enemy;
			}
		} else {
			// right:...player...x-...x...x-...
			for (int i = throw_weapons.size; i-- > 0; ) {
				ComponentActor throw_weapon = throw_weapons.get(i);
				float wx = throw_weapon.getX();
				if (wx <= x) continue;
				if (wx > rv) continue;
				// On the right side the smallest x is the closest.
				if (nearest_throw_weapon == null || wx < nearest_throw_weapon.getX())
					nearest_throw_weapon = throw_weapon;
			}

			for (int i = enemies.size; i-- > 0; ) {
				EnemyBehavior enemy = enemies.get(i);
				ComponentActor enemy_actor = enemy.getActor();
				if (enemy_actor == null) {
					enemies.removeIndex(i);
					continue;
				}
				float ex = enemy_actor.getX();
				if (enemy.isFloater()) continue;
				if (ex <= x) continue;
				if (ex > rv) continue;
				if (nearest_enemy == null || ex < nearest_enemy.getActor().getX())
					nearest_enemy = enemy;
			}
		}

		final String KEY_ATTACK_KNIFE = "attackW";
		final String KEY_ATTACK_BOW = "throw";

		final float CLOSE_DIST = 160;
		// With no enemy in range, a thrown weapon in range gives "throw"; an empty window gives
		// "attackW".
		if (nearest_enemy == null) {
			if (nearest_throw_weapon == null)
				return KEY_ATTACK_KNIFE;
			else
				return KEY_ATTACK_BOW;
		}

		float ex = nearest_enemy.getActor().getX();
		// The knife is considered only while attackCount < 1 and no thrown weapon is at least as
		// close as the enemy; a tie goes to "throw".
		if ((attackCount < attackThreshold) && (nearest_throw_weapon == null || !(Math.abs(nearest_throw_weapon.getX() - x) <= Math.abs(ex - x)))) {
			// 首先考虑刀法
			float ed = Math.abs(ex - x);
			// Example: x = 1000, enemy at 1120 gives ed = 120 ≤ 160 and "attackW"; an enemy at
			// 1200 gives "throw".
			if (ed <= CLOSE_DIST) {
				return KEY_ATTACK_KNIFE;
			} else {
				return KEY_ATTACK_BOW;
			}
		} else {
			return KEY_ATTACK_BOW;
		}
	}

	void addAttackCount() {
		++attackCount;
	}
}
