/*
 * Holds the latest dashboard values and fills them from one raw packet. parsePacket reads the car
 * code, gear, speed, rpm, fuel and a light bitfield at fixed offsets. Four-byte fields are read
 * low byte first into floats or ints. The redline is picked from the car code, and the light flags
 * come from the bitfield's binary text.
 */
package ogt;

public class ParsedData {
	public byte gear = 1;
	public float speed = 0;
	public int rpm = 0;
	public float fuel = 1.0f;
	public String dashLights = "0";
	public boolean shiftL = false;
	public boolean pitspeedL = false;
	public boolean oilL = false;
	public boolean batteryL = false;
	public int redline = 0;
	private char[] carCode = new char[3];

	public ParsedData() {
	}

	/**
	 * inData needs at least 48 bytes. carCode must be filled before setRedline, and dashLights set
	 * before parseDashLights.
	 */
	public void parsePacket(byte[] inData){
		carCode[0] = (char)inData[4];
		carCode[1] = (char)inData[5];
		carCode[2] = (char)inData[6];
		setRedline();
		gear = inData[10];
		speed = segmentToFloat(inData, 12)*3.6f;
		rpm = (int)(segmentToFloat(inData, 16));
		fuel = segmentToFloat(inData, 28);
		dashLights = Integer.toBinaryString(segmentToInt(inData, 44));
		parseDashLights();
	}
	
	/**
	 * For example, bytes 00 00 80 3F give 0x3F800000, which is 1.0f.
	 */
	private float segmentToFloat(byte[] inData, int beg){
		int bits = 0;
		for (int shiftBy = 0; shiftBy < 4; shiftBy++){
			bits |= (inData[beg++] & 0xff) << (shiftBy*8);
		}
		return Float.intBitsToFloat(bits);
	}
	
	private int segmentToInt(byte[] inData, int beg){
		int bits = 0;
		for (int shiftBy = 0; shiftBy < 4; shiftBy++){
			bits |= (inData[beg++] & 0xff) << (shiftBy*8);
		}
		return bits;
	}
	
	/**
	 * toBinaryString drops leading zeros, so the last character is bit 0, and len-4, len-9 and
	 * len-10 are bits 3, 8 and 9. The catch clears each flag whose bit lies past the string's
	 * start. For example, with len 6 the shift and pit speed flags are set, then oil and battery
	 * are cleared.
	 */
	private void parseDashLights(){
		int len = dashLights.length();
		
		try{
			if(dashLights.charAt(len - 1) == '1'){
				shiftL = true;
			} else {
				shiftL = false;
			}
			if(dashLights.charAt(len - 4) == '1'){
				pitspeedL = true;
			} else {
				pitspeedL = false;
			}
			if(dashLights.charAt(len - 9) == '1'){
				oilL = true;
			} else {
				oilL = false;
			}
			if(dashLights.charAt(len - 10) == '1'){
				batteryL = true;
			} else {
				batteryL = false;
			}
		} catch (StringIndexOutOfBoundsException ex) {
			if (len < 4) {
				pitspeedL = oilL = batteryL = false;
			} else if (len < 9) {
				oilL = batteryL = false;
			}
			if (len < 10){
				batteryL = false;
			}
		}
	}
	
	/**
	 * An unmatched code keeps the previous redline, which starts at 0.
	 */
	private void setRedline(){
		if (carCode[0] == 'B'){
			redline = 20000;
		} else if (carCode[0] == 'F') {
			if (carCode[1] == 'B'){
				redline = 9000;
			} else if (carCode[1] == 'O' && carCode[2] != '8') {
				redline = 7500;
			} else if (carCode[1] == 'X') {
				if (carCode[2] == 'O'){
					redline = 7500;
				} else {
					redline = 7500;
				}
			} else if (carCode[1] == 'Z') {
				if (carCode[2] == 'R'){
					redline = 8500;
				} else {
					redline = 8000;
				}
			} else if (carCode[1] == 'O') {
				redline = 9500;
			}
		} else if (carCode[0] == 'L') {
			redline = 9000;
		} else if (carCode[0] == 'M') {
			redline = 13000;
		} else if (carCode[0] == 'R') {
			if (carCode[1] == 'A') {
				redline = 7000;
			} else {
				redline = 7500;
			}
		} else if (carCode[0] == 'U') {
			if (carCode[2] == 'R'){
				redline = 9000;
			} else {
				redline = 7000;
			}
		} else if (carCode[0] == 'X') {
			if (carCode[1] == 'F') {
				redline = 8000;
			} else if (carCode[1] == 'R') {
				if (carCode[2] == 'G') {
					redline = 7000;
				} else {
					redline = 7500;
				}
			}
		}
	}

}
