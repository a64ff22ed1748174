/*
 * Receives audio focus changes. onFocusLost says whether playback may duck.
 */
package com.mivorio.dev260045.app403249;

public interface AudioFocusCallback {
    public void onFocusGained();
    public void onFocusLost(boolean canDuck);
}
