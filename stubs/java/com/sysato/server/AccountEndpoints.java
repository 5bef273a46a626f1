/*
 * Part of the game server stand-in (GameServer): account authorization. A game offers an account
 * that another game on the phone holds by sending that account's tokens; the first one still valid
 * gives a fresh login for its user, and none valid answers errorCode -1001.
 */
package com.sysato.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class AccountEndpoints {
	static final int ACCOUNT_INVALID = -1001;

	AccountEndpoints(final GameServer server) {
		server.endpoint("user/authorize", new GameServer.Endpoint() {
			public Object handle(Map<String, String> p, byte[] body) {
				String tokens = p.get("tokens");
				for (String token : tokens == null ? new String[0] : tokens.split(",")) {
					GameServer.User user = server.userByToken(token);
					if (user != null) {
						JSONObject data = new JSONObject();
						data.put("id", user.id);
						data.put("nickname", user.nickname);
						data.put("imageUrl", user.iconUrl);
						data.put("token", server.issueToken(user));
						return GameServer.success(data);
					}
				}
				JSONObject answer = GameServer.error("the account is no longer valid");
				answer.put("errorCode", ACCOUNT_INVALID);
				return answer;
			}
		});
	}
}
