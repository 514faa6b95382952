package com.selvevel.player;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    /**
     * Hide the controller.
     */
    void hide();

    /**
     * @return {@code true} if the controller is currently showing.
     */
    boolean isShowing();

    /**
     * Enable or disable the controller.
     */
    void setEnabled(boolean enabled);

    /**
     * Show the controller on screen.
     */
    void show();

    void showOnce(View view);

    /**
     * Show the controller on screen for the given time.
     * @param timeout The timeout in milliseconds.
     */
    void show(int timeout);

    /**
     * Set the View that acts as the anchor for the control view.
     * @param view The View to which to anchor the controller when it is visible.
     */
    void setAnchorView(View view);

    /**
     * Set the MediaPlayer to control.
     * @param player The MediaPlayer to control.
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);


}
