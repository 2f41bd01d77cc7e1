/*
 * Stand-in for ExoPlayerCacheManager of GSYVideoPlayer's ExoPlayer module (gsyVideoPlayer-exo2),
 * which no registry here serves. Written from the app's calls only: SecretDetailActivity passes
 * its class to CacheFactory.setCacheManager, so an empty marker class is enough.
 */
package tv.danmaku.ijk.media.exo2;

/**
 * Marks ExoPlayer's cache as the chosen cache manager.
 */
public class ExoPlayerCacheManager {
}
