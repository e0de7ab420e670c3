package app.channel.menu;

import androidx.recyclerview.widget.RecyclerView;

/** Forwards the list callback to {@link SettingsMenu2#scheduleDismiss}. */
public class ClickAdapter extends RecyclerView.OnScrollListener {
    public final SettingsMenu2 owner;

    public ClickAdapter(SettingsMenu2 owner) { this.owner = owner; }

    /**
     * Every position triggers the same dismissal; position is ignored.
     */
    @Override
    public void onScrollStateChanged(RecyclerView rv, int position) {
        owner.scheduleDismiss();
    }
}
