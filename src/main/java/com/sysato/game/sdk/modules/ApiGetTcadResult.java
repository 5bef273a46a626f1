package com.sysato.game.sdk.modules;

/**
 * The ad statistics id the server keeps for the game's app key.
 */
public class ApiGetTcadResult {
	public String status;
	public Data data;

	public static class Data {
		public String tcadId;
	}
}
