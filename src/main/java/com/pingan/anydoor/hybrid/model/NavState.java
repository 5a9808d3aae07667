/*
 * Plain holder of a navigation item's position, canMove flag and text, all as strings.
 */
package com.pingan.anydoor.hybrid.model;

public final class NavState {
    public String position;

    public String canMove;

    public String text;
}
