/*
 * Tracks a fixed number of slots, each marked used or free, and counts the free ones.
 */
package com.xiaomi.miglobaladsdk.nativead;

import java.util.Vector;

class AdSlotTracker {
    private int slotCount = 0;
    private final Vector<Boolean> slotStates = new Vector<>();

    /**
     * Rebuilds the list with slotCount free entries; a count of zero or less leaves it empty.
     */
    void reset(int slotCount) {
        this.slotCount = slotCount;

        slotStates.clear();
        for (int i = 0; i < this.slotCount; i++) {
            slotStates.add(false);
        }
    }

    /**
     * An index outside the list counts as used.
     */
    boolean isSlotUsed(int index) {
        if (index < 0 || index >= slotStates.size()) {
            return true;
        }

        return slotStates.get(index);
    }

    /**
     * Returns false and changes nothing for an index out of range. Example: after reset(3) and
     * setSlotUsed(1, true), countAvailable() returns 2.
     */
    boolean setSlotUsed(int index, boolean used) {
        if (index < 0 || index >= slotStates.size()) {
            return false;
        }

        slotStates.set(index, used);
        return true;
    }

    /**
     * Returns 0 when the list size differs from slotCount, as after reset with a negative count.
     */
    int countAvailable() {
        if (slotStates.size() != slotCount) {
            return 0;
        }

        int availableCount = 0;
        for (boolean slotState : slotStates) {
            if (!slotState) {
                availableCount++;
            }
        }

        return availableCount;
    }
}
