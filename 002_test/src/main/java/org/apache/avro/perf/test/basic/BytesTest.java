/*
 * Only an empty public static nested type, with its implicit no-argument constructor.
 */
package org.apache.avro.perf.test.basic;

public class BytesTest {
	public static class TestStateEncode {
	}
}
