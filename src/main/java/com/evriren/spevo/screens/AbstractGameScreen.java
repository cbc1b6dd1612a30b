/*
 * Base for game screens built on the libGDX Screen contract, keeping the shared game reference.
 * Subclasses add a render that takes a record flag, heavier hardPause/hardResume hooks alongside
 * pause/resume, and must supply their own input processor.
 */
package com.evriren.spevo.screens;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.evriren.spevo.ExtendedGame;

public abstract class AbstractGameScreen implements Screen {
    protected ExtendedGame game;
    
    public AbstractGameScreen(ExtendedGame game) {
    	this.game = game;
    }

    /**
     * The record argument is passed through to UI rendering; the plain render(float) in subclasses
     * calls this with ExtendedGame.RECORD_NO.
     */
    public abstract void render(float deltaTime, int record);

    public abstract void resize(int width, int height);

    public abstract void show();

    public abstract void hide();

    public abstract void pause();

    /**
     * Meant to release resources beyond a normal pause; hardResume restores them.
     */
    public abstract void hardPause();
    
    public abstract void resume();

    public abstract void hardResume();
    
    public abstract void dispose();

    public abstract InputProcessor getInputProcessor();
}
