/*
 * Plays one pooled explosion animation at a world position, optionally with an effect sprite that
 * fades in and out while growing around the same centre. A caller picks an init overload, then
 * each frame calls update to advance the shared time and draw to render. checkDestroy reports when
 * the frames have run out, and reset clears the state before the object goes back to its pool. The
 * keyframe animation is looked up once by type in the constructor and reused on every draw.
 */
package com.evriren.spevo.game.objects;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.evriren.spevo.assets.Assets;

public class AnimationSet implements Pool.Poolable{
    public static final float TIME_LENGHT = 1f;
    public static final float SIZE = 0.75f;

    private Vector2 position;                    // Position
    private float offset;                       // Time offset
    private Vector2 positionOffset;              // Position offset
    private Animation<TextureRegion> animation;                // Animation
    private float stateTime;                    // Animation time
    private float size;
    private int animationType;

    private int effectType;
    private float effectSizeMax;
    private Sprite effectSprite;
    
    private Animation.PlayMode playMode;

    public AnimationSet(int animationType) {
        this.animationType = animationType;
        animation = Assets.instance.gameAssets.assetGameExplosions.animations.get(animationType);
        stateTime = 0f;
        position = new Vector2();
        offset = 0f;
        positionOffset = new Vector2();
        size = 0f;
        effectType = -1;
        effectSizeMax = SIZE;
        effectSprite = new Sprite();
        playMode = Animation.PlayMode.NORMAL;
    }

    @Override
    public void reset() {
        setMode(Animation.PlayMode.NORMAL);
        stateTime = 0f;
        // Fresh vectors are created here, and the init methods later copy into them with set, so
        // an instance never keeps a caller's vector.
        position = new Vector2();
        offset = 0f;
        positionOffset = new Vector2();
        size = 0f;
        effectType = -1;
        effectSizeMax = SIZE;
        playMode = Animation.PlayMode.NORMAL;
    }

    // Initialization method (set position and size)
    public AnimationSet init(Vector2 position) {
        this.position.set(position);
        this.size = SIZE;
        return this;
    }

    public AnimationSet init(Vector2 position, int effectType, float effectSizeMax) {
        this.position.set(position);
        this.size = SIZE;
        this.effectType = effectType;
        this.effectSizeMax = effectSizeMax;
        // The effect starts invisible and zero-sized, so a draw before the first update shows
        // nothing of it.
        this.effectSprite.setAlpha(0f);
        this.effectSprite.setRegion(Assets.instance.gameAssets.assetGameExplosions.animationsEffects.get(effectType));
        this.effectSprite.setSize(0f, 0f);
        this.effectSprite.setPosition(this.position.x - this.effectSprite.getWidth()/2, this.position.y - this.effectSprite.getHeight()/2);
        return this;
    }

    // Initialization method (set moving animation parameters)
    public AnimationSet init(Vector2 position, float timeOffset, Vector2 positionOffset, float timeLength, float size) {
        this.position.set(position);
        this.offset = timeOffset;
        this.positionOffset.set(positionOffset);
        this.size = size;
        return this;
    }

    // Animation update
    public void update(float deltaTime) {
        this.stateTime += deltaTime;
        // An effectType of -1 means no effect sprite, and everything about the sprite is skipped.
        if(this.effectType!=-1) {
            // Alpha rises over the first half of TIME_LENGHT and mirrors back down in the second
            // half. For example, stateTime 0.25 gives sine(0.5)=0.5, and stateTime 0.75 gives
            // sine(1-0.5)=0.5.
            if (this.stateTime < TIME_LENGHT/2) {
                this.effectSprite.setAlpha(Interpolation.sine.apply(this.stateTime/(TIME_LENGHT/2)));
            } else {
                this.effectSprite.setAlpha(Interpolation.sine.apply(1f-((this.stateTime-TIME_LENGHT/2)/(TIME_LENGHT/2))));
            }
            // Size grows linearly with time, so with effectSizeMax 2 at stateTime 0.5 the sprite
            // is 1x1. It is then re-centred on position.
            this.effectSprite.setSize(this.stateTime*effectSizeMax, this.stateTime*effectSizeMax);
            this.effectSprite.setPosition(this.position.x - this.effectSprite.getWidth()/2, this.position.y - this.effectSprite.getHeight()/2);
        }
    }

    // Animation update
    public void update(float deltaTime, Vector2 position) {
        // The effect sprite is placed before the new position is stored, so it stays centred on
        // the previous position until the next update.
        this.update(deltaTime);
        this.position.set(position);
    }

    public void setMode(Animation.PlayMode playmode) {
        this.playMode = playmode;
    }

    public boolean checkDestroy() {
        // The offset delays the start. Clamping to 0 keeps times before the offset on the first
        // frame, so with offset 0.3 and stateTime 0.1 frame time 0 is used.
        return animation.isAnimationFinished(Math.max(0f, this.stateTime - this.offset));
    }
    // Animation drawing
    public void draw(Batch batch) {
        if (!checkDestroy()) {
            if(effectType!=-1) {
                effectSprite.draw(batch);
            }
            animation.setPlayMode(playMode);
            batch.draw(animation.getKeyFrame(Math.max(0f, this.stateTime - this.offset)),
                    this.position.x+positionOffset.x-this.size/2,
                    this.position.y+positionOffset.y-this.size/2,
                    this.size,
                    this.size);
            // The play mode is applied only for this draw and then set back to NORMAL.
            animation.setPlayMode(Animation.PlayMode.NORMAL);
        }
    }

    // start animation
    public void start() {
        stateTime = 0f;
    }
    
    // animation reload
    public void reload() {
        // New frames are copied into the existing keyframe array in place, so the new array must
        // be at least as long as the current one.
        TextureRegion[] newKeyFrames = Assets.instance.gameAssets.assetGameExplosions.animations.get(this.animationType).getKeyFrames();
        TextureRegion[] keyFrames = this.animation.getKeyFrames();
        for (int i=0; i<keyFrames.length; i++)
            keyFrames[i] = newKeyFrames[i];
        
        if(this.effectType!=-1) {
            effectSprite.setRegion(Assets.instance.gameAssets.assetGameExplosions.animationsEffects.get(this.effectType));
        }
    }
}
