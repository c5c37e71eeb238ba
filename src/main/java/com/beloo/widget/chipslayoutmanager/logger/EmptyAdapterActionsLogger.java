/*
 * Implements IAdapterActionsLogger with every callback left empty, so add, remove, change, update
 * and move notifications are accepted and discarded without any logging.
 */
package com.beloo.widget.chipslayoutmanager.logger;

public class EmptyAdapterActionsLogger implements IAdapterActionsLogger{
    
    @Override
    public void onItemsAdded(int positionStart, int itemCount) {

    }

    @Override
    public void onItemsRemoved(int positionStart, int itemCount) {

    }

    @Override
    public void onItemsChanged() {

    }

    @Override
    public void onItemsUpdated(int positionStart, int itemCount) {

    }

    @Override
    public void onItemsMoved(int from, int to, int itemCount) {

    }
}
