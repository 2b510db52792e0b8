/*
 * Checks that place goes through accepts. A rejected Shield returns false and leaves current null,
 * while an accepted Sword returns true and becomes current.
 */
package slot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import item.Item;
import org.junit.jupiter.api.Test;

class SlotTest {
  static class Sword implements Item<String> {}
  static class Shield implements Item<String> {}

  @Test
  void placesOnlyWhatItAccepts() {
    Slot<String, Sword> hand = new Slot<>() {
      @Override public boolean accepts(Item<?> item) { return item instanceof Sword; }
    };
    Sword sword = new Sword();
    assertFalse(hand.place(new Shield()));
    assertNull(hand.current);
    assertTrue(hand.place(sword));
    assertSame(sword, hand.current);
  }
}
