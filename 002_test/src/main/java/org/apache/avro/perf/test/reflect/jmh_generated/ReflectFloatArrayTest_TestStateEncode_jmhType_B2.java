/*
 * Holds six volatile int flags on each instance, paired as set-up and tear-down for trial,
 * iteration and invocation. Each flag has a static AtomicIntegerFieldUpdater, which gives atomic
 * get, set and compareAndSet on that field without a separate AtomicInteger object per instance.
 * Because the updaters are typed to this class, they accept instances of it and of its subclasses.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Only adds fields to ReflectFloatArrayTest_TestStateEncode_jmhType_B1; it declares no methods.
 */
public class ReflectFloatArrayTest_TestStateEncode_jmhType_B2 extends ReflectFloatArrayTest_TestStateEncode_jmhType_B1 {
   
   /**
    * Must stay volatile, because AtomicIntegerFieldUpdater.newUpdater rejects a non-volatile field
    * when the class is initialized.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * One static updater serves every instance. A call such as
    * setupTrialMutexUpdater.compareAndSet(obj, 0, 1) changes obj's own field only.
    */
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_TestStateEncode_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_TestStateEncode_jmhType_B2.class, "setupTrialMutex");
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_TestStateEncode_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_TestStateEncode_jmhType_B2.class, "tearTrialMutex");
   
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_TestStateEncode_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_TestStateEncode_jmhType_B2.class, "setupIterationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_TestStateEncode_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_TestStateEncode_jmhType_B2.class, "tearIterationMutex");
   
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_TestStateEncode_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_TestStateEncode_jmhType_B2.class, "setupInvocationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_TestStateEncode_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_TestStateEncode_jmhType_B2.class, "tearInvocationMutex");
}
