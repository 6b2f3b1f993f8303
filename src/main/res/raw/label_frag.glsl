// Text from a distance-field glyph page: the glyph's edge is widened by the text weight, the halo
// reaches haloWidth beyond it, and pixelSize softens both edges by one screen pixel. Icons
// (weight and halo 0) show their own colours.
precision mediump float;

uniform sampler2D texture;
uniform vec4 color;
uniform vec4 haloColor;
uniform float width;
uniform float haloWidth;
uniform float pixelSize;

varying vec2 texCoord;
varying float fade;

void main()
{
    vec4 t = texture2D(texture, texCoord);
    if (width == 0.0 && haloWidth == 0.0) {
        gl_FragColor = vec4(t.rgb, t.a * fade);
    } else {
        float soft = max(pixelSize, 0.01);
        float edge = 0.5 - width;
        float text = smoothstep(edge - soft, edge + soft, t.a);
        float halo = smoothstep(edge - haloWidth - soft, edge - haloWidth + soft, t.a);
        vec4 c = mix(vec4(haloColor.rgb, haloColor.a * halo), color, text);
        gl_FragColor = vec4(c.rgb, c.a * fade);
    }
}
