/*
 * Tests behavior tree nodes by ticking each with dt 0.1 and comparing the sequence of return
 * codes, and checks how cancel reaches children and restarts them. Leaf answers a fixed code and
 * counts its ticks and cancels, which the tests read to see how often a parent ticked or canceled
 * it.
 */
package net.misalix.behavior.tree.core;

import static net.misalix.behavior.tree.core.ReturnCode.Failure;
import static net.misalix.behavior.tree.core.ReturnCode.Running;
import static net.misalix.behavior.tree.core.ReturnCode.Success;
import static org.junit.Assert.assertEquals;

import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.Selector;
import net.misalix.behavior.tree.core.composites.Sequence0;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.BehaviorWrapper;
import net.misalix.behavior.tree.core.decorators.Inverter;
import net.misalix.behavior.tree.core.decorators.RandomTimer;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

import org.junit.Test;

public class BehaviorTreeTest {

  /** answers a fixed code and counts its ticks and cancels */
  static class Leaf implements BehaviorComponent, Cancelable {
    ReturnCode code;
    int ticks, cancels;

    Leaf(ReturnCode code) {
      this.code = code;
    }

    @Override
    public ReturnCode behave(float dt) {
      ticks++;
      return code;
    }

    @Override
    public void cancel() {
      cancels++;
    }
  }

  static void expect(BehaviorComponent node, ReturnCode... codes) {
    for (int i = 0; i < codes.length; i++) {
      // The message names the tick index, so a failure shows which tick differed.
      assertEquals("tick " + i, codes[i], node.behave(0.1f));
    }
  }

  @Test
  public void compositesReturnCodes() {
    // With both children failing, the selector answers Running twice and then Failure, and the
    // fourth tick shows it starting over.
    expect(new Selector(new Leaf(Failure), new Leaf(Failure)), Running, Running, Failure, Running);
    // The second child succeeds on tick 2, and the pattern then repeats.
    expect(new Selector(new Leaf(Failure), new Leaf(Success)), Running, Success, Running, Success);
    // Once both succeed the sequence keeps answering Success on further ticks, unlike the
    // selector.
    expect(new Sequence0(new Leaf(Success), new Leaf(Success)), Running, Running, Success, Success);
    // A failing second child makes the sequence answer Failure, and it keeps answering Failure.
    expect(new Sequence0(new Leaf(Success), new Leaf(Failure)), Running, Failure, Failure);
    expect(new SequenceRepeat(new Leaf(Success), new NoopCount(2)), Running, Running, Running, Success, Running);
    expect(new MonitorSelector(new Leaf(Failure), new Leaf(Running)), Running);
    expect(new Inverter(new Leaf(Success)), Failure);
    // Repeat over a failing child answers Running, then Failure, then starts again.
    expect(new Repeat(new Leaf(Failure), 2), Running, Failure, Running);
  }

  @Test
  public void cancelReachesEveryCancelableChildAndRestarts() {
    Leaf a = new Leaf(Success);
    Leaf b = new Leaf(Running);
    Sequence0 seq = new Sequence0(a, b);
    // On these two ticks a ran once and b is now running.
    expect(seq, Running, Running);
    assertEquals(1, a.ticks);
    seq.cancel();
    assertEquals(1, a.cancels);
    assertEquals(1, b.cancels);
    // starts over from the first child
    seq.behave(0.1f);
    assertEquals(2, a.ticks);

    NoopCount count = new NoopCount(2);
    MonitorSelector monitor = new MonitorSelector(new Leaf(Failure), new Repeat(count, 1));
    expect(monitor, Running);
    monitor.cancel();
    // After cancel the monitor answers Running and then Success.
    expect(monitor, Running, Success);
  }

  @Test
  public void timerSucceedsWhenTimeRunsOutAndCancelsTheChild() {
    Leaf child = new Leaf(Running);
    Timer timer = new Timer(child, 0.25f);
    // With a 0.25 s limit and 0.1 s ticks, the third tick reaches 0.3 s and answers Success. Over
    // four ticks the child ran three times and was canceled once.
    expect(timer, Running, Running, Success, Running);
    assertEquals(1, child.cancels);
    assertEquals(3, child.ticks);

    // a child that ends in time gives its own code and restarts the clock
    Leaf quick = new Leaf(Failure);
    Timer t2 = new Timer(quick, 0.25f);
    // A child that fails at once never reaches the limit, so it is never canceled.
    expect(t2, Failure, Failure, Failure, Failure);
    assertEquals(0, quick.cancels);

    Leaf child2 = new Leaf(Running);
    // Equal bounds make the random limit exactly 0.25 s.
    RandomTimer random = new RandomTimer(child2, 0.25f, 0.25f);
    expect(random, Running, Running, Success);
    assertEquals(1, child2.cancels);

    // cancel restarts the clock
    Timer t3 = new Timer(new Leaf(Running), 0.25f);
    expect(t3, Running, Running);
    t3.cancel();
    // After cancel, two ticks run again before Success, so the clock started from zero.
    expect(t3, Running, Running, Success);
  }

  @Test
  public void behaviorWrapperRunsItsComponentOrAnswersItsCode() {
    // With a component the wrapper answers the component's code; with null it answers its own
    // fixed code.
    expect(new BehaviorWrapper(new Leaf(Failure), Success), Failure);
    expect(new BehaviorWrapper(null, Success), Success);
  }
}
