package cn.norlelia.wz.view.activity;

import backend.Backend;

/** Reads the backend stand-in's task state for the tests. */
final class TaskRoutesView {
    static boolean done(Backend.User u, int taskId) {
        // Done means state holds the key task<id>@<today>, one key per task per day.
        return u.state.containsKey("task" + taskId + "@" + Backend.today());
    }
}
