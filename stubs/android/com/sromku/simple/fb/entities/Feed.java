// Stand-in for SimpleFacebook's Feed: one post for the user's wall.
package com.sromku.simple.fb.entities;

public class Feed {
    private final String message, name, description, picture, link;

    private Feed(Builder builder) {
        message = builder.message;
        name = builder.name;
        description = builder.description;
        picture = builder.picture;
        link = builder.link;
    }

    public String getMessage() { return message; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getPicture() { return picture; }
    public String getLink() { return link; }

    /**
     * Unlike SimpleFacebook's Feed.Builder, this one has no setCaption.
     */
    public static class Builder {
        private String message, name, description, picture, link;

        public Builder setMessage(String value) { message = value; return this; }
        public Builder setName(String value) { name = value; return this; }
        public Builder setDescription(String value) { description = value; return this; }
        public Builder setPicture(String value) { picture = value; return this; }
        public Builder setLink(String value) { link = value; return this; }

        public Feed build() {
            return new Feed(this);
        }
    }
}
