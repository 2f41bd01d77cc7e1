/*
 * Stand-in for Exo2PlayerManager of GSYVideoPlayer's ExoPlayer module (gsyVideoPlayer-exo2),
 * which no registry here serves. Written from the app's calls only: SecretDetailActivity passes
 * its class to PlayerFactory.setPlayManager, so an empty marker class is enough.
 */
package tv.danmaku.ijk.media.exo2;

/**
 * Marks the ExoPlayer kernel as the chosen play manager.
 */
public class Exo2PlayerManager {
}
