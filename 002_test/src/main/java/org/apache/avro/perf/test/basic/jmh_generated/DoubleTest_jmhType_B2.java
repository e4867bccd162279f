/*
 * Adds six volatile int flags, in setup and teardown pairs for trial, iteration and invocation,
 * and gives each one a static AtomicIntegerFieldUpdater. Code that holds an instance can then
 * change any flag atomically. Each updater is shared by every instance, and each call names the
 * instance whose field it changes.
 */
package org.apache.avro.perf.test.basic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class DoubleTest_jmhType_B2 extends DoubleTest_jmhType_B1 {

  /**
   * Both flags start at 0 by Java default. They must stay volatile ints, or newUpdater rejects
   * them.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  /**
   * newUpdater finds the field by this name string when the class loads, so renaming a field
   * without changing the string makes class initialization fail.
   */
  public final static AtomicIntegerFieldUpdater<DoubleTest_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(DoubleTest_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<DoubleTest_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(DoubleTest_jmhType_B2.class, "tearTrialMutex");


  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<DoubleTest_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(DoubleTest_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<DoubleTest_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(DoubleTest_jmhType_B2.class, "tearIterationMutex");

  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  public final static AtomicIntegerFieldUpdater<DoubleTest_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(DoubleTest_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<DoubleTest_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(DoubleTest_jmhType_B2.class, "tearInvocationMutex");
}
