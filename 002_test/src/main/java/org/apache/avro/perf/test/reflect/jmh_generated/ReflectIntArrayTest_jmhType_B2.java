/*
 * Adds six volatile int flags to each instance, set-up and tear-down for trial, iteration and
 * invocation. Beside each flag is a static AtomicIntegerFieldUpdater that performs atomic
 * operations on that flag in a given instance. Every flag begins at 0.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectIntArrayTest_jmhType_B2 extends ReflectIntArrayTest_jmhType_B1 {
   
   /**
    * With compareAndSet(obj, 0, 1) on a flag at 0, one caller gets true and the flag becomes 1.
    * Later callers get false until the flag returns to 0.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * Looked up by name when the class initializes; the name string must match the field declared
    * above exactly.
    */
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_jmhType_B2.class, "setupTrialMutex");
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_jmhType_B2.class, "tearTrialMutex");
   
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_jmhType_B2.class, "setupIterationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_jmhType_B2.class, "tearIterationMutex");
   
   /**
    * Its own pair, independent of the trial and iteration flags.
    */
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_jmhType_B2.class, "setupInvocationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_jmhType_B2.class, "tearInvocationMutex");
}
