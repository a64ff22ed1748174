/*
 * Contract for something that can be started and asked whether it is running.
 */
package com.mivorio.dev260045.app403249;

public interface Playable {
    boolean isRunning();
    void start();
}
