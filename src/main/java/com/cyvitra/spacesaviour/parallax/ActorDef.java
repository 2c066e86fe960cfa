/*
 * Plain data record holding a placement with an id, layer, coordinates and rotation.
 */
package com.cyvitra.spacesaviour.parallax;

public class ActorDef {
    public int id;
    public int layer;
    public int x;
    public int y;
    public int rotate;
}
