/*
 * Exercises the typed getters of RuntimeProperties on values put straight into its backing
 * Properties: comma lists, numbered key series, booleans and numbers, including what each getter
 * returns when a key is missing or its value unparseable.
 */
package com.ca.siteminder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.Test;

public class RuntimePropertiesTest
{
	/**
	 * Takes alternating keys and values; an odd count would index past the end of the array.
	 */
	static RuntimeProperties props(String... keyValues)
	{
		RuntimeProperties props = new RuntimeProperties();
		Properties properties = props.getProperties();
		for (int i = 0; i < keyValues.length; i += 2)
		{
			properties.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return props;
	}

	@Test
	public void lists()
	{
		RuntimeProperties props = props("Items", " Login, ,Foo.Max ", "Empty", "",
				"Subst", "a", "Subst_1", "b", "Subst_2", "", "Subst_3", "c", "Subst_5", "e");

		// List items are trimmed, and blank items such as the lone space are dropped.
		assertEquals(Arrays.asList("Login", "Foo.Max"), props.getPropertyAsStringList("Items", null));
		assertEquals(Collections.emptyList(), props.getPropertyAsStringList("Empty", ""));
		assertEquals(Collections.emptyList(), props.getPropertyAsStringList("Missing"));
		// For a missing key the two-argument form returns the passed default, here null, while the
		// one-argument form gives an empty list.
		assertNull(props.getPropertyAsStringList("Missing", null));
		// Numbered keys are read upward until one is absent: the empty Subst_2 is skipped, Subst_3
		// is kept, and the gap at Subst_4 leaves Subst_5 unread.
		assertEquals(Arrays.asList("a", "b", "c"), props.getPropertiesList("Subst"));
		assertEquals(Collections.emptyList(), props.getPropertiesList("Missing"));
	}

	@Test
	public void booleansAndNumbers()
	{
		RuntimeProperties props = props("T", "True", "N", "no", "Odd", "maybe", "Int", " 42 ",
				"Bad", "4x", "Long", "5000000000");

		assertTrue(props.getPropertyAsBoolean("T", false));
		assertFalse(props.getPropertyAsBoolean("N", true));
		// A value that is neither a true word nor a false word leaves the default in place.
		assertTrue(props.getPropertyAsBoolean("Odd", true));
		assertFalse(props.getPropertyAsBoolean("Missing", false));
		assertEquals(42, props.getPropertyAsInt("Int", -1));
		// Spaces around a number are accepted, but 4x falls back to the default rather than
		// throwing; the long getter reads 5000000000, which is beyond int range.
		assertEquals(-1, props.getPropertyAsInt("Bad", -1));
		assertEquals(5000000000L, props.getPropertyAsLong("Long", -1));
		assertEquals(7L, props.getPropertyAsLong("Missing", 7));
	}
}
