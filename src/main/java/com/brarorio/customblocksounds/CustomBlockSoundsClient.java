/*
 * Registers two hooks at client start: a reload listener that rebuilds SoundMapManager.INSTANCE
 * from the resource manager on each resource reload, and an end-of-tick callback that runs
 * AmbientSoundTicker.tick. The ticker reads the map that the listener fills, so the sounds it
 * plays follow the latest reload.
 */
package com.brarorio.customblocksounds;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

public class CustomBlockSoundsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ResourceManagerHelper.get(class_3264.field_14188)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        return class_2960.method_60655("customblocksounds", "blockmap");
                    }

                    @Override
                    public void method_14491(class_3300 manager) {
                        SoundMapManager.INSTANCE.load(manager);
                    }
                });

        // Runs once per client tick, after the tick finishes.
        ClientTickEvents.END_CLIENT_TICK.register(AmbientSoundTicker::tick);
    }
}
