/* Stand-in for the UserVoice feedback SDK's settings: the site whose feedback service takes the tickets. */
package com.uservoice.uservoicesdk;

public class Config {
    private final String site;
    private int forumId;
    private boolean showKnowledgeBase = true;

    public Config(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public void setShowKnowledgeBase(boolean showKnowledgeBase) {
        this.showKnowledgeBase = showKnowledgeBase;
    }
}
