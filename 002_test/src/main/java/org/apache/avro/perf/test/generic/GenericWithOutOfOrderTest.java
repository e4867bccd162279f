/*
 * One empty public static nested type with only its implicit constructor.
 */
package org.apache.avro.perf.test.generic;

public class GenericWithOutOfOrderTest {
	public static class TestStateDecode {
	}
}
