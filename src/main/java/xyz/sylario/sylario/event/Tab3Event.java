/*
 * Carries one tab number, given to the constructor and changeable through the public field or
 * setter.
 */
package xyz.sylario.sylario.event;

public class Tab3Event {
    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public Tab3Event(int tab) {
        this.tab = tab;
    }

    public int tab;
}
