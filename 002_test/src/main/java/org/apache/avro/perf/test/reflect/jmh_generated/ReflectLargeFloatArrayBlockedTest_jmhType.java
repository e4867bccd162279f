/*
 * Empty class; its members all come from ReflectLargeFloatArrayBlockedTest_jmhType_B3.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

public class ReflectLargeFloatArrayBlockedTest_jmhType extends ReflectLargeFloatArrayBlockedTest_jmhType_B3 {
}
