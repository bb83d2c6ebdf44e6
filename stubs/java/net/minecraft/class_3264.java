// Stand-in for Minecraft's ResourceType (see README).
package net.minecraft;

public enum class_3264 {
    field_14188
}
