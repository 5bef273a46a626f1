/*
 * Part of the game server stand-in (GameServer): the ad sites config of each tcad id, which says
 * which vendors each ad type may use (with keys, weights and timeouts) and the seconds between two
 * shows, and the ad reports the SDK posts. A test sets a config with setSites; someone trying the
 * stand-in by hand posts it to "ad/sites/set" (see the README).
 */
package com.sysato.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdEndpoints {
	private static final Map<GameServer, AdEndpoints> ALL = new WeakHashMap<GameServer, AdEndpoints>();

	private final GameServer server;
	private final Map<String, JSONObject> sites = new HashMap<String, JSONObject>();
	private final List<JSONObject> reports = new ArrayList<JSONObject>();

	/** The ad endpoints of that server. */
	public static synchronized AdEndpoints of(GameServer server) {
		return ALL.get(server);
	}

	AdEndpoints(GameServer server) {
		this.server = server;
		synchronized (AdEndpoints.class) {
			ALL.put(server, this);
		}
		server.endpoint("ad/sites", new GameServer.Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				if (GameServer.isEmpty(p.get("tcad_id"))) {
					return GameServer.error("no tcad id");
				}
				// A tcad id nobody configured has no vendors: no ads.
				JSONObject config = sites.get(p.get("tcad_id"));
				JSONObject answer = config == null ? new JSONObject() : new JSONObject(config);
				answer.put("status", "success");
				return answer;
			}
		});
		server.endpoint("ad/sites/set", new GameServer.Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				if (GameServer.isEmpty(p.get("tcad_id")) || GameServer.isEmpty(p.get("config"))) {
					return GameServer.error("tcad_id and config are required");
				}
				sites.put(p.get("tcad_id"), JSON.parseObject(p.get("config")));
				return GameServer.success(null);
			}
		});
		server.endpoint("ad/report", new GameServer.Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				if (GameServer.isEmpty(p.get("tcad_id")) || GameServer.isEmpty(p.get("event"))) {
					return GameServer.error("tcad_id and event are required");
				}
				reports.add(new JSONObject(new HashMap<String, Object>(p)));
				return GameServer.success(null);
			}
		});
	}

	/** Sets the ad sites config (JSON: vendors per ad type, intervals) the tcad id is answered. */
	public void setSites(String tcadId, String config) {
		synchronized (server) {
			sites.put(tcadId, JSON.parseObject(config));
		}
	}

	/** The reports received so far, oldest first: tcad_id, event, vendor, type, position, key, ok. */
	public List<JSONObject> reports() {
		synchronized (server) {
			return new ArrayList<JSONObject>(reports);
		}
	}
}
