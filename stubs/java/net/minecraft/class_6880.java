// Stand-in for Minecraft's RegistryEntry (see README): only what the mod and the stand-in client call.
package net.minecraft;

public record class_6880<T>(T comp_349) {
}
