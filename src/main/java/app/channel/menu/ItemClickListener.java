package app.channel.menu;

/** Receives an item position. */
public interface ItemClickListener {
    /**
     * Called with the position of the clicked item.
     */
    void onItemClick(int position);
}
