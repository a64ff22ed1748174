package com.mivorio.dev260045.app403249;

/**
 * Life cycle of a playlist read, write or expansion.
 */
enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
