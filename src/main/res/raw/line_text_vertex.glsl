// Straight line labels: each glyph corner sits at its place between the line's two points, plus
// its offset (tenths, along and across the line) times the text scale. A label whose up side
// would face down on the screen is turned half round so it reads upright.
uniform mat4 pvmMatrix;
uniform float textScale;
uniform vec3 cameraUp;
uniform float time;
uniform float fadeDuration;

attribute vec4 vtxPos;
attribute vec2 endPos;
attribute vec2 vtxOffset;
attribute vec2 vtxTexture;
attribute float interpolation;
attribute float visible;
attribute float startTime;

varying vec2 texCoord;
varying float fade;

void main()
{
    vec2 dir = endPos - vtxPos.xy;
    vec2 offset = vtxOffset * 0.1 * textScale;
    vec2 pos = mix(vtxPos.xy, endPos, interpolation) + offset;
    if (dot(vec2(-dir.y, dir.x), cameraUp.xy) < 0.0) {
        pos = mix(endPos, vtxPos.xy, interpolation) - offset;
    }
    gl_Position = pvmMatrix * vec4(pos, 0.0, 1.0);
    float f = clamp((time - startTime) / max(fadeDuration, 1.0), 0.0, 1.0);
    fade = visible > 0.5 ? f : 1.0 - f;
    texCoord = vtxTexture;
}
