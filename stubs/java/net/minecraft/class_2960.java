// Stand-in for Minecraft's Identifier (see README): only what the mod and the stand-in client call.
package net.minecraft;

public record class_2960(String namespace, String path) {
    public class_2960 {
        if (!namespace.matches("[a-z0-9_.-]*") || !path.matches("[a-z0-9_./-]*")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
    }

    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    /** Parses "ns:path" or "path"; the namespace defaults to minecraft. */
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        return new class_2960(colon > 0 ? id.substring(0, colon) : "minecraft", id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
