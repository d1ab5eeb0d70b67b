// renderYUV: draws the frame quad; both textures share one set of coordinates.
attribute vec4 position;
attribute vec2 inputTextureCoordinate;
uniform mat4 viewProjectionMatrix;
varying vec2 textureCoordinate;

void main() {
    gl_Position = viewProjectionMatrix * position;
    textureCoordinate = inputTextureCoordinate;
}
