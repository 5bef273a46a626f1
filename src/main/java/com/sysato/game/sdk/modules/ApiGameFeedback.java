package com.sysato.game.sdk.modules;

import java.io.Serializable;

/**
 * A user's feedback conversation; each message's type is 0 for the user, -1 for the staff.
 */
public class ApiGameFeedback implements Serializable {
	public String status;
	public Data[] data;

	public static class Data implements Serializable {
		public String content;
		public int type;
		public String time;
	}
}
