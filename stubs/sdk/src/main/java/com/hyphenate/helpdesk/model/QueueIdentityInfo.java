// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: the agent queue a message goes to.
package com.hyphenate.helpdesk.model;

public class QueueIdentityInfo extends Content {
    private final String queueName;

    public QueueIdentityInfo(String queueName) { this.queueName = queueName; }

    public String getQueueName() { return queueName; }
}
