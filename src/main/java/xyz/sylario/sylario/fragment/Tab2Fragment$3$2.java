package xyz.sylario.sylario.fragment;

import xyz.sylario.sylario.db.DBHelper;
import xyz.sylario.sylario.net.model.ListResponse;

/**
 * Deferred task that saves the received items to the database.
 */
class Tab2Fragment$3$2 implements Runnable {
    final Tab2Fragment$3 callback;
    final ListResponse rsp;

    Tab2Fragment$3$2(Tab2Fragment$3 callback, ListResponse listResponse) {
        this.callback = callback;
        this.rsp = listResponse;
    }

    @Override
    public void run() {
        // Runs on the main thread, since it is posted through a Handler built there.
        DBHelper.saveAll(this.rsp.data);
    }
}
