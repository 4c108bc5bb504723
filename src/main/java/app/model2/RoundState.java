package app.model2;

import app.config2.ConfigValue;

import java.util.ArrayList;
import java.util.List;

public final class RoundState {
  public ConfigValue[] seats;
  /**
   * Raw list, so the element type is not checked when discards are added.
   */
  public List discards = new ArrayList();
}
