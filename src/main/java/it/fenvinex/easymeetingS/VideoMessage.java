/*
 * Base type for video event messages. Its static factories fill the package-private fields of the
 * two subclasses, and each subclass gives its own toString.
 */
package it.fenvinex.easymeetingS;

abstract class VideoMessage {
    abstract public String toString();

    public static VideoMessageSetupVideo buildSetupVideoMessage(int width, int height, int byteFormat) {
        VideoMessageSetupVideo message = new VideoMessageSetupVideo();
        message.width = width;
        message.height = height;
        message.byteFormat = byteFormat;

        return message;
    }

    /**
     * Stores the arguments as given, without checking the ids or a null username.
     */
    public static VideoMessageUserEntered buildUserEnteredMessage(int userid, int lightChannel, String username, int userRole) {
        VideoMessageUserEntered message = new VideoMessageUserEntered();
        message.userid = userid;
        message.lightChannel = lightChannel;
        message.username = username;
        message.userRole = userRole;

        return message;
    }
}
