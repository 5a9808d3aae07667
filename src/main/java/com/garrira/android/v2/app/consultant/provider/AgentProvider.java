/*
 * Exposes a host's ConferenceController; ConsultantActivity implements it.
 */
package com.garrira.android.v2.app.consultant.provider;

import com.garrira.android.lutv.ConferenceController;

public interface AgentProvider {

    public ConferenceController getAgentManager();
}
