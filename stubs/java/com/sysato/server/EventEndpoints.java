/*
 * Part of the game server stand-in (see GameServer): the event reports the SDK posts
 * (EventReporter), kept per user, and the list of a user's events, so a test or a try can see them.
 */
package com.sysato.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

class EventEndpoints {
	private final Map<String, JSONArray> eventsByUser = new HashMap<String, JSONArray>();

	EventEndpoints(final GameServer server) {
		server.endpoint("event/report", new GameServer.Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				GameServer.User user = server.userByToken(p.get("token"));
				if (user == null || GameServer.isEmpty(p.get("event"))) {
					return GameServer.error(user == null ? "invalid token" : "no event");
				}
				if (!eventsByUser.containsKey(user.id)) {
					eventsByUser.put(user.id, new JSONArray());
				}
				JSONObject item = new JSONObject();
				item.put("event", p.get("event"));
				item.put("time", System.currentTimeMillis());
				item.put("duration", p.get("duration"));
				eventsByUser.get(user.id).add(item);
				return GameServer.success(null);
			}
		});
		server.endpoint("event/list", new GameServer.Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				GameServer.User user = server.userByToken(p.get("token"));
				if (user == null) {
					return GameServer.error("invalid token");
				}
				JSONArray events = eventsByUser.get(user.id);
				return GameServer.success(events == null ? new JSONArray() : events);
			}
		});
	}
}
