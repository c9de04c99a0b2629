/*
 * Runs tasks on a shared scheduled thread pool with twice as many threads as there are processors;
 * execute submits a task to run at once.
 */
package app.net;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskRunner {

	/**
	 * The chained assignment stores the same pool in both scheduler and the public executor field.
	 */
	private static Executor scheduler = executor = Executors.newScheduledThreadPool(Runtime
					.getRuntime().availableProcessors() * 2);

	static {
		new ArrayList<>();
	}

	private static Future<?> schedule2(Runnable task, int delayMillis) {
		// A positive delay needs a ScheduledExecutorService. A zero or negative delay submits the
		// task at once and returns a Future when the executor supports one.
		if (delayMillis > 0) {
			if (scheduler instanceof ScheduledExecutorService) {
				return ((ScheduledExecutorService) scheduler).schedule(task,
						delayMillis, TimeUnit.MILLISECONDS);
			} else {
				throw new IllegalArgumentException(
						"The executor set does not support scheduling");
			}
		} else if (scheduler instanceof ExecutorService) {
			return ((ExecutorService) scheduler).submit(task);
		} else {
			scheduler.execute(task);
			return null;
		}
	}

	public static void execute(Runnable task) {
		TaskRunner.schedule2(task, 0);
	}

	public static Executor executor;
}
