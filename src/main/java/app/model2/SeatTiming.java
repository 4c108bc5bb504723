/*
 * Plain mutable holder of a seat index, four default delays, four stop characters and a stop
 * count.
 */
package app.model2;

public final class SeatTiming {
  public byte seatIndex;
  public short[] delays = {900, 300, 500, 700};
  public char[] stops = {'o', 'l', 's', 'r'};
  public byte stopCount;
}
