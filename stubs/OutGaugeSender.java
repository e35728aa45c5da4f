/*
 * Stand-in for the racing simulator's OutGauge output, which can't run here. It builds 92-byte
 * OutGauge packets (little-endian) from the values on its command line and sends them over UDP,
 * ten a second for three seconds. Runs without a build:
 *   java stubs/OutGaugeSender.java CAR GEAR SPEED RPM FUEL LIGHTS [PORT [HOST]]
 * CAR the car code (FZR); GEAR the gear byte (0 R, 1 N, 2 first ...); SPEED in m/s; RPM; FUEL from
 * 0 to 1; LIGHTS the lights shown as bits (shift 0, pit speed 3, oil 8, battery 9), e.g. 0x301.
 * PORT defaults to the MIDlet's 30000, HOST to this machine.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OutGaugeSender {
	public static void main(String[] args) throws Exception {
		ByteBuffer packet = ByteBuffer.allocate(92).order(ByteOrder.LITTLE_ENDIAN);
		byte[] car = args[0].getBytes("US-ASCII");
		for (int i = 0; i < car.length && i < 4; i++) {
			packet.put(4 + i, car[i]);
		}
		packet.put(10, (byte) Integer.parseInt(args[1]));
		packet.putFloat(12, Float.parseFloat(args[2]));
		packet.putFloat(16, Float.parseFloat(args[3]));
		packet.putFloat(28, Float.parseFloat(args[4]));
		packet.putInt(44, Integer.decode(args[5]));
		int port = args.length > 6 ? Integer.parseInt(args[6]) : 30000;
		InetAddress host = args.length > 7 ? InetAddress.getByName(args[7]) : InetAddress.getLoopbackAddress();
		DatagramSocket socket = new DatagramSocket();
		for (int i = 0; i < 30; i++) {
			socket.send(new DatagramPacket(packet.array(), 92, host, port));
			Thread.sleep(100);
		}
		socket.close();
	}
}
