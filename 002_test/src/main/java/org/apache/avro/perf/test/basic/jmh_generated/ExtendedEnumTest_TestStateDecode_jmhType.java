/*
 * Concrete end of the B3 chain, built through an empty public constructor.
 */
package org.apache.avro.perf.test.basic.jmh_generated;

public class ExtendedEnumTest_TestStateDecode_jmhType extends ExtendedEnumTest_TestStateDecode_jmhType_B3 {

  public ExtendedEnumTest_TestStateDecode_jmhType()  {
  }
}
