package com.sysato.game.sdk;

/**
 * Plain data holder for a purchasable item; price and amount are kept as strings, not numbers.
 */
public class PayItem {
	public int item_id;				// 要购买的商品id
	public String name;				// 商品的名称
	public String price;			// 商品的价格 
	public String currencyCode;		// 商品的价格的币种
	public String amount;			// 供支付使用的金额

	
}
