/*
 * Draws a full-screen dashboard on a GameCanvas from the ParsedData held by the OutGaugeDump root:
 * a bar-built gear glyph, a ten-box rev bar and text warning lights. run must be started on its
 * own thread. It sizes every element once from the canvas dimensions, then redraws about every 20
 * ms until stopDrawing clears canDraw. Each frame is painted while holding root.packetLock and
 * shown with one flushGraphics call.
 */
package ogt;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class Displayer extends GameCanvas implements Runnable{
	OutGaugeDump root;
	Display display = null;
	Form form;
	/**
	 * Polled once per frame; after it turns false, run returns when the current frame ends.
	 */
	boolean canDraw = true;
	final int gearXOff = 6;
	final int gearYOff = 4;
	final int gearRevsYOff = 20;
	int warnLightXOff;
	int warnLightYOff;
	/**
	 * These sizes are set in run from the canvas size and stay zero until it starts.
	 */
	int gearW;
	int gearH;
	int gearThickness;
	int revW;
	int revH;
	int spcW;

	public Displayer(OutGaugeDump inRoot){
		//pass true to suppress key events
		super(true);
		root = inRoot;
	}
	
	public void stopDrawing(){
		canDraw = false;
	}
	
	public void run(){
		display = Display.getDisplay(root);
		display.setCurrent(this);
		Graphics g = getGraphics();
		int w = getWidth();
		int h = getHeight();
		//add gearXOff and gearYOff to account for offset
		gearW = w / 3 - gearXOff;
		gearH = 3 * h / 5 - gearYOff;
		// On a 240x320 screen: gearW 74, gearH 188, thickness 22*240*320/240/294 = 23, revW 15,
		// revH 76, spcW (240-162)/9 = 8.
		gearThickness = (22 * w * h / 240 / 294);
		// Small screens would round the stroke down to 0 or 1 pixels, so it is held at 2 or more.
		if (gearThickness < 2) gearThickness = 2;
		revW = (15 * w / 240);
		revH = (70 * h / 291);
		// Splits the width left after both side margins and ten boxes into nine equal gaps.
		spcW = (w - (2 * gearXOff + 10 * revW))/ 9;
		// w/240 and h/294 are integer divisions, so below 240 wide or 294 tall the scaled part of
		// the offset becomes 0.
		warnLightXOff = gearXOff + gearW + 30 * (w / 240) + 5;
		warnLightYOff = gearYOff + 40 * (h / 294);
		
		int fontSize;
		
		if (w > 160){
			fontSize = Font.SIZE_LARGE;
		} else if (w > 125){
			fontSize = Font.SIZE_MEDIUM;
		} else {
			fontSize = Font.SIZE_SMALL;
		}
		
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,fontSize);
		
		g.setFont(font);
		while (canDraw){
			display.flashBacklight(100);
			try{
				Thread.sleep(20);
			} catch (InterruptedException e){
				e.printStackTrace();
			}
			// The receiver parses each packet under this lock, so each frame reads fields from one
			// packet only.
			synchronized(root.packetLock){
				//Clear screen
				g.setColor(0,0,0);
				// Each frame repaints from black, so a light that has gone off just disappears.
				g.fillRect(0,0,w,h);
				System.out.println(root.pData.dashLights);
				drawGear(gearW, gearH, root.pData.gear, root.pData.shiftL, g);
				drawRevs(revW, revH, spcW, root.pData.rpm, g);
				if (root.pData.fuel < 0.07f){
					drawRefuelLight(warnLightXOff, warnLightYOff, g);
				}
				if (root.pData.oilL){
					drawOilPressLight(warnLightXOff, warnLightYOff, g);
				}
				if (root.pData.batteryL){
					drawChargeLight(warnLightXOff, warnLightYOff, g);
				}
				flushGraphics();
			}
		}
	}
	
	/**
	 * With shift set, a yellow panel is filled first and the glyph bars are drawn black on it.
	 */
	private void drawGear(int w, int h, int gear,boolean shift, Graphics g){
		//draw gear indicator
		if (shift){
			g.setColor(192, 192, 0);
			g.fillRect(gearXOff-3, 0, w+7, h+7);
			g.setColor(0,0,0);
		} else {
			g.setColor(0,192,192);
		}
		
		// Each case draws the glyph for gear minus one: 2 draws a single right bar (a 1), 3 to 7
		// draw 2 to 6, and 0 and 1 draw r- and n-shaped marks. Any other value leaves the box
		// empty.
		switch(gear){
		case 0:
			System.out.println(w + " " + h + " " + gear);
			//Draw middle line
			g.fillRect(gearXOff, gearYOff + h / 2, w, gearThickness);
			//draw leftmost line
			g.fillRect(gearXOff, gearYOff + h / 2, gearThickness, h / 2);
			break;
		case 1:
			//Draw middle line
			g.fillRect(gearXOff, gearYOff + h / 2, w, gearThickness);
			//draw leftmost line
			g.fillRect(gearXOff, gearYOff + h / 2, gearThickness, h / 2);
			//draw rightmost line
			g.fillRect(gearXOff + (w - gearThickness), gearYOff + h / 2, gearThickness, h / 2);
			break;
		case 2:
			g.fillRect((gearXOff + w - gearThickness), gearYOff, gearThickness, h);
			break;
		case 3:
			//Draw top line
			g.fillRect(gearXOff, gearYOff, w, gearThickness);
			//draw rightmost line
			g.fillRect(gearXOff + (w - gearThickness),gearYOff, gearThickness, h / 2);
			//draw middle
			g.fillRect(gearXOff, gearYOff + h / 2, w, gearThickness);
			//draw leftmost line bottom
			g.fillRect(gearXOff, gearYOff + h / 2, gearThickness, h / 2);
			//draw bottom
			g.fillRect(gearXOff, gearYOff + h - gearThickness, w, gearThickness);
			break;
		case 4:
			//Draw top line
			g.fillRect(gearXOff, gearYOff, w, gearThickness);
			//Draw middle line
			g.fillRect(gearXOff, gearYOff + h / 2, w, gearThickness);
			//Draw bottom line
			g.fillRect(gearXOff, gearYOff + h - gearThickness, w, gearThickness);
			//Draw rightmost line
			g.fillRect(gearXOff + (w - gearThickness), gearYOff, gearThickness, h);
			break;
		case 5:
			//Draw leftmost line top
			g.fillRect(gearXOff, gearYOff, gearThickness, h / 2);
			//draw middle
			g.fillRect(gearXOff, gearYOff + h / 2, w, gearThickness);
			//draw rightmost
			g.fillRect(gearXOff + w - gearThickness, gearYOff, gearThickness, h);
			break;
		case 6:
			//Draw top line
			g.fillRect(gearXOff, gearYOff, w, gearThickness);
			//Draw left line
			g.fillRect(gearXOff, gearYOff, gearThickness, h / 2);
			//Draw middle
			g.fillRect(gearXOff, gearYOff + h / 2, w, gearThickness);
			//Draw right line
			g.fillRect(gearXOff + w - gearThickness, gearYOff + h / 2, gearThickness, h / 2);
			//Draw Bottom
			g.fillRect(gearXOff, gearYOff + h - gearThickness, w, gearThickness);
			break;
		case 7:
			g.fillRect(gearXOff, gearYOff, w, gearThickness);
			g.fillRect(gearXOff, gearYOff, gearThickness, h);
			//Draw middle
			g.fillRect(gearXOff, gearYOff + h / 2, w, gearThickness);
			//Draw right line
			g.fillRect(gearXOff + w - gearThickness, gearYOff + h / 2, gearThickness, h / 2);
			//Draw Bottom
			g.fillRect(gearXOff, gearYOff + h - gearThickness, w, gearThickness);
			break;
		}
	}
	
	/**
	 * Box i lights once rpm passes redline/2 + i*redline/20. With redline 8000 there are 400 rpm
	 * per box, so rpm 6100 lights boxes 0 to 5: five green and one yellow. Boxes 5 to 7 are yellow
	 * and 8 to 9 red, and the break caps the bar at ten boxes.
	 */
	private void drawRevs( int w, int h, int spcW, int rpm, Graphics g){
		int rpmPerBox = root.pData.redline / 20;
		if (rpm > (root.pData.redline / 2 - rpmPerBox)){
			for(int i = 0; rpm > (root.pData.redline / 2 + (i * rpmPerBox)); i++){
				if (i < 5){
					g.setColor(0,128,0);
				}else if (i < 8){
					g.setColor(128,128,0);
				}else{
					g.setColor(128,0,0);
				}
				g.fillRect(gearXOff + i * (w + spcW), gearYOff + gearH + gearRevsYOff, w, h);
				if ( i >= 9) break;
			}
		}
		// All ten outlines are drawn every frame, lit or not.
		g.setColor(255,255,255);
		for(int i = 0; i < 10; i++){
			
			g.drawRect(gearXOff + i * (w + spcW), gearYOff + gearH + gearRevsYOff, w, h);
		}
	}
	
	/**
	 * The lights share one x position. Oil press draws at 10+2*yOff and charge at 10+6*yOff; with
	 * yOff 44 that gives rows 44, 98 and 274.
	 */
	private void drawRefuelLight(int xOff, int yOff, Graphics g){
		g.setColor(255,100,0);
		g.drawString("LOW FUEL", xOff, yOff, Graphics.LEFT|Graphics.TOP);
	}
	private void drawOilPressLight(int xOff, int yOff, Graphics g){
		g.setColor(255,0,0);
		g.drawString("OIL PRESS", xOff, 10 + yOff * 2, Graphics.LEFT|Graphics.TOP);
	}
	private void drawChargeLight(int xOff, int yOff, Graphics g){
		g.setColor(255,0,0);
		g.drawString("CHARGE", xOff, 10 + yOff * 6, Graphics.LEFT|Graphics.TOP);
		
	}
	

}
