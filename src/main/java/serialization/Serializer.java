package serialization;

/**
 * The messaging screen's serializer. It has no members yet.
 */
public class Serializer {}
