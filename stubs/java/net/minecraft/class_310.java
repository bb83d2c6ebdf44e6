// Stand-in for Minecraft's MinecraftClient (see README): a client in a world, with a player, a sound
// manager and its thread's task queue.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687 = new class_638();
    public class_746 field_1724 = new class_746(new class_2338(0, 0, 0));
    private final class_1144 soundManager = new class_1144();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static synchronized class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    public boolean method_1493() {
        return false;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    /** True on the client thread only. */
    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /** Queues work for the client thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work; called on the client thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
