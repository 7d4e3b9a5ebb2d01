/*
 * Mutable pair of a name and the TempRoom list under it; setRooms stores the given list without
 * copying it.
 */
package com.garnolor.app.beam;

import java.util.ArrayList;

public class FoundRoom {

	private String name;
	private ArrayList<TempRoom> rooms;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<TempRoom> getRooms() {
		return rooms;
	}

	public void setRooms(ArrayList<TempRoom> rooms) {
		this.rooms = rooms;
	}
}
