package com.evtator.dv.model;

/**
 * This struct represents the most up-to-date state of the information associated with a UI representation of a module
 */
public class ModuleUIState {
    /**
     * X position of the module in the editor
     */
    public final double boxX;
    /**
     * Y position of the module in the editor
     */
    public final double boxY;

    /**
     * Creates a new module's UI state object
     *
     * @param boxX X position of the module in the editor
     * @param boxY Y position of the module in the editor
     */
    public ModuleUIState(double boxX, double boxY) {
        this.boxX = boxX;
        this.boxY = boxY;
    }

    /**
     * Derives a new ModuleUIState object from this state but with specified updates to the editor coordinates
     *
     * @param boxX The x coordinate of the derived UI state
     * @param boxY The y coordinate of the derived UI state
     * @return The newly created UI state
     */
    public ModuleUIState withEditorPosition(double boxX, double boxY) {
        // Position is the only state, so deriving means building a fresh object. This one stays
        // unchanged.
        return new ModuleUIState(boxX, boxY);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ModuleUIState)) {
            return false;
        }

        var other = (ModuleUIState) o;
        // This is an exact double comparison: 0.0 equals -0.0, and a NaN coordinate makes a state
        // unequal to itself.
        return this.boxX == other.boxX && this.boxY == other.boxY;
    }
}
