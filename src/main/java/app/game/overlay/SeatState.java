/*
 * Holds one mutable seat byte, which starts at -1.
 */
package app.game.overlay;

public final class SeatState {
	
     //座位
     public byte seat =-1; 
}
