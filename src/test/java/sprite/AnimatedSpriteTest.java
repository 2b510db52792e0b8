/*
 * Uses AnimatedSprite as a list. get with an index outside 0..size - 1 gives null, remove at such
 * an index changes nothing, and remove(0) shifts the rest down.
 */
package sprite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class AnimatedSpriteTest {
  @Test
  void ignoresIndicesOutOfRange() {
    AnimatedSprite list = new AnimatedSprite();
    list.add("a");
    list.add("b");
    assertNull(list.get(-1));
    assertNull(list.get(2));
    list.remove(2);
    list.remove(-1);
    assertEquals(2, list.size());
    list.remove(0);
    assertEquals("b", list.get(0));
    list.clear();
    assertEquals(0, list.size());
  }
}
