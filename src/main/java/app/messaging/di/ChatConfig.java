package app.messaging.di;

/**
 * Chat settings of one messaging graph. It has no members yet.
 */
public class ChatConfig {}
