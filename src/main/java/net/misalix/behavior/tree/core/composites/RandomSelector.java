/*
 * Picks one child at random and ticks only that child on each call until it returns something
 * other than Running. The choice is then cleared, so the next call picks again. The index array
 * holds a permutation of child positions, which shuffle reorders in place.
 */
package net.misalix.behavior.tree.core.composites;

import com.badlogic.gdx.math.MathUtils;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

public class RandomSelector extends Composite {
  int[] index;
  int last;

  public RandomSelector(BehaviorComponent... components) {
    super(components);
    index = new int[components.length];
    for (int i = 0, len = index.length; i < len; i++) {
      index[i] = i;
    }
    last = -1;
  }

  /**
   * Fisher & Yates shuffle
   */
  protected void shuffle() {
    // i counts down from the array length; each pass swaps slot i-1 with a random slot j in [0,
    // i-1].
    int i = index.length;
    int j, k;
    while (i > 0) {
      j = (int) (Math.random() * i);
      i--;
      if (i != j) {
        k = index[i];
        index[i] = index[j];
        index[j] = k;
      }
    }
  }

  @Override
  public ReturnCode behave(float dt) {
    if (last < 0) {
      // no child in progress, pick a random one
      if (MathUtils.randomBoolean()) {// 50% chance to shuffle
        shuffle();
      }
      // Picks a uniform random slot of the permutation; with 3 children, a random value of 0.7
      // gives slot 2.
      last = index[(int) (Math.random() * index.length)];
    }
    ReturnCode r = components()[last].behave(dt);
    // last stays set only while the child is Running, so a running child is resumed rather than
    // replaced.
    if (r != ReturnCode.Running) {
      // if success or fails, reset the step pointer
      last = -1;
    }
    return r;
  }

  @Override
  public void cancel() {
    super.cancel();
    // Clearing last makes the next call choose a fresh child.
    last = -1;
  }
}
