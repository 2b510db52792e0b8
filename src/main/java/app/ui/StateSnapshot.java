package app.ui;

/**
 * The state group a room entry hands to its battle unit (Unit.group).
 */
public class StateSnapshot {
}
