/*
 * Holds the agent-status reply that ConferenceController.fetchAgentStatus parses with Gson, so
 * field names must match the JSON keys. agentStates carries one entry per agent, with its state
 * and per-state counts.
 */
package com.garrira.android.lutv;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class AgentStatusListModel extends JsonModel{

    public String jtopServiceLogId;
    public String jtopServiceResult;
    public boolean saveServiceSwitch;
    /** @see AgentStatesEntity */
    public List<AgentStatesEntity> agentStates;

    public static class AgentStatesEntity extends JsonModel{

        public String agentId;
        public int busyCount;
        public int loginCount;
        public int auxCount;
        public int waitCount;
        public int acwCount;
        public int readyCount;
        public String agentState;
    }
}
