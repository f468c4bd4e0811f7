package com.welvavex.mobile.util;

/**
 * The Flags class makes it easy to read/write a set of true/false flags to an int
 */
public class Flags {
    /**
     * Represents an int with all flags turned off. ie -- 00000000 00000000 00000000 00000000
     */
    static final public int ALL_FLAGS_OFF = 0;

    /**
     * Represents an int with all flags turned on:
     * 01111111 11111111 11111111 11111111
     */
    static final public int ALL_FLAGS_ON = 2147483647;

    /**
     * The value of the flags
     */
    private int flags;

    /**
     * Specifies the index at which the next call to getNextFlag or setNextFlag should occur
     */
    private int flagIndex;

    /**
     * Constructs a new Flags instance
     */
    public Flags() {
        // Starts with every flag off and the index at bit 0, so getNextFlag and setNextFlag begin
        // with the lowest bit.
        this(ALL_FLAGS_OFF);
    }

    /**
     * Returns a Flags instance constructed with the given int value
     *
     * @param value the int representation of the flags
     */
    public Flags(int value) {
        flags = value;
        flagIndex = 0;
    }

    /**
     * Returns true if the flag at the given index has been turned on.
     * For example, in the value 00000000 00000000 00000000 00000001, the flag at index
     * 0 is turned on.
     * <p>
     * Implementation details: only the bits from 0 to 30 can be used as flags. Index 31 is ignored because we use
     * 2's complement to represent negative numbers. To get bits outside of the 0 - 30 range, you should use
     * getIntegerValue()
     *
     * @param index the index of the flag to check. Valid range is from 0 to 30 inclusive. The value 31 is not allowed because
     *              that represents 2's complement.
     * @return true if the flag at the given index has been turned on
     */
    public boolean getFlag(int index) {
        boolean flagOn = false;
        // An index outside 0 to 30 reads as false instead of throwing.
        if (index >= 0 && index <= 30) {
            //bit mask for the flag at the specified position
            int mask = (int) MathUtil.pow(2.0, index);

            // The mask has one bit set, e.g. index 3 gives mask 8, so the result is true only when
            // bit 3 of flags is set.
            flagOn = ((flags & mask) == mask);
        }

        return flagOn;
    }

    /**
     * Returns the int value of the flags
     *
     * @return the int value of the flags
     */
    public int getIntegerValue() {
        return this.flags;
    }

    /**
     * Returns the flag at the current flagIndex and increments the flagIndex
     *
     * @return the flag at the current flagIndex
     */
    public boolean getNextFlag() {
        boolean nextFlag = this.getFlag(this.flagIndex);

        // The index advances even when it is out of range, so after bit 30 every call returns
        // false until resetFlagIndex.
        this.flagIndex++;

        return nextFlag;
    }

    /**
     * Resets the flagIndex to 0
     */
    public void resetFlagIndex() {
        this.flagIndex = 0;
    }

    /**
     * Sets the flag at the specified index
     *
     * @param index the index of the flag to set the value. Valid range if from 0 to 30 inclusive. The value 31 is not allowed because
     *              that represents 2's complement.
     * @param value the value to set the flag to
     */
    public void setFlag(int index, boolean value) {
        // An out-of-range index is silently ignored, so setNextFlag past bit 30 drops the value.
        if (index >= 0 && index <= 30) {
            //bit mask for the flag at the specified position
            int mask = (int) MathUtil.pow(2.0, index);

            if (value) {
                this.flags |= mask;
            } else {
                // Clearing with the inverted mask leaves every other bit unchanged.
                this.flags &= ~mask;
            }
        }
    }

    /**
     * Sets the flag at the current flagIndex value to the given value and increments the flagIndex
     *
     * @param value the new value of the flag
     */
    public void setNextFlag(boolean value) {
        this.setFlag(this.flagIndex, value);

        this.flagIndex++;
    }
}
