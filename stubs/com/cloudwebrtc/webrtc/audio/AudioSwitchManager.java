// Stand-in for the WebRTC plugin's audio router: made when a call's audio starts, stop() hands
// the audio mode back.
package com.cloudwebrtc.webrtc.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioSwitchManager {
    public static AudioSwitchManager instance;

    public final AudioManager audioManager;

    public AudioSwitchManager(Context context) {
        audioManager = context.getSystemService(AudioManager.class);
        instance = this;
    }

    public void stop() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }
}
