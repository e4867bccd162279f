package org.apache.avro.perf.test.basic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ExtendedEnumTest_TestStateEncode_jmhType_B2 extends ExtendedEnumTest_TestStateEncode_jmhType_B1 {

  /**
   * Trial-level setup and teardown flags. They start at 0 and are volatile because the atomic
   * updaters below need that.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  /**
   * One static updater serves every instance. A call such as compareAndSet(state, 0, 1) acts only
   * on that state object's field and returns false if the field is no longer 0.
   */
  public final static AtomicIntegerFieldUpdater<ExtendedEnumTest_TestStateEncode_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ExtendedEnumTest_TestStateEncode_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<ExtendedEnumTest_TestStateEncode_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ExtendedEnumTest_TestStateEncode_jmhType_B2.class, "tearTrialMutex");


  /**
   * Iteration-level flags, separate from the trial pair, so changing one level leaves the others
   * as they were.
   */
  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<ExtendedEnumTest_TestStateEncode_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ExtendedEnumTest_TestStateEncode_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<ExtendedEnumTest_TestStateEncode_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ExtendedEnumTest_TestStateEncode_jmhType_B2.class, "tearIterationMutex");

  /**
   * Invocation-level flags, in the same pattern as the two pairs above.
   */
  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  /**
   * newUpdater resolves the field name reflectively when the class loads. A typo or a type other
   * than volatile int makes loading fail.
   */
  public final static AtomicIntegerFieldUpdater<ExtendedEnumTest_TestStateEncode_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ExtendedEnumTest_TestStateEncode_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<ExtendedEnumTest_TestStateEncode_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ExtendedEnumTest_TestStateEncode_jmhType_B2.class, "tearInvocationMutex");
}
