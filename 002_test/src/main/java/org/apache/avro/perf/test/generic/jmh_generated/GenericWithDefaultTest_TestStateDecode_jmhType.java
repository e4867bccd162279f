/*
 * An empty subclass that adds nothing to GenericWithDefaultTest_TestStateDecode_jmhType_B3.
 */
package org.apache.avro.perf.test.generic.jmh_generated;

public class GenericWithDefaultTest_TestStateDecode_jmhType extends GenericWithDefaultTest_TestStateDecode_jmhType_B3 {
}
