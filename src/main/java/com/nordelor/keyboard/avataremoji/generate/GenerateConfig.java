/*
 * Holds the settings of one emoji generation. The private constructor means a config is made only
 * through new Builder(), its setters, then build(). SceneEmojiGenerator reads it while it composes
 * each emoji.
 */
package com.nordelor.keyboard.avataremoji.generate;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * What one emoji generation makes: the avatar's folder name, gender (1 boy, 0 girl), the emoji's
 * size, the skin colour, and where the portrait's drawn part lies in the portrait view (offset and
 * size, as PortraitViewHelper measured them).
 */
public class GenerateConfig {
    private String avatarName;
    /**
     * 1 means boy and anything else girl. SceneEmojiGenerator maps 1 to "boy" and every other
     * value to "girl" when it filters a scene's emoji.
     */
    private int gender;
    /**
     * Width and height are the output bitmap's size in pixels. A scene's x and scale fractions are
     * multiplied by these; with a width of 420, an x of 0.25 puts the portrait's left edge at 105.
     */
    private int width;
    private int height;
    private String faceColor;
    /**
     * The offset and size together form the crop Rect given to PortraitFiles.captureView: left and
     * top come from the offset, and width and height come from the size.
     */
    private PointF portraitOffset;
    private Point portraitSize;

    private GenerateConfig() {
    }

    public String getAvatarName() {
        return avatarName;
    }

    public int getGender() {
        return gender;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFaceColor() {
        return faceColor;
    }

    public PointF getPortraitOffset() {
        return portraitOffset;
    }

    public Point getPortraitSize() {
        return portraitSize;
    }

    public static class Builder {
        private final GenerateConfig config = new GenerateConfig();

        public Builder setAvatarName(String avatarName) {
            config.avatarName = avatarName;
            return this;
        }

        public Builder setGender(int gender) {
            config.gender = gender;
            return this;
        }

        public Builder setWidth(int width) {
            config.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            config.height = height;
            return this;
        }

        public Builder setFaceColor(String faceColor) {
            config.faceColor = faceColor;
            return this;
        }

        public Builder setPortraitOffset(PointF portraitOffset) {
            config.portraitOffset = portraitOffset;
            return this;
        }

        public Builder setPortraitSize(Point portraitSize) {
            config.portraitSize = portraitSize;
            return this;
        }

        /**
         * build returns the builder's own instance, not a copy. A setter called after build
         * therefore still changes the config already handed out.
         */
        public GenerateConfig build() {
            return config;
        }
    }
}
