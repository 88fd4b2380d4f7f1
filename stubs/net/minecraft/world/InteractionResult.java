// Stand-in for Minecraft 1.21.1's InteractionResult: how an interaction ended.
package net.minecraft.world;

/**
 * Lacks the game's SUCCESS_NO_ITEM_USED and CONSUME_PARTIAL.
 */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }

    /** The client reports a success (and swings); the server only consumes. */
    public static InteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
