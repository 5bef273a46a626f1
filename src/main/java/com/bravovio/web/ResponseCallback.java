package com.bravovio.web;

import android.os.Bundle;

/**
 * Receives a server answer on the main thread: what the caller asked for, the response headers,
 * and the parsed result (null when the server could not be reached or answered nonsense).
 */
public interface ResponseCallback {
	String onResponse(int what, Bundle headers, Object result);
}
