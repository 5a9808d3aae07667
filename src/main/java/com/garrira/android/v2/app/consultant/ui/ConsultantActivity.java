/*
 * Hosts the consultant screens and owns one ConferenceController, which it hands out through
 * AgentProvider. On create it picks the first fragment from the intent. A scheme launch shows
 * ConsultantDetailFragment with the KEY_AGENT_ID extra forwarded, and any other launch shows
 * ConsultantListFragment.
 */
package com.garrira.android.v2.app.consultant.ui;

import android.os.Bundle;

import com.garrira.android.lutv.ConferenceController;
import com.garrira.android.v2.app.consultant.provider.AgentProvider;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.JumpRouter;

public class ConsultantActivity extends GarriraBaseActivityV2 implements AgentProvider {

    private ConferenceController agentManager;
    private String  agentId;
    private boolean fromScheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the first fragment is shown and released in onDestroy, so it lives exactly
        // as long as this activity.
        agentManager = new ConferenceController(this);
        fromScheme = getIntent().getBooleanExtra("isFromScheme", false);
        agentId = getIntent().getStringExtra("KEY_AGENT_ID");
        if (fromScheme) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_AGENT_ID", agentId);
            JumpRouter.from(this).putExtras(bundle).showFragment(ConsultantDetailFragment.class);
        }else{
            JumpRouter.from(this).showFragment(ConsultantListFragment.class);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        agentManager.release();
    }

    @Override
    public ConferenceController getAgentManager() {
        return agentManager;
    }

}
