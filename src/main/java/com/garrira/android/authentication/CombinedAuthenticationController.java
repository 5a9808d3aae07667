/*
 * Authentication screen reported as "bind_combine". Before the shared bottom view refresh, it
 * offers channel "3" if the server lists it among the other available channels.
 */
package com.garrira.android.authentication;

public class CombinedAuthenticationController extends AuthenticationController {
    @Override
    public String getScreenName() {
        return "bind_combine";
    }

    @Override
    protected void refreshBottomView() {
        // A null model, data or list skips straight to super. The loop stops at the first "3", so
        // that channel is offered at most once per refresh.
        if (channelModel != null && channelModel.data != null && channelModel.data.otherAvailableChannels != null) {
            for (int i = 0; i < channelModel.data.otherAvailableChannels.length(); i++) {
                String channel = channelModel.data.otherAvailableChannels.optString(i);
                if ("3".equals(channel)) {
                    showOtherChannel(channel, this);
                    break;
                }
            }
        }
        super.refreshBottomView();
    }
}
