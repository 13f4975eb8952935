/*
 * Lazily created single holder of a one-stream SoundPool whose fields load the dog bark sound at
 * construction, which needs MyApplication to exist. bark() plays the sound once, at full volume
 * and normal rate.
 */
package com.obritor.base;

import android.media.AudioManager;
import android.media.SoundPool;

import io.rong.imkit.R;

public class DogBarkManager {
    private static DogBarkManager dbm;

    private DogBarkManager() {
    }

    public static final synchronized DogBarkManager getInstance() {
        if (dbm == null)
            dbm = new DogBarkManager();
        return dbm;
    }

    public SoundPool mDogBark = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    //狗叫声
    public int dogBarkSourceId = mDogBark.load(MyApplication.getInstance(), R.raw.dog_bark, 1);

    public void bark() {
        if (mDogBark != null && dogBarkSourceId >= 0)
            mDogBark.play(dogBarkSourceId, 1, 1, 0, 0, 1);
    }

}
