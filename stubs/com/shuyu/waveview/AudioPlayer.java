// Stand-in for the waveview library's AudioPlayer (com.shuyu.waveview, not served): the app only
// declares a field of this type.
package com.shuyu.waveview;

/**
 * Has no members, unlike the library's AudioPlayer, which plays audio.
 */
public class AudioPlayer {
}
