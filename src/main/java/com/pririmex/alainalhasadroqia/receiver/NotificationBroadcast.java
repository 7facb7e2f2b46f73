/*
 * Receives the broadcasts fired by the playback notification's buttons and passes play, pause,
 * next and previous to the shared Controls instance. The delete action hides the in-app player bar
 * and stops PlayingService. Actions that match none of the PlayingService constants are ignored.
 */
package com.pririmex.alainalhasadroqia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pririmex.alainalhasadroqia.controls.Controls;
import com.pririmex.alainalhasadroqia.fragment.PlayingFragment;
import com.pririmex.alainalhasadroqia.service.PlayingService;

/**
 * The NotificationBroadcast class which filters intent actions and
 * calls the matching playback control
 */
public class NotificationBroadcast extends BroadcastReceiver
{

    private Controls controls;

    public NotificationBroadcast()
    {
        super();
        controls = Controls.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals(PlayingService.NOTIFY_PLAY))
        {
            controls.playControl(context);
        }
        else if(intent.getAction().equals(PlayingService.NOTIFY_PAUSE))
        {
            controls.pauseControl(context);
        }
        else if(intent.getAction().equals(PlayingService.NOTIFY_NEXT))
        {
            controls.nextControl(context, true);
        }
        else if(intent.getAction().equals(PlayingService.NOTIFY_DELETE))
        {

           // The player bar is reached through a static field of PlayingFragment that may be unset
           // or belong to a screen that no longer exists. Any exception there is caught and the
           // service is still stopped, so dismissing the notification always ends playback.
           try
            {
                PlayingFragment.linearLayoutPlayingSong.setVisibility(View.GONE);
                Intent i = new Intent(context, PlayingService.class);
                context.stopService(i);
            }
            catch(Exception e)
            {
                Intent i = new Intent(context, PlayingService.class);
                context.stopService(i);
            }
        }
        else if(intent.getAction().equals(PlayingService.NOTIFY_PREVIOUS))
        {
            controls.previousControl(context, true);
        }
    }
}
