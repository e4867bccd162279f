/*
 * A body-less class; all members are inherited from ReflectIntArrayTest_jmhType_B3.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

public class ReflectIntArrayTest_jmhType extends ReflectIntArrayTest_jmhType_B3 {
}
