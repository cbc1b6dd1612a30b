/*
 * Identifies a level by world and level index; cpy returns a separate instance and toWaveId adds a
 * wave index.
 */
package com.evriren.spevo.game.objects;

public class LevelId {
    public int worldIndex;
    public int levelIndex;

    public LevelId(int worldIndex, int levelIndex) {
        this.worldIndex = worldIndex;
        this.levelIndex = levelIndex;
    }

    public LevelId cpy() {
        return new LevelId(worldIndex, levelIndex);
    }

    public WaveId toWaveId(int waveIndex) {
        return new WaveId(worldIndex, levelIndex, waveIndex);
    }
}
