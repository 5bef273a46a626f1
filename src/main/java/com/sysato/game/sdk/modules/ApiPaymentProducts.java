/*
 * QueryFragment reads this and copies each ProductItem into a PayItem.
 */
package com.sysato.game.sdk.modules;

/**
 * The items the game sells.
 */
public class ApiPaymentProducts {
	public ProductItem[] products;

	public static class ProductItem {
		public int id;
		public String name;
		public String amount;
		public String currencyCode;
		public String price;
	}
}
