/*
 * Contributes no members; the type is ReflectIntArrayTest_TestStateDecode_jmhType_B3 under another
 * name.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

public class ReflectIntArrayTest_TestStateDecode_jmhType extends ReflectIntArrayTest_TestStateDecode_jmhType_B3 {
}
