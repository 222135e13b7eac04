package com.meltevio.core.infra.svc.api.services;

import com.meltevio.core.sdk.utils.SipDirUtil;

import java.util.Map;

/**
 * Values of the system kept by cache name and key. The cache "metsDnxXsdVerison" holds, under the
 * same key, the version of the DNX schema the SIPs are written in.
 */
public class CacheServices {

	private static final CacheServices instance = new CacheServices();

	/**
	 * Map.of gives immutable maps and rejects null values, so SipDirUtil.DNX_VERSION must not be
	 * null when this class loads.
	 */
	private final Map<String, Map<String, Object>> caches = Map.of("metsDnxXsdVerison", Map.of("metsDnxXsdVerison", SipDirUtil.DNX_VERSION));

	public static CacheServices getInstance() {
		return instance;
	}

	/**
	 * The value under key in the cache, or null.
	 */
	public Object getCacheValue(String cacheName, String key) {
		Map<String, Object> cache = caches.get(cacheName);
		return cache == null ? null : cache.get(key);
	}
}
