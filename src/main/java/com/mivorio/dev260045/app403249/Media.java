package com.mivorio.dev260045.app403249;

/**
 * A piece of media; Playable2 is the playable kind.
 */
public interface Media {
}
