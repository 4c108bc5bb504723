package app.model2;

import app.config2.ConfigValue;

import java.util.ArrayList;
import java.util.List;

public final class RoundState {
  public ConfigValue[] ranking;
  /**
   * Raw list, so the element type is not checked when prizes are added.
   */
  public List prizes = new ArrayList();
}
