// Curved line labels: vtxPos holds the number of curve points and the glyph's distance along the
// curve. The glyph corner is that point of the curve plus its offset (tenths, along and across the
// curve there) times the text scale. A label whose up side would face down on the screen is
// placed from the other end and turned half round.
uniform mat4 pvmMatrix;
uniform vec2 curve[16];
uniform float textScale;
uniform vec3 cameraUp;
uniform int visible;
uniform int startTime;
uniform float time;
uniform float fadeDuration;

attribute vec4 vtxPos;
attribute vec2 vtxOffset;
attribute vec2 vtxTexture;

varying vec2 texCoord;
varying float fade;

void main()
{
    float n = vtxPos.x;
    float total = 0.0;
    vec2 last = curve[0];
    for (int i = 0; i < 15; i++) {
        if (float(i) < n - 1.0) {
            total += distance(curve[i], curve[i + 1]);
            last = curve[i + 1];
        }
    }
    vec2 whole = last - curve[0];
    bool flip = dot(vec2(-whole.y, whole.x), cameraUp.xy) < 0.0;
    float along = flip ? total - vtxPos.y : vtxPos.y;
    vec2 pos = curve[0];
    vec2 dir = vec2(1.0, 0.0);
    float walked = 0.0;
    for (int i = 0; i < 15; i++) {
        if (float(i) < n - 1.0) {
            float len = distance(curve[i], curve[i + 1]);
            if (len > 0.0 && (along >= walked || i == 0)) {
                dir = (curve[i + 1] - curve[i]) / len;
                pos = curve[i] + dir * (along - walked);
            }
            walked += len;
        }
    }
    vec2 offset = vtxOffset * 0.1 * textScale;
    vec2 corner = dir * offset.x + vec2(-dir.y, dir.x) * offset.y;
    gl_Position = pvmMatrix * vec4(flip ? pos - corner : pos + corner, 0.0, 1.0);
    float f = clamp((time - float(startTime)) / max(fadeDuration, 1.0), 0.0, 1.0);
    fade = visible == 1 ? f : 1.0 - f;
    texCoord = vtxTexture;
}
