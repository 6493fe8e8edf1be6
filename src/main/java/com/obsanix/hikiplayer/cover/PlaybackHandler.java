package com.obsanix.hikiplayer.cover;

import android.os.Handler;
import android.os.Message;

/** Routes messages to controller methods. */
public final class PlaybackHandler extends Handler {

    PlaybackHandler(PlaybackController playbackcontroller) {
        // The no-arg Handler binds to the current thread's Looper, so the controller must be built
        // on a looper thread.
        super();
        controller = playbackcontroller;
    }

    @Override
    public void handleMessage(Message message) {
        int i = message.what;
        if(i == PlaybackController.getMsgComplete(controller))
            controller.setState(PlaybackController.PlaybackState.Complete);
        else
        if(i == PlaybackController.getMsgFadeEnd(controller))
            controller.fadeThen(false, PlaybackController.getStopAction(controller));
        else
        if(i == PlaybackController.getMsgFadeOut(controller))
            PlaybackController.handleFadeOut(controller);
        else
        if(i == PlaybackController.getMsgFadeIn(controller))
            PlaybackController.handleFadeIn(controller);
        else
        if(i == PlaybackController.getMsgAbCheck(controller))
            PlaybackController.handleAbCheck(controller);
    }

    final PlaybackController controller;
}
