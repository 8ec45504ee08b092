/*
 * Loads six short sound effects from assets into a SoundPool once, when the singleton is built.
 * The static play methods are silent until getInstance has run and whenever UserPreferences has
 * sound turned off. Each play method passes its sound's ID and left and right volumes to the
 * shared play().
 */
package com.fenlalor.wtw2.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

public class SoundManager {


    /**
     * Read by every static play method, which does nothing while this is null.
     */
    private static SoundManager instance;

    private Context context;


    SoundPool soundPool;
    MediaPlayer mediaPlayer;

    /**
     * Each holds the ID that SoundPool.load returned for its file.
     */
    int buttonSoundId = 0;
    int wrongSoundId = 0;
    int correctSoundId = 0;
    int hintSoundId = 0;
    int bombSoundId = 0;
    int purchaseSoundId = 0;

    /**
     * synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    private SoundManager(Context context) {
        this.context = context;

        // Allows up to 16 streams at once, on the music stream; 0 is the sample-rate quality
        // argument.
        soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);

        mediaPlayer = new MediaPlayer();

        // SoundPool loads asynchronously, so a sound played right after construction may stay
        // silent until decoding finishes.
        try {
            AssetFileDescriptor afd = context.getAssets().openFd("sounds/keyboard.mp3");
            buttonSoundId = soundPool.load(afd, 1);
            afd.close();

            afd = context.getAssets().openFd("sounds/wrong.mp3");
            wrongSoundId = soundPool.load(afd, 1);
            afd.close();

            afd = context.getAssets().openFd("sounds/correct.mp3");
            correctSoundId = soundPool.load(afd, 1);
            afd.close();


            afd = context.getAssets().openFd("sounds/hint.mp3");
            hintSoundId = soundPool.load(afd, 1);
            afd.close();

            afd = context.getAssets().openFd("sounds/bomb.mp3");
            bombSoundId = soundPool.load(afd, 1);
            afd.close();

            afd = context.getAssets().openFd("sounds/purchase.mp3");
            purchaseSoundId = soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            // A missing asset makes getInstance throw, leaving instance null, so every play method
            // stays silent afterwards.
            throw new RuntimeException(e);
        }
    }

    public static void playPurchaseSound() {
        if (instance != null && UserPreferences.getInstance(instance.context).isSoundEnabled()) {
            instance.play(instance.purchaseSoundId, 1, 1);
        }
    }

    public static void playButtonSound() {
        if (instance != null && UserPreferences.getInstance(instance.context).isSoundEnabled()) {
            instance.play(instance.buttonSoundId, 1, 1);
        }
    }

    public static void playBombSound() {
        if (instance != null && UserPreferences.getInstance(instance.context).isSoundEnabled()) {
            instance.play(instance.bombSoundId, 1, 1);
        }
    }

    /**
     * Lets the caller set the left and right volume separately, for example to pan the bomb sound.
     */
    public static void playBombSound(float left, float right) {
        if (instance != null && UserPreferences.getInstance(instance.context).isSoundEnabled()) {
            instance.play(instance.bombSoundId, left, right);
        }
    }

    public static void playWrongAnswerSound() {
        if (instance != null && UserPreferences.getInstance(instance.context).isSoundEnabled()) {
            instance.play(instance.wrongSoundId, 4, 4);
        }
    }

    public static void playCorrectAnswerSound() {
        if (instance != null && UserPreferences.getInstance(instance.context).isSoundEnabled()) {
            instance.play(instance.correctSoundId, 2, 2);
        }
    }

    public static void playHintSound() {
        if (instance != null && UserPreferences.getInstance(instance.context).isSoundEnabled()) {
            instance.play(instance.hintSoundId, 1, 1);
        }
    }

    /**
     * Plays once (loop 0) at normal rate (1.0) with priority 0. Exceptions are swallowed so that a
     * sound never interrupts the game.
     */
    void play(int soundId, float left, float right) {
        try {
            soundPool.play(soundId, left, right, 0, 0, 1);
        } catch (Exception e) {
            // prevent errors
        }
    }


}
