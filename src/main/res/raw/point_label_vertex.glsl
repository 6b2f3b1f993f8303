// Point labels and icons: each glyph corner sits at the label's point, moved on the screen by its
// offset in pixels (viewportScale turns pixels into clip units). Labels fade in when they become
// visible and out when they are hidden.
uniform mat4 pvmMatrix;
uniform vec2 viewportScale;
uniform float time;
uniform float fadeDuration;

attribute vec4 vtxPos;
attribute vec2 offset;
attribute vec2 vtxTexture;
attribute float visible;
attribute float startTime;

varying vec2 texCoord;
varying float fade;

void main()
{
    gl_Position = pvmMatrix * vtxPos;
    gl_Position.xy += offset * viewportScale * gl_Position.w;
    float f = clamp((time - startTime) / max(fadeDuration, 1.0), 0.0, 1.0);
    fade = visible > 0.5 ? f : 1.0 - f;
    texCoord = vtxTexture;
}
