package com.solviren.android.labels;

import com.solviren.android.scene.ViewVolume;

import java.util.List;

/** Interface definition for a Collision Tile. Collision Tiles provide
    Collision information for labels inside a tile's area.
*/
public interface ICollisionTile 
{
    /** returns all positional labels from this tile that fit into view.
     * @param view the current camera view volume.
     * @return A list of Collidables visible in the view volume.
    */
    public List getCollidables(ViewVolume view);
};
