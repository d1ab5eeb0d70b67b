// renderYUV: the Y plane is in videoFrame; videoFrameUV is the half-width plane with U in its
// upper half and V in its lower half, which starts at textureOffset. BT.601 to RGB, then the
// baseColor tint (zero unless the renderer is refreshed).
precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D videoFrame;
uniform sampler2D videoFrameUV;
uniform float textureOffset;
uniform vec3 baseColor;

void main() {
    vec2 uvCoordinate = vec2(textureCoordinate.x, textureCoordinate.y * 0.5);
    float y = texture2D(videoFrame, textureCoordinate).r;
    float u = texture2D(videoFrameUV, uvCoordinate).r - 0.5;
    float v = texture2D(videoFrameUV, vec2(uvCoordinate.x, uvCoordinate.y + textureOffset)).r - 0.5;
    vec3 rgb = vec3(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u);
    gl_FragColor = vec4(clamp(rgb + baseColor, 0.0, 1.0), 1.0);
}
