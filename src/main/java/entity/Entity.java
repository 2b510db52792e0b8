package entity;

/**
 * Base class of slot.Slot; the slot adds what it holds.
 */
public class Entity {
}
