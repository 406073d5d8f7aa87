package com.ogury.unity.cm;

import com.unity3d.player.UnityPlayer;

/**
 * Asks for and edits the user's consent; the answer reaches Unity through
 * {@link OguryChoiceManagerCallbackForwarder}.
 *
 * <p>Wraps {@link com.ogury.cm.OguryChoiceManager} class.
 */
public class OguryChoiceManager {

    /**
     * See {@link com.ogury.cm.OguryChoiceManager#ask}.
     */
    public static void ask() {
        com.ogury.cm.OguryChoiceManager.ask(UnityPlayer.currentActivity, OguryChoiceManagerCallbackForwarder.forAsk());
    }

    /**
     * See {@link com.ogury.cm.OguryChoiceManager#edit}.
     */
    public static void edit() {
        com.ogury.cm.OguryChoiceManager.edit(UnityPlayer.currentActivity, OguryChoiceManagerCallbackForwarder.forEdit());
    }
}
