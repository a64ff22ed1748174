/*
 * Wraps one MediaPlayer and keeps a mirror of its lifecycle in state. Each public operation
 * records itself through updateAction, asks PlayerAction.isAllowedIn whether the current state
 * permits it, and then either calls the player and moves state on, or throws
 * IllegalStateException. The internal prepared, completion and error listeners move state when the
 * player reports back, then pass the event to the matching outer listener field. For path or URL
 * sources beginning with http, https or rtsp, playback time is tracked with the wall clock until
 * the player itself reports a nonzero position.
 */
package com.mivorio.dev260045.app403249;

import android.media.MediaPlayer;

import java.io.IOException;

public final class PlayerController {
    MediaPlayer player;
    /**
     * Written both by the public operations and by the listener classes through setState;
     * isAllowed reads it on every check.
     */
    volatile PlayerState state;

    /**
     * Last action stored by updateAction; recreatePlayer sets it back to NONE.
     */
    volatile PlayerAction action;

    private PlayerCallback callback;

    private PlayerStateListener stateListener;

    DataSourceType sourceType;
    String dataSource;

    MediaPlayer.OnPreparedListener preparedListener;
    /**
     * The internal listeners are created once in the constructor and attached to every new
     * MediaPlayer; they forward to the non-private outer fields beside them.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener;

    MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnCompletionListener internalCompletionListener;

    MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnErrorListener internalErrorListener;

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

    /**
     * True when the data source is an http, https or rtsp URL; getCurrentPosition clears it once
     * the player reports a real position.
     */
    boolean streaming;
    /**
     * Wall-clock time at which the current stretch of playback began, or 0 while no stretch is
     * being timed.
     */
    long playStartMillis;
    /**
     * Playback milliseconds counted before the current stretch, summed on pause and set by seekTo.
     */
    long elapsedMillis;

    PlayerHandle holder;

    /**
     * The new player starts IDLE with no source, and only the three internal listeners are
     * attached.
     */
    PlayerController() {
        sourceType = DataSourceType.NONE;
        dataSource = "";

        internalPreparedListener = new PlayerPreparedListener(this);
        internalCompletionListener = new PlayerCompletionListener(this);
        internalErrorListener = new PlayerErrorListener(this);

        player = new MediaPlayer();
        state = PlayerState.IDLE;
        action = PlayerAction.NONE;

        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
    }

    private boolean isPreparing() {
        return state == PlayerState.PREPARING;
    }

    /**
     * Replaces the player with a fresh IDLE one and clears source and timing; a player still
     * PREPARING is released on a separate thread through PlayerReleaser, any other on the caller's
     * thread.
     */
    public final void recreatePlayer() {
        if (isPreparing()) {
            new Thread(new PlayerReleaser(player)).start();
        } else {
            if (player != null) {
                player.release();
            }
        }

        player = new MediaPlayer();
        setState(PlayerState.IDLE);
        action = PlayerAction.NONE;
        if (callback != null) {
            // PlayerCallback declares no methods, so there is nothing to notify.
        }

        sourceType = DataSourceType.NONE;
        dataSource = "";
        playStartMillis = elapsedMillis = 0;

        // A new MediaPlayer has no listeners, so the internal ones are attached again, and the
        // optional ones only when they were set.
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);

        if (bufferingUpdateListener != null) {
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
        }
        if (infoListener != null) {
            player.setOnInfoListener(infoListener);
        }
        if (seekCompleteListener != null) {
            player.setOnSeekCompleteListener(seekCompleteListener);
        }
        if (videoSizeChangedListener != null) {
            player.setOnVideoSizeChangedListener(videoSizeChangedListener);
        }
    }

    /**
     * Sets the volume.
     *
     * @param leftVol  Volume for the left channel.
     * @param rightVol Volume fir the right channel.
     * @see {@link MediaPlayer#setVolume(float, float)}
     */
    public final void setVolume(float leftVol, float rightVol) {
        updateAction(PlayerAction.SET_VOLUME);
        if (isAllowed(PlayerAction.SET_VOLUME)) {
            player.setVolume(leftVol, rightVol);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Seeks to the specified position.
     *
     * @param position Seek position, in milliseconds.
     * @see {@link MediaPlayer#seekTo(int)}
     */
    public final void seekTo(int position) {
        updateAction(PlayerAction.SEEK_TO);
        if (isAllowed(PlayerAction.SEEK_TO)) {
            player.seekTo(position);

            // While streaming, the estimate restarts at the target: seeking to 30000 while STARTED
            // gives elapsedMillis 30000 and a fresh start time; while PAUSED the start time stays
            // 0.
            if (streaming) {
                elapsedMillis = position;
                playStartMillis = state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    final void updateAction(PlayerAction acton) {
        // Only actions whose isSet() is true replace the stored action; callers run this before
        // isAllowed, so even a refused action is recorded.
        if (acton.isSet()) {
            action = acton;
        }

        if (callback != null) {
            // PlayerCallback declares no methods, so there is nothing to notify.
        }
    }

    public final void setLooping(boolean looping) {
        updateAction(PlayerAction.SET_LOOPING);
        if (isAllowed(PlayerAction.SET_LOOPING)) {
            player.setLooping(looping);
        } else {
            throw new IllegalStateException();
        }
    }

    final void setState(PlayerState state) {
        // Setting the same state again does nothing.
        if (state != this.state) {
            if (stateListener != null) {
                // PlayerStateListener declares no methods, so there is nothing to notify.
            }
            this.state = state;
        }
    }

    public final void setDataSource(String path) throws IOException {
        updateAction(PlayerAction.SET_DATA_SOURCE);

        // Only an IDLE player accepts a source; otherwise reset or recreatePlayer must come first.
        if (state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }

        try {
            player.setDataSource(path);

            sourceType = DataSourceType.PATH_OR_URL;
            dataSource = path;
            setState(PlayerState.INITIALIZED);
            // Must follow the INITIALIZED transition: isStreamingUrl requires isActive, which IDLE
            // does not satisfy, so computing it earlier would give false.
            streaming = isStreamingUrl();
        } catch (IllegalArgumentException iEx) {
            // A failure from the player leaves state ERROR, so reset or recreatePlayer is needed
            // before another setDataSource; the exception is rethrown unchanged.
            setState(PlayerState.ERROR);
            throw iEx;
        } catch (IllegalStateException isEx) {
            setState(PlayerState.ERROR);
            throw isEx;
        } catch (IOException ioEx) {
            setState(PlayerState.ERROR);
            throw ioEx;
        }
    }

    /**
     * Checks whether the {@link MediaPlayer} is currently playing.
     *
     * @return True if currently playing, false otherwise.
     * @see {@link MediaPlayer#isPlaying()}
     */
    public final void prepareAsync() {
        updateAction(PlayerAction.PREPARE_ASYNC);
        if (isAllowed(PlayerAction.PREPARE_ASYNC)) {
            // PREPARING is set before the call, so release and recreatePlayer move the release to
            // another thread until PlayerPreparedListener sets PREPARED.
            setState(PlayerState.PREPARING);
            player.prepareAsync();
        } else {
            throw new IllegalStateException();
        }
    }

    public final void start() {
        updateAction(PlayerAction.START);
        if (isAllowed(PlayerAction.START)) {
            player.start();
            // playStartMillis is 0 only while no stretch is running, so a second start does not
            // restart the clock; a resume after pause begins a new stretch here.
            if (streaming && playStartMillis == 0) {
                playStartMillis = System.currentTimeMillis();
            }
            setState(PlayerState.STARTED);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void stop() {
        updateAction(PlayerAction.STOP);
        if (isAllowed(PlayerAction.STOP)) {
            player.stop();
            setState(PlayerState.STOPPED);
        } else {
            throw new IllegalStateException();
        }
    }

    public final boolean isPlaying() {
        updateAction(PlayerAction.IS_PLAYING);
        // Returns false instead of throwing when IS_PLAYING is not allowed in the current state.
        return isAllowed(PlayerAction.IS_PLAYING) ? player.isPlaying() : false;
    }

    /**
     * Pauses the {@link MediaPlayer}.
     *
     * @see {@link MediaPlayer#pause()}
     */
    public final void pause() {
        updateAction(PlayerAction.PAUSE);
        if (isAllowed(PlayerAction.PAUSE)) {
            player.pause();
            // Closes the running stretch: started at 10000 and paused at 14000 adds 4000 to
            // elapsedMillis and sets the start back to 0.
            if (streaming && playStartMillis > 0) {
                elapsedMillis += System.currentTimeMillis() - playStartMillis;
                playStartMillis = 0;
            }

            setState(PlayerState.PAUSED);
        } else {
            throw new IllegalStateException();
        }
    }

    public final boolean isActive() {
        // Calls isPlaying first, which also passes IS_PLAYING through updateAction, so checking
        // activity can change the stored action.
        return isPlaying() || isPaused() ||
                state == PlayerState.INITIALIZED ||
                state == PlayerState.PREPARING ||
                state == PlayerState.PREPARED ||
                state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    public final boolean isStreamingUrl() {
        if (isActive() && sourceType == DataSourceType.PATH_OR_URL) {
            String url = dataSource;
            // A five or six character prefix is read only when the string is long enough to hold
            // it.
            return url != null &&
                    (url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5)) ||
                    url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6)) ||
                    url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5)));
        }
        return false;
    }

    public final boolean isAllowed(PlayerAction action) {
        return action.isAllowedIn(state);
    }

    /**
     * Resets the {@link MediaPlayer}.
     *
     * @see {@link MediaPlayer#reset()}
     */
    public final void reset() {
        updateAction(PlayerAction.RESET);

        // Runs without an isAllowed check, so it is accepted from any state, including ERROR, and
        // always ends in IDLE.
        player.reset();

        if (streaming) {
            playStartMillis = elapsedMillis = 0;
        }

        setState(PlayerState.IDLE);
    }

    /**
     * Releases the resources used by the {@link MediaPlayer}.
     *
     * @see {@link MediaPlayer#release()}
     */
    public final synchronized void release() {
        // Read before RELEASING is set, since afterwards the prepare in progress could no longer
        // be seen.
        boolean wasPreparing = isPreparing();
        updateAction(PlayerAction.RELEASE);
        setState(PlayerState.RELEASING);

        if (wasPreparing) {
            new Thread(new PlayerReleaser(player)).start();
        } else {
            player.release();
        }

        setState(PlayerState.RELEASED);
        // recreatePlayer accepts this null player and installs a new one.
        player = null;
    }

    /**
     * Gets the current playback position.
     *
     * @return The current playback position, in milliseconds.
     * @see {@link MediaPlayer#getCurrentPosition()}
     */
    public final int getCurrentPosition() {
        int position = 0;
        updateAction(PlayerAction.GET_CURRENT_POSITION);
        if (isAllowed(PlayerAction.GET_CURRENT_POSITION)) {
            // While streaming, the player's own position is trusted only once it is nonzero; from
            // then on streaming stays false and the timing fields are cleared until the next
            // setDataSource.
            if (streaming) {
                int bufferedPos = player.getCurrentPosition();
                if (bufferedPos != 0) {
                    position = bufferedPos;
                    elapsedMillis = playStartMillis = 0;
                    streaming = false;
                } else {
                    // Estimate from the clock: elapsedMillis 3000 plus a stretch that began 2000
                    // ms ago gives 5000; with nothing timed the result stays 0.
                    if (elapsedMillis > 0 || playStartMillis > 0) {
                        position = (int) (elapsedMillis + (playStartMillis > 0 ?
                                (System.currentTimeMillis() - playStartMillis) : 0));
                    }
                }
            } else {
                position = player.getCurrentPosition();
            }
        }
        return position;
    }


}
