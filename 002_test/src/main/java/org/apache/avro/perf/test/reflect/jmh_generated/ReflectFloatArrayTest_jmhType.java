/*
 * An empty class; every member comes from ReflectFloatArrayTest_jmhType_B3.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

public class ReflectFloatArrayTest_jmhType extends ReflectFloatArrayTest_jmhType_B3 {
}
