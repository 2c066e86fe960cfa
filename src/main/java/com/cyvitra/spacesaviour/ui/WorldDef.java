/*
 * Plain data holder pairing an int with a name through public mutable fields.
 */
package com.cyvitra.spacesaviour.ui;

public class WorldDef {

    public int main;
    public String name;

}
