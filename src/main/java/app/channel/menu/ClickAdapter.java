package app.channel.menu;

import a.l.c.s;

/** Forwards the list callback to {@link SettingsMenu2#scheduleDismiss}. */
public class ClickAdapter extends s.q {
    public final SettingsMenu2 owner;

    public ClickAdapter(SettingsMenu2 owner) { this.owner = owner; }

    /**
     * Every position triggers the same dismissal; position is ignored.
     */
    @Override
    public void a(s rv, int position) {
        owner.scheduleDismiss();
    }
}
