package ogt;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

/**
 * Receives datagrams on the port and parses each 92-byte one into root.pData under packetLock.
 * Other lengths keep the previous values.
 */
public class UDPReciever implements Runnable {
	private DatagramConnection con;
	private Datagram dgram;
	private boolean isOpened = false;
	private String port;
	private OutGaugeDump root;

	public UDPReciever(OutGaugeDump inRoot, int inPort) {
		root = inRoot;
		port = Integer.toString(inPort);
	}

	public void closeConnection() {
		isOpened = false;
		// Closing takes packetLock, so it waits for a packet being parsed; a blocked receive ends with the close.
		synchronized (root.packetLock) {
			try {
				// con stays null when the port could not be opened
				if (con != null) con.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean getIsOpened() {
		return isOpened;
	}

	public void run() {
		openConnection();
		while (isOpened) {
			try {
				con.receive(dgram);
			} catch (IOException e) {
				e.printStackTrace();
			}
			synchronized (root.packetLock) {
				// outgauge packets are 92 bytes
				if (dgram.getLength() == 92) {
					root.pData.parsePacket(dgram.getData());
				}
			}
		}
	}

	private void openConnection() {
		try {
			con = (DatagramConnection) Connector
					.open("datagram://:" + port);
			dgram = con.newDatagram(con.getMaximumLength());
			isOpened = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
