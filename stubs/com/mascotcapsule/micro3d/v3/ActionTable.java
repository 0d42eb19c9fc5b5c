/*
 * Stand-in for the Micro3D v3 library, which no package serves: it draws nothing.
 * ActionTable: a figure's animations, taken by Figure.setPosture.
 */
package com.mascotcapsule.micro3d.v3;

public class ActionTable {
}
