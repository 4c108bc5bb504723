/*
 * Plain mutable holder of four public fields: seat, kind, tileCount and score.
 */
package app.model2;

public final class PlayerState {
  public byte seat = 0;
  public byte kind = 0;
  public byte tileCount = 0;
  public short score = 0;
}
