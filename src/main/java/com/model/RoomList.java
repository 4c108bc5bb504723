package com.model;

import java.util.ArrayList;
import java.util.List;

import com.game.TextRun;

/**
 * The rooms of one game type, as the server listed them.
 */
public class RoomList {
	public List<TextRun> rooms = new ArrayList<TextRun>();
	public int count;
}
