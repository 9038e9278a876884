// Stand-in for the task library's blocking wait (its tasks are stood in for by futures).
package common;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class TaskWaiter {
    private TaskWaiter() {
    }

    public static Integer awaitResult(Future<Integer> task) throws ExecutionException, InterruptedException {
        return task.get();
    }
}
