/*
 * Runs one level. It owns the lists of blocs, enemies and specials, starts waves in sequence, and
 * keeps the clock, score and money. It decides game over and win, and on a win it saves progress
 * and money to preferences. Each update runs waves and specials, then the ship and blocs, then
 * enemies and the end check; hold freezes every step except the ship and blocs. The draw methods
 * follow the same hold rule, except drawExplosions and drawCursor. The constructor registers this
 * handler on the GameWorldController, whose spaceship is updated and drawn here, and each
 * WaveHandler is built with this handler.
 */
package com.evriren.spevo.game.objects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.assets.Assets;
import com.evriren.spevo.assets.Params;
import com.evriren.spevo.assets.Prefs;
import com.evriren.spevo.game.GameWorldController;

public class LevelHandler {
    public Array<Special> specials;
    public Array<Bloc> blocs;
    public Array<Ennemy> ennemies;
    protected int maxScore;
    public static final float ENNEMY_MONEY_RATIO_LIFE_MIN = 0.1f;
    public static final float ENNEMY_MONEY_RATIO_LIFE_MAX = 0.3f;
    /**
     * Waves started so far, in order, so entry i is wave i; the list grows by one each time a new
     * wave begins.
     */
    private Array<WaveHandler> waves;
    /**
     * Index of the newest started wave; it always equals waves.size - 1 because both change
     * together.
     */
    private int currentWave;
    private Params.AssetLevel config;
    private LevelId levelId;
    private int currentScore;
    /**
     * Remaining clock in seconds. It starts at config.time, counts down in update while the game
     * is not over, and is clamped at zero; the timed modes end the game when it reaches zero.
     */
    private float currentTime;
    /**
     * Scratch vector reused for each enemy's offset to the ship in updateEnnemies.
     */
    private Vector2 tempPoint2 = new Vector2();
    private int currentMoney;
    private GameWorldController gameWorldController;
    private boolean isGameOver;
    private boolean isGameWin;
    /**
     * Set by setGameWin; the next checkWinLoose ends the game as a win whatever the mode.
     */
    private boolean forceWin;
    /**
     * Guards handleWin so progress and money are saved once, even though checkWinLoose runs every
     * frame.
     */
    private boolean isWinHandled;
    private boolean isPaused;
    private float levelTimeMax;
    /**
     * Elapsed level time, capped at levelTimeMax, the sum of all wave durations; levelTime /
     * levelTimeMax is totalProgress.
     */
    private float levelTime;
    private float totalProgress;
    private float waveProgress;

    public LevelHandler(GameWorldController gameWorldController, LevelId levId) {
        this.gameWorldController = gameWorldController;
        // Points the controller's levelHandler at this instance before the first wave and the
        // blocs are built below.
        this.gameWorldController.levelHandler = this;
        levelId = levId.cpy();
        // Level parameters are looked up by the copied id's world and level indexes, and the
        // handler keeps their cpy().
        config = Assets.instance.assetParams.worlds.get(levelId.worldIndex).levels.get(levelId.levelIndex).cpy();
        currentScore = 0;
        currentTime = config.time;
        currentMoney = 0;
        currentWave = 0;
        maxScore = 0;
        specials = new Array<Special>();
        ennemies = new Array<Ennemy>();
        waves = new Array<WaveHandler>();
        maxScore = 0;
        // Only wave 0 is created here; updateWaves appends each later wave as the previous one
        // hands over.
        waves.add(new WaveHandler(gameWorldController, levId.toWaveId(currentWave), this));
        isGameOver = false;
        isGameWin = false;
        forceWin = false;
        isWinHandled = false;
        levelTimeMax = 0;
        levelTime = 0;
        totalProgress = 0;
        waveProgress = 0;
        // Example: wave durations 30, 40 and 50 give levelTimeMax 120.
        for (Params.AssetLevelWave wave : config.waves) {
            levelTimeMax += wave.duration;
        }
        createBlocs();
    }

    public void createBlocs() {
        blocs = new Array<Bloc>();
        // 40 x 24 grid of cells spread over the world view, -1 marks an empty cell
        for (int i = 0; i < 40; i++) {
            for (int j = 0; j < 24; j++) {
                if (Assets.instance.gameAssets.assetGameConf.conf[i][j] != -1) {
                    // Cell i runs along x and j along y, with j = 0 at the top. Cell (0, 0) lands
                    // at x = -4.0 - 0.1 = -4.1 and y = -2.4 + 0.20869567 * 24 - 0.1 ≈ 2.51; cell
                    // (39, 23) lands at x ≈ 3.9 and y ≈ -2.29. The same point is passed for both
                    // coordinate pairs.
                    blocs.add(new Bloc()
                            .init(gameWorldController, Assets.instance.gameAssets.assetGameConf.conf[i][j], -4.0f + 0.20512821f * i - 0.1f, -2.4f + 0.20869567f * (24 - j) - 0.1f, -4.0f + 0.20512821f * i - 0.1f, -2.4f + 0.20869567f * (24 - j) - 0.1f, 0, 0.2f, 0.2f));
                }
            }
        }
    }

    public boolean isShadow() {
        return config.shadow;
    }

    public int getCurrentWave() {
        return currentWave;
    }

    public int getLevelMode() {
        return config.mode;
    }

    public int getMoney() {
        return currentMoney;
    }

    public void addMoney(int money) {
        currentMoney += money;
    }

    public int getLevelMoney() {
        return currentMoney;
    }

    public float getTotalProgress() {
        return totalProgress;
    }

    public float getWaveProgress() {
        return waveProgress;
    }

    public boolean getWin() {
        return isGameWin;
    }

    public int getScore() {
        return currentScore;
    }

    public void addScore(int score) {
        currentScore += score;
    }

    /**
     * Stars are given only after a win, by comparing the score to maxScore. With maxScore 200, a
     * score of 200 or more gives 3, 190 gives 2, 180 gives 1 and 179 gives 0.
     */
    public int getStars() {
        int stars = 0;
        if (isGameWin) {
            if (currentScore >= maxScore) {
                stars = 3;
            } else if (currentScore >= 0.95f * maxScore) {
                stars = 2;
            } else if (currentScore >= 0.9f * maxScore) {
                stars = 1;
            }
        }
        return stars;
    }

    /**
     * Example: currentTime 125.7 gives sec = 5, and (125.7 - 5) / 60 truncates to min = 2, so the
     * text is "~ 02:05 ~".
     */
    public String getStringRemainingTime() {
        int sec = (int) (currentTime % 60);
        int min = (int) ((currentTime - sec) / 60);
        return "~ " + String.format("%02d", min) + ":" + String.format("%02d", sec) + " ~";
    }

    private void updateWaves(float deltaTime) {
        totalProgress = 0;
        waveProgress = 0;
        // Every started wave keeps updating, not only the newest, so an earlier wave's update
        // still runs after a new one starts.
        for (WaveHandler wave : waves) {
            wave.update(deltaTime);
            totalProgress = wave.getProgressTime();
        }
        // The newest wave's getProgressTime() divided by its configured duration, e.g. 15 against
        // a 30 s wave gives 0.5.
        waveProgress = waves.get(currentWave).getProgressTime() / config.waves.get(currentWave).duration;
        // With levelTimeMax 120 and levelTime 60, totalProgress is 0.5.
        totalProgress = levelTime / levelTimeMax;
        // A new wave starts only when the newest wave's nextWave() is true and fewer waves have
        // started than the level defines; the sound plays and currentWave moves to the new index
        // just then.
        if (waves.get(waves.size - 1).nextWave() && config.waves.size != waves.size) {
            Assets.instance.gameAssets.assetGameSound.soundNewWave.play(Prefs.instance.volSound);
            currentWave++;
            waves.add(new WaveHandler(gameWorldController, levelId.toWaveId(currentWave), this));
        }
    }

    private void updateSpecials(float deltaTime) {
        for (int i = 0; i < specials.size; i++) {
            for (Special special : specials) {
                // Every field special acts on each special that is not a field and is
                // disappearing.
                if (Special.isSpecialField(special.getSpecialType()) && !Special.isSpecialField(specials.get(i).getSpecialType())) {
                    if (specials.get(i).isDisappearing()) {
                        special.computeFieldEffect(specials.get(i), gameWorldController.isMouseJoint());
                    }
                }
            }
        }
        for (Special special : specials) {
            special.update(deltaTime);
        }
        // Removal walks backwards so that removing an element does not shift the ones still to be
        // checked; removeSpecial acts only on specials flagged for destruction.
        for (int i = specials.size - 1; i >= 0; i--) {
            removeSpecial(specials.get(i));
        }
    }

    private void updateSpaceship(float deltaTime) {
        // Field specials act on the ship only while it is alive, but its desired angle and update
        // still run after death.
        if (!gameWorldController.spaceship.isDead()) {
            for (Special special : specials) {
                if (Special.isSpecialField(special.getSpecialType())) {
                    special.computeFieldEffect(gameWorldController.spaceship, gameWorldController.isMouseJoint());
                }
            }
        }
        gameWorldController.updateSpaceshipDesiredAngle();
        gameWorldController.spaceship.update(deltaTime, gameWorldController.getSpaceshipDesiredAngle(), true);
        // Once the game is over, firing is stopped after the ship's update on every frame.
        if (isGameOver) {
            gameWorldController.spaceship.stopFire();
        }
    }

    private void updateEnnemies(float deltaTime) {
        for (Ennemy ennemy : ennemies) {
            for (Special special : specials) {
                if (Special.isSpecialField(special.getSpecialType())) {
                    if (!ennemy.isDead()) {
                        special.computeFieldEffect(ennemy, gameWorldController.isMouseJoint());
                    }
                    // The enemy's own reaction to the field is computed even when it is dead,
                    // unlike the field's effect on it just above.
                    ennemy.computeFieldEffect(special, gameWorldController.isMouseJoint());
                }
            }
            tempPoint2.set(gameWorldController.spaceship.body.getPosition()).sub(ennemy.body.getPosition());
            // The target angle is π/2 - atan2(dx, dy) for the offset from the enemy to the ship. A
            // ship straight to the right, (1, 0), gives π/2 - π/2 = 0, and one straight above, (0,
            // 1), gives π/2. The last argument is true only when the ship is alive and neither
            // side is transforming.
            ennemy.update(deltaTime, MathUtils.PI / 2 - MathUtils.atan2(tempPoint2.x, tempPoint2.y), true, !gameWorldController.spaceship.isDead() && !ennemy.isTransforming() && !gameWorldController.spaceship.isTransforming());
        }
        // Same backward removal as for specials.
        for (int i = ennemies.size - 1; i >= 0; i--) {
            removeEnnemy(ennemies.get(i));
        }
    }

    private void updateBlocs(float deltaTime) {
        for (Bloc bloc : blocs) {
            bloc.update(deltaTime);
        }
        for (int i = blocs.size - 1; i >= 0; i--) {
            removeBlocs(blocs.get(i));
        }
    }

    /**
     * Frees the special to its pool, then removes it from the level list and asks every started
     * wave to remove it too.
     */
    private void removeSpecial(Special special) {
        if (special.hasToBeDestroyed()) {
            GamePools.instance.poolSpecials.free(special);
            specials.removeValue(special, false);
            for (WaveHandler wave : waves) {
                wave.removeSpecial(special);
            }
        }
    }

    private void removeEnnemy(Ennemy ennemy) {
        if (ennemy.hasToBeDestroyed()) {
            GamePools.instance.poolEnnemies.free(ennemy);
            ennemies.removeValue(ennemy, false);
            for (WaveHandler wave : waves) {
                wave.removeEnnemy(ennemy);
            }
        }
    }

    private void removeBlocs(Bloc bloc) {
        if (bloc.hasToBeDestroyed()) {
            GamePools.instance.poolBlocs.free(bloc);
            GamePools.instance.poolBlocs.clear();
            GamePools.instance.poolTransformerElements.clear();
            blocs.removeValue(bloc, false);
        }
    }

    /**
     * hold freezes the clocks, waves, specials, enemies and the end check, while the ship and
     * blocs still update. Specials are updated and pruned before the ship and enemies apply their
     * fields.
     */
    public void update(float deltaTime, boolean hold) {
        if (!hold) {
            if (!isGameOver) {
                // Both clocks stop once the game is over; currentTime is held at zero or above and
                // levelTime at levelTimeMax or below.
                currentTime = Math.max(currentTime - deltaTime, 0.0f);
                levelTime = Math.min(levelTime + deltaTime, levelTimeMax);
            }
            updateWaves(deltaTime);
            updateSpecials(deltaTime);
        }
        updateSpaceship(deltaTime);
        updateBlocs(deltaTime);
        if (!hold) {
            updateEnnemies(deltaTime);
            checkWinLoose();
        }

    }

    public void drawParticles(SpriteBatch batch, float deltaTime, boolean hold) {
        isPaused = gameWorldController.isGamePaused();
        isPaused = false;
        if (!hold) {
            // Under hold, only blocs and the ship draw particles.
            for (Ennemy ennemy : ennemies) {
                ennemy.drawParticles(batch, isPaused, deltaTime);
            }
            for (Special special : specials) {
                special.drawParticles(batch, isPaused, deltaTime);
            }
        }
        for (Bloc bloc : blocs) {
            bloc.drawParticles(batch, isPaused, deltaTime);
        }
        gameWorldController.spaceship.drawParticles(batch, isPaused, deltaTime);
    }

    public void drawHollows(SpriteBatch batch, boolean hold) {
        // Enemy hollows are skipped under hold; blocs and the ship always draw theirs.
        if (!hold) {
            for (Ennemy ennemy : ennemies) {
                ennemy.drawHollow(batch);
            }
        }
        for (Bloc bloc : blocs) {
            bloc.drawHollow(batch);
        }
        gameWorldController.spaceship.drawHollow(batch);
    }

    public void drawTexs(SpriteBatch batch, float deltaTime, boolean hold) {
        isPaused = gameWorldController.isGamePaused();
        isPaused = false;
        if (!hold) {
            for (Ennemy ennemy : ennemies) {
                ennemy.draw(batch, deltaTime, isPaused);
            }
            for (Special special : specials) {
                special.draw(batch, deltaTime, isPaused);
            }
        }
        for (Bloc bloc : blocs) {
            bloc.draw(batch, deltaTime, isPaused);
        }
        gameWorldController.spaceship.draw(batch, deltaTime, isPaused);
    }

    public void drawExplosions(SpriteBatch batch) {
        // Explosions are drawn for the ship, blocs and enemies regardless of hold.
        gameWorldController.spaceship.drawExplosions(batch);
        for (Bloc bloc : blocs) {
            bloc.drawExplosions(batch);
        }
        for (Ennemy ennemy : ennemies) {
            ennemy.drawExplosions(batch);
        }
    }

    public void drawCursor(SpriteBatch batch, float deltaTime) {
        gameWorldController.spaceship.drawCursor(batch, deltaTime);
    }

    /**
     * Returns true outside the final wave. On the final wave it is true when no enemies remain or
     * every remaining one is disappearing.
     */
    private boolean allEnnemiesDead() {
        boolean alldead = true;
        if (currentWave == config.waves.size - 1) {
            if (ennemies.size == 0) {
                alldead = true;
            } else {
                for (Ennemy ennemy : ennemies) {
                    // Once one enemy is found that is not disappearing, alldead stays false for
                    // the rest of the loop.
                    if (alldead && ennemy.isDisappearing()) {
                        alldead = true;
                    } else {
                        alldead = false;
                    }
                }
            }
        }
        return alldead;
    }

    private void checkWinLoose() {
        // Game over is set once, by a forced win, the clock reaching zero in either timed mode,
        // the ship's death or the final wave being cleared; after that these checks are skipped.
        if (!isGameOver) {
            if (forceWin) {
                isGameOver = true;
            } else if ((config.mode == Params.AssetLevel.MODE_TIME_SPEED && currentTime <= 0)) {
                isGameOver = true;
            } else if ((config.mode == Params.AssetLevel.MODE_TIME_SURVIVE && currentTime <= 0)) {
                isGameOver = true;
            } else if (gameWorldController.spaceship.isDead()) {
                isGameOver = true;
            } else if (currentWave == config.waves.size - 1 && allEnnemiesDead()) {
                isGameOver = true;
            }
        }
        if (config.mode == Params.AssetLevel.MODE_SCORE) {
            // Score mode needs the final wave cleared and at least 80% of maxScore, e.g. 400 of
            // 500, and the win is set only once the game is over.
            if ((currentWave == config.waves.size - 1) && allEnnemiesDead() && currentScore >= 0.8f * maxScore) {
                if (!isGameWin && isGameOver) isGameWin = true;
            }
        } else if (config.mode == Params.AssetLevel.MODE_TIME_SURVIVE) {
            // In mode 1 the level is won when it ends with the ship still alive.
            if (isGameOver && !gameWorldController.spaceship.isDead()) {
                isGameWin = true;
            } else {
                isGameWin = false;
            }
        } else if (config.mode == Params.AssetLevel.MODE_TIME_SPEED) {
            // Speed mode is won once the final wave is cleared; if the game was not over yet, the
            // last branch above also ends it on this call.
            if (currentTime >= 0) {
                if ((currentWave == config.waves.size - 1) && allEnnemiesDead()) {
                    isGameWin = true;
                }
            }
        }
        // A forced win overrides the mode rules on the same call.
        if (forceWin) {
            isGameOver = true;
            isGameWin = true;
        }

        // handleWin runs on the first frame the level counts as won and never again for this
        // handler.
        if (!isWinHandled && isGameWin) {
            isWinHandled = true;
            handleWin();
        }
        if (isGameOver) {
            if (isGameWin) {
                Assets.instance.gameAssets.assetGameSound.soundGameWin.play(Prefs.instance.volSound);
            } else {
                Assets.instance.gameAssets.assetGameSound.soundGameOver.play(Prefs.instance.volSound);
            }
        }
    }

    /**
     * Works on the level that Prefs holds as the user's current one. It stores the best stars,
     * unlocks the next level when that one was the newest unlocked, adds the earned money and
     * writes everything to preferences.
     */
    private void handleWin() {
        int currentLevel = Prefs.instance.userCurrentLevel;
        int currentWorld = Prefs.instance.userCurrentWorld;
        // Saved stars only go up: the stored value is the larger of the old count and this result.
        Assets.instance.assetParams.userWorlds.get(currentWorld).userLevels.get(currentLevel).stars = Math.max(getStars(), Assets.instance.assetParams.userWorlds.get(currentWorld).userLevels.get(currentLevel).stars);
        // Unlocking happens only when the won level is the last entry of the user's level list for
        // this world; winning an older level leaves the position unchanged.
        if (currentLevel == Assets.instance.assetParams.userWorlds.get(currentWorld).userLevels.size - 1) {
            if (currentLevel + 1 >= Assets.instance.assetParams.worlds.get(currentWorld).levels.size) {
                currentLevel = 0;
                currentWorld = Math.min(currentWorld + 1, Assets.instance.assetParams.worlds.size - 1);
                // After a world's last level, the position moves to level 0 of the next world,
                // clamped to the final world. A user world holding one level is added only while
                // there are fewer user worlds than worlds.
                if (Assets.instance.assetParams.userWorlds.size < Assets.instance.assetParams.worlds.size) {
                    Assets.instance.assetParams.userWorlds.add(new Params.UserWorld());
                    Assets.instance.assetParams.userWorlds.get(currentWorld).userLevels.add(new Params.UserLevel());
                }
            } else {
                currentLevel++;
                Assets.instance.assetParams.userWorlds.get(currentWorld).userLevels.add(new Params.UserLevel());
            }
        }
        Prefs.instance.userCurrentLevel = currentLevel;
        Prefs.instance.userCurrentWorld = currentWorld;
        // A bonus is paid when the new current level is the world's last one. With config.money
        // 100, MathUtils.random(50f) yields a value in [0, 50), which is truncated and added to
        // 100, giving 100 to 149.
        if (currentLevel == Assets.instance.assetParams.worlds.get(currentWorld).levels.size - 1) {
            int levelMoney = (int) MathUtils.random((config.money * 0.5f)) + config.money;
            currentMoney += levelMoney;
        }
        // All money earned in the level, bonus included, is added to the saved total; then params
        // are flushed into Prefs and saved.
        Prefs.instance.money += currentMoney;
        Params.flushToPrefs(Assets.instance.assetParams);
        Prefs.instance.save();
    }

    /**
     * Takes effect on the next update that is not under hold, since only that call runs
     * checkWinLoose.
     */
    public void setGameWin() {
        forceWin = true;
    }

    public boolean isGameOver() {
        return isGameOver;
    }

    /**
     * Disposes each object's resources and empties the lists; the objects are not freed to the
     * pools here.
     */
    public void dispose() {
        for (Bloc bloc : blocs) {
            bloc.dispose();
        }
        blocs.clear();
        for (Ennemy ennemy : ennemies) {
            ennemy.dispose();
        }
        ennemies.clear();
        for (Special special : specials) {
            special.dispose();
        }
        specials.clear();
    }

    /**
     * Asks each bloc, enemy and special to rebuild its resources; the lists stay as they are.
     */
    public void reload() {
        for (Bloc bloc : blocs) {
            bloc.reload();
        }
        for (Ennemy ennemy : ennemies) {
            ennemy.reload();
        }
        for (Special special : specials) {
            special.reload();
        }
    }
}
