package com.mivorio.dev260045.app403249;

/**
 * Three focus states: no focus, no focus but may duck, and focused.
 */
enum AudioFocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused;
}
