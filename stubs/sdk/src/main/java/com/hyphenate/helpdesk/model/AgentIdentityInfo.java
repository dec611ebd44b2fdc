// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: the agent a message asks for.
package com.hyphenate.helpdesk.model;

public class AgentIdentityInfo extends Content {
    private final String agentName;

    public AgentIdentityInfo(String agentName) { this.agentName = agentName; }

    public String getAgentName() { return agentName; }
}
