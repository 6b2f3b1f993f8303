// Map geometry: areas, lines, tiles, images and circles. Lines drawn as triangles are widened on
// the GPU: each vertex moves along its offset (the unit normal, stored times 100) by half the
// width, which comes in the units of the positions.
uniform mat4 pvmMatrix;
uniform bool useOffsets;
uniform float width;

attribute vec4 vtxPos;
attribute vec2 vtxOffset;
attribute vec2 vtxTexture;

varying vec2 texCoord;

void main()
{
    vec4 pos = vtxPos;
    if (useOffsets) {
        pos.xy += vtxOffset * (0.005 * width);
    }
    texCoord = vtxTexture;
    gl_Position = pvmMatrix * pos;
}
