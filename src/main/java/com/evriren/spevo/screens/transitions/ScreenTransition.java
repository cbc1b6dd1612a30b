/*
 * Declares a screen transition: its duration, and how to draw the current and next screen textures
 * with a batch for a given alpha.
 */
package com.evriren.spevo.screens.transitions;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface ScreenTransition {
    float getDuration();
    void render(SpriteBatch batch, Texture currentScreenTexture, Texture nextScreenTexture, float alpha);
}
