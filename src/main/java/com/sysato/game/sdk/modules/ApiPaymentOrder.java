package com.sysato.game.sdk.modules;

/**
 * The server's answer to an order: its id, what it buys, the page that takes the payment and the
 * address that page returns to when it is done.
 */
public class ApiPaymentOrder {
	public String status;
	public String message;
	public Data data;

	public static class Data {
		public String orderId;
		public String description;
		public String payUrl;
		public String returnUrl;
	}
}
