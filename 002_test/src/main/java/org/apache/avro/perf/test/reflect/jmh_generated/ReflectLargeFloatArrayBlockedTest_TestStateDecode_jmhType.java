/*
 * Declares nothing; its members are all inherited from
 * ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B3.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

public class ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType extends ReflectLargeFloatArrayBlockedTest_TestStateDecode_jmhType_B3 {
}
