/*
 * Plays short sounds loaded from an assets folder through one SoundPool, addressed by load order.
 * buildWithAsserts loads each file in the order assets.list returns them; play takes that index;
 * releaseVoice frees the pool.
 */
package com.obritor.base;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {
	private SoundPool soundPool;
	private List<Integer> soundIds;

	private SoundManager() {
		// At most one stream, so starting a sound can stop one already playing.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundIds = new ArrayList<Integer>();
	}

	public boolean play(int position) {
		// A negative position passes this check and makes get throw.
		if (!soundIds.isEmpty() && position < soundIds.size()) {
			// SoundPool.play returns 0 on failure, such as before loading finishes, giving false.
			return soundPool.play(soundIds.get(position), 1, 1, 0, 0, 1) > 0 ? true
					: false;
		} else {
			Log.i("ERROR", "资源未加载成功");
			return false;
		}

	}

	/**
	 * 释放语音资源
	 */
	public void releaseVoice() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		// Afterwards play returns false because the list is empty.
		soundIds.clear();
	}

	public void addSound(AssetFileDescriptor fdItem) {
		int soundId = soundPool.load(fdItem, 1);
		soundIds.add(soundId);
	}

	public static SoundManager buildWithAsserts(AssetManager assets, String path)
			throws Exception {
		SoundManager sm = new SoundManager();
		String[] voiceFiles = assets.list(path);

		for (String file : voiceFiles) {
			// list() returns names relative to path
			String assetPath = path.isEmpty() ? file : path + "/" + file;
			AssetFileDescriptor fdItem = assets.openFd(assetPath);
			sm.addSound(fdItem);
			fdItem.close();
		}
		return sm;
	}
}
