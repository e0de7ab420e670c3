package app.channel.menu;

import androidx.recyclerview.widget.RecyclerView;

/** Forwards the options list's scroll callback to {@link SettingsPopup#scheduleDismiss}. */
public class SettingsScrollListener extends RecyclerView.OnScrollListener {
    public final SettingsPopup owner;

    public SettingsScrollListener(SettingsPopup owner) { this.owner = owner; }

    /**
     * Every scroll state triggers the same dismissal; newState is ignored.
     */
    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
        owner.scheduleDismiss();
    }
}
