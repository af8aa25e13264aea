package com.soltedor.dice.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays short sounds by name from a SoundPool on the notification stream.
 */
public class SoundManager
{

    private final Context context;
    private final SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
    private final Map<String, Integer> sounds = new HashMap<String, Integer>();

    public SoundManager(Context context)
    {
        this.context = context;
    }

    /**
     * Loads each raw resource under the name at the same position; an id of 0 means no sound.
     */
    public void loadSounds(String[] names, int[] resIds)
    {
        for (int i = 0; i < names.length; i++)
        {
            if (resIds[i] != 0)
            {
                sounds.put(names[i], soundPool.load(context, resIds[i], 1));
            }
        }
    }

    /**
     * Plays the named sound once at the given volume (0 to 1); an unknown name plays nothing.
     */
    public void playSound(String name, float volume)
    {
        Integer soundId = sounds.get(name);
        if (soundId != null)
        {
            soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
        }
    }

    /**
     * Releases the pool; the manager plays nothing after this.
     */
    public void cleanup()
    {
        sounds.clear();
        soundPool.release();
    }

}
