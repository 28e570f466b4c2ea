/*
 * Tests the app's lookup of unpacked resource values and the stream that XORs bytes with a
 * repeating key. Files written after launch into new/res, or into country or size folders under
 * res, take precedence over the unpacked res/values. Names found nowhere give an empty string or
 * 0.
 */
package org.vallanix.pwgrh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class ResourcesTest extends AppCase {
	/**
	 * Builds a resources file holding one element of the given type, name and value.
	 */
	static String values(String type, String name, String value) {
		return "<resources><" + type + " name=\"" + name + "\">" + value + "</" + type + "></resources>";
	}

	@Test
	public void newResAndCountryAndSizeFoldersComeFirst() throws Exception {
		MainActivity activity = launch();
		write("new/res/values/strings.xml", "<resources><string name=\"steps\">new steps</string>"
				+ "<string-array name=\"tools\"><item>pen</item></string-array></resources>");
		write("res/values-US/strings.xml", values("string", "back_text", "US back"));
		write("res/values-normal/dimens.xml", values("dimen", "icosize_main", "99dp"));
		write("new/res/values/colors.xml", values("color", "liTitle", "#0000FF"));
		// Created after the files are written, so the lookup sees them.
		ResourceReader resources = new ResourceReader(activity);
		assertEquals("new steps", resources.getString("steps"));
		assertEquals("US back", resources.getString("back_text"));
		assertEquals("Pick a colour", resources.getString("pick_color"));
		// "99dp" gives 99 here.
		assertEquals(99, resources.getDimens("icosize_main"));
		assertEquals(20, resources.getDimens("icosize_lock"));
		assertArrayEquals(new String[] { "pen" }, resources.getStringArray("tools"));
		assertEquals("Medium", resources.getStringArray("diflevels")[2]);
		// "#0000FF" is read as opaque ARGB 0xFF0000FF.
		assertEquals(0xFF0000FF, resources.getColor("liTitle"));
		assertEquals(0xFF616161, resources.getColor("liDescr"));
		assertEquals("", resources.getString("missing"));
		assertEquals(0, resources.getDimens("missing"));
		assertEquals(0, resources.getColor("missing"));
	}

	@Test
	public void xorKeyWrapsAround() throws Exception {
		MainActivity activity = launch();
		// Key bytes 1, 2, 3 repeat: 0x10^1=0x11, 0x20^2=0x22, 0x30^3=0x33, then the key wraps,
		// giving 0x40^1=0x41 and 0x50^2=0x52.
		InputStream in = activity.new XORInputStream(new ByteArrayInputStream(new byte[] { 0x10, 0x20, 0x30, 0x40, 0x50 }), (byte) 1, (byte) 2, (byte) 3);
		byte[] read = new byte[6];
		// Only 5 bytes are read into the 6-byte array, so its last byte stays 0, and the next read
		// returns -1 at the end of the stream.
		assertEquals(5, in.read(read));
		assertArrayEquals(new byte[] { 0x11, 0x22, 0x33, 0x41, 0x52, 0 }, read);
		assertEquals(-1, in.read());
	}
}
