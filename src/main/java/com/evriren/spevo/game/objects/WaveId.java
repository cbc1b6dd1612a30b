/*
 * Holds the world, level and wave indices that select a wave configuration; cpy returns an
 * independent copy.
 */
package com.evriren.spevo.game.objects;

public class WaveId {
	public int worldIndex;
	public int levelIndex;
	public int waveIndex;
	
	public WaveId(int worldIndex, int levelIndex, int waveIndex) {
		this.worldIndex = worldIndex;
		this.levelIndex = levelIndex;
		this.waveIndex = waveIndex;
	}
	
	public WaveId cpy() {
		return new WaveId(this.worldIndex, this.levelIndex, this.waveIndex);
	}
}
