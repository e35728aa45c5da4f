package ogt;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: receives the simulator's OutGauge datagrams on PORT and draws them as a dashboard.
 */
public class OutGaugeDump extends MIDlet {
	// the simulator's OutGauge port must be set to this
	public static final int PORT = 30000;
	Object packetLock = new Object();
	ParsedData pData = new ParsedData();
	private UDPReciever reciever;
	private Displayer displayer;

	protected void startApp() {
		// a phone calls startApp again after pauseApp
		if (displayer == null) {
			reciever = new UDPReciever(this, PORT);
			displayer = new Displayer(this);
			new Thread(reciever).start();
			new Thread(displayer).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		displayer.stopDrawing();
		reciever.closeConnection();
	}
}
