// Stand-in for Minecraft 1.21.1's Font: a fixed-width font of 6 px per character, 9 px lines.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return 6 * text.length(); }

    public int width(FormattedText text) { return width(text.getString()); }
}
