// Stand-in for the Hyphenate/Easemob helpdesk SDK (com.hyphenate.*), which no registry here serves: who the visitor is, sent along with a message.
package com.hyphenate.helpdesk.model;

public class VisitorInfo extends Content {
    private String name;
    private String nickName;
    private String phone;
    private String email;
    private String companyName;
    private String description;

    public VisitorInfo name(String name) { this.name = name; return this; }

    public VisitorInfo nickName(String nickName) { this.nickName = nickName; return this; }

    public VisitorInfo phone(String phone) { this.phone = phone; return this; }

    public VisitorInfo email(String email) { this.email = email; return this; }

    public VisitorInfo companyName(String companyName) { this.companyName = companyName; return this; }

    public VisitorInfo description(String description) { this.description = description; return this; }

    @Override
    public String toString() {
        return "VisitorInfo{name=" + name + ", nickName=" + nickName + ", phone=" + phone + ", email=" + email
                + ", companyName=" + companyName + ", description=" + description + "}";
    }
}
