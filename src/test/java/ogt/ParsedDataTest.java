/*
 * Checks ParsedData decoding without the emulator: each test feeds packets built by
 * OutGaugeDumpTest.packet into one ParsedData and reads back its redline and four light flags, so
 * state left by one parse can carry into the next.
 */
package ogt;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules that decoding rests on. */
public class ParsedDataTest {
	ParsedData data = new ParsedData();

	void parse(String car, int lights) {
		data.parsePacket(OutGaugeDumpTest.packet(car, 1, 0f, 0f, 1f, lights, 92));
	}

	String lights(int bits) {
		parse("XFG", bits);
		return "" + (data.shiftL ? 'S' : '-') + (data.pitspeedL ? 'P' : '-') + (data.oilL ? 'O' : '-') + (data.batteryL ? 'B' : '-');
	}

	@Test
	public void carCodesGiveTheirRedlineAndUnknownCodesKeepTheLastOne() {
		String[] cars = {"BF1", "FBM", "FOX", "FO8", "FXO", "FXR", "FZR", "FZ5", "LX4", "MRT", "RAC", "RB4", "UF1", "UFR",
				"XFG", "XFR", "XRG", "XRT"};
		int[] redlines = {20000, 9000, 7500, 9500, 7500, 7500, 8500, 8000, 9000, 13000, 7000, 7500, 7000, 9000, 8000, 8000,
				7000, 7500};
		for (int i = 0; i < cars.length; i++) {
			parse(cars[i], 0);
			assertEquals(cars[i], redlines[i], data.redline);
		}
		// XRT, parsed last above, set 7500, so an unknown code must leave that value.
		parse("ZZZ", 0);
		assertEquals(7500, data.redline);
	}

	@Test
	public void eachShownLightHasItsBit() {
		assertEquals("S---", lights(1));
		assertEquals("-P--", lights(1 << 3));
		assertEquals("--O-", lights(1 << 8));
		assertEquals("---B", lights(1 << 9));
		// Every bit except 0, 3, 8 and 9 is set, so no other bit may light these four.
		assertEquals("----", lights(~0x309));
		assertEquals("SPOB", lights(0x309));
	}

	@Test
	public void lightStringsShorterThanTenBitsClearTheLightsTheyLack() {
		// All four lights go on first, so each later assert shows the new packet clears the other
		// three.
		lights(0x309);
		assertEquals("S---", lights(1));
		lights(0x309);
		assertEquals("-P--", lights(0x8));
		lights(0x309);
		assertEquals("--O-", lights(0x100));
	}
}
