/*
 * Plays an audio stream as a started Android service, taking the stream URL from the
 * "radioUrlSelected" extra of the start intent. Each start stores the intent and lets setStreamUrl
 * release any earlier player and build a new one on that URL. prepareAndPlay then prepares it
 * asynchronously, and playback starts in the prepared callback. onDestroy stops playback and
 * releases the players; binding is not offered, as onBind returns null.
 */
package com.lorleVia;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.lorleVia.helper.errorSubmit;

import java.io.IOException;

public class BackgroundRadio extends Service
{
    public MediaPlayer player;
    public Intent requestIntent;

    public BackgroundRadio()
    {
        new MediaPlayer();
    }

    /**
     * Needs setStreamUrl to have run first so player is non-null with a data source; it returns at
     * once, and sound starts later in onPrepared.
     */
    public final void prepareAndPlay() {
        player.prepareAsync();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    // Starts the player that has just been prepared.
                    mediaPlayer.start();
                }
            });
    }

    public final void setStreamUrl(String streamUrl)
    {
        // Each call releases the previous player and replaces it with a fresh instance, so
        // prepareAndPlay always acts on the last URL given.
        if (player != null)
        {
            player.release();
        }
        player = new MediaPlayer();

        try
        {
            // Each failure below is printed and submitted through errorSubmit, then the method
            // still attaches its listener and returns normally.
            player.setDataSource(streamUrl);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            new errorSubmit().submit(e);
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            new errorSubmit().submit(e);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            new errorSubmit().submit(e);
        }
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
            {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
                {
                }
            });
    }

    /**
     * Static accessor for another class to reach the current player; it holds null before the
     * first start.
     */
    public static MediaPlayer getPlayer(BackgroundRadio backgroundRadio)
    {
        return backgroundRadio.player;
    }

    /**
     * Returns 0, the value of Service.START_STICKY_COMPATIBILITY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        requestIntent = intent;
        // The intent must carry extras with "radioUrlSelected"; if getExtras() returns null, this
        // line throws.
        setStreamUrl(getRequestIntent().getExtras().getString("radioUrlSelected"));
        prepareAndPlay();

        //1 vagy 0
        return 0;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Stop runs only while audio is playing. setStreamUrl releases the player in every state,
        // and the empty one it leaves is released after it.
        if (player.isPlaying())
        {
            player.stop();
        }

        setStreamUrl("");
        player.release();
    }

    @Override
    public void onLowMemory()
    {

    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        // Same steps as onStartCommand, for the older start callback.
        requestIntent = intent;
        setStreamUrl(getRequestIntent().getExtras().getString("radioUrlSelected"));
        prepareAndPlay();
    }

    public Intent getRequestIntent() {
        return requestIntent;
    }

    }
