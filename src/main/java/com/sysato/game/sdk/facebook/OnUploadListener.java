package com.sysato.game.sdk.facebook;

/**
 * Outcome of FaceBook.uploadFriends: the friends' ids joined by commas.
 */
public interface OnUploadListener {
    void onLoadDataSuccess(String friendIds);
}
