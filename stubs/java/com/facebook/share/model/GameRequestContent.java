// Stands in for the Facebook SDK's share.model.GameRequestContent: a game request's message and
// the data the game gets back with it.
package com.facebook.share.model;

public class GameRequestContent {
    private final String message;
    private final String data;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        data = builder.data;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public static class Builder {
        private String message;
        private String data;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
