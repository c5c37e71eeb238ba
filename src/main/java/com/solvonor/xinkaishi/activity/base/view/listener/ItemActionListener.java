package com.solvonor.xinkaishi.activity.base.view.listener;

/**
 * Told by a list adapter that the item with this id was deleted from the list.
 */
public interface ItemActionListener {

    /**
     * Only the id, as a String, is passed. No position or item object comes with it.
     */
    void onItemDelete(String id);
}
