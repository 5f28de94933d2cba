package com.ralratix.gaaf;

/**
 * Held by screens and the application; it has no members.
 */
public class DrawableManager {
}
