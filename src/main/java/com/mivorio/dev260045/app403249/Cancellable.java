/*
 * Single-method contract for cancelling work that returns a boolean result.
 */
package com.mivorio.dev260045.app403249;

public interface Cancellable {
    boolean cancel(boolean z);
}
