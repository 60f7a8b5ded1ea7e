/*
 * Loads one sound resource into a SoundPool when built and plays it on demand. Each pool allows up
 * to 4 streams; below API 21 the older constructor is used. close releases the pool, and the next
 * play builds and loads a new one.
 */
package com.melvaren.app.helper.sound;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.Closeable;

public class SoundPlayer implements Closeable {

    private static final String TAG = SoundPlayer.class.getSimpleName();

    private final Activity activity;

    private int soundResId;

    /**
     * The id that SoundPool.load returns, not the resource id; it is replaced each time a pool is
     * created.
     */
    private int soundId;

    private SoundPool soundPool;

    private boolean loaded = false;

    public SoundPlayer(Activity activity, int soundId) {
        this.activity = activity;
        this.soundResId = soundId;
        soundPool = createPool();
    }

    public void play() {
        if (soundPool == null) {
            soundPool = createPool();
        }
        // Left volume 0.1, right volume 1, priority 0, loop 0 (play once), rate 1.
        soundPool.play(soundId, 0.1f, 1, 0, 0, 1);
    }

    private SoundPool createPool() {
        SoundPool pool;
        // SoundPool.Builder is available only from API 21.
        if (Build.VERSION.SDK_INT < 21) {
            pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        } else {
            SoundPool.Builder poolBuilder = new SoundPool.Builder();
            poolBuilder.setMaxStreams(4);
            pool = poolBuilder.build();
        }
        // Loading is asynchronous, so a play call made before it completes may produce no sound.
        soundId = pool.load(activity, soundResId, 0);
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });
        return pool;
    }

    @Override
    public void close() {
        if (soundPool != null) {
            soundPool.release();
            // Nulling the pool lets play create a new one.
            soundPool = null;
        }
    }
}
