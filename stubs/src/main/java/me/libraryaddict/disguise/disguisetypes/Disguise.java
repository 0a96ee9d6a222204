// Stand-in for LibsDisguises.
package me.libraryaddict.disguise.disguisetypes;

public abstract class Disguise {
    private boolean viewSelf = true;

    public Disguise setViewSelfDisguise(boolean viewSelf) {
        this.viewSelf = viewSelf;
        return this;
    }

    public boolean isSelfDisguiseVisible() { return viewSelf; }
}
