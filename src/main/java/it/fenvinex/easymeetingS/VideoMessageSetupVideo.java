/*
 * Holds a frame's width, height and byte format; toString leaves out the format.
 */
package it.fenvinex.easymeetingS;

class VideoMessageSetupVideo extends VideoMessage {
    public String toString() {
        return "VideoMessageSetupVideo, dim:" + width + "x" + height;
    }

    int width;
    int height;
    int byteFormat;
}
