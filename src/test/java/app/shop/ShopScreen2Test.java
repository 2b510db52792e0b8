/*
 * Checks ShopScreen2's static item table. clampUses() rewrites a slot array so no item fills more
 * slots than it may, countUses() tallies uses per item from a slot array, and getCounts() gives
 * the counts the picker shows. reset() comes first because the table is static and shared.
 */
package app.shop;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.TestGdx;

/** Which items the room's item slots may hold. */
class ShopScreen2Test {
    @BeforeAll
    static void gdx() {
        TestGdx.init();
    }

    @Test
    void slotsHoldOwnedItemsUpToTheirLevelAndSpecialSlotsAreLeftAlone() {
        ShopScreen2.reset();
        ShopScreen2.getItem(2).owned = 3;
        ShopScreen2.getItem(5).owned = 1;
        // Types 0 and 1 are unlimited but go in two slots at most; 2 and 5 are owned, one slot
        // each; 3 is not owned; 12-15 and the closed (-1) and empty (-2) slots stay.
        int[] slots = {0, 0, 0, 2, 2, 3, 5, 13, -1, -2};
        // Worked through: the third 0 is over the two-slot limit, the second 2 is over its one
        // slot, and 3 is not owned, so each becomes -2.
        assertArrayEquals(new int[] {0, 0, -2, 2, -2, -2, 5, 13, -1, -2}, ShopScreen2.clampUses(slots));
        // Passed the unclamped array, which is why item 0 counts all three of its slots.
        ShopScreen2.countUses(slots);
        assertEquals(3, ShopScreen2.getItem(0).uses);
        assertEquals(2, ShopScreen2.getItem(2).uses);
        // Unlimited items report 99 as owned.
        assertEquals(99, ShopScreen2.getItem(1).owned);
        // The picker shows no count on the unlimited ones.
        assertArrayEquals(new int[] {-1, -1, 3, 0, 0, 1, 0, 0, 0, 0, 0, 0}, ShopScreen2.getCounts());
    }
}
