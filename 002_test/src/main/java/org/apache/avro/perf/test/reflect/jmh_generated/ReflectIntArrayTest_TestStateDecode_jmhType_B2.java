/*
 * Adds six per-instance volatile int flags, set-up and tear-down for trial, iteration and
 * invocation, each with a static AtomicIntegerFieldUpdater built once at class load. The updaters
 * give atomic operations on the flag of whichever instance is passed in. Because the flags start
 * at 0, compareAndSet(obj, 0, 1) succeeds for exactly one caller until something writes 0 back.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Extends ReflectIntArrayTest_TestStateDecode_jmhType_B1 with fields only.
 */
public class ReflectIntArrayTest_TestStateDecode_jmhType_B2 extends ReflectIntArrayTest_TestStateDecode_jmhType_B1 {
   
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * The updater's type parameter is this class, so it accepts this class and its subclasses, and
    * the field name in the string must exist here.
    */
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");
   
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
   
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectIntArrayTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectIntArrayTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
}
