package com.sysato.game.sdk.modules;

/**
 * An order's status: "1" paid, "-1" failed, "0" pending.
 */
public class ApiCheckDataReset {
	public String status;

	/** True when the server gave the order a status. */
	public boolean isSuccess() {
		return status != null;
	}
}
