/*
 * Part of the game server stand-in (see GameServer): the products the game sells and their orders.
 * An order is made for a logged-in user's token, with the game's app key and game user id; it gets
 * a pay page on this server and a return address that page links back to. This stand-in takes no
 * payment: a new order is pending ("0") and stays so until a test's own call to
 * GameServer.setOrderStatus marks it paid ("1") or failed ("-1").
 */
package com.sysato.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

class PaymentEndpoints {
	static class Order {
		String id;
		String userId;
		String appKey;
		String gameUserId;
		JSONObject product;
	}

	private final GameServer server;
	private final JSONArray products = new JSONArray();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private int nextOrderId = 1;

	PaymentEndpoints(GameServer gameServer) {
		server = gameServer;
		addProduct(1, "60 Gems", "0.99", "USD");
		addProduct(2, "330 Gems", "4.99", "USD");
		addProduct(3, "Monthly Pass", "9.99", "USD");

		server.endpoint("payment/products", new GameServer.Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				JSONObject answer = GameServer.success(null);
				answer.put("products", products);
				return answer;
			}
		});
		server.endpoint("payment/order", new GameServer.Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				GameServer.User user = server.userByToken(p.get("token"));
				if (user == null) {
					return GameServer.error("invalid token");
				}
				JSONObject product = productById(p.get("item_id"));
				if (product == null) {
					return GameServer.error("no such item");
				}
				Order order = new Order();
				order.id = "order" + nextOrderId++;
				order.userId = user.id;
				order.appKey = p.get("app_key");
				order.gameUserId = p.get("game_user_id");
				order.product = product;
				orders.put(order.id, order);
				server.setOrderStatus(order.id, "0");
				JSONObject data = new JSONObject();
				data.put("orderId", order.id);
				data.put("description", product.getString("name"));
				data.put("payUrl", server.baseUrl() + "payment/page?order_id=" + order.id);
				data.put("returnUrl", returnUrl(order));
				return GameServer.success(data);
			}
		});
		server.endpoint("payment/page", new GameServer.Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				Order order = orders.get(p.get("order_id"));
				if (order == null) {
					return null;
				}
				return "<html><body><h3>" + order.product.getString("name") + ": "
						+ order.product.getString("price") + " " + order.product.getString("currencyCode")
						+ "</h3><p>Order " + order.id + " for user " + order.userId + " (game user "
						+ order.gameUserId + ", app " + order.appKey + ").</p>"
						+ "<p>This stand-in takes no payment; the order stays pending.</p>"
						+ "<p><a href=\"" + returnUrl(order) + "\">Back to the game</a></p></body></html>";
			}
		});
		server.endpoint("payment/return", new GameServer.Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				return "<html><body><p>Returning to the game...</p></body></html>";
			}
		});
	}

	private void addProduct(int id, String name, String price, String currencyCode) {
		JSONObject product = new JSONObject();
		product.put("id", id);
		product.put("name", name);
		product.put("price", price);
		product.put("currencyCode", currencyCode);
		product.put("amount", price);
		products.add(product);
	}

	private JSONObject productById(String id) {
		for (int i = 0; i < products.size(); i++) {
			if (String.valueOf(products.getJSONObject(i).getIntValue("id")).equals(id)) {
				return products.getJSONObject(i);
			}
		}
		return null;
	}

	private String returnUrl(Order order) {
		return server.baseUrl() + "payment/return?order_id=" + order.id;
	}
}
