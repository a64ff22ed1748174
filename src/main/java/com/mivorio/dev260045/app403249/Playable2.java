package com.mivorio.dev260045.app403249;

/**
 * A playable media.
 */
public interface Playable2 extends Media {

}
