// Stand-in for Minecraft 1.21.1's FormattedText: text that can be rendered as a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    FormattedText EMPTY = () -> "";

    String getString();
}
