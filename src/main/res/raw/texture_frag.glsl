// Map geometry: the texture or the plain colour; one-way lines get chevrons along their length
// (s runs across the line, t along it) in the chevron colour, mixed in by the tint factor.
precision mediump float;

uniform sampler2D textureSampler;
uniform bool isTextured;
uniform vec4 color;
uniform vec4 chevronColor;
uniform bool isOneway;
uniform float tintFactor;
uniform float textureScale;
uniform float alpha;

varying vec2 texCoord;

void main()
{
    vec4 c = isTextured ? texture2D(textureSampler, texCoord) : color;
    if (isOneway && fract(texCoord.y * textureScale + abs(texCoord.x - 0.5)) < 0.25) {
        c = mix(c, chevronColor, tintFactor);
    }
    gl_FragColor = vec4(c.rgb, c.a * alpha);
}
