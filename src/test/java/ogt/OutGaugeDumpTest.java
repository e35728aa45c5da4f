package ogt;

import static org.junit.Assert.*;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.Supplier;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/** The MIDlet as MicroEmulator runs it, driven by datagrams on its port; the tests run by number, and the last one stops it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OutGaugeDumpTest {
	static final int CYAN = 0x00c0c0, YELLOW = 0xc0c000, BLACK = 0;
	static OutGaugeDump midlet;
	static Displayer canvas;
	static DatagramSocket socket;
	// a stop that never returns fails instead of hanging
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@BeforeClass
	public static void start() throws Exception {
		Headless.main(new String[] {"--appclassloader", "system", "ogt.OutGaugeDump"});
		midlet = (OutGaugeDump) MIDletBridge.getCurrentMIDlet();
		// the canvas's thread makes the MIDlet's Display: asking for it earlier would make a second one
		show(null, "true", () -> "" + (MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() != null
				&& Display.getDisplay(midlet).getCurrent() instanceof Displayer));
		canvas = (Displayer) Display.getDisplay(midlet).getCurrent();
		socket = new DatagramSocket();
	}

	/** An OutGauge packet: car code at 4, gear at 10, speed, rpm and fuel floats at 12, 16, 28, lights at 44. */
	static byte[] packet(String car, int gear, float speed, float rpm, float fuel, int lights, int length) {
		ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		b.put(4, (byte) car.charAt(0)).put(5, (byte) car.charAt(1)).put(6, (byte) car.charAt(2));
		b.put(10, (byte) gear).putFloat(12, speed).putFloat(16, rpm).putFloat(28, fuel).putInt(44, lights);
		return b.array();
	}

	static void send(byte[] data) throws Exception {
		socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), OutGaugeDump.PORT));
	}

	/** Sends the packet (if any) again and again, each frame waiting for one, until the screen shows what is wanted. */
	static void show(byte[] data, String wanted, Supplier<String> screen) throws Exception {
		for (int i = 0; i < 300 && !wanted.equals(screen.get()); i++) {
			if (data != null) send(data);
			Thread.sleep(30);
		}
		assertEquals(wanted, screen.get());
	}

	/** A pixel of the canvas, which the default device draws 22 pixels down its display. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y + 22, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** The gear digit as seven segments (top, upper left, upper right, middle, lower left, lower right, bottom), 1 where it has colour on. */
	static String segments(int on) {
		int x = canvas.gearXOff, y = canvas.gearYOff, w = canvas.gearW, h = canvas.gearH, t = canvas.gearThickness / 2;
		int[][] points = {{x + w / 2, y + t}, {x + t, y + h / 4}, {x + w - 1 - t, y + h / 4}, {x + w / 2, y + h / 2 + t},
				{x + t, y + 3 * h / 4}, {x + w - 1 - t, y + 3 * h / 4}, {x + w / 2, y + h - 1 - t}};
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < points.length; i++) {
			s.append(pixel(points[i][0], points[i][1]) == on ? '1' : '0');
		}
		return s.toString();
	}

	/** The ten rev boxes, each G, Y or R by its fill, or . when dark, and | where its left outline is white. */
	static String revs() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < 10; i++) {
			int x = canvas.gearXOff + i * (canvas.revW + canvas.spcW), y = canvas.gearYOff + canvas.gearH + canvas.gearRevsYOff;
			int fill = pixel(x + canvas.revW / 2, y + canvas.revH / 2);
			s.append(pixel(x, y + canvas.revH / 2) == 0xffffff ? "|" : "?");
			s.append(fill == 0x008000 ? 'G' : fill == 0x808000 ? 'Y' : fill == 0x800000 ? 'R' : fill == BLACK ? '.' : '?');
		}
		return s.toString();
	}

	/** Which warning lines show: F for LOW FUEL (orange), O for OIL PRESS, C for CHARGE (red), each in its own row. */
	static String warnings() {
		int y = canvas.warnLightYOff;
		int[][] rows = {{y, 10 + 2 * y, 0xff6400}, {10 + 2 * y, 10 + 6 * y, 0xff0000}, {10 + 6 * y, 30 + 6 * y, 0xff0000}};
		StringBuffer s = new StringBuffer();
		for (int r = 0; r < rows.length; r++) {
			boolean lit = false;
			for (int py = rows[r][0]; py < rows[r][1]; py++) {
				for (int px = canvas.warnLightXOff; px < canvas.getWidth(); px++) {
					lit |= pixel(px, py) == rows[r][2];
				}
			}
			s.append(lit ? "FOC".charAt(r) : '-');
		}
		return s.toString();
	}

	@Test
	public void test1StartShowsTheCanvasAndListensOnThePort() throws Exception {
		assertNotNull("the canvas is not current", canvas);
		try {
			new DatagramSocket(OutGaugeDump.PORT).close();
			fail("nothing listens on the port");
		} catch (BindException expected) {
		}
		// a phone calls startApp again after pauseApp: that starts no second canvas or receiver
		midlet.pauseApp();
		midlet.startApp();
		Thread.sleep(300);
		assertSame(canvas, Display.getDisplay(midlet).getCurrent());
		// a second receiver finds the port taken: it does not count as opened, ends, and closes quietly
		UDPReciever taken = new UDPReciever(midlet, OutGaugeDump.PORT);
		Thread receive = new Thread(taken);
		receive.start();
		receive.join(5000);
		assertFalse(receive.isAlive() || taken.getIsOpened());
		taken.closeConnection();
	}

	@Test
	public void test2DecodesEach92BytePacketAndNoOther() throws Exception {
		byte[] data = packet("FZR", 4, 10f, 6123f, 0.5f, 0x309, 92);
		show(data, "6123", () -> "" + midlet.pData.rpm);
		ParsedData p = midlet.pData;
		assertEquals(8500, p.redline);
		assertEquals(4, p.gear);
		assertEquals(36f, p.speed, 0.01f);
		assertEquals(6123, p.rpm);
		assertEquals(0.5f, p.fuel, 0f);
		assertTrue(p.shiftL && p.pitspeedL && p.oilL && p.batteryL);
		send(packet("MRT", 2, 20f, 9000f, 0.1f, 0, 96));
		send(packet("MRT", 2, 20f, 9000f, 0.1f, 0, 91));
		Thread.sleep(300);
		assertEquals(6123, p.rpm);
		assertEquals(8500, p.redline);
	}

	@Test
	public void test3DrawsTheGearInCyanOrBlackOnYellowWithTheShiftLight() throws Exception {
		String[] digits = {"0001100", "0001110", "0010010", "1011101", "1011011", "0111010", "1101011", "1101111"};
		for (int gear = 0; gear < digits.length; gear++) {
			show(packet("XFG", gear, 0f, 0f, 1f, 0, 92), digits[gear], () -> segments(CYAN));
		}
		show(packet("XFG", 4, 0f, 0f, 1f, 1, 92), "1011011", () -> segments(BLACK));
		assertEquals(YELLOW, pixel(canvas.gearXOff + canvas.gearW / 2, canvas.gearYOff + canvas.gearH / 4));
	}

	@Test
	public void test4LightsRevBoxesFromHalfTheRedline() throws Exception {
		// XFG's redline is 8000: boxes light above 4000, 4400 ... 7600
		show(packet("XFG", 3, 0f, 7500f, 1f, 0, 92), "|G|G|G|G|G|Y|Y|Y|R|.", () -> revs());
		show(packet("XFG", 3, 0f, 4000f, 1f, 0, 92), "|.|.|.|.|.|.|.|.|.|.", () -> revs());
	}

	@Test
	public void test5ShowsLowFuelBelowSevenPercentOilPressureAndCharge() throws Exception {
		show(packet("XFG", 3, 0f, 0f, 0.069f, 0x300, 92), "FOC", () -> warnings());
		show(packet("XFG", 3, 0f, 0f, 0.07f, 0x100, 92), "-O-", () -> warnings());
	}

	@Test
	public void test6DestroyEndsDrawingAndClosesTheConnection() throws Exception {
		show(packet("XFG", 2, 0f, 0f, 1f, 0, 92), "0010010", () -> segments(CYAN));
		// no packet comes while stopping
		Thread stop = new Thread(() -> midlet.destroyApp(true));
		stop.start();
		stop.join(5000);
		assertFalse("destroyApp waits for a packet", stop.isAlive());
		new DatagramSocket(OutGaugeDump.PORT).close();
		Thread.sleep(200);
		midlet.pData.gear = 3;
		Thread.sleep(300);
		assertEquals("0010010", segments(CYAN));
	}
}
