/*
 * A thin wrapper over the shared provider for speaker volume and for camera, speaker and
 * microphone muting. Each method forwards one call, with true meaning mute and false meaning
 * unmute. The volume value is passed through unchanged.
 */
package com.garrira.android.lutv;

import com.mibevo.CallBack.YXProvider;

public class MediaControl {
    private YXProvider provider;

    public MediaControl(YXProvider provider) {
        this.provider = provider;
    }

    public void setSpeakerVolume(int volume){
        provider.SetSpeakerVolume(volume);
    }

    public void unmuteCamera(){
        provider.MuteCamera(false);
    }

    public void muteCamera(){
        provider.MuteCamera(true);
    }

    public void unmuteSpeaker(){
        provider.LmiAndroidJniMuteSpeaker(false);
    }

    public void muteSpeaker(){
        provider.LmiAndroidJniMuteSpeaker(true);
    }

    public void unmuteMicrophone(){
        provider.LmiAndroidJniMuteMicrophone(false);
    }

    public void muteMicrophone(){
        provider.LmiAndroidJniMuteMicrophone(true);
    }
}
