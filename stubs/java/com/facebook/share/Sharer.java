// Stands in for the Facebook SDK's share.Sharer: the outcome a share dialog hands its callback.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        /** The id of the post the share made. */
        public String getPostId() {
            return postId;
        }
    }
}
