/*
 * Holds a user's id, role, channel and name; toString shows only the id and the name.
 */
package it.fenvinex.easymeetingS;

class VideoMessageUserEntered extends VideoMessage {
    public String toString() {
        return "VideoMessageUserEntered, uid:" + userid + " uname:" + username;
    }

    int userid;
    int userRole;
    int lightChannel;
    String username;
}
