/*
 * An empty subclass that adds nothing to GenericWithOutOfOrderTest_TestStateDecode_jmhType_B3.
 */
package org.apache.avro.perf.test.generic.jmh_generated;

public class GenericWithOutOfOrderTest_TestStateDecode_jmhType extends GenericWithOutOfOrderTest_TestStateDecode_jmhType_B3 {
}
