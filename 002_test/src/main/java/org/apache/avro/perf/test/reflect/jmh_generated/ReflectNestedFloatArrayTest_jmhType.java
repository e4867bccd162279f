/*
 * Adds no fields or methods; everything is inherited from ReflectNestedFloatArrayTest_jmhType_B3.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

public class ReflectNestedFloatArrayTest_jmhType extends ReflectNestedFloatArrayTest_jmhType_B3 {
}
