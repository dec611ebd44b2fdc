// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: what Message.addContent attaches to a message.
package com.hyphenate.helpdesk.model;

public abstract class Content {
}
