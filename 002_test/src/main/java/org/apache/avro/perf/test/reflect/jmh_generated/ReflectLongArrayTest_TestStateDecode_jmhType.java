/*
 * Declares no members; instances hold only what the parent class defines.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

public class ReflectLongArrayTest_TestStateDecode_jmhType extends ReflectLongArrayTest_TestStateDecode_jmhType_B3 {
}
