// Stand-in for Minecraft's Block (see README): only what the mod and the stand-in client call.
package net.minecraft;

public class class_2248 extends class_4970 {
    private final class_2689 stateManager;

    public class_2248(class_2498 soundGroup, boolean air, class_2769<?>... properties) {
        super(soundGroup, air);
        this.stateManager = new class_2689(this, properties);
    }

    public class_2689 method_9595() {
        return stateManager;
    }

    /** getDefaultState. */
    public class_2680 method_9564() {
        return stateManager.states.get(0);
    }
}
