/*
 * Stand-in for CacheFactory of GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry here
 * serves. Written from the app's calls only: CacheFactory.setCacheManager(Class).
 */
package com.shuyu.gsyvideoplayer.cache;

/**
 * Holds the cache manager the app chose. The stand-in player streams through the framework's
 * VideoView without a local cache, so the choice is only kept.
 */
public class CacheFactory {

    private static Class<?> cacheManager;

    public static void setCacheManager(Class<?> cacheManager) {
        CacheFactory.cacheManager = cacheManager;
    }
}
