/*
 * Concrete leaf of the B3 chain, built through an empty public constructor.
 */
package org.apache.avro.perf.test.basic.jmh_generated;

public class FloatTest_jmhType extends FloatTest_jmhType_B3 {

  public FloatTest_jmhType()  {
  }
}
