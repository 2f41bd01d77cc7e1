/*
 * Stand-in for PlayerFactory of GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry here
 * serves. Written from the app's calls only: PlayerFactory.setPlayManager(Class).
 */
package com.shuyu.gsyvideoplayer.player;

/**
 * Holds the play manager (player kernel) the app chose. The stand-in player always plays through
 * the framework's VideoView, so the choice is only kept.
 */
public class PlayerFactory {

    private static Class<?> playManager;

    public static void setPlayManager(Class<?> playManager) {
        PlayerFactory.playManager = playManager;
    }
}
