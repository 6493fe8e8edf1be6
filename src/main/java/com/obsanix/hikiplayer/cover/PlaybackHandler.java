/*
 * Turns PlaybackController's timed message codes into calls on that controller: range end sets
 * Complete, fade-out and fade-in steps change the volume, the A-B check enforces the loop, and
 * fade-end starts the sleep-timer fade out that ends in stopAction. Codes are read from the
 * controller, so the two sides always use the same values.
 */
package com.obsanix.hikiplayer.cover;

import android.os.Handler;
import android.os.Message;

/** Routes messages to controller methods. */
public final class PlaybackHandler extends Handler {

    PlaybackHandler(PlaybackController controller) {
        // Binds to the calling thread's Looper, which has to exist when the controller is
        // constructed.
        super();
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        // Codes are compared one by one, and any unknown code is ignored. The fade-end branch
        // starts a fade out whose end action stops playback.
        if(what == PlaybackController.getMsgComplete(controller))
            controller.setState(PlaybackController.PlaybackState.Complete);
        else
        if(what == PlaybackController.getMsgFadeEnd(controller))
            controller.fadeThen(false, PlaybackController.getStopAction(controller));
        else
        if(what == PlaybackController.getMsgFadeOut(controller))
            PlaybackController.handleFadeOut(controller);
        else
        if(what == PlaybackController.getMsgFadeIn(controller))
            PlaybackController.handleFadeIn(controller);
        else
        if(what == PlaybackController.getMsgAbCheck(controller))
            PlaybackController.handleAbCheck(controller);
    }

    final PlaybackController controller;
}
