/*
 * Holds a setting type code and a success flag, both set in the constructor and exposed only
 * through getters. Two results are equal when both fields match, and hashCode is built from the
 * same two fields.
 */
package com.valnora.sensor.client.model2;

public final class SettingResult {
    private boolean result;
    private int type;

    public SettingResult(int type, boolean result) {
        this.type = type;
        this.result = result;
    }

    public final boolean getResult() {
        return this.result;
    }

    public final int getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SettingResult)) {
            return false;
        } else {
            SettingResult that = (SettingResult) other;
            if (this.type != that.type) {
                return false;
            } else {
                return this.result == that.result;
            }
        }
    }

    @Override
    public int hashCode() {
        // Type times 31, plus 1 for success: type 3 gives 94 when true and 93 when false, so equal
        // objects always hash alike.
        return this.type * 31 + (this.result ? 1 : 0);
    }

    @Override
    public String toString() {
        return "SettingResult(type=" + this.type + ", result=" + this.result + ")";
    }
}
