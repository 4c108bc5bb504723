package com.model;

import java.util.ArrayList;
import java.util.List;

import com.game.RoomInfo;

/**
 * The rooms of one game type, as the server listed them.
 */
public class RoomList {
	public List<RoomInfo> rooms = new ArrayList<RoomInfo>();
	public int count;
}
