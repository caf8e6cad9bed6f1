// Stand-in for Minecraft 1.21.1's CommandSource: where command output goes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /**
     * NULL inherits true from both defaults here, while Minecraft's NULL source accepts neither
     * success nor failure.
     */
    CommandSource NULL = message -> {};

    void sendSystemMessage(Component message);

    default boolean acceptsSuccess() {
        return true;
    }

    default boolean acceptsFailure() {
        return true;
    }
}
