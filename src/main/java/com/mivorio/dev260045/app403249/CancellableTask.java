/*
 * Subtype of Cancellable that declares no methods of its own.
 */
package com.mivorio.dev260045.app403249;

public interface CancellableTask extends Cancellable {
}
