package com.mivorio.dev260045.app403249;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path in the background and tells its listener whether it is gone.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final CompletionListener listener;

    DeleteFileTask(CompletionListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return Boolean.valueOf(new File(paths[0]).delete());
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        listener.onComplete(deleted.booleanValue());
    }
}
